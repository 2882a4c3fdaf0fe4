/*
 * Stand-in for the AI-pick scoring model (ai_select_triage), written for this project. No model
 * exists here, so the model file named to getSingleton is not read. predict() scores each image
 * from its own pixels instead: its sharpness, the mean absolute Laplacian of its grey levels,
 * decoded at most about 512 px on the long side (an image that cannot be decoded is the least
 * sharp). Each image gets its rank in the batch, 0 for the least sharp up to size - 1 for the
 * sharpest, in input order; equal sharpness ranks the earlier image lower.
 */
package com.example.ai_select_triage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Model {
    private static final int MAX_EDGE = 512;
    private static Model instance;

    public static synchronized Model getSingleton(Context context, String modelFile) {
        if (instance == null) {
            instance = new Model();
        }
        return instance;
    }

    public int[] predict(List<String> imagePaths) {
        int count = imagePaths.size();
        double[] sharpness = new double[count];
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) {
            sharpness[i] = sharpness(imagePaths.get(i));
            order[i] = i;
        }
        Arrays.sort(order, Comparator.<Integer>comparingDouble(i -> sharpness[i]).thenComparingInt(i -> i));
        int[] ranks = new int[count];
        for (int rank = 0; rank < count; rank++) {
            ranks[order[rank]] = rank;
        }
        return ranks;
    }

    private static double sharpness(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_EDGE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return -1;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        if (width < 3 || height < 3) {
            return 0;
        }
        int[] grey = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
        }
        long sum = 0;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                sum += Math.abs(4 * grey[i] - grey[i - 1] - grey[i + 1] - grey[i - width] - grey[i + width]);
            }
        }
        return (double) sum / ((width - 2) * (height - 2));
    }
}
