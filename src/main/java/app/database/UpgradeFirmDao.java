/*
 * Data access for UpgradeFirmBean firmware records, through a singleton ORMLite Dao. Writes and
 * deletes run on the RxJava io scheduler and finish on the main thread without reporting back,
 * while queryByDeviceName runs synchronously on the caller's thread. refreshFirms ties them
 * together: it looks up the rows for the SSID from WifiConnectManager and deletes them in the
 * background.
 */
package app.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.alnovel.android.pocketpro.bean.UpgradeFirmBean;

import app.common.Logger;
import app.data.DatabaseHelper;
import app.download.net.WifiConnectManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UpgradeFirmDao {
    public static final String TAG = "UpgradeFirmDao";
    public static volatile UpgradeFirmDao instance;

    public Dao<UpgradeFirmBean, Integer> dao;
    /**
     * Application context kept for refreshFirms, which builds a WifiConnectManager from it.
     */
    public Context context;

    public UpgradeFirmDao(Context context) {
        try {
            this.context = context.getApplicationContext();
            dao = DatabaseHelper.getInstance(context).getDao(UpgradeFirmBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.error(TAG, "UpgradeFirmDao: ", e);
        }
    }
    /**
     * 单例
     */
    public static UpgradeFirmDao getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first call's context is used, and
        // it reaches DatabaseHelper unconverted.
        if (instance == null) {
            synchronized (UpgradeFirmDao.class) {
                if (instance == null) {
                    instance = new UpgradeFirmDao(context);
                }
            }
        }
        return instance;
    }

    public void insert(UpgradeFirmBean bean){
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws SQLException {
                // A failure in create is logged by the error consumer; success emits no item.
                dao.create(bean);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        Logger.error(TAG, "insert: ", e);
                    }
                });
    }

    public void insertAll(ArrayList<UpgradeFirmBean> list){
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws SQLException {

                // Beans are created one by one in list order. The emitter forwards only the first
                // onComplete and ignores later ones, while the loop still creates every bean
                // unless create throws partway.
                for (UpgradeFirmBean bean : list) {
                    dao.create(bean);
                    emitter.onComplete();
                }

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public void refreshFirms() {
        // The query runs synchronously on the calling thread before the delete is scheduled, so
        // the rows to delete are fixed when this is called.
        ArrayList<UpgradeFirmBean> list = queryByDeviceName(new WifiConnectManager(context).getSsid());
        deleteAll(list);
    }

    private void deleteAll(ArrayList<UpgradeFirmBean> list) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws SQLException {
                // An empty list skips the delete and only completes.
                if (!list.isEmpty()) {
                    dao.delete(list);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public void deleteByFirmNameAndType(int firmTypeId, String firmName){
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws SQLException {
                DeleteBuilder<? extends Object, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("firmName", firmName).prepare();

                deleteBuilder =dao.deleteBuilder();
                // Deletes only the rows matching both firmName and firmTypeId.
                deleteBuilder.where()
                        .eq("firmName",firmName)
                        .and()
                        .eq("firmTypeId",firmTypeId);

                deleteBuilder.delete();

                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public ArrayList<UpgradeFirmBean> queryByDeviceName(String deviceName){
        try {
            QueryBuilder<UpgradeFirmBean, Integer> queryBuilder = dao.queryBuilder();
            // Results are sorted by firmTypeId in descending order, since the ascending flag is
            // false.
            queryBuilder.orderBy("firmTypeId",false);
            List<UpgradeFirmBean> list = queryBuilder.where().eq("deviceName",deviceName).query();

           return new ArrayList<>(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // null is returned when the query throws an SQLException, so callers must handle it as
        // well as an empty list.
        return null;
    }
}
