/*
 * Keeps a process-wide allow list and exclude list of IPv4 address patterns and decides whether a
 * client address may pass. loadFromConfig clears both lists, fills them from the children of the
 * first ip_monitor element of a configuration document, and turns checking on only if either list
 * ends up non-empty. allow consults the exclude list before the allow list, and foundIP matches an
 * address exactly, against a lone "*" entry, or against prefix patterns ending in ".*". All state
 * is static, so every caller shares one configuration.
 */
package oracle.lbs.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.mapviewer.share.util.LogFactory;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IPMonitor
{
	private static java.util.logging.Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPVIEWER);
	
	/**
	 * While false, allow lets every address through.
	 */
	public static boolean enabled = false;
	public static Hashtable ipAllow = new Hashtable();
    public static Hashtable ipExclude = new Hashtable();
    
    /**
     * Shared placeholder value; only whether a key is present is ever tested.
     */
    static Integer dummy = new Integer(0);
    
    public static boolean allow(String ip)
    {
    	if (!enabled)
    		return true;
    	// Exclusion wins: an address matched by both lists is refused, and once checking is on an
    	// address matched by neither is refused too.
    	if (foundIP(ipExclude, ip))
    		return false;
    	if (foundIP(ipAllow, ip))
    		return true;
    	return false;
    }
    
    public static void clearAll()
    {
    	enabled = false;
    	ipAllow.clear();
    	ipExclude.clear();
    }
    
    
    private static boolean foundIP(Hashtable sourceTable, String ip)
    {
    	if (ip == null || ip.length() == 0)
    		return false;
    	
    	if (sourceTable.isEmpty())
    		return false;
    	
    	// the first case is to look for wild card, mainly for allow all ip access
    	if (sourceTable.get("*") != null)
    		return true;
    	
    	if (sourceTable.get(ip) != null)
    		return true; 

    	try 
    	{
    		int curPos = ip.lastIndexOf(".");
    		while (curPos > 0)
    		{
    			String search = ip.substring(0, ip.lastIndexOf(".")) + ".*";
    			if (sourceTable.get(search) != null)
    				return true;
    			ip = ip.substring(0, curPos);
    			curPos = ip.lastIndexOf(".");
    		}
    	}
    	catch (Exception e) 
    	{
    		log.log(Level.FINER, e.getMessage(), e);
    	}
    	return false;
    }

    private static void putIP(String ip, Hashtable sourceTable)
    {
    	// we don't check it's validity
    	sourceTable.put(ip, dummy);
    }
    
    private static void putIPs(String ips, Hashtable sourceTable)
    {
    	// Commas and whitespace separate entries; tokens failing validateIP are dropped without a
    	// log entry.
    	StringTokenizer st = new StringTokenizer(ips, ", \t\n\r\f");
    	// check readability when adding IPs
    	while (st.hasMoreTokens())
    	{
    		String tmp = st.nextToken();
    		if (validateIP(tmp))
    			sourceTable.put(tmp, dummy);
    	}
    	
    }    
    
    private static void putIPRange(String range, Hashtable sourceTable)
    {

    	// Only the first two tokens split on '-' or whitespace are used; later ones are skipped.
    	StringTokenizer st = new StringTokenizer(range," -\t\n\r\f");
    	// check readability when adding IPs
    	int pos = 0;
    	String ip1 = null;
    	String ip2 = null;
    	while (st.hasMoreTokens())
    	{
    		if (pos==0)
    			ip1 = st.nextToken();
    		else 
    			if (pos==1)
    				ip2 = st.nextToken();
    		pos++;
    	}
    	
		System.out.println("ip1="+ip1+", ip2="+ip2);
    	
    	// validateIP rejects null, so a range holding a single address ends here and is logged.
    	if (validateIP(ip1) && validateIP(ip2))
    	{
    		int i,j;
    		
    		try 
    		{
    			// A last octet of "*" fails to parse and aborts the whole range.
    			i = Integer.parseInt(ip1.substring(ip1.lastIndexOf(".")+1, ip1.length()));
    			j = Integer.parseInt(ip2.substring(ip2.lastIndexOf(".")+1, ip2.length()));
    		}
    		catch (Exception e)
    		{
    			log.severe("could not get last digits in ip addr.");
    			return;
        	}

    		if (i>j)
    		{
    			log.severe("start ip is greater than end ip.");
    			return;
    		}

                String ipNet = ip1.substring(0, ip1.lastIndexOf(".")+1);

    		for (int k = i; k <= j; k ++)
    			sourceTable.put(ipNet+k, dummy);
    			
    	}
    	else
    	{
    		log.severe("invalid form of IP(s) when adding IP range.");
		}
    }
    
	public static void loadFromConfig(XMLDocument conf) throws XSLException
	{
		enabled = false;
		clearAll();
		
		// load allowed IPs 
    	NodeList ipMonitors = conf.getElementsByTagName("ip_monitor");
        if (ipMonitors == null || ipMonitors.getLength() == 0)
        	return;
        
        // Only the first ip_monitor element is read; any further ones are ignored.
        XMLElement topNode = (XMLElement) ipMonitors.item(0);
        if (topNode == null)
            return;
        
        // see what to do based on name of node
        String nodeName = null;
        NodeList dataNodes = topNode.getChildNodes();

        for(int i = 0; i < dataNodes.getLength(); i++) 
        {
            Node pnode = dataNodes.item(i);
            // Names are lowercased, so tag case does not matter; unrecognised names are skipped.
            nodeName = pnode.getNodeName().toLowerCase();
            // text nodes and empty elements carry no value
            Node firstChild = pnode.getFirstChild();
            if (firstChild == null)
                continue;
            String value = firstChild.getNodeValue();
      
			System.out.println("value="+value);

            if (nodeName.equals("ips")) 	
            	putIPs(value, ipAllow);
            else 
            	if (nodeName.equals("ip_range")) 
            		putIPRange(value, ipAllow);
            	else 
            		if (nodeName.equals("ips_exclude")) 
            			putIPs(value, ipExclude);
            		else
            			if (nodeName.equals("ip_range_exclude"))
            				putIPRange(value, ipExclude);
        }
        if (!ipAllow.isEmpty() || !ipExclude.isEmpty())
        	enabled = true;
	}
    
    static int maxLength = 15;
    static int minLength = 1;

	private static boolean validateIP(String ip)
    {
		// simple test 1, string length
        if (ip == null || ip.length() < minLength || ip.length() > maxLength)
        	return false;

        // simple test 2, the last '*' must be at the start or at the end
        int pos = ip.lastIndexOf("*");
        if (pos > 0 && pos != ip.length()-1)
        	return false;

        // more simple tests
        for (int i = 0; i < ip.length(); i++)
        {
        	char c = ip.charAt(i);
        	if (!Character.isDigit(c) && c != '.' && c != '*')
        		return false;
        }
        
        return true;
    }
    
    public static String print()
    {
    	StringBuffer buffer = new StringBuffer(1024);
    	String key = null; 
    	
    	buffer.append("\nAllowed IPs:\n");
    	// Hashtable key order is unspecified, so entries are listed in no particular order.
    	for (Enumeration e = ipAllow.keys(); e.hasMoreElements(); )
    	{
    		key = (String) e.nextElement();
    		buffer.append("+ " + key + "\n");
    	}
    	buffer.append("Excluded IPs:\n");
    	for (Enumeration e = ipExclude.keys(); e.hasMoreElements(); )
    	{
    		key = (String) e.nextElement();
    		buffer.append("- " + key + "\n");
    	}
    	return buffer.toString();
    }

}
