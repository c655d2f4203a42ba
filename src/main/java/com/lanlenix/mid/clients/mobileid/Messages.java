package com.lanlenix.mid.clients.mobileid;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * User interface texts and settings from the messages bundle beside this class.
 */
public final class Messages
{
	/**
	 * The loaded bundle; null until init is called.
	 */

	private static ResourceBundle bundle = null;

	/**
	 * Load the bundle; the bundle loader keeps it cached, so repeated calls are cheap.
	 */

	public static void init()
	{
		// The bundle is resolved for the default locale.
		bundle = ResourceBundle.getBundle("com.lanlenix.mid.clients.mobileid.messages");
	}

	/**
	 * Get a text.
	 *
	 * @param key The key of the text
	 * @return The text, or null when the bundle has no such key
	 */

	public static String get(String key)
	{
		try
		{
			// init must run first: while bundle is null this throws NullPointerException rather
			// than returning null.
			return bundle.getString(key);
		}
		catch (MissingResourceException exception)
		{
			return null;
		}
	}
}
