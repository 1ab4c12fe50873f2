/*
 * Adapts the application's log levels and calls to java.util.logging, under the logger oracle.xdo
 * with the XDOMessages resource bundle. When no caller object is given, the source class and
 * method are taken from the stack trace, skipping a frame when the call came through Logger.
 * setModule has no effect.
 */
package oracle.xdo.common.log;

import java.util.logging.Level;

public class JDKLogImpl implements XDOLog {

    private java.util.logging.Logger mLogger;
    
    public JDKLogImpl() {
        mLogger = java.util.logging.Logger.getLogger("oracle.xdo", "oracle.xdo.common.log.XDOMessages");
    }
    
    /**
     * Checks the JDK logger after mapping the level; for example, EVENT passes only if INFO is
     * loggable.
     */
    public boolean isEnabled(int appLevel) {
    	return mLogger.isLoggable(JDKLogImpl.appLevelToJDKLevel(appLevel));
    }
    
    public void setLevel(int level) {
    	mLogger.setLevel(JDKLogImpl.appLevelToJDKLevel(level));
    }
    
    public void setModule(String modulename) {
    }
	
    public void write(Object obj, String msg, int appLevel) {
    	String className;
		String methodName;
		
        if (obj == null) {
        	// Frame 0 is this method and frame 1 is its direct caller, so frame 2 is taken as the
        	// origin; if that frame is still Logger, frame 3 is used instead.
        	StackTraceElement[] s = new Throwable().getStackTrace();
        	className = s[2].getClassName();
        	methodName = s[2].getMethodName();
        	
        	if (className.equals("oracle.xdo.common.log.Logger") & s.length > 3) {
        		StackTraceElement e2 = new Exception().getStackTrace()[3];
        		className = e2.getClassName();
        		methodName = e2.getMethodName();
        	}
        }
        else {
        	// With an object, only its runtime class is recorded, and the method name is left
        	// empty.
        	className = obj.getClass().getName();
        	methodName = "";
        }
        
    	mLogger.logp(appLevelToJDKLevel(appLevel), className, methodName, msg);
    }
    
    public void write(String msg, int appLevel) {
    	String className;
		String methodName;
		
    	StackTraceElement[] s = new Throwable().getStackTrace();
    	className = s[2].getClassName();
    	methodName = s[2].getMethodName();
    	
    	if (className.equals("oracle.xdo.common.log.Logger") & s.length > 3) {
    		StackTraceElement e2 = new Exception().getStackTrace()[3];
    		className = e2.getClassName();
    		methodName = e2.getMethodName();
    	}            	    	
    	
    	mLogger.logp(appLevelToJDKLevel(appLevel), className, methodName, msg);
    }
    	
    public void write(String MsgID, int appLevel, Object[] params){
    	String className;
		String methodName;
		
        StackTraceElement[] s = new Throwable().getStackTrace();
        className = s[2].getClassName();
        methodName = s[2].getMethodName();
        
    	if (className.equals("oracle.xdo.common.log.Logger") & s.length > 3) {
    		StackTraceElement e2 = new Exception().getStackTrace()[3];
    		className = e2.getClassName();
    		methodName = e2.getMethodName();
    	}            	 
    	
    	// MsgID is passed as the message, to be resolved against the logger's resource bundle and
    	// filled with params.
    	mLogger.logp(JDKLogImpl.appLevelToJDKLevel(appLevel), className, methodName, MsgID, params);
    } 
    
    /**
     * Unlisted values map to ALL; ERROR and UNEXPECTED both map to SEVERE, so the two cannot be
     * told apart in JDK output.
     */
    public static Level appLevelToJDKLevel(int appLevel) {
    	Level level;
    	switch(appLevel) {
    	case Logger.OFF:
    		level = Level.OFF;
    		break;
    	case Logger.PROCEDURE:
    		level = Level.CONFIG;
    		break;
    	case Logger.EVENT:
    		level = Level.INFO;
    		break;
    	case Logger.EXCEPTION:
    		level = Level.WARNING;
    		break;
    	case Logger.ERROR:
    		level = Level.SEVERE;
    		break;
    	case Logger.UNEXPECTED:
    		level = Level.SEVERE;
    		break;
    	case Logger.STATEMENT:
    		level = Level.FINE;
    		break;
    	default:
    		level = Level.ALL;
    		break;
    	}
    	
    	return level;
    }	

}
