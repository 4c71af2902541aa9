// Stand-in for LiteOrm (com.litesuits.orm.LiteOrm, 1.9-style API) on Android's own SQLite
// (android.database.sqlite). Each entity class gets a table made from its fields by reflection:
// @Table names the table (else the class name with '.' → '_'), @Column names a column (else the field
// name), @PrimaryKey marks the key (else a field named "id" or "_id" is an auto-increment key).
// Stored field types: String, the primitive numbers and their boxes, boolean, byte[] and enums (by name);
// static, transient and synthetic fields are not stored. Values always go to SQLite as parameters.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiteOrm {
    private final SQLiteDatabase mDatabase;
    private final Map<Class, EntityTable> mTables = new HashMap<>();

    private LiteOrm(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    /**
     * 功能:打开（或新建）应用的数据库文件 dbName
     */
    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public SQLiteDatabase getWritableDatabase() {
        return mDatabase;
    }

    /**
     * 功能:保存一个对象：主键相同的行被替换（更新），否则插入。返回行号
     */
    public long save(Object entity) {
        EntityTable table = getTable(entity.getClass());
        return saveRow(table, entity);
    }

    /**
     * 功能:在一个事务里保存一组对象，返回保存的个数
     */
    public <T> int save(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        int count = 0;
        mDatabase.beginTransaction();
        try {
            for (T entity : collection) {
                if (saveRow(getTable(entity.getClass()), entity) != -1) {
                    count++;
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        return count;
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(QueryBuilder.create(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        EntityTable table = getTable(builder.getQueryClass());
        WhereBuilder where = builder.getWhereBuilder();
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = mDatabase.query(table.name, null, emptyToNull(where.getWhere()), where.getWhereArgs(),
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(builder.getQueryClass().cast(table.read(cursor)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public <T> long queryCount(Class<T> claxx) {
        return queryCount(QueryBuilder.create(claxx));
    }

    public long queryCount(QueryBuilder builder) {
        EntityTable table = getTable(builder.getQueryClass());
        WhereBuilder where = builder.getWhereBuilder();
        String sql = "SELECT COUNT(*) FROM " + table.name
                + (where.getWhere().isEmpty() ? "" : " WHERE " + where.getWhere());
        Cursor cursor = mDatabase.rawQuery(sql, where.getWhereArgs());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 功能:按主键删除这个对象的行
     */
    public int delete(Object entity) {
        EntityTable table = getTable(entity.getClass());
        Object key = table.get(table.key, entity);
        return mDatabase.delete(table.name, table.key.column + " = ?",
                new String[]{String.valueOf(toSqlValue(key))});
    }

    /**
     * 功能:删除这个类的全部行
     */
    public <T> int delete(Class<T> claxx) {
        return mDatabase.delete(getTable(claxx).name, "1", null);
    }

    public int delete(WhereBuilder where) {
        EntityTable table = getTable(where.getTableClass());
        return mDatabase.delete(table.name, where.getWhere().isEmpty() ? "1" : where.getWhere(), where.getWhereArgs());
    }

    private long saveRow(EntityTable table, Object entity) {
        ContentValues values = table.toValues(entity);
        Object key = table.get(table.key, entity);
        boolean autoKey = table.keyType == AssignType.AUTO_INCREMENT;
        if (autoKey && (key == null || ((Number) key).longValue() <= 0)) {
            // a new row: SQLite numbers it and the entity gets the number
            values.remove(table.key.column);
            long id = mDatabase.insertOrThrow(table.name, null, values);
            table.setKey(entity, id);
            return id;
        }
        return mDatabase.insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private synchronized EntityTable getTable(Class claxx) {
        EntityTable table = mTables.get(claxx);
        if (table == null) {
            table = new EntityTable(claxx);
            // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so a field added to
            // the class later gets no column here, unlike LiteOrm, which adds the new columns to
            // an existing table.
            mDatabase.execSQL(table.createSql());
            mTables.put(claxx, table);
        }
        return table;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Enum) {
            return ((Enum) value).name();
        }
        return value;
    }

    /** One column: the field and its column name. */
    private static class Property {
        final Field field;
        final String column;

        Property(Field field, String column) {
            this.field = field;
            this.column = column;
        }
    }

    /** The table of one entity class, made from its fields (and those of its superclasses). */
    private static class EntityTable {
        final Class claxx;
        final String name;
        final Map<String, Property> properties = new LinkedHashMap<>();
        Property key;
        AssignType keyType;

        EntityTable(Class claxx) {
            this.claxx = claxx;
            Table table = (Table) claxx.getAnnotation(Table.class);
            this.name = table != null ? table.value() : claxx.getName().replace('.', '_');
            for (Class c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    Column column = field.getAnnotation(Column.class);
                    Property property = new Property(field, column != null ? column.value() : field.getName());
                    if (properties.containsKey(property.column)) {
                        continue;
                    }
                    properties.put(property.column, property);
                    PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
                    if (primaryKey != null) {
                        key = property;
                        keyType = primaryKey.value();
                    }
                }
            }
            if (key == null) {
                for (Property property : properties.values()) {
                    if (property.column.equals("id") || property.column.equals("_id")) {
                        key = property;
                        keyType = AssignType.AUTO_INCREMENT;
                    }
                }
            }
            if (key == null) {
                throw new IllegalArgumentException("no primary key in " + claxx.getName());
            }
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            boolean first = true;
            for (Property property : properties.values()) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                sql.append(property.column).append(' ').append(sqlType(property.field.getType()));
                if (property == key) {
                    sql.append(keyType == AssignType.AUTO_INCREMENT ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            return sql.append(')').toString();
        }

        static String sqlType(Class type) {
            if (type == String.class || type.isEnum()) {
                return "TEXT";
            }
            if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                    || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                    || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            if (type == byte[].class) {
                return "BLOB";
            }
            // Fields of any other type return null here and are left out of the table, unlike
            // LiteOrm, which also stores Serializable objects as serialized bytes.
            return null;
        }

        Object get(Property property, Object entity) {
            try {
                return property.field.get(entity);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        void setKey(Object entity, long id) {
            try {
                Class type = key.field.getType();
                key.field.set(entity, type == int.class || type == Integer.class ? (Object) (int) id : (Object) id);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        ContentValues toValues(Object entity) {
            ContentValues values = new ContentValues();
            for (Property property : properties.values()) {
                Object value = toSqlValue(get(property, entity));
                if (value == null) {
                    values.putNull(property.column);
                } else if (value instanceof String) {
                    values.put(property.column, (String) value);
                } else if (value instanceof byte[]) {
                    values.put(property.column, (byte[]) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(property.column, ((Number) value).doubleValue());
                } else {
                    values.put(property.column, ((Number) value).longValue());
                }
            }
            return values;
        }

        Object read(Cursor cursor) {
            Object entity = newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Property property = properties.get(cursor.getColumnName(i));
                if (property == null || cursor.isNull(i)) {
                    continue;
                }
                Class type = property.field.getType();
                Object value;
                if (type == String.class) {
                    value = cursor.getString(i);
                } else if (type.isEnum()) {
                    value = Enum.valueOf(type, cursor.getString(i));
                } else if (type == long.class || type == Long.class) {
                    value = cursor.getLong(i);
                } else if (type == int.class || type == Integer.class) {
                    value = cursor.getInt(i);
                } else if (type == short.class || type == Short.class) {
                    value = cursor.getShort(i);
                } else if (type == byte.class || type == Byte.class) {
                    value = (byte) cursor.getInt(i);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = cursor.getInt(i) != 0;
                } else if (type == float.class || type == Float.class) {
                    value = cursor.getFloat(i);
                } else if (type == double.class || type == Double.class) {
                    value = cursor.getDouble(i);
                } else {
                    value = cursor.getBlob(i);
                }
                try {
                    property.field.set(entity, value);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            return entity;
        }

        /** With the no-argument constructor when there is one, as LiteOrm does; else without any. */
        Object newInstance() {
            try {
                Constructor constructor = claxx.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (NoSuchMethodException e) {
                try {
                    Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                    Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                    theUnsafe.setAccessible(true);
                    return unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), claxx);
                } catch (Exception e2) {
                    throw new RuntimeException("cannot create " + claxx.getName(), e2);
                }
            } catch (Exception e) {
                throw new RuntimeException("cannot create " + claxx.getName(), e);
            }
        }
    }
}
