package oracle.sdovis.charts.internal;

/** The chart messages by key. */
public class MsgUtil
    {
    private static final String[][] messages = {
        {"CHT-007", "Invalid style type: use STYLE_BASIC, STYLE_DROP_SHADOW or STYLE_EFFECT_3D."},
        {"CHT-008", "The extrusion thickness must be between 0 and 0.3."},
        {"CHT-009", "The perspective distance must be at least 1."}};

    /** The message of the key, prefixed with the key; an unknown key gives the key. */
    public static String getMsg(String key)
        {
        for (String[] m : messages)
            if (m[0].equals(key))
                return key + " " + m[1];
        return key;
        }
    }
