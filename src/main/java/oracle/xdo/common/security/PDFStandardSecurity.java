/*
 * Derives all encryption material once in the constructor: the owner entry from the owner
 * password, the file key from the padded user password, owner entry, permissions and file ID, then
 * the user entry from that key. encrypt later builds a key for each object from the file key and
 * the object and generation numbers, and applies RC4, or AES in CBC mode with a random IV. The
 * revision given to the constructor chooses between one pass and the repeated hashing and RC4
 * rounds. keyLenBits is divided by 8, and the key bytes are copied from a 16-byte MD5 digest.
 */
package oracle.xdo.common.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PDF standard security handler (revisions 2 to 4): computes the /O and /U entries and the
 * file key from the passwords, and encrypts strings and streams per object with RC4 or AES-128.
 */
public class PDFStandardSecurity {
  public static final int ALGORITHM_RC4 = 0;
  public static final int ALGORITHM_AES = 1;

  // password padding string of the standard security handler
  private static final byte[] PAD = {
    (byte)0x28, (byte)0xBF, (byte)0x4E, (byte)0x5E, (byte)0x4E, (byte)0x75, (byte)0x8A, (byte)0x41,
    (byte)0x64, (byte)0x00, (byte)0x4E, (byte)0x56, (byte)0xFF, (byte)0xFA, (byte)0x01, (byte)0x08,
    (byte)0x2E, (byte)0x2E, (byte)0x00, (byte)0xB6, (byte)0xD0, (byte)0x68, (byte)0x3E, (byte)0x80,
    (byte)0x2F, (byte)0x0C, (byte)0xA9, (byte)0xFE, (byte)0x64, (byte)0x53, (byte)0x69, (byte)0x7A};

  private int mRevision;
  private int mPermissions;
  private int mKeyLen; // bytes
  private boolean mEncryptMetadata;
  private int mAlgorithm;
  private byte[] mO;
  private byte[] mU;
  private byte[] mKey;
  /**
   * Supplies the random IV placed in front of each AES-encrypted string or stream.
   */
  private SecureRandom mRandom = new SecureRandom();

  public PDFStandardSecurity(String userPass, String ownerPass, byte[] fileID, int revision,
                             int permissions, int keyLenBits, boolean encryptMetadata, int algorithm) {
    mRevision = revision;
    mPermissions = permissions;
    mKeyLen = keyLenBits / 8;
    mEncryptMetadata = encryptMetadata;
    mAlgorithm = algorithm;
    try {
      byte[] user = pad(userPass);
      // An empty or null owner password falls back to the user password, so both passwords then
      // lead to the same /O key.
      byte[] owner = pad((ownerPass == null || ownerPass.length() == 0) ? userPass : ownerPass);
      // /O: the padded user password under a key from the owner password
      byte[] h = md5(owner);
      // Revision 3 and up hash the digest 50 more times; revision 2 keeps the single MD5.
      for (int i = 0; revision >= 3 && i < 50; i++) h = md5(h);
      byte[] ownerKey = new byte[mKeyLen];
      System.arraycopy(h, 0, ownerKey, 0, mKeyLen);
      mO = rc4Rounds(ownerKey, user);
      // file key
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(user);
      md.update(mO);
      // The permissions go in as four little-endian bytes; for example 0xFFFFF0C4 gives C4 F0 FF
      // FF.
      md.update(new byte[] {(byte)permissions, (byte)(permissions >> 8), (byte)(permissions >> 16), (byte)(permissions >> 24)});
      md.update(fileID);
      if (revision >= 4 && !encryptMetadata) md.update(new byte[] {-1, -1, -1, -1});
      h = md.digest();
      // Each of the 50 extra rounds hashes only the first mKeyLen bytes of the previous digest, so
      // a 5-byte key rehashes 5 bytes every round.
      for (int i = 0; revision >= 3 && i < 50; i++) h = md5(h, 0, mKeyLen);
      mKey = new byte[mKeyLen];
      System.arraycopy(h, 0, mKey, 0, mKeyLen);
      // /U
      if (revision == 2) {
        // Revision 2 /U is the 32-byte padding string encrypted with the file key.
        mU = rc4(mKey, PAD);
      } else {
        md.reset();
        md.update(PAD);
        md.update(fileID);
        mU = new byte[32];
        // Only the first 16 bytes carry the encrypted MD5 of the padding string and file ID; the
        // other 16 stay zero.
        System.arraycopy(rc4Rounds(mKey, md.digest()), 0, mU, 0, 16);
      }
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] pad(String pass) {
    byte[] b = new byte[32];
    // Characters outside ISO-8859-1 become the charset's replacement byte; passwords longer than
    // 32 bytes are cut to 32, and shorter ones are filled from PAD.
    byte[] p = (pass == null) ? new byte[0] : pass.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    int n = Math.min(32, p.length);
    System.arraycopy(p, 0, b, 0, n);
    System.arraycopy(PAD, 0, b, n, 32 - n);
    return b;
  }

  private static byte[] md5(byte[] b) throws GeneralSecurityException {
    return md5(b, 0, b.length);
  }

  private static byte[] md5(byte[] b, int off, int len) throws GeneralSecurityException {
    MessageDigest md = MessageDigest.getInstance("MD5");
    md.update(b, off, len);
    return md.digest();
  }

  private static byte[] rc4(byte[] key, byte[] data) throws GeneralSecurityException {
    Cipher c = Cipher.getInstance("ARCFOUR");
    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
    return c.doFinal(data);
  }

  // revision 2: one RC4 pass; revision 3 and up: 20 passes with the key XORed with 0..19
  private byte[] rc4Rounds(byte[] key, byte[] data) throws GeneralSecurityException {
    data = rc4(key, data);
    byte[] k = new byte[key.length];
    // k is rebuilt from the original key in each round, so round 5 uses key[j] ^ 5 and not an XOR
    // of all rounds so far.
    for (int i = 1; mRevision >= 3 && i < 20; i++) {
      for (int j = 0; j < key.length; j++) k[j] = (byte)(key[j] ^ i);
      data = rc4(k, data);
    }
    return data;
  }

  public int getRevision() { return mRevision; }

  public int getPermissions() { return mPermissions; }

  /** Key length in bits. */
  public int getKeyLength() { return mKeyLen * 8; }

  public int getAlgorithm() { return mAlgorithm; }

  public boolean isEncryptMetadata() { return mEncryptMetadata; }

  public byte[] getO() { return mO; }

  public byte[] getU() { return mU; }

  /** Encrypts a string or stream of the given object. */
  public byte[] encrypt(int objNo, int genNo, byte[] data) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(mKey);
      // The object number adds its low three bytes and the generation its low two, least
      // significant first.
      md.update(new byte[] {(byte)objNo, (byte)(objNo >> 8), (byte)(objNo >> 16), (byte)genNo, (byte)(genNo >> 8)});
      if (mAlgorithm == ALGORITHM_AES) md.update(new byte[] {0x73, 0x41, 0x6C, 0x54}); // "sAlT"
      byte[] h = md.digest();
      // The object key is the file key length plus 5 bytes, capped at 16: a 40-bit (5-byte) file
      // key gives 10 bytes, a 128-bit one gives 16.
      byte[] key = new byte[Math.min(mKeyLen + 5, 16)];
      System.arraycopy(h, 0, key, 0, key.length);
      if (mAlgorithm != ALGORITHM_AES) {
        return rc4(key, data);
      }
      byte[] iv = new byte[16];
      // A fresh IV for each call means equal data encrypts differently each time; the output is
      // the 16 IV bytes followed by the padded ciphertext, so 20 bytes of data give 16 + 32 = 52
      // bytes.
      mRandom.nextBytes(iv);
      Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
      c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
      byte[] enc = c.doFinal(data);
      byte[] out = new byte[16 + enc.length];
      System.arraycopy(iv, 0, out, 0, 16);
      System.arraycopy(enc, 0, out, 16, enc.length);
      return out;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
