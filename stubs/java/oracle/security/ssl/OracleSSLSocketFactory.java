/*
 * Stand-in for the maker's SSL library: oracle.security.ssl.OracleSSLSocketFactory, the factory of
 * client SSL sockets that trust the CAs of a credential.
 */
package oracle.security.ssl;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLException;

public interface OracleSSLSocketFactory
{
  /** 0: any protocol version the JDK offers. */
  void setSSLProtocolVersion(int version) throws SSLException;

  void setSSLCredentials(OracleSSLCredential credential) throws SSLException;

  /** An SSL socket over a connected socket (a tunnel through a proxy). */
  Socket createSocket(Socket socket) throws IOException;

  Socket createSocket(String host, int port) throws IOException;
}
