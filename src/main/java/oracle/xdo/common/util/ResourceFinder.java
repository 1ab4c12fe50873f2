/*
 * Searches the class path for resources whose names end with a given suffix, and reads EJB
 * application-module settings from the bc4j.xcfg files found. Directory matches come back as
 * absolute paths and jar matches as "jarPath;entryName". getInputStreamFromEntry turns either form
 * back into a stream by counting its ';'-separated parts. getEJBConfig parses each located file
 * with the Oracle DOM parser and maps configuration names to application names. IOExceptions from
 * single class path elements or nested jars are logged and skipped rather than ending the search.
 */
package oracle.xdo.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceFinder {
  private Logger mLogger = null;
  
  public ResourceFinder() {
    mLogger = Logger.getLogger("anonymous");
  }
  
  /**
   * Finds files from the Classpath, where the files name ends with file name pattern
   * @return Array of resource names that are found
   */
  public ArrayList<String> findFilesInClassPath(String fileNamePattern) {
    ArrayList<String> result = new ArrayList<String>();
    String classPath = System.getProperty("java.class.path");
    mLogger.info("java.class.path : " + classPath);
    // Each element is either a directory, searched recursively, or a file that findResourceInFile
    // searches only if it is a readable jar.
    String[] pathElements = classPath.split(System.getProperty("path.separator"));
    for(String element : pathElements) {
      mLogger.info(element);
      try {
        File newFile = new File(element);
        if (newFile.isDirectory()) {
          result.addAll(this.findResourceInDirectory(newFile,
                                                           fileNamePattern));
        } else {
          result.addAll(this.findResourceInFile(newFile, fileNamePattern));

        }
      } catch (IOException ioe)  {
          // Logger.throwing records the IOException at FINER level, and the remaining elements are
          // still searched.
          mLogger.throwing("ClassPathSearcher", "findFilesInClassPath", ioe);
       }
    }
    return result;
  }
  
  /**
   * Checks whether a resource exists in a file. Only readable .jar files are
   * searched; matches are returned as "jar file name;entry name".
   * @return Array of resource names that are found.
   */
  public ArrayList<String> findResourceInFile(File resourceFile,
                                                   String fileNamePattern) throws IOException {
    ArrayList<String> result = new ArrayList<String>();
    // Anything unreadable or not ending in ".jar" yields an empty list. Entry names are matched by
    // plain suffix, so "bc4j.xcfg" matches "META-INF/bc4j.xcfg".
    if( (resourceFile.canRead()) && (resourceFile.getAbsolutePath().endsWith(".jar")) ) {
      mLogger.info("jar file found: " + resourceFile.getAbsolutePath());
      JarFile jarFile = new JarFile(resourceFile);
      try {
      Enumeration<JarEntry> entries = jarFile.entries();
      while(entries.hasMoreElements()) {
        JarEntry singleEntry = entries.nextElement();
        if (singleEntry.getName().endsWith(fileNamePattern)) {
          // getInputStreamFromEntry splits on this ';' to reopen the entry.
          result.add(jarFile.getName() + ";" + singleEntry.getName());
        }
      }
      } finally {
        // Releases the jar handle even if reading the entry list fails.
        jarFile.close();
      }
    } 
    return result;
  }
  
  /**
   * Checks whether a resource (file pattern) exists in a directory. The resource must be a directory.
   */
  public ArrayList<String> findResourceInDirectory(File directory,
                                                   String fileNamePattern) throws IOException {
    ArrayList<String> result = new ArrayList<String>();
    File[] files = directory.listFiles();
    // listFiles returns null for unreadable or missing directories
    if (files == null) {
      return result;
    }
    for(int i =0; i<files.length; i++) {
      File currentFile = files[i];
      // A path ending with the pattern is returned as it is, even a directory, which is then not
      // searched further. An IOException from a nested jar is logged and that jar is skipped.
      if (currentFile.getAbsolutePath().endsWith(fileNamePattern)) {
        result.add(currentFile.getAbsolutePath());
      } else 
        if (currentFile.isDirectory()) {
            result.addAll(findResourceInDirectory(currentFile, fileNamePattern));
          } else {
            try {
              result.addAll(findResourceInFile(currentFile, fileNamePattern));
            } catch (IOException ioe) {
              mLogger.throwing("ResourceFinder", "findResourceInDirectory", ioe);
            }
          }
    }
    return result;
  }

  /**
   * Two ';'-separated parts mean a jar path and an entry name, and one part means a plain file
   * path. Any other count, or any failure while opening, yields null instead of an exception.
   */
  private InputStream getInputStreamFromEntry(String entryName) {
    try {
      StringTokenizer tokenizer = new StringTokenizer(entryName, ";");
      if (tokenizer.countTokens() == 2) {

        String jarFileName = tokenizer.nextToken();
        String jarEntryName = tokenizer.nextToken();

        final JarFile jarFile = new JarFile(jarFileName);
        JarEntry jarEntry = jarFile.getJarEntry(jarEntryName);

        InputStream entryStream;
        try {
          entryStream = jarFile.getInputStream(jarEntry);
        } catch (Throwable e) {
          jarFile.close();
          // The jar is closed before rethrowing, and the outer catch turns the error into null.
          throw e;
        }
        // The returned stream owns the JarFile: closing it closes the entry stream and then the
        // jar, so the caller must close it to free the file.
        return new FilterInputStream(entryStream) {
          public void close() throws IOException {
            try {
              super.close();
            } finally {
              jarFile.close();
            }
          }
        };
      } else if (tokenizer.countTokens() == 1) {
        return new FileInputStream(entryName);
      } 
    } catch (Throwable t) {
      return null;
    } 
    return null;
  }
  
  /**
   * Per file, only the first BC4JConfig child of the document and its first AppModuleConfigBag are
   * read. Each AppModuleConfig there whose DeployPlatform starts with "Ejb" maps its name
   * attribute to its ApplicationName. The TreeMap keeps the names sorted, and a later file
   * overwrites a repeated name. Parse errors propagate to the caller.
   */
  public Map<String, String> getEJBConfig(ArrayList<String> bc4jList) throws Throwable
  {
    
    DOMParser domParser = null;
    InputStream bc4jInStream = null;
    int size = bc4jList.size();
    Map<String, String> configMap = new TreeMap<String, String>();
    for (int i=0; i< size; i++) {
      String entryName = bc4jList.get(i);
      
      domParser=new DOMParser();
      
      // Get the InputStream for the JarEntry.
      bc4jInStream = getInputStreamFromEntry(entryName);
      try {
      // Generate the DOM for bc4j.xcfg
      domParser.parse(bc4jInStream);
      
      // Get the bc4j XML document and element from the DOM.
      XMLDocument xmlDocument = domParser.getDocument();
      NodeList bc4jConfigNodeList = 
          xmlDocument.getChildrenByTagName("BC4JConfig");
      
      if ( (bc4jConfigNodeList == null) || 
           (bc4jConfigNodeList.getLength() == 0) ) {
        // continue still runs the finally block, so the stream of a skipped file is closed.
        continue;
      }
      
      NodeList configBag = 
        ((XMLElement)bc4jConfigNodeList.item(0)).getChildrenByTagName("AppModuleConfigBag");
      
      
      if ((configBag == null) || (configBag.getLength() == 0) ) {
        continue;
      }
      
      XMLElement configBagElement = (XMLElement)configBag.item(0);
      mLogger.info(configBagElement.getTagName());
      NodeList configList = configBagElement.getChildrenByTagName("AppModuleConfig");
      int nodeListLength = configList.getLength();
      String configName = null;
      String appModuleName = null;
      
      for(int j=0; j< nodeListLength; j++) {
        Node node = configList.item(j);
        if (node instanceof XMLElement) {
          XMLElement configElement = (XMLElement)node;
          mLogger.info(configElement.getTagName());
          NamedNodeMap nodeMap = configElement.getAttributes();
          if (nodeMap == null || nodeMap.getLength() == 0) {
            continue;
          }
          
          Node deployAttr = nodeMap.getNamedItem("DeployPlatform");
          if (deployAttr != null) {
            mLogger.info("Node Value : "+deployAttr.getNodeValue());
            if (deployAttr.getNodeValue().startsWith("Ejb")) {
              Node nameAttr = nodeMap.getNamedItem("name");
              Node appModuleNameAttr = nodeMap.getNamedItem("ApplicationName");
              configMap.put(nameAttr.getNodeValue(), appModuleNameAttr.getNodeValue());
            }
          }
        }
      }
      
      domParser = null;
      // Closed on the normal path, then nulled so the finally block does not close it again.
      bc4jInStream.close();
      bc4jInStream = null;
      entryName = null;
      } finally {
        if (bc4jInStream != null) {
          bc4jInStream.close();
        }
      }
           
    }
    return configMap;
  }
  
  public Map<String, String> getEJBConfig() throws Throwable {
    // Searches the whole class path for names ending in "bc4j.xcfg".
    return getEJBConfig(findFilesInClassPath("bc4j.xcfg"));
  }
  
  public static void main(String[] args) throws Throwable
  {
    ResourceFinder app = new ResourceFinder(); 
    File directory = new File("D:/temp/20080530");
    // Only files beneath this fixed directory are read here, not the class path.
    ArrayList<String> list = app.findResourceInDirectory(directory, "bc4j.xcfg");
    
    Map<String, String> configMap = app.getEJBConfig(list);
    Set keys = configMap.keySet();
    Iterator iterator = keys.iterator();
    while(iterator.hasNext()) {
      String key = (String)iterator.next();
      String value = (String)configMap.get(key);
      System.out.println("ConfigName : " + key + " , AppModuleName : " +value);
    }
  }
}
