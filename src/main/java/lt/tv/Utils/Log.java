/*
 * Static logging helpers that write to Android's log under four fixed tags. Each message is
 * formatted with String.format before logging; error messages also get the current call stack
 * appended. Debug messages longer than the 4000-character limit are split into chunks. The three
 * log overloads meet in one method that picks the Android call with or without an exception,
 * always at error level.
 */
package lt.tv.Utils;

public class Log 
{
	public static final String TAG_ERROR =			"Error";
	public static final String TAG_WARNING =		"Warning";
	public static final String TAG_INFO =			"Information";
	public static final String TAG_DEBUG =			"Debug";

	/**
	 * Chunk size used by d when splitting long messages.
	 */
	public static final int MAX_MSG_LENGTH = 		4000;
	
	/**
	 * Logs the formatted message, then logs a second entry holding the stack captured at this
	 * call.
	 */
	public static final void e(String msg, Object... objects)
	{
		android.util.Log.e(TAG_ERROR, String.format(msg, objects));
		
		// Adding stack trace
		android.util.Log.e(TAG_ERROR, "Stack trace:\n" + stackTraceToStr(new Throwable().getStackTrace()));
	}
	
	public static final void w(String msg, Object... objects)
	{
		android.util.Log.w(TAG_WARNING, String.format(msg, objects));
	}
	
	public static final void i(String msg, Object... objects)
	{
		android.util.Log.i(TAG_INFO, String.format(msg, objects));
	}
	
	/**
	 * Splits long messages into MAX_MSG_LENGTH pieces, each logged as its own entry. For a
	 * 9000-character message the loop runs 9000/4000 + 1 = 3 times and logs [0,4000), [4000,8000)
	 * and [8000,9000).
	 */
	public static final void d(String msg, Object... objects)
	{
		String formatedMessage = String.format(msg, objects);
		int length = formatedMessage.length();
		
		if (length > MAX_MSG_LENGTH)
		{			
			for(int i = 0; i < (length / MAX_MSG_LENGTH) + 1; i++)
			{
				int to = ((i * MAX_MSG_LENGTH) + MAX_MSG_LENGTH);
				int from = (i * MAX_MSG_LENGTH);
										
				// Clamps the last chunk's end to the message length so substring stays in range.
				to = (to > length) ? length : to;
				android.util.Log.d(TAG_DEBUG, formatedMessage.substring(from, to));
			}
		}
		else
		{
			android.util.Log.d(TAG_DEBUG, formatedMessage);
		}
	}
	
	/**
	 * Joins frames one per line, each ending in a newline.
	 */
	public static final String stackTraceToStr(StackTraceElement[] elems)
	{
		boolean firstFound = false;
		StringBuffer sb = new StringBuffer();
		
		// The first frame is the caller that created the trace, so it is skipped
		for (StackTraceElement ste : elems)
		{
			if (!firstFound)
			{
				firstFound = true;
			}
			else
			{
				sb.append(ste.toString());
				sb.append("\n");
			}
		}
		
		return sb.toString();
	}
	
	public static final void log(String tag, String msg)
	{
		log(tag, null, msg);
	}
	
	public static final void log(String tag, Exception e)
	{
		log(tag, e, null);
	}
	
	/**
	 * With no exception the two-argument Android call is used; otherwise the exception is passed
	 * so its trace is logged too.
	 */
	public static final void log(String tag, Exception e, String msg)
	{
		if (e == null)
		{
			android.util.Log.e(tag, msg);
		}
		else
		{
			android.util.Log.e(tag, msg, e);
		}
	}
	
	
	/**
	 * Null messages are ignored; others are logged at error level under the tag "PRINTER".
	 */
	public static final void print(Object message)
	{
		if (message != null)
		{
			log("PRINTER", message.toString());
		}
	}

}
