/*
 * Checks for, fetches and installs firmware for three device parts, camera, pocket and motor,
 * stored at indexes 0, 1 and 2 of the content list of a config bean. The constructor parses a
 * bundled raw config into mServerFirmInfoBean. checkUpgradeInLocal compares it with the local
 * versions in AppSettings, copies matching asset images into per-type folders, records them in
 * UpgradeFirmDao and calls upgradeFirmExist. downloadConfigFile fetches the server config by FTP,
 * and checkFirmUpgrade then swaps in that config, drops types already recorded for the connected
 * device and calls firmUpgrade. downloadFirmFile and installFirmToDevice then move an image from
 * the server to the phone and from the phone to the device. mServerFirmInfoBean,
 * mFirmDownloadInfoList and mUpgradeCallback are shared by these paths, so setUpgradeCallback must
 * run before either check reaches its callback.
 */
package com.alnovel.android.pocketpro.utils.updateVersion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Pair;

import com.google.gson.Gson;
import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.UpgradeFirmBean;
import com.aldafen.protocol.device.DeviceUpgradeService;

import app.rx.subscribe.SimpleSubscriber;
import app.rx.subscribe.SubscriberAdapter;
import app.common.AppGlobals;
import app.common.Logger;
import app.config.AppConstants;
import app.download.net.FtpManager;
import app.download.net.WifiConnectManager;
import app.util.AppSettings;
import app.util.CameraSocketUtil;
import app.util.DigestUtil;
import app.util.StringUtils;
import app.util.VersionChecker;
import app.database.UpgradeFirmDao;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide singleton obtained through getInstance. Most work runs on RxJava io threads and
 * reports back on the Android main thread.
 */
public class UpgradeManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    public static volatile UpgradeManager mInstance;
    @Target(ElementType.METHOD)
    public @interface FirmInLocal {

    }

    /**
     * 升级固件的java接口
     */
    public interface UpgradeCallback {

        /**
         * 检测设备可以升级的固件类型
         *
         * @param firmInfoList 固件信息类集合
         */
        @FirmInLocal
        void upgradeFirmExist(ArrayList<FirmInfoBean> firmInfoList);

        /**
         * 固件升级
         * <p>
         * 设备根据推荐的固件类型进行自动升级
         *
         * @param srcInfoList 固件信息类集合
         */
        void firmUpgrade(ArrayList<FirmInfoBean> srcInfoList);
    }

    public static final String TAG = "UpdateManager";
    public final Context mContext;
    /**
     * Always ends in "/", so a per-type folder is built as mLocalFirmDir + type + "/", and a file
     * as that folder plus the file name.
     */
    public final String mLocalFirmDir;
    /**
     * Local target of downloadConfigFile and source of getFirmVersionInfoInConfig. The name also
     * forms the remote file name, so debug and release builds fetch different configs.
     */
    public final String mConfigFilePath;
    /**
     * Content entries are read by firm type id (0 camera, 1 pocket, 2 motor), so the list needs at
     * least three entries. It is replaced by checkFirmUpgrade, may become null there, and is
     * restored from settings in obtainInstallFirmInfoInDb.
     */
    public FirmVersionInfoBean mServerFirmInfoBean;
    /**
     * Written by stopInstallCameraFirm from any thread and read on each loop pass of the socket
     * upload loops on an io thread; volatile makes the write visible there.
     */
    public volatile boolean isStopInstallCameraFirm;
    /**
     * Dereferenced without a null check in checkUpgradeInLocal and checkFirmUpgrade.
     */
    public UpgradeCallback mUpgradeCallback;
    /**
     * Last computed list of firmware to handle. saveUpgradeInfoInDatabase reads it by position, so
     * indexes must come from this same list.
     */
    public ArrayList<FirmInfoBean> mFirmDownloadInfoList;
    public final FtpManager mFtpManager;

    public UpgradeManager(Context context) {
        // Keeps the application context so the singleton does not hold on to whatever
        // shorter-lived context the first caller passed.
        mContext = context.getApplicationContext();
        mLocalFirmDir = mContext.getFilesDir().getPath() + "/";

        String pathConfig = isApkInDebug(mContext) ? "upgrade_debug.cfg" : "upgrade_release.cfg";
        mConfigFilePath = mContext.getFilesDir().getPath() + "/" + pathConfig;
        mFtpManager = new FtpManager(mContext, AppConstants.FirmwareConfig.SERVER_HOST,
                AppConstants.FirmwareConfig.FTP_USER, AppConstants.FirmwareConfig.FTP_PASSWORD);
        // Parsing the bundled config up front gives getUpgradeList and the install methods type
        // and file names before any server config has been fetched.
        mServerFirmInfoBean = jsonStrToFirmVersionInfoBean(StringUtils.readStreamToString(mContext.getResources().openRawResource(R.raw.config)));
    }

    /**
     * Reads FLAG_DEBUGGABLE from the manifest flags. Any exception counts as a release build.
     */
    private boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only the first call's context is used; later calls ignore the argument and return the same
     * instance.
     */
    public static UpgradeManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (UpgradeManager.class) {
                if (mInstance == null) {
                    mInstance = new UpgradeManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取相机/口袋/电机需要升级固件版本信息
     *
     * @return 可以更新的固件类型集合
     */
    @FirmInLocal
    private ArrayList<FirmInfoBean> getUpgradeList(FirmVersionInfoBean serverInfoBean) {
        // Guards a missing bean or content list. The three get calls below still need at least
        // three content entries.
        if (serverInfoBean == null || serverInfoBean.getContent() == null) {
            Logger.warn(TAG, "getUpgradeList: local raw version info bean is null");
            return null;
        }
        ArrayList<FirmInfoBean> mArrayList = new ArrayList<>();
        AppSettings appSettings = AppSettings.getInstance(mContext);
        HashMap<String, String> mFirmMap = appSettings.getFirmwareVersions();

        // A key missing from the settings map yields null, which skips that type entirely in the
        // checks below.
        String local_camera_version = mFirmMap.get("local_camera_version");
        String local_proto_version = mFirmMap.get("local_pocket_version");
        String local_motor_version = mFirmMap.get("local_motor_version");

        String server_camera_version = serverInfoBean.getContent().get(0).getVersion();
        String server_proto_version = serverInfoBean.getContent().get(1).getVersion();
        String server_motor_version = serverInfoBean.getContent().get(2).getVersion();

        // Types are added in the order pocket (1), motor (2), camera (0), so list position is not
        // the type id. Each type needs a known local version, a device that can take the upgrade,
        // and a newer server version.
        if (local_proto_version != null && isSupportUpgradeProtocolFirm() && isDownloadProtoOrMotorFirm(local_proto_version, server_proto_version))
            mArrayList.add(crateFirmInfoBean(1));

        if (local_motor_version != null && isSupportUpgradeMotorFirm() && isDownloadProtoOrMotorFirm(local_motor_version, server_motor_version))
            mArrayList.add(crateFirmInfoBean(2));

        if (local_camera_version != null && isSupportUpgradeCameraFirm() && isDownloadCameraFirm(local_camera_version, server_camera_version))
            mArrayList.add(crateFirmInfoBean(0));
        return mArrayList;
    }

    /**
     * 获取口袋/相机当前较新的升级版本
     */
    private ArrayList<FirmInfoBean> getFirmDownloadTypeList(FirmVersionInfoBean serverInfoBean, ArrayList<UpgradeFirmBean> dataBaseDataList) {
        if (serverInfoBean == null) return null;
        ArrayList<FirmInfoBean> mArrayList = new ArrayList<>();
        AppSettings appSettings = AppSettings.getInstance(mContext);
        HashMap<String, String> mFirmMap = appSettings.getFirmwareVersions();

        String local_camera_version = mFirmMap.get("local_camera_version");
        String local_proto_version = mFirmMap.get("local_pocket_version");
        String local_motor_version = mFirmMap.get("local_motor_version");

        String server_camera_version = serverInfoBean.getContent().get(0).getVersion();
        String server_proto_version = serverInfoBean.getContent().get(1).getVersion();
        String server_motor_version = serverInfoBean.getContent().get(2).getVersion();

        // isNotExistInLocal is last, so the record scan only runs when the server version is
        // newer.
        if (local_proto_version != null && isDownloadProtoOrMotorFirm(local_proto_version, server_proto_version) && isNotExistInLocal(dataBaseDataList, 1))
            mArrayList.add(crateFirmInfoBean(1));

        if (local_motor_version != null && isDownloadProtoOrMotorFirm(local_motor_version, server_motor_version) && isNotExistInLocal(dataBaseDataList, 2))
            mArrayList.add(crateFirmInfoBean(2));

        if (local_camera_version != null && isDownloadCameraFirm(local_camera_version, server_camera_version) && isNotExistInLocal(dataBaseDataList, 0))
            mArrayList.add(crateFirmInfoBean(0));

        return mArrayList;
    }


    /**
     * 口袋/电调版本号比较，需要根据例如“2.3.0.34”版本号的记录，通过转换十六进制进行比较
     */
    private boolean isDownloadProtoOrMotorFirm(String localTag, String serverTag) {
        String mServerTag = versionToHex(serverTag).toLowerCase();
        localTag = localTag.toLowerCase();

        // Cutting two characters assumes "0x" sits at the very start; stored values may carry it
        // while versionToHex output never does.
        if (localTag.contains("0x"))
            localTag = localTag.substring(2);
        if (mServerTag.contains("0x"))
            mServerTag = mServerTag.substring(2);

        long local = Long.parseLong(localTag, 16);
        long current = Long.parseLong(mServerTag, 16);
        return current > local || localTag.equals("00000000");
    }

    /**
     * 相机tag比较，直接取出日期比较。
     */
    private boolean isDownloadCameraFirm(String localTag, String serverTag) {
        localTag = localTag.substring(localTag.lastIndexOf(".") + 1);
        serverTag = serverTag.substring(serverTag.lastIndexOf(".") + 1);
        return Integer.parseInt(localTag) < Integer.parseInt(serverTag);
    }

    /**
     * Null entries are skipped, and a failed close is printed without stopping the remaining
     * closes.
     */
    private void closeAll(Closeable... arrays) {
        if (arrays == null) return;
        for (Closeable array : arrays)
            if (array != null) {
                try {
                    array.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Callers own and close inputStream. If the target file already exists nothing is copied, so
     * an image is written only once per name. A failed folder creation returns silently.
     */
    @FirmInLocal
    private void writeFirmToPhone(InputStream inputStream, String pathDir, String mRealFirmName) throws IOException {
        //创建保存固件文件的文件夹
        if (!createSaveDir(pathDir)) {
            Logger.warn(TAG, "writeFirmToPhone: create dir failed!");
            return;
        }
        //文件存在则直接返回
        String firmPathURL = pathDir + mRealFirmName;
        Logger.info(TAG, "writeFirmToPhone: " + firmPathURL);
        File tempFirmFile = new File(firmPathURL);
        if (tempFirmFile.exists())
            return;
        // Opened only after the existence check, so the false (truncate) flag starts from an empty
        // file.
        OutputStream outputStream = new FileOutputStream(tempFirmFile, false);
        try {
            byte[] mFirmBuffer = new byte[1024];
            int len;
            while ((len = inputStream.read(mFirmBuffer)) != -1) {
                outputStream.write(mFirmBuffer, 0, len);
            }
            outputStream.close();
        } finally {
            closeAll(outputStream);
        }
    }

    /**
     * Returns true when the path already exists, otherwise the result of mkdirs, which also
     * creates missing parents.
     */
    private boolean createSaveDir(String pathDir) {
        File mFile = new File(pathDir);
        if (!mFile.exists()) {
            return mFile.mkdirs();
        } else return true;
    }

    private boolean isSupportUpgradeProtocolFirm() {
        /*
         * 口袋所需求的固件版本为1.1.1.22 的十六进制
         * 01010116
         * */
        String needBootVer = "1.1.1.22_1.0.2.0".substring("1.1.1.22_".length());
        String mLocalPocketVer = AppSettings.getInstance(mContext).getFirmwareVersions().get("local_pocket_version");
        String localBootVersion = AppSettings.getInstance(mContext).getFirmwareVersions().get("local_protocol_boot_ver");


        boolean isLocalPocketFirmNewer, isLocalBootVer;
        String pocketTarget = versionToHex("1.1.1.22");
        String pocketBootTar = versionToHex(needBootVer);

        // Equality is an exact string match against versionToHex output (lowercase, no "0x"), so
        // only values stored in that form pass through equals. A local version of "00000000"
        // passes both tests regardless of the boot version.
        if (mLocalPocketVer != null && localBootVersion != null) {
            //判断本地固件的版本号是否大于等于1.1.1.22，或者为00000000
            isLocalPocketFirmNewer = VersionChecker.isHexGreater(mLocalPocketVer, pocketTarget)
                    || mLocalPocketVer.equals(pocketTarget) || mLocalPocketVer.equals("00000000");
            //判断本地boot版本号是否大于等于1.0.2.0，或者本地固件版本号为00000000
            isLocalBootVer = localBootVersion.equals(pocketBootTar)
                    || VersionChecker.isHexGreater(localBootVersion, pocketBootTar) || mLocalPocketVer.equals("00000000");

            return isLocalPocketFirmNewer && isLocalBootVer;
        } else return false;
    }

    private boolean isSupportUpgradeMotorFirm() {
        /* 电调版本号 */
        String targetMotorVer = "2.3.0.22";
        /* 电调boot版本号 2.3.0.22_1.0.0.4*/
        String targetBootVer = "2.3.0.22_1.0.0.4".substring((targetMotorVer + "_").length());
        /*目标电机版本转16进制*/
        String targetMotorHex = versionToHex(targetMotorVer);
        /*目标bootver转16进制*/
        String targetBootHex = versionToHex(targetBootVer);

        String localMotorVer = AppSettings.getInstance(mContext).getFirmwareVersions().get("local_motor_version");
        String localBootVersion = AppSettings.getInstance(mContext).getFirmwareVersions().get("local_motor_boot_ver");
        // Both settings values must be present; a local motor version of "00000000" again bypasses
        // the boot test.
        if (localMotorVer != null && localBootVersion != null) {
            boolean isMotorVerCheckPass = VersionChecker.isHexGreater(localMotorVer, targetMotorHex)
                    || localMotorVer.equals(targetMotorHex) || localMotorVer.equals("00000000");
            boolean isBootVerCheckPass = localBootVersion.equals(targetBootHex)
                    || VersionChecker.isHexGreater(localBootVersion, targetBootHex) || localMotorVer.equals("00000000");
            return isMotorVerCheckPass && isBootVerCheckPass;
        } else return false;
    }

    /**
     * Only the trailing number after the last dot counts. The camera qualifies when its trailing
     * number is at least the one cut from the fixed string, so this test uses >= while
     * isDownloadCameraFirm uses a strict <.
     */
    private boolean isSupportUpgradeCameraFirm() {
        String localTag = "10.8.4.1.20200430".substring("10.8.4.1.".length());
        //这里只取了日期部分进行比较
        int target = Integer.parseInt(localTag);
        String local_camera_version = AppSettings.getInstance(mContext).getFirmwareVersions().get("local_camera_version");
        if (local_camera_version == null) {
            return false;
        } else {
            //从本地版本号获取固件日期
            local_camera_version = local_camera_version.substring(local_camera_version.lastIndexOf(".") + 1);
            return Integer.parseInt(local_camera_version) >= target;
        }
    }

    /**
     * @param serialVersion tag类型:1.1.1.22
     * @return 16进制字符
     */
    private String versionToHex(String serialVersion) {
        String[] mVersionArray = serialVersion.split("\\.");
        StringBuilder mFirmTag = new StringBuilder();
        for (String version : mVersionArray) {
            @SuppressLint("DefaultLocale") String temp = String.format("%02x", Integer.parseInt(version));
            mFirmTag.append(temp);
        }
        return mFirmTag.toString();
    }

    /**
     * Only completion and errors are forwarded; progress from the FTP download is not passed to
     * observer.
     */
    @FirmInLocal
    public void downloadConfigFile(SimpleSubscriber<Integer> observer) {
        // The server keeps the config beside the firmware folders. Once it is here,
        // checkFirmUpgrade reads it and offers what is newer.
        File configFile = new File(mConfigFilePath);
        mFtpManager.download(AppConstants.FirmwareConfig.FIRMWARE_PATH + "/" + configFile.getName(), configFile.getParent(),
                configFile.getName(), new SimpleSubscriber<Pair<Integer, Long>>() {
                    @Override
                    public void onCompleted() {
                        // checkFirmUpgrade starts its own asynchronous database query, so observer
                        // completes before firmUpgrade on the callback can have run.
                        checkFirmUpgrade();
                        observer.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }
                });
    }

    /**
     * 检测升级下载文件夹中的升级文件包
     */
    @FirmInLocal
    public void checkUpgradeInLocal() {
        mFirmDownloadInfoList = getUpgradeList(mServerFirmInfoBean);
        if (mFirmDownloadInfoList == null || mFirmDownloadInfoList.isEmpty()) {
            Logger.warn(TAG, "checkUpgradeInLocal: mFirmDownloadInfoList is null");
            return;
        }
        Logger.info(TAG, "checkUpgradeInLocal: " + mFirmDownloadInfoList.toString());
        // A failed asset copy is only logged; the database rows and the callback below still
        // follow for every listed type.
        try {
            saveFirmInPhone(mFirmDownloadInfoList);
        } catch (IOException e) {
            Logger.error(TAG, "checkUpgradeInLocal: ", e);
        }
        // One database row per listed type, each tagged with the current device name by
        // saveUpgradeInfoInDatabase.
        for (int i = 0; i < mFirmDownloadInfoList.size(); i++) {
            saveUpgradeInfoInDatabase(i);
        }
        mUpgradeCallback.upgradeFirmExist(mFirmDownloadInfoList);
    }

    @FirmInLocal
    private void saveFirmInPhone(ArrayList<FirmInfoBean> mFirmDownloadInfoList) throws IOException {
        // Each firmware is copied from assets into <files>/<type>/, where the installers read it,
        // as they read a downloaded one.
        for (FirmInfoBean mInfoBean : mFirmDownloadInfoList) {
            // The folder name is the type string of the content entry at this firm's type id, the
            // same folder downloadFirmFile and the installers use.
            String path = mLocalFirmDir + mServerFirmInfoBean.getContent().get(mInfoBean.getFirmTypeId()).getType() + "/";
            Logger.info(TAG, "saveFirmInPhone-->save path: " + path);
            // The asset must have exactly the file name given in the config; a missing asset
            // throws IOException, which ends the whole loop.
            InputStream inputStream = mContext.getAssets().open(mInfoBean.getFirmName());
            try {
                writeFirmToPhone(inputStream, path, mInfoBean.getFirmName());
            } finally {
                closeAll(inputStream);
            }
        }
    }


    /**
     * 取消固件的下载
     *
     * @param firmTypeID 固件类型
     */
    @SuppressLint("CheckResult")
    public void cancelDownloadFirm(int firmTypeID) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            mFtpManager.closeConnection();
            String mFtpFirmTypeStr = mServerFirmInfoBean.getContent().get(firmTypeID).getType();
            String mLocalFirmTypeDir = mLocalFirmDir + mFtpFirmTypeStr;
            deleteOldFirmware(mLocalFirmTypeDir);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     */
    public void deleteOldFirmware(final String path) {
        Logger.info(TAG, "deleteOldFirmware: " + path);
        Thread deleteFile = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files == null) {
                        return;
                    }

                    for (File value : files) {
                        if (value.isDirectory()) {
                            deleteOldFirmware(value.getPath());
                        } else {
                            value.delete();
                        }
                    }
                } else {
                    file.delete();
                }

            }
        });
        deleteFile.start();
    }


    /**
     * 上传升级文件到相机,（若果APP版本比较高，则调用新方法进行上传）
     */
    @FirmInLocal
    private void installCameraFirm(SimpleSubscriber<Integer> observer) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            FirmVersionInfoBean.VersionInfo info = mServerFirmInfoBean.getContent().get(0);
            String mFirmFileName = info.getType();
            String mFirmName = info.getFile_name();
            String mLocalFirmTypeDir = mLocalFirmDir + mFirmFileName + "/";
            String mLocalFirmFilePath = mLocalFirmTypeDir + mFirmName;
            File file = new File(mLocalFirmFilePath);
            // File.length() gives 0 for a missing file. The value is only passed on to the newer
            // upload path.
            long length = file.length();
            // The upload path depends on the app version check. The newer one uploads the file
            // at mLocalFirmFilePath, the older one reads the app assets by file name.
            if (VersionChecker.isAppNewer()) {
                uploadCameraFile(mLocalFirmFilePath, mFirmName, length, emitter);
            } else {
                /*
                 * 以前使用的升级方式
                 * */
                uploadCameraFile(mFirmName, file, emitter);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(observer));
    }

    /**
     * 升级口袋/电机的固件
     */
    @FirmInLocal
    private void installPocketFirm(@AppConstants.FirmwareConfig.UpgradeStatus int firmTypeId, SimpleSubscriber<Integer> observer) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            FirmVersionInfoBean.VersionInfo info = mServerFirmInfoBean.getContent().get(firmTypeId);
            String mPocketFirmTypeStr = info.getType();
            String mFirmName = info.getFile_name();
            String mPocketFirmTypeDir = mLocalFirmDir + mPocketFirmTypeStr + "/";
            String mLocalFirmFilePath = mPocketFirmTypeDir + mFirmName;
            int type = 0;
            switch (firmTypeId) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 4;
                    break;
                default:
                    break;
            }
            // The image must already be at mLocalFirmFilePath, placed there by downloadFirmFile or
            // saveFirmInPhone. The service reports through the listener, which feeds the emitter.
            DeviceUpgradeService.getInstance().startUpgrade(type, mLocalFirmFilePath, new DeviceUpgradeService.UpgradeListener() {
                @Override
                public void updateUpgradeStatue(DeviceUpgradeService.upgradeStep statue, int progress) {
                    // Progress values are forwarded as they arrive, up to the 100 of leaving upgrade
                    // mode. Only once the service is idle again, and can take the next image, is
                    // the downloaded file deleted and the stream completed.
                    if (statue != DeviceUpgradeService.upgradeStep.UPGRADE_IDLE) {
                        emitter.onNext(progress);
                    } else {
                        deleteOldFirmware(mLocalFirmFilePath);
                        emitter.onComplete();
                    }
                }

                @Override
                public void upgradeError() {
                    // A failure from the service ends the stream with the fixed message "error".
                    emitter.onError(new Throwable("error"));
                }
            });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(observer));
    }

    /**
     * 可固件的升级
     *
     * @param firmTypeID 升级固件的类型
     */
    public void downloadFirmFile(@AppConstants.FirmwareConfig.UpgradeStatus int firmTypeID, SimpleSubscriber<Integer> observer) {
        if (firmTypeID != -1) {
            FirmVersionInfoBean.VersionInfo info = mServerFirmInfoBean.getContent().get(firmTypeID);
            String mFirmFileName = info.getType();
            String mFirmName = info.getFile_name();

            //在 /firmware/P6A 目录下（为服务器可访问目录）
            String mFtpFirmTypeDir = "/firmware/P6A/" + mFirmFileName;
            //这里使用我们整合的下载文件路径
            String mLocalFirmTypeDir = mLocalFirmDir + mFirmFileName + "/";

            FtpManager instance = mFtpManager;
            // The file lands in the same per-type folder the install methods read. Only the
            // Integer half of each progress pair is forwarded.
            instance.download(mFtpFirmTypeDir + "/" + mFirmName, mLocalFirmTypeDir, mFirmName, new SimpleSubscriber<Pair<Integer, Long>>() {
                @Override
                public void onCompleted() {
                    // The shared connection is closed after a successful download only; on error
                    // it stays as the FtpManager left it.
                    mFtpManager.closeConnection();
                    observer.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(e);
                }

                @Override
                public void onNext(Pair<Integer, Long> progress) {
                    observer.onNext(progress.first);
                }
            });
        }
    }


    /**
     * Ids 0, 1 and 2 each start exactly one install; any other value starts nothing and never
     * calls observer.
     */
    public void installFirmToDevice(int firmType, SimpleSubscriber<Integer> observer) {
        if (firmType == 0) {
            installCameraFirm(observer);
        }
        if (firmType == 1) {
            installPocketFirm(1, observer);
        }
        if (firmType == 2) {
            installPocketFirm(2, observer);
        }
    }

    /**
     * 升级固件信息保存至数据库
     *
     * @param listIndex index
     */
    public void saveUpgradeInfoInDatabase(int listIndex) {
        FirmInfoBean infoBean = mFirmDownloadInfoList.get(listIndex);
        UpgradeFirmBean upgradeFirmBean = new UpgradeFirmBean();
        upgradeFirmBean.setFirmName(infoBean.getFirmName());
        upgradeFirmBean.setFirmTypeId(infoBean.getFirmTypeId());
        upgradeFirmBean.setFirmVersion(infoBean.getVersion());
        upgradeFirmBean.setFirmSize(infoBean.getFirmSize());
        upgradeFirmBean.setServerFirmPath(infoBean.getFirmPath());
        upgradeFirmBean.setDeviceName(AppSettings.getInstance(mContext).getDeviceName());
        UpgradeFirmDao.getInstance(mContext).insert(upgradeFirmBean);
    }

    /**
     * Older camera path over a raw socket. It sends a name packet, then the digest text, then the
     * image bytes, all read from the app assets by mFirmFilePath. The stop flag is reset first, so
     * an earlier stop does not cancel this upload. The socket is closed however the method exits.
     */
    private void uploadCameraFile(String mFirmFilePath, File file, ObservableEmitter<Integer> observer) throws IOException, InterruptedException {
        isStopInstallCameraFirm = false;
        Socket socket = new Socket(AppGlobals.gimbalAddress, AppConstants.DeviceLoginConfig.PORT);
        try {
            DataInputStream dataInput = new DataInputStream(socket.getInputStream());
            OutputStream os = socket.getOutputStream();
            file.getName();

            //阶段1：发送文件字符串组
            firstStepForUpgradeCamera(os, mFirmFilePath, dataInput, observer);
            // An onError from the first step disposes the emitter, so this also stops after a "no
            // sd card" reply, not only after the downstream has gone away.
            if (observer.isDisposed()) {
                return;
            }
            //阶段2：发送MD5内容组
            String hash = DigestUtil.hexDigestOfStream(mContext.getAssets().open(mFirmFilePath));
            os.write(hash.getBytes());
            // Waits 1.5 s between sending the digest and sending the data.
            Thread.sleep(1500L);
            //阶段三：发送流内容
            thirdUpgradeCameraByLocalFile(os, socket, observer, mFirmFilePath);
        } finally {
            closeAll(socket);
        }
    }

    /**
     * Sends packet type 2 carrying the name and blocks for a one-byte reply. A reply of 3 fails
     * the stream; any other byte lets the upload continue.
     */
    private void firstStepForUpgradeCamera(OutputStream os, String firmPathURL, DataInputStream dataInput, Emitter<Integer> observer) throws IOException {
        byte[] sourceFile = CameraSocketUtil.buildPacket(2, firmPathURL);
        os.write(sourceFile);
        os.flush();
        byte cameraFlag = dataInput.readByte();
        if (cameraFlag == 3) {
            Logger.warn(TAG, "no sd card");
            observer.onError(new Throwable("message"));
        }
    }

    /**
     * Streams the file in 1 KB chunks. Progress is the float ratio times 100, so 512 of 2048 bytes
     * gives 25. A stop request ends the loop after the current check and fails the stream with
     * "stopInstall". On success it flushes, waits 5 s, closes the socket, completes, and then
     * deletes the local file.
     */
    private void thirdStepForUpgradeCamera(File mHanFireFile, OutputStream os, Emitter<Integer> observer, Socket socket) throws IOException, InterruptedException {
        byte[] read = new byte[1024];
        InputStream is = new FileInputStream(mHanFireFile);
        float totalLength = mHanFireFile.length();
        int rate = 0;
        int len;
        while ((len = is.read(read)) != -1 && !isStopInstallCameraFirm) {
            os.write(read, 0, len);
            rate += len;
            observer.onNext((int) ((rate / totalLength) * 100));
        }
        if (isStopInstallCameraFirm) {
            observer.onError(new Throwable("stopInstall"));
        } else {
            os.flush();
            Thread.sleep(5000L);
            socket.close();
            observer.onComplete();
            deleteOldFirmware(mHanFireFile.getPath());
        }
    }

    /**
     * Asset counterpart of the loop above. Its total is available() on the asset stream, so
     * percentages are right only when available() reports the full size; otherwise they can pass
     * 100. The asset stream is closed in finally.
     */
    @FirmInLocal
    private void thirdUpgradeCameraByLocalFile(OutputStream os, Socket socket, Emitter<Integer> observer, String fileName) throws IOException, InterruptedException {
        byte[] read = new byte[1024];
        int len;
        InputStream inputStream = mContext.getAssets().open(fileName);
        try {
            float totalLength = inputStream.available();
            int rate = 0;
            while ((len = inputStream.read(read)) != -1 && !isStopInstallCameraFirm) {
                os.write(read, 0, len);
                rate += len;
                observer.onNext((int) ((rate / totalLength) * 100));
            }
            if (isStopInstallCameraFirm) {
                observer.onError(new Throwable("stopInstall"));
            } else {
                os.flush();
                Thread.sleep(5000L);
                socket.close();
                observer.onComplete();
            }
        } finally {
            closeAll(inputStream);
        }
    }

    /**
     * Only the socket loops read this flag. The FTP upload in the newer camera path keeps running.
     */
    public void stopInstallCameraFirm() {
        isStopInstallCameraFirm = true;
    }


    /**
     * Newer camera path. checkValue first sends the name and size to the device, and the FTP
     * upload to the device root starts only once that completes.
     */
    private void uploadCameraFile(String mFirmFilePath, String firm, long length, ObservableEmitter<Integer> observer) throws IOException {
        // The stream stays open because the FTP upload reads it. Its available() size is announced
        // through prepareUpload first, and the upload starts only after that completes. A prepare
        // error is logged, the stream is closed and the error is passed on.
        InputStream finalFileStream = new FileInputStream(mFirmFilePath);
        long available = finalFileStream.available();
        AppGlobals.client.checkValue(firm, available, new SimpleSubscriber<Boolean>() {
            @Override
            public void onCompleted() {
                // A fresh FtpManager for the device address, separate from mFtpManager, so
                // cancelDownloadFirm does not close it.
                FtpManager manager = new FtpManager(mContext, AppGlobals.gimbalAddress, "root", "FTP_PASSWORD_PLACEHOLDER");
                manager.upload(finalFileStream, "/", firm, new SimpleSubscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // As after the other installs, the sent file is deleted.
                        deleteOldFirmware(mFirmFilePath);
                        observer.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        observer.onNext(integer);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
                closeAll(finalFileStream);
                observer.onError(e);
            }
        });
    }

    /**
     * Returns false as soon as a record has this type id, and true for an empty list. The list
     * must not be null.
     */
    private boolean isNotExistInLocal(ArrayList<UpgradeFirmBean> list, @AppConstants.FirmwareConfig.UpgradeStatus int firmTypeID) {
        for (UpgradeFirmBean bean : list) {
            if (bean.getFirmTypeId() == firmTypeID) {
                return false;
            }
        }
        return true;
    }

    /**
     * Database records for the connected device are fetched first. Then the downloaded config is
     * parsed, which also stores its JSON in settings and deletes the file. Types that are newer
     * and not yet recorded go to firmUpgrade. If the config is missing or unreadable,
     * mServerFirmInfoBean becomes null and the FTP connection is closed.
     */
    private void checkFirmUpgrade() {
        obtainFirmUpgradeDataInDb(new SimpleSubscriber<ArrayList<UpgradeFirmBean>>() {
            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
            }

            @Override
            public void onNext(ArrayList<UpgradeFirmBean> upgradeFirmBeans) {
                mServerFirmInfoBean = getFirmVersionInfoInConfig(mConfigFilePath);
                if (mServerFirmInfoBean != null) {
                    mFirmDownloadInfoList = getFirmDownloadTypeList(mServerFirmInfoBean, upgradeFirmBeans);
                    // An empty result is silent: no callback is made.
                    if (mFirmDownloadInfoList.isEmpty()) {
                        return;
                    }
                    mUpgradeCallback.firmUpgrade(mFirmDownloadInfoList);
                } else {
                    mFtpManager.closeConnection();
                }
            }
        });
    }

    /**
     * Queries the records stored under the current Wi-Fi SSID on an io thread and delivers the
     * list on the main thread.
     */
    private void obtainFirmUpgradeDataInDb(SimpleSubscriber<ArrayList<UpgradeFirmBean>> observer) {
        Observable.create((ObservableOnSubscribe<ArrayList<UpgradeFirmBean>>) emitter -> {
            UpgradeFirmDao instance = UpgradeFirmDao.getInstance(mContext);
            String ssid = new WifiConnectManager(mContext).getSsid();
            emitter.onNext(instance.queryByDeviceName(ssid));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new SubscriberAdapter<>(observer));
    }

    /**
     * Rebuilds the list of firmware recorded for the connected device. If the config bean was
     * cleared, it is first restored from the JSON saved by getFirmVersionInfoInConfig. With no
     * records, observer receives nothing at all: no item, completion or error.
     */
    public void obtainInstallFirmInfoInDb(SimpleSubscriber<ArrayList<FirmInfoBean>> observer) {
        Observable.create((ObservableOnSubscribe<ArrayList<FirmInfoBean>>) emitter -> {
            // The nested query delivers on the main thread, so the outer emitter is fed from there
            // rather than from the io thread it was created on.
            obtainFirmUpgradeDataInDb(new SimpleSubscriber<ArrayList<UpgradeFirmBean>>() {
                @Override
                public void onNext(ArrayList<UpgradeFirmBean> upgradeFirmBeans) {
                    if (mServerFirmInfoBean == null) {
                        String mTempServerJsonInfo = AppSettings.getInstance(mContext).getServerFirmInfo();
                        mServerFirmInfoBean = jsonStrToFirmVersionInfoBean(mTempServerJsonInfo);
                    }
                    if (upgradeFirmBeans.isEmpty()) {
                        return;
                    }
                    //转化地址信息为服务器获取到的地址信息
                    mFirmDownloadInfoList = crateFirmInfoBeanList(upgradeFirmBeans);
                    if (mFirmDownloadInfoList.isEmpty()) {
                        return;
                    }
                    emitter.onNext(mFirmDownloadInfoList);
                    emitter.onComplete();
                }
            });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(observer));
    }

    /**
     * Maps each database record back to a FirmInfoBean. Update notes are not restored, because
     * saveUpgradeInfoInDatabase never stores them.
     */
    private ArrayList<FirmInfoBean> crateFirmInfoBeanList(ArrayList<UpgradeFirmBean> mDbFirmBeanList) {
        ArrayList<FirmInfoBean> mUpgradeList = new ArrayList<>();
        for (UpgradeFirmBean upgradeFirmBean : mDbFirmBeanList) {
            FirmInfoBean bean = new FirmInfoBean();
            bean.setFirmName(upgradeFirmBean.getFirmName());
            bean.setFirmTypeId(upgradeFirmBean.getFirmTypeId());
            bean.setFirmSize(upgradeFirmBean.getFirmSize());
            bean.setVersion(upgradeFirmBean.getFirmVersion());
            bean.setFirmPath(upgradeFirmBean.getServerFirmPath());
            mUpgradeList.add(bean);
        }
        return mUpgradeList;
    }

    /**
     * Clears the stored local version for the type and removes its record by type and by the file
     * name in the current config. mServerFirmInfoBean must be non-null here.
     */
    public void deleteFirmDataInDbByType(int firmType) {
        //将SP存储的版本号清零,删除数据库固件记录
        AppSettings.getInstance(mContext).clearLocalVersion(firmType);
        FirmVersionInfoBean.VersionInfo info = mServerFirmInfoBean.getContent().get(firmType);
        String firmName = info.getFile_name();
        Logger.info(TAG, "deleteFirmDataInDbByType: " + firmName);
        UpgradeFirmDao.getInstance(mContext).deleteByFirmNameAndType(firmType, firmName);
    }

    /**
     * @param mConfigFilePath  配置文件路径
     * @return 返回配置之实体
     */
    private FirmVersionInfoBean getFirmVersionInfoInConfig(String mConfigFilePath) {
        File file = new File(mConfigFilePath);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream mFIS = new FileInputStream(file);
            InputStreamReader mISR = new InputStreamReader(mFIS, "GBK");
            BufferedReader mBR = new BufferedReader(mISR);
            String mLine;
            StringBuilder mReadContent = new StringBuilder();
            while ((mLine = mBR.readLine()) != null)
                mReadContent.append(mLine);
            closeAll(mFIS, mBR, mISR);
            String frimJsonStr = mReadContent.toString();
            //将Json数据保存到SP之中
            AppSettings mAppSetting = AppSettings.getInstance(mContext);
            mAppSetting.setServerFirmInfo(frimJsonStr);
            //删除配置文件
            file.delete();
            return jsonStrToFirmVersionInfoBean(frimJsonStr);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "getFirmVersionInfoInConfig: ", e);
            return null;
        }
    }

    /**
     * Malformed JSON throws Gson's unchecked JsonSyntaxException, which reaches the caller.
     */
    private FirmVersionInfoBean jsonStrToFirmVersionInfoBean(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, FirmVersionInfoBean.class);
    }

    /**
     * Always reads mServerFirmInfoBean, not the bean given to the list builders, which works
     * because each caller passes that same field. The size field is left unset.
     */
    private FirmInfoBean crateFirmInfoBean(@AppConstants.FirmwareConfig.UpgradeStatus int firmId) {
        FirmVersionInfoBean.VersionInfo version = mServerFirmInfoBean.getContent().get(firmId);
        String mFirmPathURL = "/firmware/P6A/" + version.getType();
        FirmInfoBean bean = new FirmInfoBean();
        bean.setFirmName(version.getFile_name());
        bean.setFirmTypeId(firmId);
        bean.setFirmPath(mFirmPathURL);
        bean.setUpdateContent(version.getUpdate());
        bean.setVersion(version.getVersion());
        return bean;
    }

    /**
     * Replaces any earlier callback; only one listener is kept.
     */
    public void setUpgradeCallback(UpgradeCallback callback) {
        mUpgradeCallback = callback;
    }
}
