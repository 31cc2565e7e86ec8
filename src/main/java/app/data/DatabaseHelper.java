/*
 * Opens the app's SQLite database through OrmLite and keeps its tables matched to a registered
 * list of bean classes. Callers share one helper from getInstance, which uses double-checked
 * locking on the class. On first creation a table is made for each listed class; when DB_VERSION
 * rises, onUpgrade hands each table that already exists to DatabaseUtil.upgradeTable. The class
 * list is static but filled by an instance initializer, so it stays empty until a helper is
 * constructed.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.alnovel.android.pocketpro.bean.PanoramaInfoBean;
import com.alnovel.android.pocketpro.bean.UpgradeFirmBean;

import app.common.Logger;
import app.database.DatabaseUtil;

import java.sql.SQLException;
import java.util.ArrayList;

public class DatabaseHelper<T> extends OrmLiteSqliteOpenHelper {

    public static final String TAG = DatabaseHelper.class.getSimpleName();

    public static final String DB_NAME = "pocket_db.db";

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed helper.
     */
    public static volatile DatabaseHelper instance;

    public static ArrayList<Class> tableClasses = new ArrayList<>();

    {
        // Runs in the instance initializer, before the constructor body, so the list is filled
        // before onCreate or onUpgrade can iterate it.
        tableClasses.add(UpgradeFirmBean.class);
        tableClasses.add(PanoramaInfoBean.class);
    }

    /**
     * Raising this number makes the open helper call onUpgrade with the old and new versions on
     * next open.
     */
    public static int DB_VERSION = 18;

    public static DatabaseHelper getInstance(Context context) {
        // The application context is kept so the shared helper does not hold on to an Activity.
        Context appContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(appContext);
                }
            }
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Logger.info(TAG, "onCreate");
        for (Class clazz : tableClasses) {
            try {
                // Each table is created on its own; a failing class is logged and the loop goes on
                // to the next one.
                TableUtils.createTable(connectionSource, clazz);
            } catch (SQLException e) {
                e.printStackTrace();
                Logger.error(TAG, "onCreate: ", e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger.info(TAG, "onUpgrade");
        for (Class clazz : tableClasses) {
            // Only tables already present are upgraded; a listed class with no table in the old
            // database is skipped and not created here.
            boolean clazzExists = DatabaseUtil.tableExists(database, clazz);
            if (clazzExists) {
                DatabaseUtil.upgradeTable(database, connectionSource, clazz);
            }
        }
    }
}
