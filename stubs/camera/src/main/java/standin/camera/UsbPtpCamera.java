/*
 * Stand-in cameras, written for this project: a stand-in camera on USB, a still-image device
 * (interface class 6) with a bulk-in, a bulk-out and an interrupt-in endpoint, speaking PTP over
 * them as the PTP USB still-image class has it: the host writes a command container (u32 length,
 * u16 type 1, u16 operation, u32 transaction id, parameters), then a data container (type 2) for
 * operations that take data; the camera answers a data container (type 2) where it has data and a
 * response container (type 3). A read returns bytes of one container only, at most as many as
 * asked. The interrupt endpoint gives 16-byte event containers (type 4).
 */
package standin.camera;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public final class UsbPtpCamera extends UsbStandIn {
    private static final int MAX_PACKET = 512;

    public final Vendor vendor;
    public final CameraFolder folder;
    private final PtpResponder responder;
    private final Deque<byte[]> toHost = new ArrayDeque<>();
    private byte[] sending;
    private int sent;
    private int[] waitingForData;
    private Object connection;

    public UsbPtpCamera(Vendor vendor, File dir) {
        super(build(vendor.usbVendorId, vendor.usbProductId, vendor.manufacturer, vendor.model, vendor.serialNumber(),
                UsbConstants.USB_CLASS_STILL_IMAGE,
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, MAX_PACKET, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, MAX_PACKET, 0),
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)));
        this.vendor = vendor;
        this.folder = new CameraFolder(dir, vendor);
        this.responder = new PtpResponder(vendor, folder, false);
    }

    /**
     * The start command's hook (-Dgodson.attach=standin.camera.UsbPtpCamera): plugs in a camera of the
     * maker -Dgodson.camera.vendor names (CANON, NIKON, SONY, FUJI, PANASONIC, PENTAX, GENERIC; CANON
     * by default) serving -Dgodson.camera.dir (sample photos are made there when it holds none); the
     * user allows the app to use it.
     */
    public static void attach(android.content.Context context) throws java.io.IOException {
        Vendor vendor = Vendor.valueOf(System.getProperty("godson.camera.vendor", "CANON"));
        new UsbPtpCamera(vendor, SampleFiles.runFolder(PtpIpCamera.DIR_PROPERTY, vendor)).attach(false);
    }

    /**
     * The user rates (tags) the photo on the camera; the camera reports it where its maker does. A
     * file of the folder that becomes write-protected during a run is rated in the same way.
     */
    public void rate(String fileName) {
        responder.rate(folder.byName(fileName));
    }

    @Override
    synchronized int transfer(Object connection, UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (connection != this.connection) {
            // A new connection: whatever was left for the old one is gone.
            this.connection = connection;
            toHost.clear();
            sending = null;
            waitingForData = null;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            fromHost(ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN), length);
            return length;
        }
        if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
            int[] event = responder.nextInterruptEvent();
            if (event == null) return timeout(timeout);
            byte[] container = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(16).putShort((short) 4).putShort((short) event[0]).putInt(0xFFFFFFFF).putInt(event[1]).array();
            int n = Math.min(length, container.length);
            System.arraycopy(container, 0, buffer, offset, n);
            return n;
        }
        if (sending == null) {
            sending = toHost.poll();
            sent = 0;
            if (sending == null) return timeout(timeout);
        }
        int n = Math.min(length, sending.length - sent);
        System.arraycopy(sending, sent, buffer, offset, n);
        sent += n;
        if (sent == sending.length) sending = null;
        return n;
    }

    private static int timeout(int timeout) {
        try {
            Thread.sleep(Math.max(1, Math.min(timeout, 10)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    private void fromHost(ByteBuffer b, int length) {
        if (length < 12) return;
        int containerLength = b.getInt();
        int type = b.getShort() & 0xFFFF;
        int code = b.getShort() & 0xFFFF;
        int transactionId = b.getInt();
        if (type == 1) {
            int[] params = new int[Math.max(0, Math.min(containerLength, length) - 12) / 4];
            for (int i = 0; i < params.length; i++) params[i] = b.getInt();
            if (PtpResponder.takesData(code)) {
                int[] waiting = Arrays.copyOf(params, params.length + 2);
                waiting[params.length] = code;
                waiting[params.length + 1] = transactionId;
                waitingForData = waiting;
            } else {
                answer(code, transactionId, responder.operation(code, params, new byte[0]));
            }
        } else if (type == 2 && waitingForData != null) {
            int[] waiting = waitingForData;
            waitingForData = null;
            byte[] data = new byte[Math.max(0, Math.min(containerLength, length) - 12)];
            b.get(data);
            int op = waiting[waiting.length - 2];
            answer(op, waiting[waiting.length - 1], responder.operation(op, Arrays.copyOf(waiting, waiting.length - 2), data));
        }
    }

    private void answer(int operation, int transactionId, PtpResponder.Reply reply) {
        if (reply.data != null) {
            toHost.add(ByteBuffer.allocate(12 + reply.data.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(12 + reply.data.length).putShort((short) 2).putShort((short) operation).putInt(transactionId)
                    .put(reply.data).array());
        }
        ByteBuffer response = ByteBuffer.allocate(12 + 4 * reply.params.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(12 + 4 * reply.params.length).putShort((short) 3).putShort((short) reply.code).putInt(transactionId);
        for (int param : reply.params) response.putInt(param);
        toHost.add(response.array());
    }
}
