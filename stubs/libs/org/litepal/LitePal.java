// Stand-in for LitePal, written for this project: a small ORM over android.database.sqlite. The
// database named in assets/litepal.xml (<dbname value="..."/>) is opened with LitePalApplication's
// context on first use, with a table for each <mapping class="..."/> listed there (see Table).
// Conditions take LitePal's form: a where clause with ? placeholders, then one string per placeholder.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LitePal {
    private static final String TAG = "LitePal";
    private static SQLiteDatabase sDatabase;
    private static Context sDatabaseContext;

    private LitePal() {
    }

    /** The database of the current application, opened (and its tables made) on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (context == null) {
            throw new IllegalStateException("LitePal needs a LitePalApplication as the application");
        }
        if (sDatabase == null || !sDatabase.isOpen() || sDatabaseContext != context) {
            String name = "litepal";
            List<String> classes = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getName().equals("dbname")) {
                        name = parser.getAttributeValue(null, "value");
                    } else if (parser.getName().equals("mapping")) {
                        classes.add(parser.getAttributeValue(null, "class"));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read assets/litepal.xml", e);
            }
            SQLiteDatabase db = context.openOrCreateDatabase(name + ".db", Context.MODE_PRIVATE, null);
            for (String className : classes) {
                try {
                    Table.of(Class.forName(className)).create(db);
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "litepal.xml maps " + className + ", which is not in the app");
                }
            }
            sDatabase = db;
            sDatabaseContext = context;
        }
        return sDatabase;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery(null).find(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        return new FluentQuery(null).findLast(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return new FluentQuery(null).count(modelClass);
    }

    public static <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        return new FluentQuery(null).sum(modelClass, columnName, columnType);
    }

    /** The largest value of the column, typed as the entity's field (0 when there are no rows). */
    public static <T> T max(Class<?> modelClass, String columnName) {
        return new FluentQuery(null).max(modelClass, columnName);
    }

    /** Deletes the rows that match the conditions (all rows without conditions); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String[] args = FluentQuery.args(conditions);
        return getDatabase().delete(Table.of(modelClass).quotedName(), FluentQuery.clause(conditions), args);
    }

    /** Writes the values (keyed by column name) into the row with this id; returns how many rows changed. */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return getDatabase().update(Table.of(modelClass).quotedName(), values, "id = ?",
                new String[]{String.valueOf(id)});
    }
}
