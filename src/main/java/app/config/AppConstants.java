/*
 * Holds app-wide constants grouped in nested interfaces: generic numeric states and keys, device
 * login settings, and firmware-upgrade server, file and version settings. Every field declared in
 * an interface is implicitly public static final, so callers read them through the interface name
 * without creating an instance.
 */
package app.config;

/**
 * 类名：全局静态常量
 */
public class AppConstants {

    //公共的常量
    public interface CommonConstants {
        int STATE_ZERO = 0;
        int STATE_ONE = 1;
        int STATE_TWO = 2;
        int STATE_THREE = 3;
        int STATE_FOUR = 4;
        int STATE_FIVE = 5;
        int STATE_SIX = 6;
        int STATE_SEVEN = 7;
        int STATE_EIGHT = 8;
        String KEY_IS_UPGRADE_FIRM = "isUpgradeFirm";
        //默认密码
        String DEFAULT_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";
    }

    //app名称
    public static final String APP_NAME = "POCKET";

    //登陆设备相关的常量
    public interface DeviceLoginConfig{
        /**
         * Not a compile-time constant, so it copies AppGlobals.gimbalAddress once, when
         * DeviceLoginConfig is first initialized, and later changes to that field are not seen
         * here; SERVER_HOST in FirmwareConfig behaves the same way with AppGlobals.firmwareServer.
         */
        String HOST = app.common.AppGlobals.gimbalAddress;
        String USER = "root";
        String PASSWORD = "DEVICE_PASSWORD_PLACEHOLDER";
        int PORT = 8080;
    }

    //固件升级相关的常量
    public interface FirmwareConfig {
        //FTP服务器地址
        String SERVER_HOST = app.common.AppGlobals.firmwareServer;
        String FTP_USER = "FTP_USER_PLACEHOLDER";
        String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";

        //远程升级配置文件名称
        String RELEASE_CFG = "upgrade_release.cfg";
        String DEBUG_CFG = "upgrade_debug.cfg";

        //路径分隔符
        String PATH_SEPARATOR = "/";

        //远程升级固件包文件路径
        String FIRMWARE_PATH = PATH_SEPARATOR + "firmware" + PATH_SEPARATOR + "P6A";

        //固件包最新版本
        String LATEST_VERSION = "10.8.4.1.20200430";
        //记录的版本
        String VERSION_V1 = "1.1.1.22_1.0.2.0";
        String VERSION_V2 = "2.3.0.22_1.0.0.4";

        //下载状态
        @interface UpgradeStatus {
            /**
             * UpgradeStatus serves as a holder for int constants; -1 marks an unknown state, apart
             * from the non-negative idle, downloading and done values.
             */
            int STATUS_UNKNOWN = -1;//未知
            int STATUS_IDLE = 0;//空闲
            int STATUS_DOWNLOADING = 1;//下载中
            int STATUS_DONE = 2;//下载完成
        }
    }
}
