package oracle.spatial.network.lod.config;

import java.util.Map;
import java.util.TreeMap;

import oracle.spatial.network.lod.util.ParseUtility;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * How the NetworkIO reads a network: the class of its partition BLOB translator and, per user data
 * category, the class and table of its LODUserDataIO. Read from an LODConfig element:
 * <pre>
 *   &lt;LODConfig&gt;
 *     &lt;partitionBlobTranslator&gt;oracle.spatial.network.lod.PartitionBlobTranslator11g&lt;/partitionBlobTranslator&gt;
 *     &lt;userDataIO&gt;&lt;categoryId&gt;1&lt;/categoryId&gt;&lt;className&gt;...&lt;/className&gt;&lt;tableName&gt;...&lt;/tableName&gt;&lt;/userDataIO&gt;
 *   &lt;/LODConfig&gt;
 * </pre>
 */
public class LODConfig {
    private String partitionBlobTranslator = "oracle.spatial.network.lod.PartitionBlobTranslator11g";
    private final TreeMap<Integer, String[]> userDataIOs = new TreeMap<Integer, String[]>();

    public LODConfig() {
    }

    /** The settings an element gives; a null element gives the defaults. */
    public LODConfig(Element config) {
        if (config == null)
            return;
        String translator = ParseUtility.getSingleChildElementValue(config, "partitionBlobTranslator");
        if (translator != null)
            partitionBlobTranslator = translator;
        NodeList ios = config.getElementsByTagName("userDataIO");
        for (int i = 0; i < ios.getLength(); i++) {
            Element io = (Element) ios.item(i);
            userDataIOs.put(Integer.valueOf(ParseUtility.getSingleChildElementValue(io, "categoryId")),
                            new String[] { ParseUtility.getSingleChildElementValue(io, "className"),
                                           ParseUtility.getSingleChildElementValue(io, "tableName") });
        }
    }

    public LODConfig(LODConfig config) {
        partitionBlobTranslator = config.partitionBlobTranslator;
        userDataIOs.putAll(config.userDataIOs);
    }

    /** The name of a PartitionBlobTranslator class with a static getPartitionBlobTranslator(). */
    public String getPartitionBlobTranslator() {
        return partitionBlobTranslator;
    }

    /**
     * Category id to {class name, table name}; the class has a constructor (Connection, int
     * categoryId, String tableName), as LODUserDataIORouter.
     */
    public Map<Integer, String[]> getUserDataIOs() {
        return userDataIOs;
    }
}
