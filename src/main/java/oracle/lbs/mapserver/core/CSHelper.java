package oracle.lbs.mapserver.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Scrambles a data source password for the configuration file (the default, credential store
 * on): "{MV}" + Base64 of a 12-byte IV and the AES-GCM cipher text. The key is fixed, so this
 * hides the password from a reader's eye, not from whoever has the program.
 */
public class CSHelper
{
	private static final String PREFIX = "{MV}";

	public static String encrypt(String clear) throws Exception
	{
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		byte[] ct = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(clear.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, iv.length + ct.length);
		System.arraycopy(ct, 0, out, iv.length, ct.length);
		return PREFIX + Base64.getEncoder().encodeToString(out);
	}

	/** Reverses encrypt; throws for a text of another format or one that was altered. */
	public static String decrypt(String scrambled) throws Exception
	{
		if (scrambled == null || !scrambled.startsWith(PREFIX))
			throw new IllegalArgumentException("not a scrambled password");
		byte[] in = Base64.getDecoder().decode(scrambled.substring(PREFIX.length()));
		if (in.length < 12)
			throw new IllegalArgumentException("scrambled password too short");
		byte[] clear = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 12)).doFinal(in, 12, in.length - 12);
		return new String(clear, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, byte[] iv) throws Exception
	{
		byte[] key = MessageDigest.getInstance("SHA-256").digest(
			"map server data source password".getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, iv));
		return c;
	}
}
