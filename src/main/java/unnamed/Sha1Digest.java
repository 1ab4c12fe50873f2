package unnamed;

/**
 * Cryptographic one way hash function
 */
public final class Sha1Digest
{
	// SHA variables
	private int[] words;
    /**
     * Bytes added since the last reset. Its low 6 bits give the position in the current 64-byte
     * block.
     */
    private long byteCount;

	// Constructor
	public Sha1Digest()
	{
		// 16 block words plus 64 filled by the schedule in processBlock.
		words = new int[80];
		byteCount = 0;
		initState();
	}

	// Add a single byte, process the block when it is full
	private final void addByte(int value)
	{
		short shiftCount;

		// Word holding this byte
		int i = (int) (byteCount & 64 - 1) >>> 2;

		// Bytes fill each word from the top: byteCount 5 goes to words[1] at shift 16, the second
		// byte of that word.
		shiftCount = (short) ((~((int) byteCount) & 3) << 3);
		words[i] = (words[i] & ~(255 << shiftCount))
				| ((value & 255) << shiftCount);

		// Process the block once its last byte is written
		if ((int) (byteCount & 64 - 1) == 64 - 1)
		{
			// Checked before the increment, so the block is processed right after its 64th byte.
			processBlock();
		}
		byteCount++;
	}

	// Add the input: single bytes up to a word boundary, whole words, then the trailing bytes
	public final void update(byte[] byteField)
    {
		int charIndex = 0;
		int charLen = byteField.length;

		// Make sure we do not add bytes that are not allocated
		if ((charLen < 0) || (charLen > byteField.length))
		{
  			throw new ArrayIndexOutOfBoundsException();
   		}
   		// Add single bytes until the count is on a word boundary
   		while ((charLen > 0) && ((int) byteCount & 3) != 0)
    	{
			addByte(byteField[charIndex]);
			charLen--;
			charIndex++;
    	}
		// Add all complete words
		while (charLen >= 4)
		{
			// Words are built big-endian, the same layout addByte uses.
			int f = (int) byteCount & 64 - 1;
			f = f >> 2;
			words[f] =
				  (byteField[charIndex] & 255) << 24
				| (byteField[charIndex + 1] & 255) << 16
				| (byteField[charIndex + 2] & 255) << 8
				| (byteField[charIndex + 3] & 255);
			byteCount += 4;
			// If our array of 16 words is filled up, process this block
			if ((int) (byteCount & 64 - 1) == 0)
			{
				processBlock();
			}
			charLen -= 4;
			charIndex += 4;
		}
		while (charLen-- > 0)
			addByte(byteField[charIndex++]);
		return;
	}

	// Create a spot for intermediate results
	private int H0, H1, H2, H3, H4;
	// Reset buffer method
	private void initState()
    {
		H0 = 1732584193;
		H1 = -271733879;
		H2 = -1732584194;
		H3 = 271733878;
		H4 = -1009589776;
		// Wipe the buffer
		for (int i = 0; i < 80; i++)
		{
			words[i] = 0;
        }
		byteCount = 0;
	}

	// Reset buffer method
	public final void reset()
    {
		initState();
	}

	// Writes the 20 byte digest to digestBuff at offset i and resets the state
	public final int digest(byte[] digestBuff, int i, int digestlen)
    {
		// Needs 20 bytes both in digestlen and from offset i to the end of digestBuff.
		if (digestlen < 20)
		{
	  		throw new ArrayIndexOutOfBoundsException();
		}
		if ((digestBuff.length - i) < 20)
        {
	  		throw new ArrayIndexOutOfBoundsException();
		}
		// Message length in bits
		long theCount = byteCount << 3;
		// Create the padding bytes
		addByte(128);
		// Zeros run to 56 mod 64, leaving 8 bytes for the bit length taken before padding. If the
		// 0x80 byte lands at 56 or later, a full block is processed first.
		while ((int) (byteCount & 63) != 56)
        {
			addByte(0);
        }
		// The bit length goes big-endian into the last two words.
		words[14] = (int) (theCount >>> 32);
		words[15] = (int) (theCount & 0xffffffff);
		// Brings byteCount to a block boundary, matching the block processed next.
		byteCount += 8;

		// Process the final padded block
		processBlock();
		digestBuff[i] = (byte) (H0 >>> 24);
		digestBuff[i + 1] = (byte) (H0 >>> 16);
		digestBuff[i + 2] = (byte) (H0 >>> 8);
		digestBuff[i + 3] = (byte) (H0 >>> 0);
		digestBuff[i + 4] = (byte) (H1 >>> 24);
		digestBuff[i + 5] = (byte) (H1 >>> 16);
		digestBuff[i + 6] = (byte) (H1 >>> 8);
		digestBuff[i + 7] = (byte) (H1 >>> 0);
		digestBuff[i + 8] = (byte) (H2 >>> 24);
		digestBuff[i + 9] = (byte) (H2 >>> 16);
		digestBuff[i + 10] = (byte) (H2 >>> 8);
		digestBuff[i + 11] = (byte) (H2 >>> 0);
		digestBuff[i + 12] = (byte) (H3 >>> 24);
		digestBuff[i + 13] = (byte) (H3 >>> 16);
		digestBuff[i + 14] = (byte) (H3 >>> 8);
		digestBuff[i + 15] = (byte) (H3 >>> 0);
		digestBuff[i + 16] = (byte) (H4 >>> 24);
		digestBuff[i + 17] = (byte) (H4 >>> 16);
		digestBuff[i + 18] = (byte) (H4 >>> 8);
		digestBuff[i + 19] = (byte) (H4 >>> 0);
		// Reset class variables
		reset();
		return 20;
	}

	private final void processBlock()
    {

		// Words 16 to 79 are the XOR of four earlier words, rotated left by one.
		int f = 16;
		// Extend the 16 block words to 80 words
		while (f <= 79)
        {
			int g = words[f - 3] ^ words[f - 8] ^ words[f - 14]
					^ words[f - 16];
			words[f] = ((g << 1) | (g >>> 31));
			f++;
		}

		// Copy H0-H4 variables to use in processing
		int A = H0;
		int B = H1;
		int C = H2;
		int D = H3;
		int E = H4;
		// Perform the main SHA mangling
		for (f = 0; f < 20; f++)
        {
			// Rounds use choose, parity, majority and parity in turn. A rotates left 5 and B left
			// 30 each step.
			int g = ((A << 5) | (A >>> 27)) + (B & C | ~B & D) + E + words[f] + 1518500249;
			E = D;
			D = C;
			C = (B << 30) | (B >>> 2);
			B = A;
			A = g;
		}
		for (f = 20; f < 40; f++)
        {
			int g = ((A << 5) | (A >>> 27)) + (    B ^ C ^ D              ) + E + words[f] + 1859775393;
			E = D;
			D = C;
			C = (B << 30) | (B >>> 2);
			B = A;
			A = g;
		}
		for (f = 40; f < 60; f++)
        {
			int g = ((A << 5) | (A >>> 27)) + (B & C | B & D | C & D) + E + words[f] - 1894007588;
			E = D;
			D = C;
			C = (B << 30) | (B >>> 2);
			B = A;
			A = g;
		}
		for (f = 60; f < 80; f++)
        {
			int g = ((A << 5) | (A >>> 27)) + (    B ^ C ^ D              ) + E + words[f] - 899497514;
			E = D;
			D = C;
			C = (B << 30) | (B >>> 2);
			B = A;
			A = g;
		}
		// Final additions
		H0 += A;
		H1 += B;
		H2 += C;
		H3 += D;
		H4 += E;
	}
}
