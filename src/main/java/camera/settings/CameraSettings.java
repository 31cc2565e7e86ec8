/*
 * Mutable holder of a camera's settings, read and written through public fields; flags start false
 * except enabled, zoom and sharpness default to "10", bitrate to 100, photo to "1080P", video to
 * "720P30" and both qualities to "Small".
 */
package camera.settings;

/**
 * Configuration settings for a camera device
 */
public class CameraSettings
{
	public boolean wifiConnected;
	public boolean cameraReady;
	public String zoomLevel = "10";
	public String sharpness = "10";
	public int    bitrate  = 100;
	
	public String wifiName = "";
	public String wifiPassword = "";
	
	public boolean recording = false;
	public boolean muted = false;
	public boolean looping = false;
	public boolean autoExposure = false;
	public boolean gridEnabled = false;

	public String photoResolution = "1080P";
	public String videoResolution = "720P30";
	public String photoQuality = "Small";
	public String videoQuality = "Small";
	
	public boolean enabled = true;
	public String version = "";
}
