// Stand-in for LitePal (org.litepal.guolindev:core, not served here): a small ORM on the platform's
// SQLite, one table per model class with the class's own fields as columns.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    private static SQLiteOpenHelper sHelper;
    private static final Set<String> sTables = new HashSet<>();

    public static void initialize(Context context) {
        // The database name and version 1 are fixed here, and the hooks are empty, where LitePal
        // takes both from litepal.xml and alters tables when the version rises; so a table that
        // already exists keeps its columns, and a field added to the model later makes find throw
        // at getColumnIndexOrThrow.
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sTables.clear();
    }

    /**
     * Starts a query whose rows come back in this order, e.g. "id desc".
     */
    public static Query order(String order) {
        return new Query(order);
    }

    /**
     * The database, with the model class's table created when it is missing.
     */
    public static SQLiteDatabase database(Class<?> modelClass) {
        if (sHelper == null) {
            throw new IllegalStateException("LitePal.initialize was not called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        String table = tableName(modelClass);
        if (sTables.add(table)) {
            StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                    .append(" (id integer primary key autoincrement");
            for (Field field : columns(modelClass)) {
                Class<?> type = field.getType();
                String affinity = type == String.class ? "text"
                        : type == float.class || type == double.class ? "real" : "integer";
                sql.append(", ").append(field.getName()).append(' ').append(affinity);
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /**
     * The class's own instance fields, the columns of its table.
     */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static class Query {
        private final String order;

        Query(String order) {
            this.order = order;
        }

        public <T extends LitePalSupport> List<T> find(Class<T> modelClass) {
            List<T> result = new ArrayList<>();
            try (Cursor cursor = database(modelClass).query(tableName(modelClass), null, null, null, null, null, order)) {
                List<Field> fields = columns(modelClass);
                while (cursor.moveToNext()) {
                    T model = modelClass.getDeclaredConstructor().newInstance();
                    for (Field field : fields) {
                        int column = cursor.getColumnIndexOrThrow(field.getName());
                        Class<?> type = field.getType();
                        if (cursor.isNull(column)) {
                            continue;
                        }
                        // Fields of any other type keep their default value here, boxed numbers
                        // and dates among them, though LitePal reads those types too.
                        if (type == String.class) {
                            field.set(model, cursor.getString(column));
                        } else if (type == boolean.class) {
                            field.setBoolean(model, cursor.getInt(column) != 0);
                        } else if (type == int.class) {
                            field.setInt(model, cursor.getInt(column));
                        } else if (type == long.class) {
                            field.setLong(model, cursor.getLong(column));
                        } else if (type == float.class) {
                            field.setFloat(model, cursor.getFloat(column));
                        } else if (type == double.class) {
                            field.setDouble(model, cursor.getDouble(column));
                        }
                    }
                    result.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return result;
        }
    }
}
