package oracle.xdo.common.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of strings (taken as UTF-8): init, updateString..., finish, then toHexString.
 */
public class SHA1
{
  private MessageDigest mDigest;
  private byte[] mHash;

  public void init()
  {
    try
    {
      mDigest = MessageDigest.getInstance("SHA-1");
    }
    catch (NoSuchAlgorithmException ex)
    {
      throw new IllegalStateException(ex);
    }
    mHash = null;
  }

  public void updateString(String s)
  {
    mDigest.update(s.getBytes(StandardCharsets.UTF_8));
  }

  public void finish()
  {
    mHash = mDigest.digest();
  }

  /** 40 lower-case hex digits of the finished digest. */
  public String toHexString()
  {
    StringBuffer sb = new StringBuffer(40);
    for (int i = 0; i < mHash.length; i++)
      sb.append(Character.forDigit((mHash[i] >> 4) & 15, 16)).append(Character.forDigit(mHash[i] & 15, 16));
    return sb.toString();
  }
}
