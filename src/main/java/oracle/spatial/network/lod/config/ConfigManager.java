package oracle.spatial.network.lod.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import oracle.spatial.network.lod.util.ParseUtility;
import oracle.spatial.util.Logger;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * ConfigManager
 * It is used to manage configs of LOD.
 * It creates a default config based on information in LODConfigs.xml file. It
 * creates config for specified network based on information of default and
 * networkLODConfig part in LODConfigs.xml file.
 * It is singleton.
 *
 */
public class ConfigManager {
    private static final Logger logger =
        Logger.getLogger(ConfigManager.class.getName());

    /**
     * This is the map key for the default config. A network whose name is exactly this string
     * would replace the default.
     */
    private static final String DEFAULT_CONFIG_NAME = "$DEFAULT_CONFIG_NAME$";

    private static final String CONFIG_SCHEMA = "LODConfigs.xsd";
    private static final String DEFAULT_CONFIG_XML = "LODConfigs.xml";

    private HashMap<String, LODConfig> configs = new HashMap<String, LODConfig>();

    /**
     * Created eagerly, so the default XML is loaded when the class initializes.
     */
    private static ConfigManager instance = new ConfigManager();

    /**
     * Gets the singleton instance of config manager
     * @return the config manager
     */
    public static ConfigManager getConfigManager() {
        return instance;
    }

    /**
     * ConfigManager Constructor
     */
    private ConfigManager() {
        // Load failures are only logged here. configs is replaced only inside loadConfigInternal.
        loadConfig();
    }

    /**
     * Load the default LODConfigs.xml file
     */
    private
    void loadConfig() {
        InputStream input = null;
        try {
            // The relative name resolves against this class's package.
            input =
                this.getClass().getResourceAsStream(DEFAULT_CONFIG_XML);
            if (input == null) {
                logger.error("ConfigManager", "loadConfig()",
                    "Default config xml is null.");
                return;
            }
            loadConfigInternal(input);
        } catch (LODConfigException e) {
            logger.error(e);
        } finally {
            closeQuietly(input);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                logger.error(e);
            }
        }
    }

    /**
     * Load the config xml file from the specified InputStream
     * @param config the config xml stream; if null, the default config xml is used
     * @throws LODConfigException
     */
    public void loadConfig(InputStream config) throws LODConfigException {
        // A null stream falls back to the bundled default. Errors from that path are logged, not
        // thrown.
        if (config == null) {
            logger.warn("InputStream is null. Default config xml is used.",
                "ConfigManager", "loadConfig(null)");
            loadConfig();
        } else {
            logger.info("Load config from specified inputstream.",
                "ConfigManager", "loadConfig");
            loadConfigInternal(config);
        }
    }

    private
    synchronized void loadConfigInternal(InputStream config) throws
    LODConfigException {
        // The map is replaced only after parsing succeeds, so earlier configs are kept if this
        // load fails.
        HashMap<String, LODConfig> newConfigs = new HashMap<String, LODConfig>();
        InputStream inputs = null;
        try {
            inputs = this.getClass().getResourceAsStream(CONFIG_SCHEMA);
            if (inputs == null) {
                logger.error("ConfigManager", "loadConfigInternal",
                    "LOD config schema not found");
                return;
            }

            InputSource inputsrc = new InputSource(inputs);
            XSDBuilder builder = new XSDBuilder();
            XMLSchema schemas = builder.build(inputsrc);
            DOMParser parser = new DOMParser();

            parser.setPreserveWhitespace(false);
            parser.setValidationMode(3);
            parser.setXMLSchema(schemas);
            // Parser errors are written to standard output.
            parser.setErrorStream(System.out);

            parser.parse(config);

            org.w3c.dom.Document xmldoc = parser.getDocument();
            // The document's root element is used.
            Element ele = xmldoc.getDocumentElement();

            NodeList lodConfigs = ele.getElementsByTagName("defaultLODConfig");

            LODConfig defaultConfig = null;

            if (lodConfigs != null) {
                // Only the first defaultLODConfig element in document order is used.
                defaultConfig = parseLODConfig((Element) lodConfigs.item(0));
            } else {
                defaultConfig = new LODConfig();
            }
            newConfigs.put(DEFAULT_CONFIG_NAME, defaultConfig);

            NodeList networkLODConfigs =
                ele.getElementsByTagName("networkLODConfig");

            if (networkLODConfigs != null) {
                // Configs are keyed by the networkName child element. A later entry with the same
                // name overwrites an earlier one.
                for (int i = 0; i < networkLODConfigs.getLength(); i++) {
                    Element e = (Element) networkLODConfigs.item(i);
                    String networkName =
                        ParseUtility.getSingleChildElementValue(e, "networkName");
                    LODConfig networkLODConfig = parseLODConfig(e);
                    newConfigs.put(networkName, networkLODConfig);
                }
            }
            configs = newConfigs;
        } catch (Exception e) {
            logger.error(e);
            throw new LODConfigException(e);
        } finally {
            closeQuietly(inputs);
        }
    }

    private
    LODConfig parseLODConfig(Element ele) throws LODConfigException {
        Element loddcElement = null;
        // Searches all descendants and takes the first LODConfig element. If there is none, null
        // is passed to the LODConfig constructor.
        NodeList lodConfigs = ele.getElementsByTagName("LODConfig");
        if (lodConfigs != null) {
            loddcElement = (Element) lodConfigs.item(0);
        }
        return new LODConfig(loddcElement);
    }

    /**
     * Gets the LODConfig of the specified network
     * @param networkName the network name
     * @return the LODConfig of the network
     */
    public LODConfig getConfig(String networkName) {
        // For an unknown network, a new LODConfig built from the default is stored under that
        // name. Later calls return that same object.
        return getConfig(networkName, false);
    }

    /**
     * Gets the LODConfig of the specified network
     * @param networkName the network name
     * @param useDefault if true, a missing network config yields the default
     *        config; otherwise a copy of the default is created and stored
     * @return the LODConfig of the network
     */
    private synchronized LODConfig getConfig(String networkName, boolean useDefault) {
        // Reads are synchronized with the writes in setConfig and loadConfigInternal.
        LODConfig config = configs.get(networkName);
        if (config == null) {
            if (useDefault) {
                config = configs.get(DEFAULT_CONFIG_NAME);
            } else {
                config = new LODConfig(configs.get(DEFAULT_CONFIG_NAME));
                setConfig(networkName, config);
            }
        }
        return config;
    }

    private
    synchronized void setConfig(String networkName, LODConfig config) {
        configs.put(networkName, config);
    }
}
