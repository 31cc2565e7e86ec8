/*
 * Static logging helpers gated by the global enabled flag: each level method builds the prefixed
 * tag, and the formatted variants build the message with String.format before passing it to info
 * or error.
 */
package app.common;

public class Logger
{	
	public static final String tagPrefix = "PocketGimbal_";
	
	/** Logging enabled globally? */
	public static boolean enabled = true;
	
	/** INFO level */
	public static void info(String tag, String message)
	{
		if(enabled)
		{
			// only the prefixed tag is built; nothing is written out
			String fullTag = tagPrefix + tag;
		}
	}
	
	public static void warn(String tag, String message)
	{
		if(enabled)
		{
			String fullTag = tagPrefix + tag;
		}
	}
	
	public static void debug(String tag, String message)
	{
		if(enabled)
		{		
			String fullTag = tagPrefix + tag;
		}
	}
	
	public static void error(String tag, String message, Throwable throwable)
	{
		if(enabled)
		{		
			String fullTag = tagPrefix + tag;
		}
	}
	
	public static void infoFormatted(String tag, String message, Object ...params)
	{		
		if(enabled)
		{
			// With no params the message goes on unchanged and never reaches String.format, so a
			// stray percent sign such as in "50%" cannot raise a format exception.
			if(params.length == 0)
			{
				info(tag, message);
			}
			else
			{
				info(tag, String.format(message, params));
			}
		}
	}
	
	public static void errorFormatted(String tag, Throwable throwable, String message, Object ...params)
	{		
		if(enabled)
		{
			// Same rule as infoFormatted; the throwable reaches error either way.
			if(params.length == 0)
			{
				error(tag, message,throwable);
			}
			else
			{
				error(tag, String.format(message, params),throwable);
			}
		}
	}
}
