/*
 * Stand-in for the maker's SSL library: oracle.security.ssl.OracleSSLCredential, the trusted CA
 * certificates of SSL connections, kept in a JDK KeyStore.
 */
package oracle.security.ssl;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Base64;

public class OracleSSLCredential
{
  final KeyStore mTrusted;

  public OracleSSLCredential()
  {
    try
    {
      mTrusted = KeyStore.getInstance(KeyStore.getDefaultType());
      mTrusted.load(null, null);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Adds a CA certificate given as the base64 text of a PEM block (without its BEGIN/END lines).
   * Text that is not a certificate is left out.
   */
  public void addTrustedCert(String base64)
  {
    try
    {
      byte[] der = Base64.getMimeDecoder().decode(base64);
      mTrusted.setCertificateEntry("ca" + mTrusted.size(),
                                   CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)));
    }
    catch (Exception e)
    {
      // not a certificate
    }
  }
}
