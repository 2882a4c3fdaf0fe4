// Stand-in for LitePal, written for this project: how an entity class maps to its SQLite table. The
// table is named after the class; each non-static, non-transient field of a stored type (numbers,
// booleans as 0/1, String) is a column, unless @Column(ignore = true); fields of other types are not
// stored. A field named "id" is the table's primary key, filled in when a row is saved or read.
package org.litepal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Table {
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> ZERO = new HashMap<>();

    static {
        putZero(int.class, Integer.class, 0);
        putZero(long.class, Long.class, 0L);
        putZero(short.class, Short.class, (short) 0);
        putZero(byte.class, Byte.class, (byte) 0);
        putZero(float.class, Float.class, 0f);
        putZero(double.class, Double.class, 0d);
        putZero(boolean.class, Boolean.class, false);
    }

    final String name;
    private final Class<?> type;
    private final Field idField;
    private final List<Field> columns = new ArrayList<>();

    private Table(Class<?> type) {
        this.type = type;
        name = type.getSimpleName();
        Field id = null;
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Set<String> seen = new HashSet<>();
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || field.isSynthetic()
                        || (column != null && column.ignore()) || sqlType(field.getType()) == null
                        || !seen.add(field.getName().toLowerCase())) {
                    continue;
                }
                field.setAccessible(true);
                // Only a field called id, in any case, becomes the key here, whereas LitePal also
                // takes a field named _id as the id column.
                if (field.getName().equalsIgnoreCase("id") && sqlType(field.getType()).equals("INTEGER")) {
                    id = field;
                } else {
                    columns.add(field);
                }
            }
        }
        idField = id;
    }

    private static void putZero(Class<?> primitive, Class<?> boxed, Object zero) {
        ZERO.put(primitive, zero);
        ZERO.put(boxed, zero);
    }

    public static Table of(Class<?> type) {
        return TABLES.computeIfAbsent(type, Table::new);
    }

    public String quotedName() {
        return quote(name);
    }

    static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /**
     * Only String, float and double, the integer types and boolean get a column here, whereas
     * LitePal also stores other field types such as java.util.Date, which this stub leaves
     * unsaved.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return ZERO.containsKey(type) ? "INTEGER" : null;
    }

    /** Creates the table, adds the columns an older table lacks, and makes the indexes. */
    void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName())
                .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns) {
            sql.append(", ").append(columnDefinition(field));
            Column column = field.getAnnotation(Column.class);
            if (column != null && !column.nullable()) {
                sql.append(" NOT NULL");
            }
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + quotedName() + ")", null)) {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase());
            }
        }
        for (Field field : columns) {
            if (!existing.contains(field.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + quotedName() + " ADD COLUMN " + columnDefinition(field));
            }
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.index()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS " + quote(name + "_" + field.getName() + "_index")
                        + " ON " + quotedName() + " (" + quote(field.getName()) + ")");
            }
        }
    }

    private static String columnDefinition(Field field) {
        return quote(field.getName()) + " " + sqlType(field.getType());
    }

    /** The entity's column values, keyed by quoted column name. */
    public ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            String key = quote(field.getName());
            Object value = field.get(entity);
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value ? 1 : 0);
            } else if (value instanceof String) {
                values.put(key, (String) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(key, ((Number) value).doubleValue());
            } else {
                values.put(key, ((Number) value).longValue());
            }
        }
        return values;
    }

    public void setId(Object entity, long id) throws IllegalAccessException {
        if (entity instanceof LitePalSupport) {
            ((LitePalSupport) entity).assignBaseObjId(id);
        }
        if (idField != null) {
            idField.set(entity, read(id, idField.getType()));
        }
    }

    /** Builds an entity from the cursor's current row. */
    <T> T entity(Cursor cursor) throws ReflectiveOperationException {
        @SuppressWarnings("unchecked")
        T entity = (T) instantiate(type, new HashSet<>());
        for (Field field : columns) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0) {
                continue;
            }
            Object value = read(cursor, index, field.getType());
            if (value != null || !field.getType().isPrimitive()) {
                field.set(entity, value);
            }
        }
        setId(entity, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        return entity;
    }

    /** The value of a column as the given type; null for SQL NULL. */
    static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(index) != 0;
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return read(cursor.getDouble(index), type);
        }
        return read(cursor.getLong(index), type);
    }

    private static Object read(Number number, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == short.class || type == Short.class) {
            return number.shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        return number.longValue();
    }

    static Object zero(Class<?> type) {
        return ZERO.get(type);
    }

    /** The type of the field stored in the named column. */
    Class<?> columnType(String column) {
        for (Field field : columns) {
            if (field.getName().equalsIgnoreCase(column)) {
                return field.getType();
            }
        }
        if (idField != null && idField.getName().equalsIgnoreCase(column)) {
            return idField.getType();
        }
        throw new IllegalArgumentException(name + " has no column " + column);
    }

    /**
     * Makes an object through its constructor with the fewest parameters, given zero, false, "" or a
     * newly made object of the parameter's type (null where none can be made), as entity classes
     * written in Kotlin may have no constructor without parameters.
     */
    private static Object instantiate(Class<?> type, Set<Class<?>> making) throws ReflectiveOperationException {
        Constructor<?> best = null;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            boolean kotlinDefaults = parameters.length > 0
                    && parameters[parameters.length - 1].getName().equals("kotlin.jvm.internal.DefaultConstructorMarker");
            if (!constructor.isSynthetic() && !kotlinDefaults
                    && (best == null || parameters.length < best.getParameterCount())) {
                best = constructor;
            }
        }
        if (best == null) {
            throw new InstantiationException("No constructor for " + type.getName());
        }
        making.add(type);
        Class<?>[] parameters = best.getParameterTypes();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Class<?> parameter = parameters[i];
            if (parameter == String.class) {
                arguments[i] = "";
            } else if (ZERO.containsKey(parameter)) {
                arguments[i] = ZERO.get(parameter);
            } else if (!parameter.isPrimitive() && !parameter.isInterface() && !parameter.isArray()
                    && !Modifier.isAbstract(parameter.getModifiers()) && !making.contains(parameter)) {
                arguments[i] = instantiate(parameter, making);
            }
        }
        making.remove(type);
        best.setAccessible(true);
        return best.newInstance(arguments);
    }
}
