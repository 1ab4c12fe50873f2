/*
 * Stand-in for the maker's SSL library: oracle.security.cert.X509CertificateImpl, a peer
 * certificate in the old javax.security.cert form, over the JDK's X.509 certificate.
 */
package oracle.security.cert;

import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.util.Date;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;

@SuppressWarnings("removal")
public class X509CertificateImpl extends javax.security.cert.X509Certificate
{
  private final java.security.cert.X509Certificate mCert;

  public X509CertificateImpl(java.security.cert.X509Certificate cert)
  {
    mCert = cert;
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
  {
    checkValidity(new Date());
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
  {
    try
    {
      mCert.checkValidity(date);
    }
    catch (java.security.cert.CertificateExpiredException e)
    {
      throw new CertificateExpiredException(e.getMessage());
    }
    catch (java.security.cert.CertificateNotYetValidException e)
    {
      throw new CertificateNotYetValidException(e.getMessage());
    }
  }

  public byte[] getEncoded() throws CertificateEncodingException
  {
    try
    {
      return mCert.getEncoded();
    }
    catch (java.security.cert.CertificateEncodingException e)
    {
      throw new CertificateEncodingException(e.getMessage());
    }
  }

  public void verify(PublicKey key) throws CertificateException
  {
    verify(key, null);
  }

  /**
   * Every failure of the JDK's verify, a wrong key or an unknown provider included, comes out as a
   * CertificateException carrying only the message. The javax.security.cert contract instead
   * declares InvalidKeyException, NoSuchProviderException, SignatureException and
   * NoSuchAlgorithmException for these.
   */
  public void verify(PublicKey key, String provider) throws CertificateException
  {
    try
    {
      if (provider == null)
        mCert.verify(key);
      else
        mCert.verify(key, provider);
    }
    catch (Exception e)
    {
      throw new CertificateException(e.getMessage());
    }
  }

  public String toString() { return mCert.toString(); }

  public PublicKey getPublicKey() { return mCert.getPublicKey(); }

  public int getVersion() { return mCert.getVersion() - 1; }

  public BigInteger getSerialNumber() { return mCert.getSerialNumber(); }

  public Principal getIssuerDN() { return mCert.getIssuerX500Principal(); }

  public Principal getSubjectDN() { return mCert.getSubjectX500Principal(); }

  public Date getNotBefore() { return mCert.getNotBefore(); }

  public Date getNotAfter() { return mCert.getNotAfter(); }

  public String getSigAlgName() { return mCert.getSigAlgName(); }

  public String getSigAlgOID() { return mCert.getSigAlgOID(); }

  public byte[] getSigAlgParams() { return mCert.getSigAlgParams(); }
}
