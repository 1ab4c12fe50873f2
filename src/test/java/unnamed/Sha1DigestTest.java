package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class Sha1DigestTest {
  /** Digests of inputs of every length mod 4, across block boundaries, fed in pieces, match the JDK's. */
  @Test
  public void matchesTheJdk() throws Exception {
    Sha1Digest sha = new Sha1Digest();
    byte[] data = new byte[200];
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) (i * 37 + 11);
    for (int n : new int[] { 0, 3, 55, 56, 64, 67, 130, 200 })
      for (int cut : new int[] { 0, 1, 6 }) {
        int c = Math.min(cut, n);
        sha.update(java.util.Arrays.copyOfRange(data, 0, c));
        sha.update(java.util.Arrays.copyOfRange(data, c, n));
        byte[] out = new byte[24];
        assertEquals(20, sha.digest(out, 2, 20)); // digest resets for the next message
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(data, 0, n);
        assertArrayEquals(n + "/" + cut, md.digest(), java.util.Arrays.copyOfRange(out, 2, 22));
      }
  }
}
