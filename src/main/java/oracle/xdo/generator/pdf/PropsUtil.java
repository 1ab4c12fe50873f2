package oracle.xdo.generator.pdf;

import java.util.Properties;
import java.util.TreeSet;

import oracle.xdo.common.log.Logger;

/**
 * Puts typed values into Properties as strings, and logs Properties.
 */
public class PropsUtil
{
    public static void putBoolean(Properties props, String key, boolean value)
    {
        props.put(key, String.valueOf(value));
    }

    /** A null value is left out. */
    public static void putString(Properties props, String key, String value)
    {
        if (value != null) {
            props.put(key, value);
        }
    }

    public static void putInt(Properties props, String key, int value)
    {
        props.put(key, String.valueOf(value));
    }

    public static void putFloat(Properties props, String key, float value)
    {
        props.put(key, String.valueOf(value));
    }

    /** Logs the properties, sorted by key, under a title line (level 1). */
    public static void log(Properties props, String title)
    {
        Logger.log("[" + title + "]", Logger.STATEMENT);
        for (Object key : new TreeSet<Object>(props.keySet())) {
            Logger.log("  " + key + " = " + props.get(key), Logger.STATEMENT);
        }
    }
}
