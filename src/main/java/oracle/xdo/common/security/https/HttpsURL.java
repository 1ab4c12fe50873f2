package oracle.xdo.common.security.https;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import oracle.security.ssl.OracleSSLCredential;
import oracle.security.ssl.OracleSSLSocketFactory;
import oracle.security.ssl.OracleSSLSocketFactoryImpl;
import oracle.xdo.common.log.Logger;

/**
 * HttpsURL class has logic to create SSL socket and create HttpsURLConnection 
 * objects.It also has methods which allow to userspecify proxy host,port and 
 * Trusted certificate information.  The trusted certificate information is 
 * to trust the site to which you are coonecting to based on the trusted root
 * certificate an authority. Generally, these Trusted certificates are supplied
 * by Certification Authorities like Verisign, EnTrust , etc.
 *   
 * ----------------------- DEPENDENCIES ----------------------
 * 
 * HttpsURLConnection, oracle.security.ssl.OracleSSLCredential, Logger
 * 
 * The init(String, int, Reader) method takes a Reader object as one of the
 * arguments; the Reader supplies the trusted certificates in PEM format.
 */
public class HttpsURL
{
  private static Object m_object = new Object();
  private static final int NOT_INITIALIZED=0;
  private static final int INIT_SUCCESSFUL=1;
  private static final int INIT_FAILED=2;
  private static final int INIT_IN_PROCESS=3;
  private static String m_proxyHost=null;
  private static int m_proxyPort=-1;
  private static String m_CACertFileLocaton = null;
  private static int m_initStatus=0; /* 0=Not init yet, 1=Successful, 2=Fail, 3=in process/initializing*/
  private static String m_initFailureMsg=null;
  private static OracleSSLSocketFactory m_sSocFactory=null;
  private URL    m_url = null;
  private String m_host=null;
  private int    m_port=-1;
  private String m_file=null;
  private boolean m_isSecure=false;
  
  /**
   * Constructor for HttpsURL. It takes string representation of the url (http or https)
   * and breaks it into three part, first part is protocol, the second part is
   * is host, port and third part is filename
   * 
   * @param p_url String representation of the url (http or https)
   * 
   * @exception java.net.MalformedURLException
   * @see java.net.MalformedURLException
   * 
   */
  public HttpsURL(String p_url) throws MalformedURLException
  {
    if (p_url==null || p_url.length()<5) throw new MalformedURLException("Invalid url");
    if (p_url.toUpperCase().startsWith("HTTPS")) m_isSecure=true;
    else if (!p_url.toUpperCase().startsWith("HTTP")) throw new MalformedURLException("Only HTTP and HTTPS is supported.");

    parseURLString(p_url);

    if (m_isSecure)
    {
      if (m_initStatus==NOT_INITIALIZED) throw new RuntimeException("HTTPSURL Not Initialized.");
      else if (m_initStatus==INIT_FAILED) throw new RuntimeException("HTTPSURL Init Failure: "+m_initFailureMsg);
      else if (m_initStatus==INIT_IN_PROCESS) throw new RuntimeException("HTTPSURL is initializing. Try again.");
    }
  }

  /**
   * This private method takes the string representation of the URL and breaks 
   * it into three part, first part is protocol, the second part is
   * is host, port and third part is filename
   */
  private void parseURLString(String pUrl)
  {
   
    if(pUrl.toLowerCase ().startsWith ("http://"))
      pUrl = pUrl.substring (7);
    else if(pUrl.toLowerCase ().startsWith ("https://"))
      pUrl = pUrl.substring (8);
   
    if (pUrl.indexOf('/') == -1) pUrl = pUrl + "/";
    m_host = pUrl.substring(0, pUrl.indexOf('/'));
    int semicolon = m_host.indexOf(':');
    if ( semicolon != -1 )
    {
      m_port = Integer.parseInt(m_host.substring(semicolon+1));
      m_host = m_host.substring(0, semicolon);
    }
    m_file = pUrl.substring(pUrl.indexOf('/'));
  }

  /**
   * This method returns the object of HttpsURLConnection
   * 
   * @return returns HttpsURLConnection object;
   */
  public HttpsURLConnection openConnection()
  {
    return (new HttpsURLConnection(this));
  }
  
  // getter for stuffs

  /**
   * Returns the host name/ip address of the site to which the data is transmitted
   * @return String host name/ip address
   */
  public String getHost() { return m_host; }

  /**
   * Returns the port number of the http demon listening on of the given host
   * @return int port number
   */
  public int getPort() { return m_port; }
  
  /**
   * Returns the file (or resource requested by you
   * @return the file requested by the user. For example, it could be xmlp/accounting/balance.dat
   */
  public String getFile() { return m_file; }
  
  /**
   * Whether this HTTP or HTTPS request
   * @return true for HTTPS and false for HTTP 	
   */
  public boolean isSecure() { return m_isSecure; }

  /**
   * Whether an proxy is required to transmit the data
   * @return true, if you have specified proxy host and port at init time
   */
  public static boolean useProxy() { return m_proxyHost!=null; }
  
  /**
   * Return the proxy host which is used to transmit the data
   * @return Return the proxy host
   */
  public static String  getProxyHost() { return m_proxyHost; }
  
  /**
   * Return the proxy port number
   * @return Return the proxy port
   */
  public static int     getProxyPort() { return m_proxyPort;}

  /**
   * Return the location of the file where the trusted certificates are stored
   * @return Return the file location; returns null if the file location is not
   * specified by the user of this utility at init(String, int, String)
   */
  public static String getCACertFileLocation() { return m_CACertFileLocaton; }
    
/**
 * Initializes the system to look up where to locate the proxy host and port number.
 * Also, this method initializes the list of the trusted certification authority
 * read from the given file.
 * 
 * @param p_proxyHost Proxy host name to connect to the real host. If its null, it means
 * that the proxy host is not neccessary or not specify
 * @param p_proxyPort Proxy port number needs to connect to the real host if p_proxyHost
 * is not null;
 * @param p_CACertFile This represents location of the file where the trusted certification
 * authority are stored
 */
  public static void init(String p_proxyHost, int p_proxyPort, String p_CACertFile)
  {
    synchronized(m_object)
    {
      if (m_initStatus!=NOT_INITIALIZED) return; // Done
      m_initStatus=INIT_IN_PROCESS;
    }
    
    Properties prop = System.getProperties();
    
    if (p_proxyHost!=null)
    {
      m_proxyHost = p_proxyHost;  
      m_proxyPort = p_proxyPort;
        
      prop.put("proxyHost", p_proxyHost);
      prop.put("proxyPort", ""+p_proxyPort);
      prop.put("proxySet", "true");
    }
    
    // Creating a OracleSSLCredential object and add the CA certificate to it
    OracleSSLCredential l_sslCredObj = new OracleSSLCredential();
    if(p_CACertFile != null)
    {
      m_CACertFileLocaton = p_CACertFile;
      Vector  l_CACerts = new Vector();
      if(readCACerts(p_CACertFile,  l_CACerts) == false)
        return;

    for(int  i = 0; i < l_CACerts.size();i++)
    {
      l_sslCredObj.addTrustedCert(((StringBuffer)l_CACerts.elementAt(i)).toString());
    }
    }
    //Creating  OracleSSLSocketFactory
    try
    {
        prop.put("SSLSocketFactoryImplClass", "oracle.security.ssl.OracleSSLSocketFactoryImpl");
        Security.setProperty("cert.provider.x509v1", "oracle.security.cert.X509CertificateImpl");
        m_sSocFactory = new OracleSSLSocketFactoryImpl();
        m_sSocFactory.setSSLProtocolVersion(0);
        m_sSocFactory.setSSLCredentials(l_sslCredObj);
    }
    catch(SSLException e)
    {
        e.printStackTrace();
        m_initFailureMsg=e.getMessage();
        m_initStatus=INIT_FAILED;
        return;
    }
    
    m_initStatus=INIT_SUCCESSFUL;  
  }
  
  private static boolean readCACerts(String      p_CACertFile, 
                                     Vector      p_CACerts)
  {
      String            buffer = null;
      boolean           readingCert = false;
      StringBuffer      tempCert = null;
      BufferedReader    certReader = null;
      try
      {
        certReader = new BufferedReader(new FileReader (p_CACertFile));
        while((buffer = certReader.readLine()) != null)
        {
            if(buffer.equalsIgnoreCase("-----BEGIN CERTIFICATE-----")) 
            {
                tempCert = new StringBuffer ();
                readingCert=true;
            }
            else if(buffer.equalsIgnoreCase("-----END CERTIFICATE-----"))  
            {
                if (readingCert && tempCert!=null)
                  p_CACerts.addElement(tempCert);
                readingCert=false;
            }
            else if(readingCert) tempCert.append(buffer);
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
        m_initFailureMsg=e.getMessage();
        m_initStatus=INIT_FAILED;
        return (false);
      }
      finally
      {
        if (certReader!=null)
        {
          try{certReader.close();}
          catch(Exception e){}
        }
      }
      return(true);
  }// end readCACerts
  
  /**
   * Creates a connection between the host and port number.
   * Also propers proxy utilities to transmit the data if the 
   * proxy host and port number are provided
   * if the flag secured set to true
   * @param hostName	Host name or ip address of the host you whom you want to 
   * 				transmit the data
   * @param portNum		contains the port number
   * @param secure 	Tells if the connection is secure. i.e. whether https 
   * 					or http.
   * @exception		IOException 
   * 
   */

  public static Socket createConnection(String hostName, 
                                        int    portNum, 
                                        boolean secure)
  throws IOException
  {
    Socket socket=null;
    SSLSocket sSoc = null;
    try
    {
      if (!secure)
      {
        if(m_proxyHost != null)
        {
          socket = new Socket(m_proxyHost, m_proxyPort);
          makeProxyConnection(socket, hostName, portNum);
        }
        else
          socket = new Socket(hostName, portNum);
      }
      else
      {
        if(m_proxyHost != null)
        {
            socket = new Socket(m_proxyHost, m_proxyPort);
            makeProxyConnection(socket, hostName, portNum);
            sSoc = (SSLSocket)m_sSocFactory.createSocket(socket);
        }
        else
          sSoc = (SSLSocket)m_sSocFactory.createSocket(hostName, portNum);
          
        String ciphers[] = strongCipherSuites(sSoc.getSupportedCipherSuites());
        sSoc.setEnabledCipherSuites(ciphers);
      
        sSoc.setUseClientMode(true);
        sSoc.startHandshake();
        
        verifyPeerCertChain(sSoc);
        verifyPeerHostName(sSoc, hostName);
        
        socket = sSoc;
      }
    }
    catch(Exception e)
    {
        e.printStackTrace();
        if (sSoc != null) try { sSoc.close(); } catch (IOException ce) {}
        if (socket != null) try { socket.close(); } catch (IOException ce) {}
        throw new IOException(e.getMessage());
    }
    return socket;
  }
  
  private static Object invokeMethod(Object   invokeObject, 
                                     String   methodName, 
                                     Class[]  paramTypes, 
                                     Object[] params) 
             throws Exception
  {
    Method mtd = invokeObject.getClass().getMethod(methodName, paramTypes);
    return mtd.invoke(invokeObject, params);
  }
  
  private static void makeProxyConnection(Socket pjsoc, 
                                          String host, 
                                          int port) 
  throws IOException
  {

    InputStream rawInStream = pjsoc.getInputStream();
    OutputStream rawOutStream = pjsoc.getOutputStream();

    String portStr = String.valueOf(port);
    String connString = "CONNECT " +
                        host + ":" +
                        portStr +
                        " HTTP/1.0\r\n"+
                        "User-Agent: Oracle Proxy Enabled SSL Socket\r\n\r\n";

    rawOutStream.write(connString.getBytes(), 0, connString.length());
    
    StringBuffer pxyMsg = new StringBuffer();
    int c;
    while ((c = rawInStream.read()) != -1)
    {
      pxyMsg.append((char)c);
      String s = pxyMsg.toString();
      if (s.endsWith("\n\n") || s.endsWith("\n\r\n")) break;
    }
    String reply = pxyMsg.toString();
    int sp = reply.indexOf(' ');
    if (!reply.startsWith("HTTP/") || sp < 0 || sp + 1 >= reply.length() || reply.charAt(sp + 1) != '2')
    {
      int eol = reply.indexOf('\n');
      throw new IOException("Proxy connection failed: " + (eol < 0 ? reply : reply.substring(0, eol)).trim());
    }
  
    // The string returned by Proxy Server is matched above to check if
    //      the connection was sucessful 
  }
  

  private static void verifyPeerCertChain(SSLSocket socket)
  throws Exception, SSLException
  {
    // get a handle to the SSLSession of SSL socket
    // and call its methods through reflection
   
    Object  peerCertsList  = null;
    
    // no-argument methods are invoked, so no parameter types or values are passed
    Class[] paramTypes   = null;
    Object[] params      = null;
    
    
    SSLSession session = socket.getSession();     
        
    // extract array of X509Certiciates 
    // of peer and verify the certificates.
    peerCertsList =invokeMethod(session, 
                                "getPeerCertificateChain", 
                                paramTypes, 
                                params);
                                
    // check if the certificate is valid for the current date time;
    // fails with an exception if it is not.
    int certLen = Array.getLength(peerCertsList);
    
    for(int i=0; i<certLen; ++i)
    {
      Object cert = Array.get(peerCertsList, i);
      invokeMethod(cert,
                   "checkValidity",
                   paramTypes, 
                   params);
    }
  }

  private static void verifyPeerHostName(SSLSocket socket, String hostName)
  throws Exception
  {
    Object peerCertsList = invokeMethod(socket.getSession(),
                                        "getPeerCertificateChain", null, null);
    if (peerCertsList == null || Array.getLength(peerCertsList) == 0)
      throw new SSLException("No peer certificate for host " + hostName);
    byte[] encoded = (byte[])invokeMethod(Array.get(peerCertsList, 0),
                                          "getEncoded", null, null);
    X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509")
                             .generateCertificate(new ByteArrayInputStream(encoded));

    String host = hostName.toLowerCase(Locale.ENGLISH);
    if (host.startsWith("[") && host.endsWith("]"))
      host = host.substring(1, host.length() - 1);

    boolean hasDnsName = false;
    Collection altNames = cert.getSubjectAlternativeNames();
    if (altNames != null)
    {
      for (Iterator it = altNames.iterator(); it.hasNext();)
      {
        List entry = (List)it.next();
        int type = ((Integer)entry.get(0)).intValue();
        if (type == 2)
        {
          hasDnsName = true;
          if (matchesHostName(host, (String)entry.get(1))) return;
        }
        else if (type == 7 && host.equalsIgnoreCase((String)entry.get(1))) return;
      }
    }
    if (!hasDnsName)
    {
      LdapName dn = new LdapName(cert.getSubjectX500Principal().getName());
      for (Iterator it = dn.getRdns().iterator(); it.hasNext();)
      {
        Rdn rdn = (Rdn)it.next();
        if ("CN".equalsIgnoreCase(rdn.getType())
            && matchesHostName(host, String.valueOf(rdn.getValue()))) return;
      }
    }
    throw new SSLException("Peer certificate does not match host " + hostName);
  }

  private static boolean matchesHostName(String host, String pattern)
  {
    String p = pattern.toLowerCase(Locale.ENGLISH);
    if (p.startsWith("*."))
    {
      String suffix = p.substring(1);
      int dot = host.indexOf('.');
      return host.endsWith(suffix) && dot > 0 && dot == host.length() - suffix.length();
    }
    return host.equals(p);
  }

  private static String[] strongCipherSuites(String[] suites)
  {
    Vector strong = new Vector();
    for (int i = 0; i < suites.length; i++)
    {
      String s = suites[i].toUpperCase(Locale.ENGLISH);
      if (s.indexOf("_NULL_") < 0 && s.indexOf("EXPORT") < 0 && s.indexOf("_ANON_") < 0)
        strong.addElement(suites[i]);
    }
    String[] result = new String[strong.size()];
    strong.copyInto(result);
    return result;
  }
  /**
   * Reads the whole content of the given http or https url with a GET request.
   */
  public static byte[] getContent(String pURL) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    HttpsURLConnection con = null;
    int len = 0;
    InputStream instr=null;
    String proxyHost = null; // If you want to use proxy, specify proxyHost and proxyPort here.
    int proxyPort = -1;
    init(proxyHost, proxyPort);
      
    HttpsURL url = new HttpsURL(pURL);
    con = url.openConnection();
    con.setRequestMethod("GET");
    try
    {
      instr = con.getInputStream();
    
      byte[] buf = new byte[8192];
      while ((len = instr.read(buf)) != -1)
        out.write(buf, 0, len);
      out.flush();
      out.close();
    }
    finally
    {
      if (instr != null)
      {
        try { instr.close(); }
        catch (IOException e) {}
      }
      con.disconnect();
    }
    return out.toByteArray();  
  }
  /**
   * Initializes with the given proxy and the trusted certificates from the file
   * named by the system property OASSLCACertFile, followed by the default certificates.
   */
  public static void init(String p_proxyHost, int p_proxyPort)
  {
    Reader        reader   = null;
     
    try
    {
      // call init with a Reader holding the certificates;
      // the custom certificate file is taken from a system property
      String certFilePath = System.getProperty("OASSLCACertFile");
      StringBuffer customCerts = new StringBuffer ();
      if (certFilePath != null)
      {
        Logger.log(null, "Java system property OASSLCACertFile found : "+certFilePath, 1);
        try
        {
          reader = new BufferedReader(new FileReader (certFilePath));
          int c = 0;
          while( (c = reader.read()) != -1)
          {
            customCerts.append ((char)c);
          }
        }
        catch(FileNotFoundException e)
        {
          Logger.log(null, "OASSLCACertFile not found, use default certificates.", 1);
          customCerts = null;
        }
        catch(IOException e)
        {
          Logger.log(null, "IOException occurred while reading OASSLCACertFile. Just ignore it.", 1);
          customCerts = null;
        }
        finally
        {
          try
          {
            reader.close();
            reader = null;
          }
          catch(Exception ee){}
        }
      }//end if
      else
      {
        Logger.log(null, "Java system property OASSLCACertFile not found, use default certificates.", 1);
      }
      // the default certificates always follow the custom ones, if any were read
      if (customCerts == null || customCerts.length () <= 0)
      {
        customCerts = new StringBuffer ();
      }
      else
      {
        customCerts.append ('\n');
      }
        customCerts.append (
        "# Subject Name: OU=Class 1 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n"
      + "# Issuer Name: OU=Class 1 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n"
      + "# Expiration Date: January 7, 2020\n"
      + "-----BEGIN CERTIFICATE-----\n"
      + "MIICPDCCAaUCEDJQM89Q0VbzXIGtZVxPyCUwDQYJKoZIhvcNAQECBQAwXzELMAkGA1UEBhMCVVMx\n"
      + "FzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAxIFB1YmxpYyBQcmltYXJ5\n"
      + "IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2MDEyOTAwMDAwMFoXDTIwMDEwNzIzNTk1OVow\n"
      + "XzELMAkGA1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAx\n"
      + "IFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUA\n"
      + "A4GNADCBiQKBgQDlGb9to1ZhLZlIcfZn3rmN67eehoAKkQ76OCWvRoiC5XOooJskXQ0fzGVuDLDQ\n"
      + "VoQYh5oGmxChc9+0WDlrbsH2FdWoqD+qEgaNMax/sDTXjzRniAnNFBHiTkVWaR94AoDa3EeRKbs2\n"
      + "yWNcxeDXLYd7obcysHswuiovMaruo2fa2wIDAQABMA0GCSqGSIb3DQEBAgUAA4GBAEtEZmBoZOSY\n"
      + "G/OwcuaViXzde7OVwB0u2NgZ0C00PcZQmhCGjKo/O6gE/DdSlcPZydvN8oYGxLEb8IKIMEKOF1Ac\n"
      + "ZHq4PplJdJf8rAJD+5YMVgQlDHx8h50kp9jwMim1pN9dokzFFjKoQvZFprY2ueC/ZTaTwtLXa9ze\n"
      + "WdaiNfhF\n"
      + "-----END CERTIFICATE-----\n"
      + "\n"
      + "# Subject Name: OU=Class 2 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n"
      + "# Issuer Name: OU=Class 2 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n"
      + "# Expiration Date: Auguest 2, 2028\n"
      + "-----BEGIN CERTIFICATE-----\n"
      + "MIICPDCCAaUCEC0b/EoXjaOR6+f/9YtFvgswDQYJKoZIhvcNAQECBQAwXzELMAkG\n"
      + "A1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFz\n"
      + "cyAyIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2\n"
      + "MDEyOTAwMDAwMFoXDTI4MDgwMTIzNTk1OVowXzELMAkGA1UEBhMCVVMxFzAVBgNV\n"
      + "BAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAyIFB1YmxpYyBQcmlt\n"
      + "YXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUAA4GN\n"
      + "ADCBiQKBgQC2WoujDWojg4BrzzmH9CETMwZMJaLtVRKXxaeAufqDwSCg+i8VDXyh\n"
      + "YGt+eSz6Bg86rvYbb7HS/y8oUl+DfUvEerf4Zh+AVPy3wo5ZShRXRtGak75BkQO7\n"
      + "FYCTXOvnzAhsPz6zSvz/S2wj1VCCJkQZjiPDceoZJEcEnnW/yKYAHwIDAQABMA0G\n"
      + "CSqGSIb3DQEBAgUAA4GBAIobK/o5wXTXXtgZZKJYSi034DNHD6zt96rbHuSLBlxg\n"
      + "J8pFUs4W7z8GZOeUaHxgMxURaa+dYo2jA1Rrpr7l7gUYYAS/QoD90KioHgE796Nc\n"
      + "r6Pc5iaAIzy4RHT3Cq5Ji2F4zCS/iIqnDupzGUH9TQPwiNHleI2lKk/2lw0Xd8rY\n"
      + "-----END CERTIFICATE-----\n"
      + "\n"
      + "# Subject Name: OU=Class 3 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n"
      + "# Issuer Name: OU=Class 3 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n"
      + "# Expiration Date: Auguest 2, 2028\n"
      + "-----BEGIN CERTIFICATE-----\n"
      + "MIICPDCCAaUCEHC65B0Q2Sk0tjjKewPMur8wDQYJKoZIhvcNAQECBQAwXzELMAkG\n"
      + "A1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFz\n"
      + "cyAzIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2\n"
      + "MDEyOTAwMDAwMFoXDTI4MDgwMTIzNTk1OVowXzELMAkGA1UEBhMCVVMxFzAVBgNV\n"
      + "BAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAzIFB1YmxpYyBQcmlt\n"
      + "YXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUAA4GN\n"
      + "ADCBiQKBgQDJXFme8huKARS0EN8EQNvjV69qRUCPhAwL0TPZ2RHP7gJYHyX3KqhE\n"
      + "BarsAx94f56TuZoAqiN91qyFomNFx3InzPRMxnVx0jnvT0Lwdd8KkMaOIG+YD/is\n"
      + "I19wKTakyYbnsZogy1Olhec9vn2a/iRFM9x2Fe0PonFkTGUugWhFpwIDAQABMA0G\n"
      + "CSqGSIb3DQEBAgUAA4GBALtMEivPLCYATxQT3ab7/AoRhIzzKBxnki98tsX63/Do\n"
      + "lbwdj2wsqFHMc9ikwFPwTtYmwHYBV4GSXiHx0bH/59AhWM1pF+NEHJwZRDmJXNyc\n"
      + "AA9WjQKZ7aKQRUzkuxCkPfAyAw7xzvjoyVGM5mKf5p/AfbdynMk2OmufTqj/ZA1k\n"
      + "-----END CERTIFICATE-----\n"
      + "\n"
      + "# Subject Name: OU=Secure Server Certification Authority, O=\"RSA Data Security, Inc.\", C=US\n"
      + "# Issuer Name: OU=Secure Server Certification Authority, O=\"RSA Data Security, Inc.\", C=US\n"
      + "# Expiration Date: January 7, 2010\n"
      + "-----BEGIN CERTIFICATE-----\n"
      + "MIICNDCCAaECEAKtZn5ORf5eV288mBle3cAwDQYJKoZIhvcNAQECBQAwXzELMAkGA1UEBhMCVVMx\n"
      + "IDAeBgNVBAoTF1JTQSBEYXRhIFNlY3VyaXR5LCBJbmMuMS4wLAYDVQQLEyVTZWN1cmUgU2VydmVy\n"
      + "IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk0MTEwOTAwMDAwMFoXDTEwMDEwNzIzNTk1OVow\n"
      + "XzELMAkGA1UEBhMCVVMxIDAeBgNVBAoTF1JTQSBEYXRhIFNlY3VyaXR5LCBJbmMuMS4wLAYDVQQL\n"
      + "EyVTZWN1cmUgU2VydmVyIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGbMA0GCSqGSIb3DQEBAQUA\n"
      + "A4GJADCBhQJ+AJLOesGugz5aqomDV6wlAXYMra6OLDfO6zV4ZFQD5YRAUcm/jwjiioII0haGN1Xp\n"
      + "sSECrXZogZoFokvJSyVmIlZsiAeP94FZbYQHZXATcXY+m3dM41CJVphIuR2nKRoTLkoRWZweFdVJ\n"
      + "VCxzOmmCsZc5nG1wZ0jl3S3WyB57AgMBAAEwDQYJKoZIhvcNAQECBQADfgBl3X7hsuyw4jrg7HFG\n"
      + "mhkRuNPHoLQDQCYCPgmc4RKz0Vr2N6W3YQO2WxZpO8ZECAyIUwxrl0nHPjXcbLm7qt9cuzovk2C2\n"
      + "qUtN8iD3zV9/ZHuO3ABc1/p3yjkWWW8O6tO1g39NTUJWdrTJXwT4OPjr0l91X817/OWOgHz8UA==\n"
      + "-----END CERTIFICATE-----\n"
      + "\n"
      + "# Subject Name: CN=GTE CyberTrust Root, O=GTE Corporation, C=US\n"
      + "# Issuer Name: CN=GTE CyberTrust Root, O=GTE Corporation, C=US\n"
      + "# Expiration Date: February 23, 2006\n"
      + "-----BEGIN CERTIFICATE-----\n"
      + "MIIB+jCCAWMCAgGjMA0GCSqGSIb3DQEBBAUAMEUxCzAJBgNVBAYTAlVTMRgwFgYDVQQKEw9HVEUg\n"
      + "Q29ycG9yYXRpb24xHDAaBgNVBAMTE0dURSBDeWJlclRydXN0IFJvb3QwHhcNOTYwMjIzMjMwMTAw\n"
      + "WhcNMDYwMjIzMjM1OTAwWjBFMQswCQYDVQQGEwJVUzEYMBYGA1UEChMPR1RFIENvcnBvcmF0aW9u\n"
      + "MRwwGgYDVQQDExNHVEUgQ3liZXJUcnVzdCBSb290MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKB\n"
      + "gQC45k+625h8cXyvRLfTD0bZZOWTwUKOx7pJjTUteueLveUFMVnGsS8KDPufpz+iCWaEVh43KRuH\n"
      + "6X4MypqfpX/1FZSj1aJGgthoTNE3FQZor734sLPwKfWVWgkWYXcKIiXUT0Wqx73llt/51KiOQswk\n"
      + "wB6RJ0q1bQaAYznEol44AwIDAQABMA0GCSqGSIb3DQEBBAUAA4GBABKzdcZfHeFhVYAA1IFLezEP\n"
      + "I2PnPfMD+fQ2qLvZ46WXTeorKeDWanOB5sCJo9Px4KWlIjeaY8JIILTbcuPI9tl8vrGvU9oUtCG4\n"
      + "1tWW4/5ODFlitppK+ULdjG+BqXH/9ApybW1EDp3zdHSo1TRJ6V6e6bR64eVaH4QwnNOfpSXY\n"
      + "-----END CERTIFICATE-----\n"
      + "\n"
      + "# Subject Name: CN=GTE CyberTrust Global Root, OU=\"GTE CyberTrust Solutions, Inc.\", O=GTE Corporation, C=US\n"
      + "# Issuer Name: CN=GTE CyberTrust Global Root, OU=\"GTE CyberTrust Solutions, Inc.\", O=GTE Corporation, C=US\n"
      + "# Expiration Date: August 13, 2018\n"
      + "-----BEGIN CERTIFICATE-----\n"
      + "MIICWjCCAcMCAgGlMA0GCSqGSIb3DQEBBAUAMHUxCzAJBgNVBAYTAlVTMRgwFgYDVQQKEw9HVEUg\n"
      + "Q29ycG9yYXRpb24xJzAlBgNVBAsTHkdURSBDeWJlclRydXN0IFNvbHV0aW9ucywgSW5jLjEjMCEG\n"
      + "A1UEAxMaR1RFIEN5YmVyVHJ1c3QgR2xvYmFsIFJvb3QwHhcNOTgwODEzMDAyOTAwWhcNMTgwODEz\n"
      + "MjM1OTAwWjB1MQswCQYDVQQGEwJVUzEYMBYGA1UEChMPR1RFIENvcnBvcmF0aW9uMScwJQYDVQQL\n"
      + "Ex5HVEUgQ3liZXJUcnVzdCBTb2x1dGlvbnMsIEluYy4xIzAhBgNVBAMTGkdURSBDeWJlclRydXN0\n"
      + "IEdsb2JhbCBSb290MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCVD6C28FCc6HrHiM3dFw4u\n"
      + "sJTQGz0O9pTAipTHBsiQl8i4ZBp6fmw8U+E3KHNgf7KXUwefU/ltWJTSr41tiGeA5u2ylc9yMcql\n"
      + "HHK6XALnZELn+aks1joNrI1CqiQBOeacPwGFVw1Yh0X404Wqk2kmhXBIgD8SFcd5tB8FLztimQID\n"
      + "AQABMA0GCSqGSIb3DQEBBAUAA4GBAG3rGwnpXtlR22ciYaQqPEh346B8pt5zohQDhT37qw4wxYMW\n"
      + "M4ETCJ57NE7fQMh017l93PR2VX2bY1QY6fDq81yx2YtCHrnAlU66+tXifPVoYb+O7AWXX1uw16OF\n"
      + "NMQkpw0PlZPvy5TYnh+dXIVtx6quTx8itc2VrbqnzPmrC3p/\n"
      + "-----END CERTIFICATE-----\n"
      + "\n"
      + "# Subject Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS incorp. by ref. (limits liab.), O=Entrust.net, C=US\n"
      + "# Issuer Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS incorp. by ref. (limits liab.), O=Entrust.net, C=US\n"
      + "# Expiration Date: May 25, 2019\n"
      + "-----BEGIN CERTIFICATE-----\n"
      + "MIIE2DCCBEGgAwIBAgIEN0rSQzANBgkqhkiG9w0BAQUFADCBwzELMAkGA1UEBhMCVVMxFDASBgNV\n"
      + "BAoTC0VudHJ1c3QubmV0MTswOQYDVQQLEzJ3d3cuZW50cnVzdC5uZXQvQ1BTIGluY29ycC4gYnkg\n"
      + "cmVmLiAobGltaXRzIGxpYWIuKTElMCMGA1UECxMcKGMpIDE5OTkgRW50cnVzdC5uZXQgTGltaXRl\n"
      + "ZDE6MDgGA1UEAxMxRW50cnVzdC5uZXQgU2VjdXJlIFNlcnZlciBDZXJ0aWZpY2F0aW9uIEF1dGhv\n"
      + "cml0eTAeFw05OTA1MjUxNjA5NDBaFw0xOTA1MjUxNjM5NDBaMIHDMQswCQYDVQQGEwJVUzEUMBIG\n"
      + "A1UEChMLRW50cnVzdC5uZXQxOzA5BgNVBAsTMnd3dy5lbnRydXN0Lm5ldC9DUFMgaW5jb3JwLiBi\n"
      + "eSByZWYuIChsaW1pdHMgbGlhYi4pMSUwIwYDVQQLExwoYykgMTk5OSBFbnRydXN0Lm5ldCBMaW1p\n"
      + "dGVkMTowOAYDVQQDEzFFbnRydXN0Lm5ldCBTZWN1cmUgU2VydmVyIENlcnRpZmljYXRpb24gQXV0\n"
      + "aG9yaXR5MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDNKIM0VBuJ8w+vN5Ex/68xYMmo6LIQ\n"
      + "aO2f55M28Qpku0f1BBc/I0dNxScZgSYMVHINiC3ZH5oSn7yzcdOAGT9HZnuMNSjSuQrfJNqc1lB5\n"
      + "gXpa0zf3wkrYKZImZNHkmGw6AIr1NJtl+O3jEP/9uElY3KDegjlrgbEWGWG5VLbmQwIBA6OCAdcw\n"
      + "ggHTMBEGCWCGSAGG+EIBAQQEAwIABzCCARkGA1UdHwSCARAwggEMMIHeoIHboIHYpIHVMIHSMQsw\n"
      + "CQYDVQQGEwJVUzEUMBIGA1UEChMLRW50cnVzdC5uZXQxOzA5BgNVBAsTMnd3dy5lbnRydXN0Lm5l\n"
      + "dC9DUFMgaW5jb3JwLiBieSByZWYuIChsaW1pdHMgbGlhYi4pMSUwIwYDVQQLExwoYykgMTk5OSBF\n"
      + "bnRydXN0Lm5ldCBMaW1pdGVkMTowOAYDVQQDEzFFbnRydXN0Lm5ldCBTZWN1cmUgU2VydmVyIENl\n"
      + "cnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRDUkwxMCmgJ6AlhiNodHRwOi8vd3d3LmVu\n"
      + "dHJ1c3QubmV0L0NSTC9uZXQxLmNybDArBgNVHRAEJDAigA8xOTk5MDUyNTE2MDk0MFqBDzIwMTkw\n"
      + "NTI1MTYwOTQwWjALBgNVHQ8EBAMCAQYwHwYDVR0jBBgwFoAU8BdiE1U9s/8KAGv7UISX8+1i0Bow\n"
      + "HQYDVR0OBBYEFPAXYhNVPbP/CgBr+1CEl/PtYtAaMAwGA1UdEwQFMAMBAf8wGQYJKoZIhvZ9B0EA\n"
      + "BAwwChsEVjQuMAMCBJAwDQYJKoZIhvcNAQEFBQADgYEAkNwwAvpkdMKnCqV8IY00F6j7Rw7/JXyN\n"
      + "Ewr75Ji174z4xRAN95K+8cPV1ZVqBLssziY2ZcgxxufuP+NXdYR6Ee9GTxj005i7qIcyunL2POI9\n"
      + "n9cd2cNgQ4xYDiKWL2KjLB+6rQXvqzJ4h6BUcxm1XAX5Uj5tLUUL9wqT6u0G+bI=\n"
      + "-----END CERTIFICATE-----\n"
      + "\n"
      + "# Subject Name: CN=Entrust.net Certification Authority (2048), OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS_2048 incorp. by ref. (limits liab.), O=Entrust.net\n"
      + "# Issuer Name: CN=Entrust.net Certification Authority (2048), OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS_2048 incorp. by ref. (limits liab.), O=Entrust.net\n"
      + "# Expiration Date: December 24, 2019\n"
      + "-----BEGIN CERTIFICATE-----\n"
      + "MIIEXDCCA0SgAwIBAgIEOGO5ZjANBgkqhkiG9w0BAQUFADCBtDEUMBIGA1UEChMLRW50cnVzdC5u\n"
      + "ZXQxQDA+BgNVBAsUN3d3dy5lbnRydXN0Lm5ldC9DUFNfMjA0OCBpbmNvcnAuIGJ5IHJlZi4gKGxp\n"
      + "bWl0cyBsaWFiLikxJTAjBgNVBAsTHChjKSAxOTk5IEVudHJ1c3QubmV0IExpbWl0ZWQxMzAxBgNV\n"
      + "BAMTKkVudHJ1c3QubmV0IENlcnRpZmljYXRpb24gQXV0aG9yaXR5ICgyMDQ4KTAeFw05OTEyMjQx\n"
      + "NzUwNTFaFw0xOTEyMjQxODIwNTFaMIG0MRQwEgYDVQQKEwtFbnRydXN0Lm5ldDFAMD4GA1UECxQ3\n"
      + "d3d3LmVudHJ1c3QubmV0L0NQU18yMDQ4IGluY29ycC4gYnkgcmVmLiAobGltaXRzIGxpYWIuKTEl\n"
      + "MCMGA1UECxMcKGMpIDE5OTkgRW50cnVzdC5uZXQgTGltaXRlZDEzMDEGA1UEAxMqRW50cnVzdC5u\n"
      + "ZXQgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkgKDIwNDgpMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\n"
      + "MIIBCgKCAQEArU1LqRKGsuqjIAcVFmQqK0vRvwtKTY7tgHalZ7d4QMBzQshowNtTK91euHaYNZOL\n"
      + "Gp18EzoOH1u3Hs/lJBQesYGpjX24zGtLA/ECDNyrpUAkAH90lKGdCCmziAv1h3edVc3kw37XamSr\n"
      + "hRSGlVuXMlBvPci6Zgzj/L24ScF2iUkZ/cCovYmjZy/Gn7xxGWC4LeksyZB2ZnuU4q941mVTXTzW\n"
      + "nLLPKQP5L6RQstRIzgUyVYr9smRMDuSYB3Xbf9+5CFVghTAp+XtIpGmG4zU/HoZdenoVve8AjhUi\n"
      + "VBcAkCaTvA5JaJG/+EfTnZVCwQ5N328mz8MYIWJmQ3DW1cAH4QIDAQABo3QwcjARBglghkgBhvhC\n"
      + "AQEEBAMCAAcwHwYDVR0jBBgwFoAUVeSB0RGAvtiJuQijMfmhJAkWuXAwHQYDVR0OBBYEFFXkgdER\n"
      + "gL7YibkIozH5oSQJFrlwMB0GCSqGSIb2fQdBAAQQMA4bCFY1LjA6NC4wAwIEkDANBgkqhkiG9w0B\n"
      + "AQUFAAOCAQEAWUesIYSKF8mciVMeuoCFGsY8Tj6xnLZ8xpJdGGQC49MGCBFhfGPjK50xA3B20qMo\n"
      + "oPS7mmNz7W3lKtvtFKkrxjYR0CvrB4ul2p5cGZ1WEvVUKcgF7bISKo30Axv/55IQh7A6tcOdBTcS\n"
      + "o8f0FbnVpDkWm1M6I5HxqIKiaohowXkCIryqptau37AUX7iH0N18f3v/rxzP5tsHrV7bhZ3QKw0z\n"
      + "2wTR5klAEyt2+z7pnIkPFc4YsIV4IU9rTw76NmfNB/L/CNDi3tm/Kq+4h4YhPATKt5Rof8886ZjX\n"
      + "OP/swNlQ8C5LWK5Gb9Auw2DaclVyvUxFnmG6v4SBkgPR0ml8xQ==\n"
      + "-----END CERTIFICATE-----\n"
      + "\n"
      + "# Subject Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 2000 Entrust.net Limited, OU=www.entrust.net/SSL_CPS incorp. by ref. (limits liab.), O=Entrust.net\n"
      + "# Issuer Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 2000 Entrust.net Limited, OU=www.entrust.net/SSL_CPS incorp. by ref. (limits liab.), O=Entrust.net\n"
      + "# Expiration Date: February 4, 2020\n"
      + "-----BEGIN CERTIFICATE-----\n"
      + "MIIElTCCA/6gAwIBAgIEOJsRPDANBgkqhkiG9w0BAQQFADCBujEUMBIGA1UEChMLRW50cnVzdC5u\n"
      + "ZXQxPzA9BgNVBAsUNnd3dy5lbnRydXN0Lm5ldC9TU0xfQ1BTIGluY29ycC4gYnkgcmVmLiAobGlt\n"
      + "aXRzIGxpYWIuKTElMCMGA1UECxMcKGMpIDIwMDAgRW50cnVzdC5uZXQgTGltaXRlZDE6MDgGA1UE\n"
      + "AxMxRW50cnVzdC5uZXQgU2VjdXJlIFNlcnZlciBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTAeFw0w\n"
      + "MDAyMDQxNzIwMDBaFw0yMDAyMDQxNzUwMDBaMIG6MRQwEgYDVQQKEwtFbnRydXN0Lm5ldDE/MD0G\n"
      + "A1UECxQ2d3d3LmVudHJ1c3QubmV0L1NTTF9DUFMgaW5jb3JwLiBieSByZWYuIChsaW1pdHMgbGlh\n"
      + "Yi4pMSUwIwYDVQQLExwoYykgMjAwMCBFbnRydXN0Lm5ldCBMaW1pdGVkMTowOAYDVQQDEzFFbnRy\n"
      + "dXN0Lm5ldCBTZWN1cmUgU2VydmVyIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3\n"
      + "DQEBAQUAA4GNADCBiQKBgQDHwV9OcfHO8GCGD9JYf9Mzly0XonUwtZZkJi9ow0SrqHXmAGc0V55l\n"
      + "xyKbc+bT3QgON1WqJUaBbL3+qPZ1V1eMkGxKwz6LS0MKyRFWmponIpnPVZ5h2QLifLZ8OAfc439P\n"
      + "mrkDQYC2dWcTC5/oVzbIXQA23mYU2m52H083jIITiQIDAQABo4IBpDCCAaAwEQYJYIZIAYb4QgEB\n"
      + "BAQDAgAHMIHjBgNVHR8EgdswgdgwgdWggdKggc+kgcwwgckxFDASBgNVBAoTC0VudHJ1c3QubmV0\n"
      + "MT8wPQYDVQQLFDZ3d3cuZW50cnVzdC5uZXQvU1NMX0NQUyBpbmNvcnAuIGJ5IHJlZi4gKGxpbWl0\n"
      + "cyBsaWFiLikxJTAjBgNVBAsTHChjKSAyMDAwIEVudHJ1c3QubmV0IExpbWl0ZWQxOjA4BgNVBAMT\n"
      + "MUVudHJ1c3QubmV0IFNlY3VyZSBTZXJ2ZXIgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxDTALBgNV\n"
      + "BAMTBENSTDEwKwYDVR0QBCQwIoAPMjAwMDAyMDQxNzIwMDBagQ8yMDIwMDIwNDE3NTAwMFowCwYD\n"
      + "VR0PBAQDAgEGMB8GA1UdIwQYMBaAFMtswGvjuz7L/CKc/vuLkpyw8m4iMB0GA1UdDgQWBBTLbMBr\n"
      + "47s+y/winP77i5KcsPJuIjAMBgNVHRMEBTADAQH/MB0GCSqGSIb2fQdBAAQQMA4bCFY1LjA6NC4w\n"
      + "AwIEkDANBgkqhkiG9w0BAQQFAAOBgQBi24GRzsiad0Iv7L0no1MPUBvqTpLwqa+poLpIYcvvyQbv\n"
      + "H9X07t9WLebKahlzqlO+krNQAraFJnJj2HVQYnUUt7NQGj/KEQALhUVpbbalrlHhStyCP2yMNLJ3\n"
      + "a9kC9n8O6mUE8c1UyrrJzOCE98g+EZfTYAkYvAX/bIkz8OwVDw==\n"
      + "-----END CERTIFICATE-----\n");
         reader = new StringReader (customCerts.toString ());
      //init with the reader
      init(p_proxyHost, p_proxyPort, reader);
      }
      catch(Exception e)
      {
      Logger.log(null, "Exception caught in HttpsURL.init(String, int).", 1);
      Logger.log(e);
      }
      finally
      {
      if (reader != null)
      {
      try
      {
      reader.close();
      reader = null;
      }
      catch(Exception e){}
      }
    }
  }// end init

/**
 * Prepares the system to look for all the necessary certificates and proxy host
 * and their port numbers
 * 
 * @param p_proxyHost Proxy host name to connect to the real host. If its null, it means
 * that the proxy host is not neccessary or not specify
 * @param p_proxyPort Proxy port number needs to connect to the real host if p_proxyHost
 * is not null;
 * @param p_CACertFile Reader supplying the trusted certification authority
 * certificates in PEM format
 */
  public static void init(String p_proxyHost, int p_proxyPort, Reader p_CACertFile)
  {
    synchronized(m_object)
    {
      if (m_initStatus!=NOT_INITIALIZED) return; // Done
      m_initStatus=INIT_IN_PROCESS;
    }
    
    Properties prop = System.getProperties();
    
    if (p_proxyHost!=null)
    {
      m_proxyHost = p_proxyHost;  
      m_proxyPort = p_proxyPort;
        
      prop.put("proxyHost", p_proxyHost);
      prop.put("proxyPort", ""+p_proxyPort);
      prop.put("proxySet", "true");
    }
    
    OracleSSLCredential l_sslCredObj = null;
    l_sslCredObj = new OracleSSLCredential();
    if(p_CACertFile != null)
    {
      l_sslCredObj = new OracleSSLCredential();
      Vector  l_CACerts = new Vector();
      if(readCACerts(p_CACertFile,  l_CACerts) == false)
      return;

      // add the CA certificates to the OracleSSLCredential object
      for(int  i = 0; i < l_CACerts.size();i++)
      {
        l_sslCredObj.addTrustedCert(((StringBuffer)l_CACerts.elementAt(i)).toString());
      }
    }
    
    //Creating  OracleSSLSocketFactory
    try
    {
        prop.put("SSLSocketFactoryImplClass", "oracle.security.ssl.OracleSSLSocketFactoryImpl");
        Security.setProperty("cert.provider.x509v1", "oracle.security.cert.X509CertificateImpl");
        m_sSocFactory = new OracleSSLSocketFactoryImpl();
        m_sSocFactory.setSSLProtocolVersion(0);
        if(l_sslCredObj != null) m_sSocFactory.setSSLCredentials(l_sslCredObj);
   } catch(SSLException e)
    {
        e.printStackTrace();
        m_initFailureMsg=e.getMessage();
        m_initStatus=INIT_FAILED;
        return;
    }
    m_initStatus=INIT_SUCCESSFUL; 
   
  } //end init

  private static boolean readCACerts(Reader  p_CACertFile, 
                                     Vector  p_CACerts)
  {
      String            buffer = null;
      boolean           readingCert = false;
      StringBuffer      tempCert = null;
      BufferedReader    certReader = null;
      try
      {
        certReader = new BufferedReader(p_CACertFile);
        while((buffer = certReader.readLine()) != null)
        {
            if(buffer.equalsIgnoreCase("-----BEGIN CERTIFICATE-----"))  
            {
                tempCert = new StringBuffer ();
                readingCert = true;
            }
            else
               if(buffer.equalsIgnoreCase("-----END CERTIFICATE-----"))  
                   {
                      if (readingCert && tempCert!=null)
                        p_CACerts.addElement(tempCert);
                      readingCert=false;
                   }
               else if(readingCert) tempCert.append(buffer);
        }
    }
    catch(Exception e)
    {
        e.printStackTrace();
        m_initFailureMsg=e.getMessage();
        m_initStatus=INIT_FAILED;
        return (false);
    }
    finally
    {
        if (certReader!=null)
      {
         try{certReader.close();}
         catch(Exception e){}
      }
    }
    return(true);
  }// end readCACerts
  public URL getURL()
  {
    return m_url;
  }
  public void setURL(URL pURL)
  {
    m_url = pURL;
  }
}
