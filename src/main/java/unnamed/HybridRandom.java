/*
 * Supplies Random-compatible output from a SecureRandom delegate when the SHA1PRNG provider name
 * has a given prefix, and otherwise from its own generator built on a 20-byte digest chain. In
 * that fallback, output blocks are digests of a running 20-byte state, which each new block is
 * then added into. Reseeding mixes in a 20-byte slice of a shared substitution table, chosen by
 * drawing from a shared byte permutation. The table, permutation and EntropyMixer are static and
 * guarded by class-level synchronization, while buffer, counters and digest belong to each
 * instance; next, nextBytes and setSeed forward to the delegate when one exists.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Random;

// Delegates to SHA1PRNG when it comes from an Oracle provider, otherwise
// generates bytes with its own digest-based generator.
public final class HybridRandom extends Random {
  /**
   * Set once in the static block; when true, the static table and permutation are never allocated.
   */
  private static boolean oracleProvider;
  private static byte[] substitutionTable;
  private static byte[] permutation;
  /**
   * Number of permutation entries not yet drawn in the current pass; entries at and above this
   * index are used, and 0 triggers a refill of substitutionTable.
   */
  private static int permutationLeft;
  private static boolean permutationReady;
  private static EntropyMixer shuffler;
  /**
   * Pending 20-byte output block; bufferPos is the next unused index, and 20 means the block is
   * used up.
   */
  private byte[] buffer;
  private int bufferPos;
  /**
   * Running state fed to the digest before each output block and advanced by addWithCarry
   * afterwards.
   */
  private byte[] previousBlock;
  private Sha1Digest digest;
  /**
   * Bytes produced through fillBytes, compared with reseedThreshold and with the 32K and 512K
   * boundaries.
   */
  private int byteCount;
  private Random seedSource;
  /**
   * Starts at 1 and doubles whenever checkReseed cannot shuffle yet, so checks fall after 1, 2, 4,
   * ... bytes until the int overflows.
   */
  private int reseedThreshold;
  private boolean exhausted;
  private SecureRandom secureDelegate;
  private static int shufflerSize = 1;

  static {
    boolean isOracleProvider = false;
    try {
      SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
      String providerName = random.getProvider().getName();
      isOracleProvider = providerName.startsWith("oracle.");
    } catch (Throwable throwable) {
      // Any failure to get SHA1PRNG or its provider leaves the flag false, which selects the
      // digest generator.
      isOracleProvider = false;
    }
    oracleProvider = isOracleProvider;
    if (!oracleProvider) {
      // non Oracle SecureRandom: set up the byte pool and the permutation
      substitutionTable = new byte[256];
      permutation = new byte[236];
      permutationLeft = 0;
      // Identity values 0 to 235 are each valid starts of a 20-byte slice in the 256-byte table,
      // since 235 + 20 = 255.
      int i = permutation.length;
      while (i-- > 0)
        permutation[i] = (byte)i;
    }
  }
 
  /**
   * With exhausted false and threshold 1, the first byte request goes through checkReseed.
   */
  private void reset() {
    reseedThreshold = 1;
    exhausted = false;
    secureDelegate = null;
  }

  /**
   * Returns n random low bits, n clamped to 1..32 and 0 for n <= 0; the delegate path masks
   * nextInt with -1 >>> (32 - n), 0x1F for n = 5. Otherwise one byte masked to n % 8 bits comes
   * first, then n / 8 whole bytes are shifted in, so n = 12 reads a 4-bit piece and one full byte.
   */
  public final int next(int n) {
    if (n <= 0)
      return 0;
    if (n > 32)
      n = 32;
    if (secureDelegate != null) {
      return secureDelegate.nextInt() & -1 >>> 32 - n;
    }
    if (!exhausted)
      checkReseed((n + 7) / 8);
    // (n + 7) / 8 is the byte count needed, 4 for n = 32; a short buffer is refilled with a fresh
    // block first.
    if ((n + 7) / 8 > buffer.length - bufferPos)
      fillBytes(buffer, 0, 20);
    int result = 0;
    switch (n % 8) {
    default:
      break;
    case 1:
      result = 0 | 1 & buffer[bufferPos++];
      break;
    case 2:
      result = 0 | 3 & buffer[bufferPos++];
      break;
    case 3:
      result = 0 | 7 & buffer[bufferPos++];
      break;
    case 4:
      result = 0 | 0xf & buffer[bufferPos++];
      break;
    case 5:
      result = 0 | 0x1f & buffer[bufferPos++];
      break;
    case 6:
      result = 0 | 0x3f & buffer[bufferPos++];
      break;
    case 7:
      result = 0 | 0x7f & buffer[bufferPos++];
    }
    int count = n / 8;
    while (count-- > 0)
      result = result << 8 | 0xff & buffer[bufferPos++];
    return result;
  }

  public final void nextBytes(byte[] bytes) {
    if (secureDelegate != null) {
      secureDelegate.nextBytes(bytes);
      return;
    }
    fillBytes(bytes, 0, bytes.length);
  }

  /**
   * Stores the seed lowest byte first into a zero-padded 32-byte array, stopping once the shifted
   * value is 0, so 0x0102 gives 02, 01, zeros; a negative seed stays negative under the shift and
   * fills all 32 bytes.
   */
  public final void setSeed(long seedValue) {
    if (secureDelegate != null) {
      secureDelegate.setSeed(seedValue);
      return;
    }
    byte[] buffer = new byte[32];
    int i = 0;
    while (i < buffer.length && seedValue != 0L) {
      buffer[i++] = (byte)seedValue;
      seedValue >>= 8;
    }
    mixSeed(buffer);
  }

  private void mixSeed(byte[] buffer) {
    if (secureDelegate != null) {
      secureDelegate.setSeed(buffer);
      return;
    }
    seedFromBytes(buffer);
  }

  public HybridRandom() {
    reset();
    if (!oracleProvider)
      return;
    try {
      secureDelegate = SecureRandom.getInstance("SHA1PRNG");
    } catch (Exception e) {
      secureDelegate = null;
    }
  }

  /**
   * Swaps each position i from 1 to 235 with index shuffler.nextInt2(i + 1), once only, and resets
   * permutationLeft so the next draw refills the table; returns false without shuffling while the
   * shuffler is not in direct mode.
   */
  private final static synchronized boolean shufflePermutation() {
    if (permutationReady)
      return true;
    if (!shuffler.directMode)
      return false;
    int i = 1;
    while (i < permutation.length) {
      int j = shuffler.nextInt2(i + 1);
      byte temp = permutation[j];
      permutation[j] = permutation[i];
      permutation[i++] = temp;
    }
    permutationLeft = 0;
    permutationReady = true;
    return true;
  }

  /**
   * Picks an undrawn entry at indexSeed modulo the remaining count, moves it past the live range
   * and copies output.length table bytes starting at it. With 236 left and indexSeed -5, pos is
   * -5, corrected to 231.
   */
  private final static synchronized void drawFromPermutation(int indexSeed, byte[] output) {
    int pos = 0;
    if (permutationLeft == 0) {
      if (shuffler == null)
        shuffler = new EntropyMixer(shufflerSize);
      shuffler.nextBytes(substitutionTable);
      permutationLeft = permutation.length;
    }
    if ((pos = indexSeed % permutationLeft) < 0)
      pos += permutationLeft;
    byte temp = permutation[pos];
    permutation[pos] = permutation[--permutationLeft];
    permutation[permutationLeft] = temp;
    System.arraycopy(substitutionTable, 255 & temp, output, 0, output.length);
  }

  /**
   * Builds the first block on demand; once byteCount + sz reaches the threshold it reseeds if the
   * permutation can be shuffled, which also sets exhausted so this reseed runs at most once per
   * instance, or else doubles the threshold, stopping when it overflows.
   */
  private final void checkReseed(int sz) {
    if (buffer == null)
      reseed(null);
    if (!exhausted && byteCount + sz >= reseedThreshold) {
      if (exhausted = shufflePermutation())
        reseed(null);
      else if ((reseedThreshold <<= 1) <= 0)
        exhausted = true;
    }
  }

  /**
   * Marks the buffer used up, picks a table slice with the inverted byte count mixed with
   * seedSource, hashes it with any seedData, and uses the digest to create previousBlock on first
   * use or to add into it later.
   */
  private final void reseed(byte[] seedData) {
    if (digest == null)
      init();
    bufferPos = 20;
    int indexSeed = ~byteCount;
    indexSeed ^= seedSource.nextInt();
    drawFromPermutation(indexSeed, buffer);
    digest.update(buffer);
    if (seedData != null)
      digest.update(seedData);
    if (previousBlock == null) {
      previousBlock = new byte[20];
      digest.digest(previousBlock, 0, previousBlock.length);
    } else {
      digest.digest(buffer, 0, buffer.length);
      addWithCarry(previousBlock, buffer, 0);
    }
  }

  private final void seedFromBytes(byte[] buf) {
    reseed(buf);
  }

  /**
   * Requests under 20 bytes for another array are copied from the buffer, refilling it first; the
   * buffer itself and longer requests are written by digest calls that each advance previousBlock,
   * and any tail under 20 recurses through the buffer.
   */
  private final void fillBytes(byte[] buf, int offset, int length) {
    if (!exhausted)
      checkReseed(length);
    int bytesUsed = 0;
    if (buf == buffer)
      bufferPos = 0;
    else if (length < 20) {
      if (length > buffer.length - bufferPos)
        fillBytes(buffer, 0, buffer.length);
      System.arraycopy(buffer, bufferPos, buf, offset, length);
      bufferPos += length;
      return;
    }
    else
      bufferPos = 20;
    int endCount = byteCount + length;
    // reseed or remix when the output crosses a 32K or 512K boundary
    if (length > 32768 || (endCount & 0xFFFF8000) != (byteCount & 0xFFFF8000)) {
      if (length <= 524288
          && (endCount & 0xFFF80000) == (byteCount & 0xFFF80000)) {
        reseed(null);
        if (buf == buffer)
          bufferPos = 0;
      } else
        digest.update(permutation);
    }
    byteCount += length;
    while (length >= 20) {
      digest.update(previousBlock);
      bytesUsed = digest.digest(buf, offset, length);
      addWithCarry(previousBlock, buf, offset);
      offset += bytesUsed;
      length -= bytesUsed;
    }
    if (length > 0)
      fillBytes(buf, offset, length);
  }

  /**
   * Creates or resets the digest and creates seedSource and the buffer on first use, leaving the
   * buffer marked used up.
   */
  private final void init() {
    if (digest == null)
      digest = new Sha1Digest();
    else
      digest.reset();
    if (seedSource == null)
      seedSource = new Random();
    if (buffer == null)
      buffer = new byte[20];
    bufferPos = 20;
  }

  /**
   * Adds the 20 bytes at srcOffset, starting with carry 1, from the last index toward 0, passing
   * sum >> 8 on as the carry; target 0x10 plus 0x20 gives 0x31 with carry 0. If no byte changed,
   * target[0] is incremented so the state always moves.
   */
  private static void addWithCarry(byte[] target, byte[] addend, int srcOffset) {
    int carry = 1;
    boolean anyNonZero = false;
    int i = 20;
    while (i-- > 0) {
      int sum = (target[i] + addend[srcOffset++] + carry);
      byte newByte = (byte)sum;
      carry = sum >> 8;
      anyNonZero |= target[i] != newByte;
      target[i] = newByte;
    }
    if (!anyNonZero)
      target[0]++;
  }

}
