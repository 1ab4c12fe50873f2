/*
 * Checks that DebugUtil turns on debug mode from an xdodebug.cfg in the folder named by the
 * xdo.top system property. It takes its log level and log directory from that file and writes
 * messages to xdo.log there. A logged input stream is copied into that directory while still
 * yielding its bytes. The property is put back in finally.
 */
package oracle.xdo.common.log;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Debug mode from xdodebug.cfg (found in the folder of the system property xdo.top): messages go
 * to LogDir/xdo.log, and input streams are copied to LogDir.
 */
public class DebugUtilTest
{
  @Test
  public void debugLogToFile() throws Exception
  {
    Logger.isEnabled(Logger.STATEMENT); // the shared logger starts before xdo.top is set
    File top = Files.createTempDirectory("xdotop").toFile();
    File logDir = new File(top, "log");
    logDir.mkdirs();
    // LogLevel and LogDir are read back after checkConfigFile below.
    Files.write(new File(top, "xdodebug.cfg").toPath(), ("LogLevel=EXCEPTION\nLogDir=" + logDir.getPath() + "\n").getBytes("UTF-8"));
    String old = System.getProperty("xdo.top");
    System.setProperty("xdo.top", top.getPath());
    try {
      DebugUtil debug = new DebugUtil();
      // Called after xdo.top is set, so it finds the config file written above.
      debug.checkConfigFile();
      assertTrue(debug.isDebugMode());
      assertEquals(Logger.EXCEPTION, debug.getLogLevel());
      assertEquals(logDir.getPath(), debug.getLogDir());
      debug.write(this, "first message", Logger.ERROR);
      debug.write(null, "second message", Logger.EXCEPTION);
      String log = new String(Files.readAllBytes(new File(logDir, "xdo.log").toPath()), "UTF-8");
      // Each line holds a bracketed time stamp, the bracketed level, and the bracketed class name
      // of the source object; with a null source that part is missing.
      assertTrue(log, log.matches("(?s)\\[.*\\] \\[ERROR\\] \\[" + getClass().getName() + "\\] first message\\R"
                                  + "\\[.*\\] \\[EXCEPTION\\] second message\\R"));
      // The returned stream still gives the original bytes, and a copy named input.xml is written
      // to LogDir.
      InputStream in = debug.logFile(new ByteArrayInputStream("<data/>".getBytes("UTF-8")), "input.xml");
      assertEquals("<data/>", new String(in.readAllBytes(), "UTF-8"));
      in.close();
      assertEquals("<data/>", new String(Files.readAllBytes(new File(logDir, "input.xml").toPath()), "UTF-8"));
    } finally {
      // An unset property is cleared rather than set, so later code sees the earlier state.
      if (old == null)
        System.clearProperty("xdo.top");
      else
        System.setProperty("xdo.top", old);
    }
  }
}
