/*
 * Holds debug-logging settings read from a key=value config file, and uses them to copy streams
 * and append log entries into a log directory. checkConfigFile loads the settings, and debug mode
 * is on only when the file was found and read without an IOException. Every public method is
 * synchronized on the instance, so config reloads, copies and writes do not interleave.
 */
package oracle.xdo.common.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.StringTokenizer;

import oracle.xdo.common.config.ConfigLocation;

public class DebugUtil {
	public final static String DEBUG_CFG = "xdodebug.cfg";
	public final static String LOG_FILE = "xdo.log";
	
	/**
	 * Default level, restored whenever the config file is absent or unreadable.
	 */
	private int mLogLevel = Logger.STATEMENT;
	private boolean mIsDebugMode = false;
	private String mLogDir = null;
    
	private void parseLine(String line) throws IOException{
		// Lines without two '='-separated tokens are skipped; for a=b=c, only a and b are used.
		StringTokenizer st = new StringTokenizer(line, "=");

	    String param;
	    String val;
	    
		try{
			param = st.nextToken().trim();
	    	val = st.nextToken().trim();
		}
		catch(Exception e){
			return;
		}
    	
	    // Unknown LogLevel values leave the current level unchanged, and unknown keys are ignored.
	    if (param.equals("LogLevel")) {
	    	if (val.equals("UNEXPECTED"))
	    		mLogLevel = Logger.UNEXPECTED;
	    	else if (val.equals("ERROR"))
	    		mLogLevel = Logger.ERROR;
	    	else if (val.equals("EXCEPTION"))
	    		mLogLevel = Logger.EXCEPTION;
	    	else if (val.equals("EVENT"))
	    		mLogLevel = Logger.EVENT;
	    	else if (val.equals("PROCEDURE"))
	    		mLogLevel = Logger.PROCEDURE;
	    	else if (val.equals("STATEMENT"))
	    		mLogLevel = Logger.STATEMENT;
	    	else if (val.equals("OFF"))
	    		mLogLevel = Logger.OFF;
	    } else if (param.equals("LogDir")) {
	    	mLogDir = val;
	    }				
	}

	public synchronized void checkConfigFile(){
		// A null path means there is no debug config, so the settings fall back to their defaults.
		String debugCfg = ConfigLocation.getPath(2);
		
		if (debugCfg == null){
			mIsDebugMode = false;
			mLogDir = null;
			mLogLevel = Logger.STATEMENT;
		}
		else{
			BufferedReader in = null;
			try{
		    	in = new BufferedReader(new FileReader(debugCfg));
		    	
			    String line;
			    
			    while ((line = in.readLine()) != null) 
			    	parseLine(line);
			    
			    in.close();
			    
			    // Set only after every line was read and parsed without an IOException.
			    mIsDebugMode = true;
			}
			catch (IOException e) {
				if (in != null)
					try{ in.close(); } catch(IOException e2){}
				mIsDebugMode = false;
				mLogDir = null;
				mLogLevel = Logger.STATEMENT;
			}
		}
	}
	
	public synchronized boolean isDebugMode(){
		return mIsDebugMode;
	}
	
	public synchronized String getLogDir(){
		return mLogDir;
	}
	
	public synchronized int getLogLevel(){
		return mLogLevel;
	}	

	/**
	 * In debug mode, copies the whole stream into filename under the log directory and returns a
	 * new stream over that copy, consuming the input. If the file cannot be created, the original
	 * stream is returned; if copying fails, null is returned.
	 */
	public synchronized InputStream logFile(InputStream in, String filename){
		FileInputStream in_ret = null;
		FileOutputStream out = null; 
		
		if (!mIsDebugMode)
			return in;
		
		String path = mLogDir + File.separator + filename;
		
		try{
			out = new FileOutputStream(path);
		}
		catch(IOException e){
			return in;
		}
		
	    try{
			byte [] buff = new byte[32768];
			int count = 0;
			
			while ((count = in.read(buff, 0, buff.length)) != -1)
				out.write(buff, 0, count);
        	
			out.close();

			in_ret = new FileInputStream(path); 
	    }
	    catch (IOException e) {
	    	try{ out.close(); } catch(IOException e2){}
	    	in_ret = null;
	    }

	    return in_ret;
	}

	/**
	 * Reader variant, in which the copy is written and read back as UTF-8.
	 */
	public synchronized Reader logFile(Reader in, String filename){
		Reader r_ret = null;
		OutputStreamWriter w = null; 
		
		if (!mIsDebugMode)
			return in;
		
		String path = mLogDir + File.separator + filename;

		try{
			FileOutputStream out = new FileOutputStream(path);
			w = new OutputStreamWriter(out, "UTF-8");
		}
		catch(IOException e){
			return in;
		}				

	    try{
			char [] buff = new char[32768];
			int count = 0;
			
			while ((count = in.read(buff, 0, buff.length)) != -1)
				w.write(buff, 0, count);
        	
			w.close();

			FileInputStream fin = new FileInputStream(path);  
			r_ret = new InputStreamReader(fin, "UTF-8");         			
	    }
	    catch (IOException e) {
	    	try{ w.close(); } catch(IOException e2){}
	    	r_ret = null;
	    }

	    return r_ret;
	}	

	public synchronized void write(Object pThis, String pString, int pLevel)
	{
		// Needs both debug mode and a LogDir entry; each call opens the log in append mode and
		// closes it again.
		if (!mIsDebugMode || mLogDir == null)
			return;
		
		try{
			String logPath = mLogDir + File.separator + LOG_FILE;
			FileOutputStream out = new FileOutputStream(logPath,true);
			PrintWriter w = new PrintWriter(new OutputStreamWriter(out, "UTF-8"), true);
			XDOLogImpl.write(pThis, pString, pLevel, w);
			w.close();
		}
	    catch (IOException e) {}					
	}	
}
