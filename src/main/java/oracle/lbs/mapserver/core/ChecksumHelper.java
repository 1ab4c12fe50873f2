package oracle.lbs.mapserver.core;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.zip.CRC32;

/**
 * Scrambles a data source password for the configuration file when the credential store is off
 * (disable_csf): "{MV}" + Base64 of a 4-byte salt, the UTF-8 text XOR a SHA-256 key stream of the
 * salt, and the CRC32 of the text. It hides the password from a reader's eye only.
 */
public class ChecksumHelper
{
	static final String PREFIX = "{MV}";

	public static String encAsc(String clear)
	{
		byte[] salt = new byte[4];
		new SecureRandom().nextBytes(salt);
		byte[] text = clear.getBytes(StandardCharsets.UTF_8);
		ByteBuffer out = ByteBuffer.allocate(8 + text.length);
		out.put(salt).put(xor(salt, text)).putInt(crc(text));
		return PREFIX + Base64.getEncoder().encodeToString(out.array());
	}

	/**
	 * Reverses encAsc. Throws IllegalArgumentException for a text of another format or one whose
	 * checksum fails.
	 */
	public static String decAsc(String scrambled)
	{
		if (scrambled == null || !scrambled.startsWith(PREFIX))
			throw new IllegalArgumentException("not a scrambled password");
		ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(scrambled.substring(PREFIX.length())));
		if (in.remaining() < 8)
			throw new IllegalArgumentException("scrambled password too short");
		byte[] salt = new byte[4], text = new byte[in.remaining() - 8];
		in.get(salt).get(text);
		text = xor(salt, text);
		if (in.getInt() != crc(text))
			throw new IllegalArgumentException("scrambled password fails its checksum");
		return new String(text, StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] salt, byte[] data)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] res = new byte[data.length], block = null;
			for (int i = 0; i < data.length; i++)
			{
				if (i % 32 == 0)
				{
					md.update(salt);
					md.update((byte) (i / 32));
					block = md.digest();
				}
				res[i] = (byte) (data[i] ^ block[i % 32]);
			}
			return res;
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static int crc(byte[] data)
	{
		CRC32 c = new CRC32();
		c.update(data);
		return (int) c.getValue();
	}
}
