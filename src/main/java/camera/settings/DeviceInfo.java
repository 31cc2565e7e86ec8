/*
 * Plain holder of five public String fields, each null until assigned.
 */
package camera.settings;

public class DeviceInfo
{			
	public String label;
	
	public String path;
	
	public String kind;
	
	public String state;
	public String note;
}
