/*
 * Schema helpers for ORMLite tables on SQLite. tableExists checks sqlite_master. upgradeTable
 * rebuilds the table for a changed class inside one transaction: it renames the old table, creates
 * the new one from the class, copies the shared columns across and drops the old copy.
 * getTableName resolves the table name the same way for both.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import app.common.Logger;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * <p>
 数据库操作辅助工具类
 * </p>
 */
public class DatabaseUtil {
    public static final String TAG = "DatabaseUtil";

    public static <T> boolean tableExists(SQLiteDatabase db, Class<T> clazz){
        String tableName = getTableName(clazz);
        boolean tableExists = true;
        // count(*) always yields one row, and a count above zero means the table exists.
        Cursor cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?",
                new String[]{tableName});
        if(cursor.moveToNext()){
            tableExists = cursor.getInt(0) > 0;
        }else {
            tableExists = false;
        }
        cursor.close();
        return tableExists;
    }

    public static <T> void upgradeTable(SQLiteDatabase db, ConnectionSource connectionSource, Class<T> clazz) {
        String tableName = getTableName(clazz);
        db.beginTransaction();
        try {
            // 修改表名
            final String tempTable = tableName + "_temp";
            String alertTableSql = "ALTER TABLE " + tableName + " RENAME TO " + tempTable;
            db.execSQL(alertTableSql);
            // 创建新表
            try {
                String createTableSql = TableUtils.getCreateTableStatements(connectionSource, clazz).get(0);
                db.execSQL(createTableSql);
            } catch (SQLException e) {
                Logger.error(TAG, "upgradeTable: ", e);
                // If the statement cannot be generated, ORMLite creates the table itself.
                TableUtils.createTable(connectionSource, clazz);
            }

            // 把旧表中的数据复制到新建的表（只复制两张表中较短的列清单）
            String changeColumns = Arrays.toString(getColumnNames(db, tempTable)).replace("[", "").replace("]", "");
            String allColumns = Arrays.toString(getColumnNames(db, tableName)).replace("[", "").replace("]", "");
            // The shorter column list, measured in characters, is used for both INSERT and SELECT;
            // for example, an old "id, name, age" against a new "id, name" copies only "id, name".
            if (changeColumns.length() > allColumns.length()) {
                changeColumns = allColumns;
            }
            String copyDataSql = "INSERT INTO " + tableName + " (" + changeColumns + ")  SELECT "
                    + changeColumns + " FROM " + tempTable;
            db.execSQL(copyDataSql);
            // 删除旧表
            String dropTempTableSql = "DROP TABLE IF EXISTS " + tempTable;
            db.execSQL(dropTempTableSql);
            // Any exception skips this call, so endTransaction rolls back the rename and the copy
            // made on db.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "upgradeTable: ", e);
        }finally {
            db.endTransaction();
        }
    }

    public static String[] getColumnNames(SQLiteDatabase db,String tableName){
        String[] columnNames = null;

        try (Cursor c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null)) {
            if (c != null) {
                int columnIndex = 0;
                columnIndex = c.getColumnIndex("name");
                // Returns null when the name column is missing or the query throws; otherwise
                // there is one entry per row.
                if (columnIndex == -1) {
                    return null;
                }
                int i = 0;
                columnNames = new String[c.getCount()];
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    columnNames[i] = c.getString(columnIndex);
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return columnNames;
    }

    /**
     * 根据Class获取表名
     *
     * @param clazz 要使用的类
     * @param <T>     泛型类型
     * @return 表名
     */
    public static <T> String getTableName(Class<T> clazz) {
        DatabaseTable tableInfo = clazz.getAnnotation(DatabaseTable.class);
        if (tableInfo != null && tableInfo.tableName().length() > 0) {
            return tableInfo.tableName();
        } else {
            // When @DatabaseTable has no non-empty tableName, PanoramaInfoBean maps to
            // "panoramainfobean".
            return clazz.getSimpleName().toLowerCase();
        }
    }
}
