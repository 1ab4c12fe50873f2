package oracle.lbs.mapserver.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts of the map server, read from the Messages bundles of the default locale. A key
 * found in no bundle is returned as it is.
 */
public class MSBundle
{
	private static final String BUNDLE = "oracle.lbs.mapserver.core.Messages";

	public static String getMsg(String key)
	{
		try
		{
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}
}
