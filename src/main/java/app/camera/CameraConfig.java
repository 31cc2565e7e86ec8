/*
 * Holds the shared string keys, event ids, result codes and index constants for a camera library,
 * together with small public-field holder classes and four lookup methods. paramKeyToIndex and
 * paramIndexToKey translate between thirteen parameter key strings and the indexes 0 to 12.
 * modeNameToCode and modeCodeToName translate between nine mode names and numeric codes, and each
 * pair returns the starting value for every value it handles. Several constants share one string
 * value, so code that compares by equals or switches on strings treats them as the same key. Two
 * static boolean flags are mutable state visible to every caller.
 */
package app.camera;

import androidx.annotation.NonNull;

import com.selnelor.cameralib.R;

/**
 * Every member is static, so the constants, flags and lookup methods are used without creating an
 * instance.
 */
public class CameraConfig {

    /**
     * The MODE_STR_ values are the exact texts modeNameToCode switches on. A string switch
     * compares with equals, so callers must match spacing and case exactly, for example "Normal
     * Photo" with a space but "LOOP_REC" with an underscore.
     */
    public static final String MODE_STR_NORMALPHOTO = "Normal Photo";
    public static final String MODE_STR_TIMINGPHOTO = "Timing Photo";
    public static final String MODE_STR_NORMALVIDEO = "Normal Video";
    /**
     * modeNameToCode maps this value to 21, and modeCodeToName maps 21 back to it.
     */
    public static final String MODE_STR_LOOPREC = "LOOP_REC";
    public static final String MODE_STR_TIMELAPSEVIDEO = "Timelapse Video";
    /**
     * No case in modeNameToCode matches this value, so it converts to -1; the same holds for
     * MODE_STR_PARNORPHOTO and the HDMI, playback, USB storage, suspend and UVC names.
     */
    public static final String MODE_STR_MLAPSEVIDEO = "MLapse Video";
    public static final String MODE_STR_RECSNAP = "RECSNAP";
    public static final String MODE_STR_BURST = "BURST";
    public static final String MODE_STR_LPSEPHOTO = "LPSE_PHOTO";
    public static final String MODE_STR_SLOWMOTION = "Slow Motion";
    public static final String MODE_STR_PARNORPHOTO = "Parnor Photo";
    public static final String MODE_STR_HDMI_PREVIEW = "HDMI_PREVIEW";
    public static final String MODE_STR_HDMI_PLAYBACK = "HDMI_PLAYBACK";
    public static final String MODE_STR_PLAYBACK = "PLAYBACK";
    public static final String MODE_STR_USB_STORAGE = "USB_STORAGE";
    // 挂起模式名
    public static final String MODE_STR_SUSPEND = "SUSPEND";
    // UVC的模式名称
    public static final String MODE_STR_UVC = "UVC";
    // 初始化模块名称
    // 摄像头模块名
    public static final String NAME_SYSTEM = "System";
    /**
     * These module names sit beside NAME_SYSTEM; nothing in this file reads them.
     */
    public static final String NAME_ACTIONCAM = "ActionCam";
    public static final String NAME_VRCAM = "VRCam";
    public static final String NAME_DASHCAM = "DashCam";
    // 监听配置名字
    public static final String KEY_STATEMNG_START_A = "STATEMNG_START";
    /**
     * 设备类型
     */
    public static final String DEFAULT_DEVICE_TYPE = "117";
    /**
     * Holds the same text as STATEMNG_STOP_B, just as KEY_STATEMNG_START_A matches
     * STATEMNG_START_B, so either constant of a pair can be compared against incoming names.
     */
    public static final String KEY_STATEMNG_STOP_A = "STATEMNG_STOP";
    /**
     * Holds the same text as LAPSE_INTERVAL_B. paramKeyToIndex maps it to 1, and paramIndexToKey
     * returns this constant for 1.
     */
    public static final String KEY_LAPSE_INTERVAL_A = "LAPSE_INTERVAL";
    /**
     * HTTP URI
     */
    public static final String BASE_CGI_PATH = "/cgi-bin";
    /**
     * Built at compile time from BASE_CGI_PATH, giving "/cgi-bin/hi3510"; editing BASE_CGI_PATH
     * changes this path too.
     */
    public static final String HI_CGI_PATH = BASE_CGI_PATH + "/hi3510";
    /**
     * 事件id
     */
    public static final int EVENT_ID_1 = -1560182784;
    /**
     * EVENT_ID_1 to EVENT_ID_11 rise by exactly one per step, so they form a contiguous range.
     * EVENT_ID_12 lies outside that run and has to be checked on its own.
     */
    public static final int EVENT_ID_2 = -1560182783;
    public static final int EVENT_ID_3 = -1560182782;
    public static final int EVENT_ID_4 = -1560182781;
    public static final int EVENT_ID_5 = -1560182780;
    public static final int EVENT_ID_6 = -1560182779;
    public static final int EVENT_ID_7 = -1560182778;
    public static final int EVENT_ID_8 = -1560182777;
    public static final int EVENT_ID_9 = -1560182776;
    public static final int EVENT_ID_10 = -1560182775;
    public static final int EVENT_ID_11 = -1560182774;
    public static final int EVENT_ID_12 = -1610579967;

    /**
     * 结果码
     */
    public static final int RESULT_CODE_0 = 0;
    public static final int RESULTCODE_MINUS_1 = -1;
    public static final int RESULTCODE_MINUS_2 = -2;
    public static final int RESULT_CODE_1 = 1;
    public static final int RESULT_CODE_2 = 0;

    /**
     * MODE_INDEX_0 to MODE_INDEX_3 hold 0 to 3 and are separate from the mode codes used by
     * modeNameToCode.
     */
    public static final int MODE_INDEX_0 = 0;
    public static final int MODE_INDEX_1 = 1;
    public static final int MODE_INDEX_2 = 2;
    public static final int MODE_INDEX_3 = 3;

    /**
     * These are event names compared as strings. Their values carry STATEMNG_, PDT_ or STORAGEMNG_
     * prefixes that differ from the Java names, so match on the value, not the constant name.
     */
    public static final String SWITCH_WORKMODE_EVENT = "STATEMNG_SWITCH_WORKMODE";
    public static final String SETTING_EVENT = "STATEMNG_SETTING";
    public static final String POWEROFF_EVENT = "STATEMNG_POWEROFF";
    public static final String PARAM_CHANGE_EVENT = "PDT_PARAM_CHANGE";
    public static final String STORAGE_MOUNTED_EVENT = "STORAGEMNG_MOUNTED";
    public static final String FACTORY_RESET_EVENT = "STATEMNG_FACTORY_RESET";
    public static final String DEV_UNPLUGGED_EVENT = "STORAGEMNG_DEV_UNPLUGED";
    public static final String DEV_ERROR_EVENT = "STORAGEMNG_DEV_ERROR";
    public static final String VO_SWITCH_EVENT = "STATEMNG_VO_SWITCH";
    // 其它的一些公共常量
    public static final String MEDIAMODE_A = "MEDIAMODE";
    /**
     * MEDIAMODE_A through MEDIAMODE_D all hold "MEDIAMODE", so equals comparisons treat them as
     * one key.
     */
    public static final String MEDIAMODE_B = "MEDIAMODE";
    public static final String MEDIAMODE_C = "MEDIAMODE";
    public static final String MEDIAMODE_D = "MEDIAMODE";
    /**
     * 配置的名称
     */
    public static final String AUDIO_CODEC_SETTING = "audio_codec";
    /**
     * Setting names in this group use lower-case underscore text, unlike the upper-case keys
     * further down; the two groups do not match each other.
     */
    public static final String POWERON_ACTION_SETTING = "boot_action";
    public static final String SCREEN_DORMANT_SETTING = "screen_auto_sleep";
    public static final String SCREEN_BRIGHTNESS_SETTING = "screen_brightness";
    public static final String SOUND_PROMPT_SETTING = "sound_prompt";
    public static final String DELETE_ALL_FILES_SETTING = "delete_all_files";
    public static final String STATEMNG_START_B = "STATEMNG_START";
    public static final String STATEMNG_STOP_B = "STATEMNG_STOP";
    public static final String DOWNLOAD_VIDEO_SETTING = "download_video";
    public static final String PREVIEW_VIDEO_SETTING = "preview_video";
    public static final String LDC_CODEC_SETTING = "ldc_codec";
    public static final String TIME_TAG_SETTING = "time_tag";
    public static final String SET_DATETIME_SETTING = "set_datetime";
    public static final String DIS_CODEC_SETTING = "dis_codec";
    public static final String SYS_DORMANT_SETTING = "sys_dormant";
    public static final String SPOT_METERING_SETTING = "spot_metering";
    public static final String EXPOSURE_EV_SETTING = "exposure_ev";
    public static final String PHOTO_RESOLUTION_SETTING = "photo_resolution";
    /**
     * Holds "SYS_DORMANT", the same text as SYS_DORMANT_KEY.
     */
    public static final String SYS_DORMANT_ACTION = "SYS_DORMANT";
    public static final String RESTORE_SETTINGS_SETTING = "restore_settings";
    public static final String FORMAT_SD_CARD_SETTING = "format_sd_card";
    public static final String MODIFY_DV_NAME_SETTING = "modify_dv_name";
    public static final String MODIFY_SCREEN_BRIGHT_SETTING = "modify_screen_bright";
    // 配置的名称
    public static final String DELAY_TIME_SETTING = "DELAY_TIME";
    /**
     * Holds the same text as BURST_TYPE_KEY. paramKeyToIndex maps either constant to 5, because a
     * string switch matches by value.
     */
    public static final String BURST_TYPE_SETTING = "BURST_TYPE";
    /**
     * Holds the same text as LOOP_TYPE_KEY, so paramKeyToIndex returns 2 for it even though the
     * switch names LOOP_TYPE_KEY.
     */
    public static final String LOOP_TYPE_SETTING = "LOOP_TYPE";
    /**
     * paramKeyToIndex maps this to 0. The value is "Resolution" with a capital R, and "resolution"
     * would give -1.
     */
    public static final String RESOLUTION_KEY = "Resolution";
    public static final String SHUTTER_KEY = "Shutter";
    public static final String EXPOSURE_KEY = "Exposure";
    public static final String ISO_KEY = "ISO";
    public static final String TIMER_KEY = "Timer";
    public static final String DURATION_KEY = "duration";
    public static final String WIFI_AP_KEY = "WIFI_AP";
    public static final String LOOP_TYPE_KEY = "LOOP_TYPE";
    public static final String BURST_TYPE_KEY = "BURST_TYPE";
    public static final String ENC_PAYLOAD_TYPE_KEY = "ENC_PAYLOAD_TYPE";
    /**
     * Holds the same text as PHOTO_SCENE_SETTING; both map to index 4.
     */
    public static final String PHOTO_SCENE_KEY = "PHOTO_SCENE";
    public static final String PHOTO_OUTPUT_FMT_KEY = "PHOTO_OUTPUT_FMT";
    /**
     * PROTUNE_WB_KEY and PROTUNE_METRY_KEY hold the same texts as PROTUNE_WB_SETTING and
     * PROTUNE_METRY_SETTING, so paramKeyToIndex maps them to 8 and 12.
     */
    public static final String PROTUNE_WB_KEY = "PROTUNE_WB";
    public static final String PROTUNE_METRY_KEY = "PROTUNE_METRY";
    public static final String TIME_OSD_KEY = "TIME_OSD";
    public static final String AUDIO_KEY = "Audio";
    public static final String LDC_KEY = "LDC";
    public static final String DIS_KEY = "DIS";
    public static final String TIMELAPSE_KEY = "TimeLapse";
    public static final String FLIP_KEY = "FLIP";
    public static final String POWERON_WORKMODE_KEY = "POWERON_WORKMODE";
    public static final String POWERON_ACTION_KEY = "POWERON_ACTION";
    public static final String DEV_INFO_KEY = "DEV_INFO";
    public static final String VOLUME_KEY = "VOLUME";
    public static final String SCREEN_BRIGHTNESS_KEY = "SCREEN_BRIGHTNESS";
    public static final String SCREEN_DORMANT_KEY = "SCREEN_DORMANT";
    public static final String SYS_DORMANT_KEY = "SYS_DORMANT";
    // 配置的名称
    public static final String PROTUNE_ISO_SETTING = "PROTUNE_ISO";
    /**
     * paramKeyToIndex gives PROTUNE_ISO_SETTING 7, PROTUNE_EXP_EV_SETTING 11, PROTUNE_WB_SETTING
     * 8, PROTUNE_EXP_TIME_SETTING 6 and PROTUNE_METRY_SETTING 12; the numbers follow the switch
     * order, not the order here.
     */
    public static final String PROTUNE_EXP_EV_SETTING = "PROTUNE_EXP_EV";
    public static final String PROTUNE_WB_SETTING = "PROTUNE_WB";
    public static final String PROTUNE_EXP_TIME_SETTING = "PROTUNE_EXP_TIME";
    public static final String PROTUNE_METRY_SETTING = "PROTUNE_METRY";
    /**
     * These hold the same texts as POWERON_ACTION_KEY and SCREEN_DORMANT_KEY.
     */
    public static final String POWERON_ACTION = "POWERON_ACTION";
    public static final String SCREEN_DORMANT = "SCREEN_DORMANT";
    // 配置的名称
    public static final String LAPSE_INTERVAL_B = "LAPSE_INTERVAL";
    public static final String PHOTO_SCENE_SETTING = "PHOTO_SCENE";
    // 配置的名称
    public static final String PHOTO_OUTPUT_FMT_SETTING = "PHOTO_OUTPUT_FMT";
    /**
     * Holds the same text as ENC_PAYLOAD_TYPE_KEY and maps to index 10, while
     * PHOTO_OUTPUT_FMT_SETTING maps to 9.
     */
    public static final String ENC_PAYLOAD_TYPE_SETTING = "ENC_PAYLOAD_TYPE";
    /**
     * 影音模式
     */
    public static final String KEY_MODE_VIDEO_NORMAL_RESOLUTION = "key_mode_video_normal_resolution";
    /**
     * Per-mode setting keys follow the pattern key_mode_<group>_<mode>_<item>. Every value carries
     * its mode segment, so a key for one mode never collides with the same item for another mode.
     */
    public static final String KEY_MODE_VIDEO_NORMAL_ISO = "key_mode_video_normal_iso";
    public static final String KEY_MODE_VIDEO_NORMAL_WB = "key_mode_video_normal_wb";
    public static final String KEY_MODE_VIDEO_NORMAL_CODEC = "key_mode_video_normal_codec";
    public static final String KEY_MODE_VIDEO_NORMAL_EXPOSURE_EV = "key_mode_video_normal_exposure_ev";
    public static final String KEY_MODE_VIDEO_NORMAL_SPOT_METERING = "key_mode_video_normal_spot_metering";
    //循环录像
    public static final String KEY_MODE_VIDEO_LOOP_RESOLUTION = "key_mode_video_loop_resolution";
    /**
     * Loop recording adds a type key that normal video lacks.
     */
    public static final String KEY_MODE_VIDEO_LOOP_TYPE = "key_mode_video_loop_type";
    public static final String KEY_MODE_VIDEO_LOOP_ISO = "key_mode_video_loop_iso";
    public static final String KEY_MODE_VIDEO_LOOP_WB = "key_mode_video_loop_wb";
    public static final String KEY_MODE_VIDEO_LOOP_CODEC = "key_mode_video_loop_codec";
    public static final String KEY_MODE_VIDEO_LOOP_EXPOSURE_EV = "key_mode_video_loop_exposure_ev";
    public static final String KEY_MODE_VIDEO_LOOP_SPOT_METERING = "key_mode_video_loop_spot_metering";
    //延时摄影
    public static final String KEY_MODE_VIDEO_TIMELAPSE_RESOLUTION = "key_mode_video_timelapse_resolution";
    /**
     * Timelapse video has an interval key in place of the loop type key.
     */
    public static final String KEY_MODE_VIDEO_TIMELAPSE_INTERVAL = "key_mode_video_timelapse_interval";
    public static final String KEY_MODE_VIDEO_TIMELAPSE_ISO = "key_mode_video_timelapse_iso";
    public static final String KEY_MODE_VIDEO_TIMELAPSE_WB = "key_mode_video_timelapse_wb";
    public static final String KEY_MODE_VIDEO_TIMELAPSE_CODEC = "key_mode_video_timelapse_codec";
    public static final String KEY_MODE_VIDEO_TIMELAPSE_EXPOSURE_EV = "key_mode_video_timelapse_exposure_ev";
    public static final String KEY_MODE_VIDEO_TIMELAPSE_SPOT_METERING = "key_mode_video_timelapse_spot_metering";
    //画面照拍摄
    public static final String KEY_MODE_VIDEO_PHOTO_MODE = "key_mode_video_photo_mode";
    /**
     * This group has a photo mode key and a lapse interval key but no resolution key.
     */
    public static final String KEY_MODE_VIDEO_PHOTO_LAPSE_INTERVAL = "key_mode_video_photo_lapse_interval";
    public static final String KEY_MODE_VIDEO_PHOTO_ISO = "key_mode_video_photo_iso";
    public static final String KEY_MODE_VIDEO_PHOTO_WB = "key_mode_video_photo_wb";
    public static final String KEY_MODE_VIDEO_PHOTO_CODEC = "key_mode_video_photo_codec";
    public static final String KEY_MODE_VIDEO_PHOTO_EXPOSURE_EV = "key_mode_video_photo_exposure_ev";
    public static final String KEY_MODE_VIDEO_PHOTO_SPOT_METERING = "key_mode_video_photo_spot_metering";
    //慢放模式
    public static final String KEY_MODE_VIDEO_SLOW_RESOLUTION = "key_mode_video_slow_resolution";
    public static final String KEY_MODE_VIDEO_SLOW_ISO = "key_mode_video_slow_iso";
    public static final String KEY_MODE_VIDEO_SLOW_WB = "key_mode_video_slow_wb";
    public static final String KEY_MODE_VIDEO_SLOW_CODEC = "key_mode_video_slow_codec";
    public static final String KEY_MODE_VIDEO_SLOW_EXPOSURE_EV = "key_mode_video_slow_exposure_ev";
    public static final String KEY_MODE_VIDEO_SLOW_SPOT_METERING = "key_mode_video_slow_spot_metering";

    /**
     * 单张拍摄
     */
    public static final String KEY_MODE_PHOTO_SINGLE_RESOLUTION = "key_mode_photo_single_resolution";
    /**
     * These are the single photo keys. Their output format key, KEY_MODE_PHOTO_SINGLE_FMT, sits
     * further down, apart from this group.
     */
    public static final String KEY_MODE_PHOTO_SINGLE_SCENE = "key_mode_photo_single_scene";
    public static final String KEY_MODE_PHOTO_SINGLE_EXPOSURETIME = "key_mode_photo_single_exposuretime";
    public static final String KEY_MODE_PHOTO_SINGLE_ISO = "key_mode_photo_single_iso";
    public static final String KEY_MODE_PHOTO_SINGLE_WB = "key_mode_photo_single_wb";
    public static final String KEY_MODE_PHOTO_SINGLE_EXPOSURE_EV = "key_mode_photo_single_exposure_ev";
    public static final String KEY_MODE_PHOTO_SINGLE_SPOT_METERING = "key_mode_photo_single_spot_metering";
    /**
     * 定时拍摄模块参数域
     */
    public static final String KEY_MODE_PHOTO_TIMER_RESOLUTION = "key_mode_photo_timer_resolution";
    /**
     * Timer photo keys add a time key and carry their own format key.
     */
    public static final String KEY_MODE_PHOTO_TIMER_TIME = "key_mode_photo_timer_time";
    public static final String KEY_MODE_PHOTO_TIMER_SCENE = "key_mode_photo_timer_scene";
    public static final String KEY_MODE_PHOTO_TIMER_EXPOSURETIME = "key_mode_photo_timer_exposuretime";
    public static final String KEY_MODE_PHOTO_TIMER_ISO = "key_mode_photo_timer_iso";
    public static final String KEY_MODE_PHOTO_TIMER_WB = "key_mode_photo_timer_wb";
    public static final String KEY_MODE_PHOTO_TIMER_FMT = "key_mode_photo_timer_fmt";
    public static final String KEY_MODE_PHOTO_TIMER_EXPOSURE_EV = "key_mode_photo_timer_exposure_ev";
    public static final String KEY_MODE_PHOTO_TIMER_SPOT_METERING = "key_mode_photo_timer_spot_metering";

    /**
     * Burst keys have a rate key and no exposure time key.
     */
    public static final String KEY_MODE_MULTI_BURST_RESOLUTION = "key_mode_multi_burst_resolution";
    public static final String KEY_MODE_MULTI_BURST_RATE = "key_mode_multi_burst_rate";
    public static final String KEY_MODE_MULTI_BURST_ISO = "key_mode_multi_burst_iso";
    public static final String KEY_MODE_MULTI_BURST_WB = "key_mode_multi_burst_wb";
    public static final String KEY_MODE_MULTI_BURST_EXPOSURE_EV = "key_mode_multi_burst_exposure_ev";
    public static final String KEY_MODE_MULTI_BURST_SPOT_METERING = "key_mode_multi_burst_spot_metering";

    /**
     * Multi timelapse keys include an exposure time key, unlike the burst group.
     */
    public static final String KEY_MODE_MULTI_TIMELAPSE_RESOLUTION = "key_mode_multi_timelapse_resolution";
    public static final String KEY_MODE_MULTI_TIMELAPSE_INTERVAL = "key_mode_multi_timelapse_interval";
    public static final String KEY_MODE_MULTI_TIMELAPSE_EXPOSURETIME = "key_mode_multi_timelapse_exposuretime";
    public static final String KEY_MODE_MULTI_TIMELAPSE_ISO = "key_mode_multi_timelapse_iso";
    public static final String KEY_MODE_MULTI_TIMELAPSE_WB = "key_mode_multi_timelapse_wb";
    public static final String KEY_MODE_MULTI_TIMELAPSE_EXPOSURE_EV = "key_mode_multi_timelapse_exposure_ev";
    public static final String KEY_MODE_MULTI_TIMELAPSE_SPOT_METERING = "key_mode_multi_timelapse_spot_metering";

    public static final String KEY_MODE_PHOTO_SINGLE_FMT = "key_mode_photo_single_fmt";
    /**
     * These are storage and state event texts. The STATEMNG_FS_, STATEMNG_MOUNT_FAILED and
     * STATEMNG_DEV_CONNECTING constants hold STORAGEMNG_ values, so compare against the value.
     */
    public static final String STATEMNG_SD_AVAILABLE = "STATEMNG_SD_AVAILABLE";
    public static final String STATEMNG_SD_UNAVAILABLE = "STATEMNG_SD_UNAVAILABLE";
    public static final String STATEMNG_FS_EXCEPTION = "STORAGEMNG_FS_EXCEPTION";
    public static final String STATEMNG_FS_CHECKING = "STORAGEMNG_FS_CHECKING";
    public static final String STATEMNG_FS_CHECK_FAILED = "STORAGEMNG_FS_CHECK_FAILED";
    public static final String STATEMNG_MOUNT_FAILED = "STORAGEMNG_MOUNT_FAILED";
    public static final String STATEMNG_DEV_CONNECTING = "STORAGEMNG_DEV_CONNECTING";
    public static final String STATEMNG_SD_FORMAT = "STATEMNG_SD_FORMAT";
    public static final String WORK_STATE_IDLE = "WORK_STATE_IDLE";
    /**
     * WORK_STATE_EMERGENCY holds "WORK_STATE_EMR", not its own name.
     */
    public static final String WORK_STATE_EMERGENCY = "WORK_STATE_EMR";

    /**
     * SOURCE_INDEX_0 to SOURCE_INDEX_3 hold 0 to 3; nothing in this file reads them.
     */
    public static final int SOURCE_INDEX_0 = 0;
    public static final int SOURCE_INDEX_1 = 1;
    public static final int SOURCE_INDEX_2 = 2;
    public static final int SOURCE_INDEX_3 = 3;

    /**
     * Static mutable flags shared by every caller in the process; both start false, and nothing in
     * this class reads or changes them.
     */
    public static boolean 	enabledFlag = false;
    public static boolean 	readyFlag = false;

    /**
     * A plain holder whose public int fields start at 0. The class does no checking, so the fields
     * hold whatever a caller assigns.
     */
    public static class SdCardInfo {
        public int     sdState;
        public int     total;
        public int     used;
        public  int        free;

        @Override
        public String toString() {
            return "SdCardInfo{" +
                    "sdState=" + sdState +
                    "; total=" + total +
                    "; used=" + used +
                    "}";
        }
    }

    /**
     * String fields start as "" and type starts as DEFAULT_DEVICE_TYPE, so toString prints empty
     * quotes rather than null until a caller assigns null.
     */
    public static class DeviceAttr {
        public String name = "";
        public String softVersion = "";
        @Deprecated
        public String hardVersion = "";
        @Deprecated
        public String type = DEFAULT_DEVICE_TYPE;

        @Override
        public String toString() {
            return "DeviceAttr{" +
                    "name='" + name + '\'' +
                    ", softVersion='" + softVersion + '\'' +
                    ", type='" + type + '\'' +
                    ", hardVersion='" + hardVersion + '\'' +
                    '}';
        }
    }

    /**
     * A plain holder whose fields start as 0 and false until a caller assigns them.
     */
    public static class StorageState {
        public int status;
        public boolean connected;
        public boolean enabled;
    }

    public static class WorkState {
        /** 当前激活的工作模式 */
        public String workmode;
        /**
         * A boxed Boolean, so it may be null: toString then prints "null", and unboxing it into a
         * boolean throws NullPointerException.
         */
        public Boolean running;
        public String time;

        @Override
        @NonNull
        public String toString() {
            // Each field goes on its own line as name=value.
            return "workmode=" + this.workmode
                    + "\nrunning=" + this.running
                    + "\ntime=" + this.time;
        }
    }

    /**
     * Resolves a parameter key to an index from 0 to 12 through a string switch and returns -1 for
     * any other text; a null key throws NullPointerException, as switching on a null String does.
     * Matching is by value, so LOOP_TYPE_SETTING gives 2 just like LOOP_TYPE_KEY. paramIndexToKey
     * reverses every mapping here: "PHOTO_SCENE" gives 4, and 4 gives PHOTO_SCENE_KEY.
     */
    public static int paramKeyToIndex(String keys){

        int index;
        switch (keys){
            case RESOLUTION_KEY:
                index = 0;
                break;
            case KEY_LAPSE_INTERVAL_A:
                index = 1;
                break;
            case LOOP_TYPE_KEY:
                index = 2;
                break;
            case DELAY_TIME_SETTING:
                index = 3;
                break;
            case PHOTO_SCENE_KEY:
                index = 4;
                break;
            case BURST_TYPE_SETTING:
                index = 5;
                break;
            case PROTUNE_EXP_TIME_SETTING:
                index = 6;
                break;
            case PROTUNE_ISO_SETTING:
                index = 7;
                break;
            case PROTUNE_WB_SETTING:
                index = 8;
                break;
            case PHOTO_OUTPUT_FMT_SETTING:
                index = 9;
                break;
            case ENC_PAYLOAD_TYPE_SETTING:
                index = 10;
                break;
            case PROTUNE_EXP_EV_SETTING:
                index = 11;
                break;
            case PROTUNE_METRY_SETTING:
                index = 12;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }
    /**
     * Reverses paramKeyToIndex for 0 to 12. Any other index, including the -1 that paramKeyToIndex
     * returns for unknown keys, falls through every case and returns the empty string set at the
     * start.
     */
    public static String paramIndexToKey(int keys){

        String configKey = "";
        switch (keys){
            case 0:
                configKey = RESOLUTION_KEY;
                break;
            case 1:
                configKey = KEY_LAPSE_INTERVAL_A;
                break;
            case 2:
                configKey = LOOP_TYPE_KEY;
                break;
            case 3:
                configKey = DELAY_TIME_SETTING;
                break;
            case 4:
                configKey = PHOTO_SCENE_KEY;
                break;
            case 5:
                configKey = BURST_TYPE_SETTING;
                break;
            case 6:
                configKey = PROTUNE_EXP_TIME_SETTING;
                break;
            case 7:
                configKey = PROTUNE_ISO_SETTING;
                break;
            case 8:
                configKey = PROTUNE_WB_SETTING;
                break;
            case 9:
                configKey = PHOTO_OUTPUT_FMT_SETTING;
                break;
            case 10:
                configKey = ENC_PAYLOAD_TYPE_SETTING;
                break;
            case 11:
                configKey = PROTUNE_EXP_EV_SETTING;
                break;
            case 12:
                configKey = PROTUNE_METRY_SETTING;
                break;
        }
        return configKey;
    }

    /**
     * 将模式名转换为模式码
     */
    public static int modeNameToCode(String modeName) {
        // Codes fall in three bands: 0 and 1 for the normal and timing photo names, 10 and 11 for
        // BURST and LPSE_PHOTO, and 20 to 24 for normal video, LOOP_REC, timelapse video, RECSNAP
        // and slow motion. modeCodeToName maps each code back to its name.
        int modeCode;
        // A null modeName throws NullPointerException at this switch.
        switch (modeName) {
            case MODE_STR_NORMALPHOTO:
                modeCode = 0;
                break;
            case MODE_STR_TIMINGPHOTO:
                modeCode = 1;
                break;
            case MODE_STR_BURST:
                modeCode = 10;
                break;
            case MODE_STR_LPSEPHOTO:
                modeCode = 11;
                break;
            case MODE_STR_NORMALVIDEO:
                modeCode = 20;
                break;
            case MODE_STR_LOOPREC:
                modeCode = 21;
                break;
            case MODE_STR_TIMELAPSEVIDEO:
                modeCode = 22;
                break;
            case MODE_STR_RECSNAP:
                modeCode = 23;
                break;
            case MODE_STR_SLOWMOTION:
                modeCode = 24;
                break;
            // Names listed in the class but without a code, such as MODE_STR_UVC, get -1, and so
            // does any misspelled text.
            default:
                modeCode = -1;
        }
        return modeCode;
    }

    /**
     * Reverses modeNameToCode: 23 gives "RECSNAP", while a code between bands such as 2 or 15, or
     * the -1 from an unknown name, returns "".
     */
    public static String modeCodeToName(int modeCode) {
        String modeName = "";
        switch (modeCode) {
            case 0:
                modeName = MODE_STR_NORMALPHOTO;
                break;
            case 1:
                modeName = MODE_STR_TIMINGPHOTO;
                break;
            case 10:
                modeName = MODE_STR_BURST;
                break;
            case 11:
                modeName = MODE_STR_LPSEPHOTO;
                break;
            case 20:
                modeName = MODE_STR_NORMALVIDEO;
                break;
            case 21:
                modeName = MODE_STR_LOOPREC;
                break;
            case 22:
                modeName = MODE_STR_TIMELAPSEVIDEO;
                break;
            case 23:
                modeName = MODE_STR_RECSNAP;
                break;
            case 24:
                modeName = MODE_STR_SLOWMOTION;
                break;
            default:
        }
        return modeName;
    }

    // 当前模式的配置项
    public static class ModeItem {
        /** 配置项索引 */
        public int index;
        /** 配置项的文本 */
        public String text;
    }
    /**
     * Entry order is the lookup index: position 0 is event_normal and position 18 is event_ac_off,
     * so inserting or reordering entries shifts every later index.
     */
    public static final int[] EVENT_STRING_IDS_VALUES = {
            R.string.event_normal
            , R.string.event_record_space_full
            , R.string.event_record_error
            , R.string.event_snapshot_space_full
            , R.string.event_snapshot_error
            , R.string.event_sdcard_not_exist
            , R.string.event_sdcard_error
            , R.string.event_chip_temperature_high
            , R.string.event_battery_temperature_high
            , R.string.event_low_power
            , R.string.event_usb_connected
            , R.string.event_shutdown
            , R.string.event_usb_disconnected
            , R.string.event_chip_temperature_alarm
            , R.string.event_battery_temperature_alarm
            , R.string.event_low_power_alarm
            , R.string.event_sdcard_mounted
            , R.string.event_ac_on
            , R.string.event_ac_off
    };
}
