/*
 * Collects written bytes in a fixed in-memory array and passes them to RandomAccessFile as one
 * block. Every read, seek, file-pointer query, length and close first empties that array, so the
 * file contents and the pointer match all earlier writes before the call goes on.
 */
package oracle.xdo.common.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile whose writes are collected in a buffer; it is written out before any read,
 * seek, length or close.
 */
public class BufferedRandomAccessFile extends RandomAccessFile
{
  private final byte[] mBuf;
  /**
   * Number of pending bytes at the start of mBuf; they belong at the current file pointer but are
   * not yet in the file.
   */
  private int mCount;

  public BufferedRandomAccessFile(File file, String mode, int bufSize) throws IOException
  {
    super(file, mode);
    mBuf = new byte[bufSize];
  }

  private void flushBuffer() throws IOException
  {
    if (mCount > 0)
    {
      super.write(mBuf, 0, mCount);
      mCount = 0;
    }
  }

  public void write(int b) throws IOException
  {
    // The buffer is emptied only when it is already full, so with a 4-byte buffer the fifth byte
    // triggers the write-out.
    if (mCount == mBuf.length)
      flushBuffer();
    mBuf[mCount++] = (byte) b;
  }

  public void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    // Pending bytes go out first so the order in the file is kept; a block at least as large as
    // the buffer, e.g. 100 bytes with a 64-byte buffer, then goes straight to the file.
    if (len > mBuf.length - mCount)
    {
      flushBuffer();
      if (len >= mBuf.length)
      {
        super.write(b, off, len);
        return;
      }
    }
    System.arraycopy(b, off, mBuf, mCount, len);
    mCount += len;
  }

  public int read() throws IOException
  {
    flushBuffer();
    return super.read();
  }

  public int read(byte[] b) throws IOException
  {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    flushBuffer();
    return super.read(b, off, len);
  }

  public void seek(long pos) throws IOException
  {
    flushBuffer();
    super.seek(pos);
  }

  public long getFilePointer() throws IOException
  {
    // The base class pointer counts only bytes already in the file, so pending ones must be
    // written first.
    flushBuffer();
    return super.getFilePointer();
  }

  public long length() throws IOException
  {
    flushBuffer();
    return super.length();
  }

  public void close() throws IOException
  {
    flushBuffer();
    super.close();
  }
}
