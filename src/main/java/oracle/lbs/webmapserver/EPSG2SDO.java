/*
 * Translates spatial reference identifiers between EPSG codes and SDO codes using one static
 * lookup table filled at class load. Each pair is stored in both directions, so EPSGtoSDO and
 * SDOtoEPSG perform the same lookup and either accepts either kind of code. The NS_ variants strip
 * a fixed-length prefix, look up the rest and attach the opposite prefix. loadFromCustomMapFile
 * and addSRSMapping add pairs to the same table, and resetMappings rebuilds it from the built-in
 * pairs, discarding anything added.
 */
package oracle.lbs.webmapserver;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class EPSG2SDO
{

    /**
     * Keys and values are codes as decimal strings; the table is built by createSRSMap and is null
     * only briefly inside resetMappings.
     */
    private static HashMap epsg_sdo_ids = null;

    static
    {
        createSRSMap();
    }

    public static void resetMappings()
    {
        // createSRSMap returns early while a table exists, so it must be set to null first for a
        // rebuild to happen.
        if (epsg_sdo_ids != null)
        {
            epsg_sdo_ids.clear();
        }
        epsg_sdo_ids = null;
        createSRSMap();
    }

    private static void createSRSMap()
    {
        if (epsg_sdo_ids != null)
        {
            return;
        }
        // Each forward pair below is repeated reversed further down; a new pair needs both entries
        // or only one direction will resolve.
        epsg_sdo_ids = new HashMap(100);
        epsg_sdo_ids.put("4326", "8307");
        epsg_sdo_ids.put("4269", "8265");
        epsg_sdo_ids.put("4267", "8260");
        epsg_sdo_ids.put("4202", "81920");
        epsg_sdo_ids.put("4203", "81921");
        epsg_sdo_ids.put("20248", "81922");
        epsg_sdo_ids.put("20249", "81924");
        epsg_sdo_ids.put("20250", "81926");
        epsg_sdo_ids.put("20251", "81928");
        epsg_sdo_ids.put("20252", "81930");
        epsg_sdo_ids.put("20253", "81932");
        epsg_sdo_ids.put("20254", "81934");
        epsg_sdo_ids.put("20255", "81936");
        epsg_sdo_ids.put("20256", "81938");
        epsg_sdo_ids.put("20257", "81940");
        epsg_sdo_ids.put("20258", "81942");
        epsg_sdo_ids.put("20348", "81923");
        epsg_sdo_ids.put("20349", "81925");
        epsg_sdo_ids.put("20350", "81927");
        epsg_sdo_ids.put("20351", "81929");
        epsg_sdo_ids.put("20352", "81931");
        epsg_sdo_ids.put("20353", "81933");
        epsg_sdo_ids.put("20354", "81935");
        epsg_sdo_ids.put("20355", "81937");
        epsg_sdo_ids.put("20356", "81939");
        epsg_sdo_ids.put("20357", "81941");
        epsg_sdo_ids.put("20358", "81943");
        // Europe
        epsg_sdo_ids.put("23028", "82323");
        epsg_sdo_ids.put("23029", "82328");
        epsg_sdo_ids.put("23030", "82337");
        epsg_sdo_ids.put("23031", "82340");
        epsg_sdo_ids.put("23032", "82343");
        epsg_sdo_ids.put("23033", "82346");
        epsg_sdo_ids.put("23034", "82349");
        epsg_sdo_ids.put("23035", "82352");
        epsg_sdo_ids.put("23036", "82355");
        epsg_sdo_ids.put("23037", "82358");
        epsg_sdo_ids.put("23038", "82361");

        // inverse
        epsg_sdo_ids.put("8307", "4326");
        epsg_sdo_ids.put("8265", "4269");
        epsg_sdo_ids.put("8260", "4267");
        epsg_sdo_ids.put("81920", "4202");
        epsg_sdo_ids.put("81921", "4203");
        epsg_sdo_ids.put("81922", "20248");
        epsg_sdo_ids.put("81924", "20249");
        epsg_sdo_ids.put("81926", "20250");
        epsg_sdo_ids.put("81928", "20251");
        epsg_sdo_ids.put("81930", "20252");
        epsg_sdo_ids.put("81932", "20253");
        epsg_sdo_ids.put("81934", "20254");
        epsg_sdo_ids.put("81936", "20255");
        epsg_sdo_ids.put("81938", "20256");
        epsg_sdo_ids.put("81940", "20257");
        epsg_sdo_ids.put("81942", "20258");
        epsg_sdo_ids.put("81923", "20348");
        epsg_sdo_ids.put("81925", "20349");
        epsg_sdo_ids.put("81927", "20350");
        epsg_sdo_ids.put("81929", "20351");
        epsg_sdo_ids.put("81931", "20352");
        epsg_sdo_ids.put("81933", "20353");
        epsg_sdo_ids.put("81935", "20354");
        epsg_sdo_ids.put("81937", "20355");
        epsg_sdo_ids.put("81939", "20356");
        epsg_sdo_ids.put("81941", "20357");
        epsg_sdo_ids.put("81943", "20358");
        // Europe
        epsg_sdo_ids.put("82323", "23028");
        epsg_sdo_ids.put("82328", "23029");
        epsg_sdo_ids.put("82337", "23030");
        epsg_sdo_ids.put("82340", "23031");
        epsg_sdo_ids.put("82343", "23032");
        epsg_sdo_ids.put("82346", "23033");
        epsg_sdo_ids.put("82349", "23034");
        epsg_sdo_ids.put("82352", "23035");
        epsg_sdo_ids.put("82355", "23036");
        epsg_sdo_ids.put("82358", "23037");
        epsg_sdo_ids.put("82361", "23038");
    }

    public static String EPSGtoSDO(String epsgCode)
    {
        String sdoId = null;
        if (epsgCode == null || epsgCode.length() == 0)
        {
            return null;
        }
        // For example "4326" returns "8307"; a code absent from the table returns null.
        sdoId = (String) epsg_sdo_ids.get(epsgCode);
        if (sdoId == null)
        {
            return null;
        }
        return sdoId;
    }

    public static String SDOtoEPSG(String sdoCode)
    {

        String epsgCode = null;

        if (sdoCode == null || sdoCode.length() == 0)
        {
            return null;
        }
        epsgCode = (String) epsg_sdo_ids.get(sdoCode);
        if (epsgCode == null)
        {
            return null;
        }
        return epsgCode;
    }

    public static String NS_EPSGtoSDO(String srsName)
    {
        String code = null;
        String sdoId = null;
        String ret = null;

        // Fewer than six characters cannot hold a five-character prefix plus at least one code
        // character.
        if (srsName == null || srsName.length() < 6)
        {
            return null;
        }
        // Skips exactly five characters without checking them, so "EPSG:4326" looks up "4326" and
        // yields "SDO:8307"; any other five-character prefix is treated the same way.
        code = srsName.substring(5);
        if (code == null || code.length() == 0)
        {
            return null;
        }
        sdoId = (String) epsg_sdo_ids.get(code);
        if (sdoId == null)
        {
            return null;
        }
        return "SDO:" + sdoId;
    }

    public static String NS_SDOtoEPSG(String srsName)
    {
        String code = null;
        String epsgCode = null;
        String ret = null;

        if (srsName == null || srsName.length() < 5)
        {
            return null;
        }
        // Skips four characters, so "SDO:8307" becomes "8307" and yields "EPSG:4326".
        code = srsName.substring(4);
        if (code == null || code.length() == 0)
        {
            return null;
        }
        epsgCode = (String) epsg_sdo_ids.get(code);
        if (epsgCode == null)
        {
            return null;
        }
        return "EPSG:" + epsgCode;
    }

    public static int loadFromCustomMapFile(String mapFileName)
    {
        FileInputStream fi = null;
        try
        {
            fi = new FileInputStream(mapFileName);
            Properties srid_map = new Properties();
            srid_map.load(fi);
            int tc = 0;
            Enumeration ej = srid_map.propertyNames();
            while (ej.hasMoreElements())
            {
                // Each property key is taken as one code and its value as the other, so a line
                // key=value maps key to value and value to key.
                String epsg = (String) ej.nextElement();
                String sdo = srid_map.getProperty(epsg);

                // Both directions are stored, replacing any existing entry for either code,
                // built-in ones included.
                epsg_sdo_ids.put(epsg, sdo);
                epsg_sdo_ids.put(sdo, epsg);

                // Counts properties read, not table entries added, and becomes the return value.
                tc++;
            }

            fi.close();

            System.out.println("custom sdo:epsg srid mappings loaded: " + tc);
            return tc;
        }
        catch (Exception e)
        {
            // Any failure returns 0; the stream is closed here because the close above is skipped
            // when an exception is thrown.
            System.err.println("error opening WMS srid map file: " + mapFileName);
            if (fi != null)
            {
                try
                {
                    fi.close();
                }
                catch (Exception ce)
                {
                }
            }
            return 0;
        }
    }

    public static boolean addSRSMapping(String epsg, String sdo)
    {
        if (epsg == null || sdo == null)
        {
            return false;
        }
        // Like the file loader, this overwrites any existing mapping for either code, in both
        // directions.
        epsg_sdo_ids.put(epsg, sdo);
        epsg_sdo_ids.put(sdo, epsg);

        return true;
    }
}
