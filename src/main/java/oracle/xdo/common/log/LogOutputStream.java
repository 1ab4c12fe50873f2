/*
 * Wraps a caller's stream and, when Logger reports a log directory, copies every written byte into
 * a buffered file named filename in that directory.
 */
package oracle.xdo.common.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogOutputStream extends OutputStream {
    public static final String RCS_ID = 
        "$Header$";

	private OutputStream mCustOutStream = null;
	private BufferedOutputStream mLogStream = null;
	
	public LogOutputStream(OutputStream outStream, String filename) throws IOException{
		mCustOutStream = outStream;
		
		String logDir = Logger.getLogDir();
		
		// Without a log directory, writes go only to the wrapped stream.
		if (logDir == null){
			mLogStream = null;
			return;
		}
		
		String logPath = logDir + File.separator + filename;
		
		if (logPath != null)
			mLogStream = new BufferedOutputStream(new FileOutputStream(logPath));
	}
	
	/**
	 * Flushes only the wrapped stream; the copy is flushed when it is closed.
	 */
	public void flush() throws IOException{
		mCustOutStream.flush();
	}
	
	/**
	 * Closes the copy file only, leaving the wrapped stream open.
	 */
	public void close() throws IOException{
		if (mLogStream != null){
			mLogStream.close();
			mLogStream = null;
		}
	}
	
	public void write(int b) throws IOException{
		// The wrapped stream is written first, so if it throws, the copy does not receive those
		// bytes.
		mCustOutStream.write(b);
		if (mLogStream != null)
			mLogStream.write(b);
	}
	
	public void write(byte[] b) throws IOException{
		mCustOutStream.write(b);
		if (mLogStream != null)
			mLogStream.write(b);
	}	

	public void write(byte[] b, int off, int len) throws IOException{
		mCustOutStream.write(b, off, len);
		if (mLogStream != null)
			mLogStream.write(b, off, len);
	}		
}
