package unnamed;

import java.net.InetAddress;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Generates random bytes from system-specific variables
 * <p>
 * The following metrics are used
 * <ul>
 *      <li>Java Runtime getFreeMemory()</li>
 *      <li>Java Runtime getTotalMemory()</li>
 *      <li>java.net.InetAddress.getLocalHost().getAddress()</li>
 *      <li>java.net.InetAddress.getLocalHost().getHostName()</li>
 *      <li>System.currentTimeMillis()</li>
 * </ul>
 */
public final class EntropyMixer
{
    private int counter;
    private long seed;
    private Runtime runtime;
    private long state;
    private byte[] hostBytes;
    private Rc4Cipher rc4;
    private byte[] pool;
    private byte[] scratch;
    private boolean seeded;
    private Random random;
    private int randomIndex;
    /**
     * One slot per starter thread. A slot stays null until its starter has primed its generator,
     * so the slots are read only in direct mode.
     */
    private Random randoms[];
    /**
     * Set once every slot in randoms holds a generator. From then on nextBytes mixes with nextInt2
     * instead of state and random.
     */
    public volatile boolean directMode;

    private void initialize()
    {
        directMode = false;
        randomIndex = 0;
        rc4 = new Rc4Cipher();
        seeded = false;
        runtime = Runtime.getRuntime();
        counter = 1;
    }

    /**
     * Round-robin over randoms. Every slot must be filled, which is why nextBytes calls this only
     * in direct mode.
     */
    public final int nextInt2(int nextInt)
    {
        // Get random integer between 0 and nextInt, exclusive
        int rInt = randoms[ randomIndex++ ].nextInt( nextInt );
        // Cycle through random generators
        if (randomIndex >= randoms.length)
        {
            randomIndex = 0;
        }
        return rInt;
    }

    public final synchronized void enableDirectMode()
    {
        directMode = true;
    }

    public final synchronized void setRandom(int index, Random random)
    {
        randoms[index] = random;
    }

    /**
     * Starts nummThreads threads for generating random data
     *
     * @param nummThreads
     *         - tries to create up to nummThreads extra threads to obtain entropy
     *         from java.security.SecureRandom
     *         if nummThreads is 0 or less, then does not create additional threads for
     *         entropy gathering and simply relies on the startup seed for
     *         randomness
     */
    public EntropyMixer(int nummThreads)
    {
        // Basic setup and configuration
        initialize();

        // Get some very basic host variables to add some entropy
        try
        {
            // Declared with var so the public fields of the anonymous class can still be read
            // after doPrivileged returns.
            final var action = new PrivilegedAction()
            {
                public InetAddress localAddress;
                public String hostName;

                public final Object run()
                {
                    try
                    {
                        localAddress = InetAddress.getLocalHost();
                        hostName = this.localAddress.getHostName();
                    }
                    catch (Exception e)
                    { // Ignore exceptions
                    }
                    return null;
                }
            };
            AccessController.doPrivileged( action );

            if (null != action.localAddress)
            {
                // bytesToLong keeps a 4-byte address as one big-endian value, e.g. {1,2,3,4} gives
                // 0x01020304. Longer addresses have their extra bytes folded in.
                seed = bytesToLong( action.localAddress.getAddress() );
            }
            if (null != action.hostName)
            {
                // Uses the platform default charset.
                hostBytes = action.hostName.getBytes();
            }
        }
        catch (Exception e)
        { // Ignore exceptions
        }

        // A zero seed, from a failed lookup or an all-zero address, is replaced by a fixed value.
        if (0 == seed)
        {
            seed = 2130706433;
        }

        if (null == hostBytes)
        {
            hostBytes = "localhost".getBytes();
        }

        // Create a pool of bytes
        final int poolSize = (hostBytes.length > 64) ? hostBytes.length : 64;
        // At least 64 bytes and never shorter than the host name. mixTimeRound copies
        // hostBytes.length bytes out of the pool, and the rounds write up to 33 bytes into it.
        pool = new byte[poolSize];
        // Must be as long as pool, since mixCopyRound saves pool bytes here and other rounds write
        // longs and host bytes here.
        scratch = new byte[poolSize];

        // Lame initialization
        state = System.currentTimeMillis() + 0x9e3779b1L;

        // Get a java.security.SecureRandom generator as a fallback
        random = new SecureRandom();

        // Kick off reading java.security.SecureRandom in separate threads
        if (0 >= nummThreads)
        {
            // Without worker threads the single SecureRandom slot is filled now, so direct mode
            // starts at once.
            directMode = true;
            this.randoms = new Random[1];
            this.randoms[0] = random;
            randomIndex = 0;

        }
        else
        {
            // Each starter starts the one that was created before it
            class RandomStarter implements Runnable
            {
                private RandomStarter threadStarter;
                private Random random;
                private int index;

                RandomStarter(RandomStarter previous, int slot)
                {
                    threadStarter = previous;
                    index = slot;
                }

                public final void run()
                {
                    // Prime engine
                    random.nextInt();
                    // The first call makes the generator seed itself, so that cost falls on the
                    // worker thread rather than the constructor.
                    fallback();
                }

                private void fallback()
                {
                    // The slot is filled before the next starter runs, so when the last starter
                    // enables direct mode every slot is set.
                    EntropyMixer.this.setRandom( index, random );
                    if (null != threadStarter)
                    {
                        threadStarter.start();
                    }
                    else
                    {
                        // Only the starter built without a predecessor, slot nummThreads - 1, gets
                        // here.
                        EntropyMixer.this.enableDirectMode();
                    }
                }

                /**
                 * Runs on the constructor thread for slot 0 and on the previous worker for the
                 * others. Generators are created one after another, never in parallel.
                 */
                public final void start()
                {
                    try
                    {
                        random = SecureRandom.getInstance( "SHA1PRNG", "SUN" );
                    }
                    catch (Throwable tErr)
                    {
                        // Any failure to get the named provider falls back to the default
                        // SecureRandom.
                        random = new SecureRandom();
                    }

                    try
                    {
                        Thread newThread = new Thread( this );
                        // Daemon threads do not keep the JVM alive if priming is still running at
                        // exit.
                        newThread.setDaemon( true );
                        newThread.start();
                    }
                    catch (Throwable tErr)
                    {
                        // If no thread can be started, the slot is filled and the chain continues
                        // on the current thread.
                        fallback();
                    }
                }
            }

            RandomStarter startRunnable = null;
            this.randoms = new Random[nummThreads];

            // Build a chain of starters
            while (nummThreads-- > 0)
            {
                // Counting down, e.g. 3 threads builds slots 2, 1, 0. Slot 0 is started first, so
                // slots fill in order 0, 1, 2.
                final int slot = nummThreads;
                startRunnable = new RandomStarter( startRunnable, slot );
            }
            startRunnable.start();
        }
    }

    /**
     * The first key resets the RC4 table to the identity. Later keys are scheduled on top of the
     * current permutation, so earlier input keeps its effect.
     */
    private final void mixBytes(byte[] input, int length)
    {
        if (!seeded)
        {
            rc4.setKey( input, length );
        }
        else
        {
            rc4.keySchedule( input, length );
        }
        seeded = true;
    }

    /**
     * <p>Creates a pseudorandom byte sequence.</p>
     *
     * @param output
     *         - filled with random bytes
     */
    public final void nextBytes(byte[] output)
    {
        // fillPool always returns at least 4, because a random int is written to scratch, so each
        // pass makes progress. An empty output skips the loop.
        int destOffset = 0;
        int arrayLength = output.length;
        while (arrayLength > 0)
        {
            // For destOffset 0 the value is -1, or 0xff. For 20 it is -21, or 0xeb.
            int chunkSize = fillPool( (byte) (~destOffset % 257) ); // Xor with some changing value
            if (chunkSize > arrayLength)
            {
                chunkSize = arrayLength;
            }
            System.arraycopy( pool, 0, output, destOffset, chunkSize );
            destOffset += chunkSize;
            arrayLength -= chunkSize;
        }

        // Mix final result in with the random generators
        if (directMode)
        {
            for (int x = 0; x < output.length; x++)
            {
                output[x] ^= (byte) nextInt2( 256 );
            }
        }
        else
        {
            // Scramble results with a simple generator and the fallback
            // generator if the secure random threads are not ready
            for (int x = 0; x < output.length; x++)
            {
                // 0xffffffff is the int -1, so once widened to long it flips all 64 bits of the
                // sum.
                state = ((state + counter++) ^ 0xffffffff) * 0x9e3779b1L;
                output[x] ^= (byte) ((state >> 5) ^ (state >> 15));
                output[x] ^= (byte) random.nextInt( 256 );
            }
        }

        // Encrypt the output with the rc4 stream
        rc4.crypt( output, output.length );
    }

    /**
     * Writes 17 bytes (two longs and the spin byte), then one of seven rounds mixes them. Returns
     * how many pool bytes are ready, between 4 and the pool length.
     */
    private final int fillPool(byte spinLastByte)
    {
        // Get System timer metrics
        int destOffset = writeLong( pool, 0, System.currentTimeMillis() );
        // Get Java Random value
        destOffset = writeLong( pool, destOffset, random.nextLong() );
        pool[destOffset++] = spinLastByte;

        int mixedLength;
        // Yields 0 to 6; 6 falls to default.
        switch (random.nextInt( 7 ))
        {
            case 0:
                mixedLength = mixCopyRound( destOffset );
                break;
            case 1:
                mixedLength = mixTimeMemoryRound( destOffset );
                break;
            case 2:
                mixedLength = mixHostRound( destOffset );
                break;
            case 3:
                mixedLength = mixClockRound( destOffset );
                break;
            case 4:
                mixedLength = mixSeedRound( destOffset );
                break;
            case 5:
                mixedLength = mixTimeRound( destOffset );
                break;
            default:
                mixedLength = mixMemoryRound( destOffset );
                break;
        }

        // Add some randomness to this batch
        int randomLength = writeInt( scratch, 0, random.nextInt() );

        // Return the number of meaningful bytes that we have generated
        return xorInto( pool, mixedLength, scratch, randomLength );
    }

    /**
     * Returns the larger of destOffset and 8 plus the host bytes that fit in scratch, e.g. 17 for
     * a 9-byte host name.
     */
    private final int mixMemoryRound(int destOffset)
    {
        // Mix the supplied bytes with the current key
        mixBytes( pool, destOffset );

        long memTotal = random.nextLong();
        long memFree = runtime.freeMemory();

        memTotal ^= memFree;
        memTotal += seed;
        int int1 = writeLong( scratch, 0, memTotal );
        int1 = copyHostBytes( scratch, int1 );

        // Crypt bytes
        rc4.crypt( scratch, int1 );

        // Merge until shorter array is maxed
        return xorInto( pool, destOffset, scratch, int1 );
    }

    /**
     * Also overwrites hostBytes with pool bytes, so later rounds that read hostBytes see the
     * changed bytes, not the host name.
     */
    private final int mixTimeRound(int destOffset)
    {
        // Mix in free memory
        long timerVal = runtime.freeMemory();
        // Reads the first 8 pool bytes and folds in all the rest.
        timerVal += bytesToLong( pool );
        int int1 = writeLong( scratch, 0, timerVal );

        mixBytes( scratch, int1 );

        timerVal = seed * random.nextInt();
        timerVal += runtime.totalMemory();

        int int2 = writeLong( scratch, int1, timerVal );

        // Crypt bytes
        rc4.crypt( scratch, int2 );

        // Overwrite the host bytes with the start of the pool
        System.arraycopy( pool, 0, hostBytes, 0, hostBytes.length );

        // Merge work array back to pool
        if (destOffset < hostBytes.length)
        {
            // The chunk covers at least hostBytes.length bytes; poolSize guarantees the pool is
            // that long.
            destOffset = hostBytes.length;
        }
        return xorInto( pool, destOffset, scratch, int2 );
    }

    private final int mixSeedRound(int destOffset)
    {
        // Mix the supplied bytes with the current key
        mixBytes( pool, destOffset );

        // Get System metrics and encrypt
        long seedVariable = seed;
        long freeMemory = runtime.freeMemory();

        // 0xffffffff widens to -1L, so all 64 bits flip.
        seedVariable ^= 0xffffffff;

        seedVariable %= random.nextLong();
        seedVariable ^= freeMemory + seed;

        // Overwrites the pool from index 0 and returns 8, so only those bytes count in this chunk.
        destOffset = writeLong( pool, 0, seedVariable );

        // Crypt bytes
        rc4.crypt( pool, destOffset );
        return destOffset;
    }

    private final int mixClockRound(int destOffset)
    {
        // Get System metrics and encrypt
        int keyLength = writeLong( scratch, 0, random.nextLong() );
        mixBytes( scratch, keyLength );

        // Combine the system clock with free memory and the seed
        long currentTime = System.currentTimeMillis();
        long freeMemory = runtime.freeMemory();
        currentTime ^= freeMemory;
        currentTime |= seed;

        int clockLength = writeLong( scratch, 0, currentTime );

        // Crypt stuff
        int mixedLength = xorInto( pool, destOffset, scratch, clockLength );
        // Only the counted part of the pool is encrypted; the keystream advances by that many
        // bytes.
        rc4.crypt( pool, mixedLength );

        // Xor 8 bytes of rc4 keystream into the pool
        for (int x = 8; x-- > 0;)
        {
            // Zero bytes make the following crypt leave the bare keystream in scratch.
            scratch[x] = 0;
        }
        rc4.crypt( scratch, 8 );
        return xorInto( pool, mixedLength, scratch, 8 );
    }

    private final int mixHostRound(int destOffset)
    {
        // Get the system clock
        long systemTime = System.currentTimeMillis();
        systemTime += seed;

        int int1 = writeLong( scratch, 0, systemTime );

        mixBytes( scratch, int1 );

        long randomValue = random.nextLong();
        // Holds the host bytes folded to a long, which mixTimeRound may already have overwritten.
        long hostValue = bytesToLong( hostBytes );

        hostValue += randomValue;
        hostValue *= runtime.totalMemory();

        // Merge work array back to pool
        int1 = writeLong( scratch, 0, hostValue );

        // Only the first 8 pool bytes change; a longer destOffset is kept as the length.
        return xorInto( pool, destOffset, scratch, int1 );
    }

    private final int mixTimeMemoryRound(int destOffset)
    {
        // Scramble by using the current key
        int keyLength = writeLong( scratch, 0, random.nextLong() );
        mixBytes( scratch, keyLength );
        long systemTime = System.currentTimeMillis();
        long freeMemory = runtime.freeMemory();

        freeMemory += systemTime;
        systemTime += seed;
        systemTime %= freeMemory;
        // Appends two longs after the filled bytes, e.g. offset 17 grows to 33, and all 33 are
        // then encrypted.
        destOffset = writeLong( pool, destOffset, systemTime );
        destOffset = writeLong( pool, destOffset, freeMemory );
        // Crypt work array
        rc4.crypt( pool, destOffset );
        return destOffset;
    }

    private final int mixCopyRound(int destOffset)
    {
        // Save the current pool entries
        System.arraycopy( pool, 0, scratch, 0, destOffset );

        // Push the seed over the current pool entries
        int arrayLen = writeLong( pool, 0, seed );
        arrayLen = writeLong( pool, arrayLen, System.currentTimeMillis() );
        arrayLen = writeLong( pool, arrayLen, runtime.freeMemory() );
        arrayLen = writeLong( pool, arrayLen, random.nextLong() );

        // Scramble with rc4
        rc4.crypt( pool, arrayLen );

        // Xor scrambled with previous results
        return xorInto( pool, arrayLen, scratch, destOffset );
    }

    // --------------------------Helper methods---------------------------
    private int copyHostBytes(byte[] sink, int destOffset)
    {
        int hostCopyLen = hostBytes.length;
        int byteSpaceLen = sink.length - destOffset;
        // Clamps to the room left in sink, so a long host name is cut short.
        int copyLength = ((hostCopyLen > byteSpaceLen) ? byteSpaceLen : hostCopyLen);

        System.arraycopy( hostBytes, 0, sink, destOffset, copyLength );
        return destOffset + copyLength;
    }

    // Convert up to 8 bytes to a long value, folding in any further bytes
    private static final long bytesToLong(byte[] longBytes)
    {
        long longInt = 0;
        int lIndex = longBytes.length > 8 ? 8 : longBytes.length;

        // Look out for unsigned conversion
        int x;
        for (x = 0; x < lIndex; x++)
        {
            longInt <<= 8;
            // Masking with 0xff keeps negative bytes from sign-extending over the higher bits.
            longInt |= longBytes[x] & 0xff;
        }
        x = lIndex;

        if (x < longBytes.length)
        {
            for (; x < longBytes.length; x++)
            {
                // Byte x past the first 8 is XORed in at bit (x & 7) * 8, e.g. byte 8 at bit 0 and
                // byte 9 at bit 8.
                longInt ^= ((long) longBytes[x] & 0xff) << ((x & 0x07) << 3);
            }
        }

        return longInt;
    }

    // Write up to 8 bytes of a long to a byte array
    private static final int writeLong(byte[] longBytes, int offset, long longInt)
    {
        int lIndex = offset;
        // Stops at the end of the array, dropping high-order bytes. E.g. offset 60 in a 64-byte
        // array writes 4 bytes and returns 64.
        if ((lIndex += 8) > longBytes.length)
        {
            lIndex = longBytes.length;
        }
        // Least significant byte first
        for (int x = offset; x < lIndex; x++)
        {
            longBytes[x] = (byte) (longInt & 0xff);
            longInt >>= 8;
        }
        return lIndex;
    }

    // Write up to 4 bytes of the value to a byte array
    private static final int writeInt(byte[] intBytes, int offset, int integer)
    {
        int lIndex = offset;
        if ((lIndex += 4) > intBytes.length)
        {
            lIndex = intBytes.length;
        }
        // Least significant byte first
        for (int x = offset; x < lIndex; x++)
        {
            intBytes[x] = (byte) (integer & 0xff);
            integer >>= 8;
        }
        // Return index pointer to next available space
        return lIndex;
    }

    // Xor as index will allow
    private static final int xorInto(byte[] dest, int destLength, byte[] src, int srcLength)
    {
        int xorIndex, finalIndex, x;
        // Only the shorter prefix is XORed and the longer length is returned, e.g. (17, 4) XORs 4
        // bytes and returns 17.
        if (destLength < srcLength)
        {
            xorIndex = destLength;
            finalIndex = srcLength;
        }
        else
        {
            xorIndex = srcLength;
            finalIndex = destLength;
        }
        for (x = 0; x < xorIndex; x++)
        {
            dest[x] ^= src[x];
        }
        return finalIndex;
    }
}
