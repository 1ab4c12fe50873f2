/*
 * Checks Rc4Cipher against expected ciphertexts for two keys, confirms that encrypting in pieces
 * gives the same bytes as one call, and checks that applying the cipher again with the same key
 * restores the plaintext.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Rc4CipherTest {
  /**
   * Keys a new cipher with the ASCII key bytes, then applies it to consecutive slices of a copy of
   * the data, sized by pieces. For example, 5 then 9 covers a 14-byte message; any bytes past the
   * sum of pieces stay unchanged.
   */
  private static byte[] crypt(String key, byte[] data, int... pieces) {
    Rc4Cipher rc4 = new Rc4Cipher();
    byte[] k = key.getBytes(StandardCharsets.US_ASCII);
    rc4.setKey(k, k.length);
    byte[] out = data.clone();
    int from = 0;
    for (int n : pieces) { // consecutive calls continue one keystream
      byte[] part = java.util.Arrays.copyOfRange(out, from, from + n);
      rc4.crypt(part, n);
      System.arraycopy(part, 0, out, from, n);
      from += n;
    }
    return out;
  }

  /**
   * Two hex digits per byte; an odd trailing digit is ignored.
   */
  private static byte[] hex(String h) {
    byte[] b = new byte[h.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  @Test
  public void encryptsKnownVectorsAndDecryptsBack() {
    byte[] plain = "Attack at dawn".getBytes(StandardCharsets.US_ASCII);
    byte[] cipher = hex("45A01F645FC35B383552544B9BF5");
    assertArrayEquals(cipher, crypt("Secret", plain, 14));
    // Splitting at 5 and 9 must give the same bytes as one 14-byte call.
    assertArrayEquals(cipher, crypt("Secret", plain, 5, 9));
    // XOR with the same keystream undoes itself, so the ciphertext decrypts to the plaintext.
    assertArrayEquals(plain, crypt("Secret", cipher, 14));
    assertArrayEquals(hex("BBF316E8D940AF0AD3"), crypt("Key", "Plaintext".getBytes(StandardCharsets.US_ASCII), 9));
  }
}
