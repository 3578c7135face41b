/*
 * Checks strings against Android's built-in email, phone and web URL patterns; each check requires
 * the whole string to match and returns false for null input.
 */
package lt.tv.Utils;

import android.util.Patterns;

public class InputValidator 
{
	public static boolean isValidEmail(String value)
	{
		return value == null ? false : Patterns.EMAIL_ADDRESS.matcher(value).matches();
	}
	
	public static boolean isValidPhoneNumber(String value)
	{
		return value == null ? false : Patterns.PHONE.matcher(value).matches();
	}
	
	public static boolean isValidUrl(String value)
	{
		return value == null ? false : Patterns.WEB_URL.matcher(value).matches();
	}
}
