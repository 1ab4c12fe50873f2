/*
 * Checks HybridRandom statistically: bytes from many small requests and one 40000-byte request
 * fill a 256-bin histogram that must be roughly flat, nextInt(10) stays in range, and two fresh
 * instances give different streams.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HybridRandomTest {
  /** Bytes in small and large requests (across the 32K reseed boundary) spread over all values. */
  @Test
  public void givesRandomBytes() throws Exception {
    HybridRandom r = new HybridRandom();
    int[] counts = new int[256];
    byte[] small = new byte[7];
    for (int i = 0; i < 1000; i++) {
      r.nextBytes(small);
      for (byte b : small)
        counts[b & 0xff]++;
    }
    byte[] big = new byte[40000];
    r.nextBytes(big);
    for (byte b : big)
      counts[b & 0xff]++;
    // 7 * 1000 + 40000 = 47000 bytes over 256 values is about 183.6 per bin.
    for (int c : counts) // about 183 each
      assertTrue(Arrays.toString(counts), c > 100 && c < 280);
    for (int i = 0; i < 100; i++) {
      int v = r.nextInt(10);
      assertTrue(v >= 0 && v < 10);
    }
    byte[] other = new byte[40000];
    new HybridRandom().nextBytes(other);
    // A second instance must not repeat the first one's output.
    assertFalse(Arrays.equals(big, other));
  }
}
