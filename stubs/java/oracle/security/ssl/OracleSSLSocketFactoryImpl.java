/*
 * Stand-in for the maker's SSL library: oracle.security.ssl.OracleSSLSocketFactoryImpl. Makes
 * client sockets with the JDK's TLS (javax.net.ssl), trusting the CAs of the credential. Their
 * session also answers getPeerCertificateChain, which the JDK's own sessions no longer do.
 */
package oracle.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import oracle.security.cert.X509CertificateImpl;

public class OracleSSLSocketFactoryImpl implements OracleSSLSocketFactory
{
  private SSLSocketFactory mFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

  public void setSSLProtocolVersion(int version) throws SSLException
  {
    if (version != 0)
      throw new SSLException("Unsupported SSL protocol version " + version);
  }

  public void setSSLCredentials(OracleSSLCredential credential) throws SSLException
  {
    try
    {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(credential.mTrusted);
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(null, tmf.getTrustManagers(), null);
      mFactory = ctx.getSocketFactory();
    }
    catch (Exception e)
    {
      throw new SSLException(e.getMessage(), e);
    }
  }

  public Socket createSocket(Socket socket) throws IOException
  {
    return new Wrapper((SSLSocket) mFactory.createSocket(socket, socket.getInetAddress().getHostName(), socket.getPort(), true));
  }

  public Socket createSocket(String host, int port) throws IOException
  {
    return new Wrapper((SSLSocket) mFactory.createSocket(host, port));
  }

  /** The JDK's SSL socket, with a session that answers getPeerCertificateChain. */
  public static class Wrapper extends SSLSocket
  {
    private final SSLSocket s;

    /**
     * Only the methods overridden below reach the JDK socket. Any other Socket or SSLSocket method
     * runs on the wrapper's own base socket, which this constructor leaves unconnected.
     */
    Wrapper(SSLSocket socket)
    {
      s = socket;
    }

    @SuppressWarnings("removal")
    public SSLSession getSession()
    {
      final SSLSession session = s.getSession();
      return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class[] { SSLSession.class }, (p, m, args) -> {
        if (m.getName().equals("getPeerCertificateChain"))
        {
          Certificate[] certs = session.getPeerCertificates();
          javax.security.cert.X509Certificate[] chain = new javax.security.cert.X509Certificate[certs.length];
          for (int i = 0; i < certs.length; i++)
            chain[i] = new X509CertificateImpl((X509Certificate) certs[i]);
          return chain;
        }
        try
        {
          return m.invoke(session, args);
        }
        catch (InvocationTargetException e)
        {
          throw e.getCause();
        }
      });
    }

    public String[] getSupportedCipherSuites() { return s.getSupportedCipherSuites(); }
    public String[] getEnabledCipherSuites() { return s.getEnabledCipherSuites(); }
    public void setEnabledCipherSuites(String[] suites) { s.setEnabledCipherSuites(suites); }
    public String[] getSupportedProtocols() { return s.getSupportedProtocols(); }
    public String[] getEnabledProtocols() { return s.getEnabledProtocols(); }
    public void setEnabledProtocols(String[] protocols) { s.setEnabledProtocols(protocols); }
    public void addHandshakeCompletedListener(HandshakeCompletedListener l) { s.addHandshakeCompletedListener(l); }
    public void removeHandshakeCompletedListener(HandshakeCompletedListener l) { s.removeHandshakeCompletedListener(l); }
    public void startHandshake() throws IOException { s.startHandshake(); }
    public void setUseClientMode(boolean mode) { s.setUseClientMode(mode); }
    public boolean getUseClientMode() { return s.getUseClientMode(); }
    public void setNeedClientAuth(boolean need) { s.setNeedClientAuth(need); }
    public boolean getNeedClientAuth() { return s.getNeedClientAuth(); }
    public void setWantClientAuth(boolean want) { s.setWantClientAuth(want); }
    public boolean getWantClientAuth() { return s.getWantClientAuth(); }
    public void setEnableSessionCreation(boolean flag) { s.setEnableSessionCreation(flag); }
    public boolean getEnableSessionCreation() { return s.getEnableSessionCreation(); }
    public InputStream getInputStream() throws IOException { return s.getInputStream(); }
    public OutputStream getOutputStream() throws IOException { return s.getOutputStream(); }
    public void close() throws IOException { s.close(); }
    public boolean isConnected() { return s.isConnected(); }
    public boolean isClosed() { return s.isClosed(); }
    public void setSoTimeout(int timeout) throws SocketException { s.setSoTimeout(timeout); }
    public int getSoTimeout() throws SocketException { return s.getSoTimeout(); }
    public InetAddress getInetAddress() { return s.getInetAddress(); }
    public int getPort() { return s.getPort(); }
    public int getLocalPort() { return s.getLocalPort(); }
  }
}
