package app.common;

import android.content.Context;
import android.os.Build;

import app.camera.device.CameraDevice;
import app.camera.device.SettingsLoader;

import java.io.File;
import java.util.ArrayList;

public class AppGlobals
{
	public static final String logTag = "GlobalData"; 
	
	/** Address of the camera we're currently using */
	public static String gimbalAddress = System.getProperty("gimbal.address", "192.168.0.1");

	/** Address of the firmware server */
	public static String firmwareServer = System.getProperty("firmware.server", "203.0.113.10");

	/** Camera address worked out from the phone's Wi-Fi address */
	public static String deviceIp;

	/** Name that CameraDevice.startSession hands to the camera */
	public static String startCommand = "";
	
	/**
	 * The address is read once, at class initialisation. Reassigning gimbalAddress later does not
	 * change the address given to client.
	 */
	public static final CameraDevice client = new CameraDevice(gimbalAddress);
	
	public static final SettingsLoader protocol = new SettingsLoader();
	
	/**
	 * Both lists stay null until their setters run. The getters hand back the stored list itself,
	 * so changes made by callers show up here.
	 */
	public static ArrayList<String> names = null;
	public static ArrayList<Integer> values = null;

	/**
	 * Data directory, resolved once from the context
	 */
	public static File cacheDir = null;
	
	public static void initCacheDir(Context androidContext) {
	    // Only the first call resolves the directory. Later calls, even with a different context,
	    // keep the first result.
	    if(cacheDir == null) {
	        cacheDir = CameraUtils.getDataDirectory(androidContext);
	    }
	}
	
	public static class SessionState
	{
		public static int battery;
		
		public static int mode;
		
		public static int width;
		public static int height;
		
		public static String deviceName;
		
		public static String firmware;		

		public static int wifiEnabled;
		public static String wifiSsid;
		public static int wifiChannel;
		public static int linkCount;
	}

	/** Last work state the camera reported (getcurallinfo "state") */
	public static String getStatus() {
		return client.state.state;
	}

	public static class Constants {
		public static class FIRMWARE {
			/** Firmware packages for "himc" cameras are named himc_*.sw */
			public static final String PREFIX = "himc";
		}
	}
	
	public static final AppGlobals instance = new AppGlobals();

	/**
	 * The user declined the agreement shown at first start: the app may not be used, so its
	 * process ends.
	 */
	public void onAgreementDeclined() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static ArrayList<String> getNames()
	{
		return names;
	}

	/**
	 * Load native libraries
	 */
	public static void loadNativeLibs()
	{
		int SDKVerion = Build.VERSION.SDK_INT;		
		Logger.info(logTag, "Build.MODEL = " + Build.MODEL);
		
		try {		
			System.loadLibrary("ffmpeg");
			
			// API level 21 is Android 5.0. From that level the MediaCodec player library is
			// loaded, and below it the ffmpeg one.
			if (SDKVerion >= 21) {
				Logger.info(logTag, "load libhi_camplayer_mediacodec.so");
				System.loadLibrary("hi_camplayer_mediacodec");
			} else {
				Logger.info(logTag, "load hi_camplayer_ffmpeg.so");
				System.loadLibrary("hi_camplayer_ffmpeg");
			}
		} catch (UnsatisfiedLinkError error) {
			// A failed load skips the remaining loads in the block. The error goes to Logger.warn
			// and is not rethrown.
			Logger.warn("loadLibrarys()", error.getMessage());
		}
		
	}

	public static void setNames(ArrayList<String> names)
	{
		AppGlobals.names = names;
	}

	public static ArrayList<Integer> getValues()
	{
		return values;
	}

	public static void setValues(ArrayList<Integer> values)
	{
		AppGlobals.values = values;
	}
}
