/*
 * Data access for PanoramaInfoBean rows, through an ORMLite Dao held by a process-wide singleton.
 * Each operation builds an RxJava Observable that does the database work on the io scheduler and
 * delivers on the Android main thread, so each call returns at once. Only
 * queryByRemoteFileNameAndMac hands its result to a subscriber from the caller.
 */
package app.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.alnovel.android.pocketpro.bean.PanoramaInfoBean;

import app.rx.subscribe.SimpleSubscriber;
import app.rx.subscribe.SubscriberAdapter;
import app.data.DatabaseHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.List;

public class PanoramaInfoDao {

    public static final String TAG = "PanoramaInfoDao";

    public static volatile PanoramaInfoDao instance;

    /**
     * Stays null if getDao throws, in which case each later operation fails inside its Observable.
     */
    public Dao<PanoramaInfoBean, Integer> dao;

    public PanoramaInfoDao(Context context) {
        try {
            dao = DatabaseHelper.getInstance(context).getDao(PanoramaInfoBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 单例
     */
    public static PanoramaInfoDao getInstance(Context context) {
        // Converting to the application context first means a passed Activity is never handed to
        // DatabaseHelper.
        context = context.getApplicationContext();
        if (instance == null) {
            // Double-checked locking on the volatile field creates one instance across threads;
            // contexts passed in later calls are ignored.
            synchronized (PanoramaInfoDao.class) {
                if (instance == null) {
                    instance = new PanoramaInfoDao(context);
                }
            }
        }
        return instance;
    }

    public void insert(PanoramaInfoBean bean){
        Observable.create(new ObservableOnSubscribe<PanoramaInfoBean>() {
            @Override
            public void subscribe(ObservableEmitter<PanoramaInfoBean> emitter) throws SQLException {
                // No item is emitted, only completion, so the empty success consumer never runs;
                // failures are printed by the second consumer.
                dao.create(bean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PanoramaInfoBean>() {
                    @Override
                    public void accept(PanoramaInfoBean result) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * @param remoteFileName 根据名字删除
     */
    public void deleteByRemoteFileName(String remoteFileName){
        // The stream is subscribed without an error consumer, so an SQLException goes to RxJava's
        // global error handler.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws SQLException {
                QueryBuilder<PanoramaInfoBean, Integer> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("remoteFileName",remoteFileName);
                List<PanoramaInfoBean> list= queryBuilder.query();
                // Matching rows are queried first, and the delete runs only when at least one
                // exists.
                if (!list.isEmpty()){
                    DeleteBuilder deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("remoteFileName",remoteFileName);
                    deleteBuilder.delete();
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * @param remoteFileName 远程文件名
     * @param camMacAddress mac地址
     */
    public void queryByRemoteFileNameAndMac(String remoteFileName, String camMacAddress,  SimpleSubscriber<PanoramaInfoBean> subscriber){
        Observable.create(new ObservableOnSubscribe<PanoramaInfoBean>() {
            @Override
            public void subscribe(ObservableEmitter<PanoramaInfoBean> emitter) throws SQLException {
                QueryBuilder<PanoramaInfoBean, Integer> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("remoteFileName",remoteFileName).and().eq("camMacAddress",camMacAddress);
                // get(0) takes the first matching row; with no match it throws, and the Observable
                // delivers that as an error instead of an item.
                emitter.onNext(queryBuilder.query().get(0));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberAdapter<PanoramaInfoBean>(subscriber));
    }
}
