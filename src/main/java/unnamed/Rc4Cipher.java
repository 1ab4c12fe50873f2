package unnamed;

/**
 * Stream cipher implementation
 */
public final class Rc4Cipher
{
	/**
	 * Both indexes persist between crypt calls, so consecutive calls continue one keystream.
	 */
	private short iIndex, jIndex = 0;
	private short sbox[];
    static
    {
        // Key bytes, not used
        byte skey[] = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    }

    // Allocates the state table; a key has to be set before crypting
    {
        iIndex = 0;
        sbox = new short[256];
    }

	// Reset the state table and schedule the key
	public final void setKey(byte[] key, int keyLen)
    {
		// Identity permutation 0..255. Calling keySchedule alone keeps the current table instead.
		for (short k = 0; k < 256; k++)
		{
			sbox[k] = k;
        }

		keySchedule( key, keyLen );
	}

	// Rc4 key scheduling on the current state table
	public final void keySchedule(byte[] key, int keyLen)
    {
		// Initialize two usable pointers
		jIndex = iIndex = 0;
		// Both stream indexes were just reset, so the keystream restarts from the new table.
		int j = 0;
		int keyIndex = 0;
		for (int k = 0; k < 256; k++, keyIndex++)
        {
			short t = sbox[k];
			// Reset key index to first byte
			if (keyIndex == keyLen)
            {
                // Key bytes repeat cyclically; keyLen must be between 1 and key.length.
                keyIndex = 0;
            }
			// Adjust j pointer
			j = j + t + key[keyIndex] & 0xff;
			// Swap entries k and j
			sbox[k] = sbox[j];
			sbox[j] = t;
		}
	}

	// Encrypt bytes
	public final void crypt(byte[] doBytes, int cryptSize)
    {
		short i = iIndex;
		short k = jIndex;
		for (int x = 0; x < cryptSize; x++)
		{
			i = (short) (i + 1 & 0xff);
			short j = sbox[i];
			k = (short) (k + j & 0xff);
			short t = sbox[k];
			sbox[i] = (short) (t & 0xff);
			sbox[k] = (short) (j & 0xff);
			doBytes[x] = (byte) ((doBytes[x] ^ sbox[(j + t) & 0xff]) & 0xff);
		}
		iIndex = i;
		jIndex = k;
    }
}
