/*
 * Reads the OMSConfig MBean from the platform MBean server, as a JMX client would, while a
 * class-wide WebApp serves the map application over mapdata.sql. The first test takes the request
 * counters before and after an info request to omserver, and compares the Version attribute with
 * the server's getv reply. The second test writes a logging element into mapViewerConfig.xml,
 * restarts the server through mapadmin, waits until it is ready, and then reads LoggingLevel.
 */
package oracle.lbs.mbeans;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import harness.WebApp;

import org.junit.ClassRule;
import org.junit.Test;

public class OMSConfigTest
{
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql");

  /** The map server's counters, read as a JMX client reads them. */
  @Test
  public void countsRequests() throws Exception
  {
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    // The object name is the server's default domain with the key name=OMSConfig.
    ObjectName name = new ObjectName(mbs.getDefaultDomain() + ":name=OMSConfig");
    long maps = (Long) mbs.getAttribute(name, "NumberOfMapRequests");
    long infos = (Long) mbs.getAttribute(name, "NumberOfInfoRequests");

    // Only an info request is sent, so the info counter must rise by exactly one and the map
    // counter must stay where it was.
    app.post("omserver", "xml_request", "<info_request datasource=\"mvdemo\">select city from cities</info_request>");

    assertEquals(infos + 1, mbs.getAttribute(name, "NumberOfInfoRequests"));
    assertEquals(maps, mbs.getAttribute(name, "NumberOfMapRequests"));
    assertEquals(app.get("omserver?getv=1").text().trim(), mbs.getAttribute(name, "Version"));
  }

  /** The logging level: info with the shipped configuration, the configured one after a restart. */
  @Test
  public void loggingLevelOfTheConfiguration() throws Exception
  {
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    ObjectName name = new ObjectName(mbs.getDefaultDomain() + ":name=OMSConfig");
    assertEquals("info", mbs.getAttribute(name, "LoggingLevel"));

    Path cfg = app.root().resolve("WEB-INF/conf/mapViewerConfig.xml");
    String conf = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
    // The loop ends on "info", the level the first assertion expects, so the server is left at its
    // starting level.
    for (String level : new String[] { "warning", "info" })
    {
      // The element is always inserted into the original text read above, not into the previous
      // pass's output, so the passes never stack logging elements.
      Files.write(cfg, conf.replace("</MapperConfig>", "<logging log_level=\"" + level + "\"/></MapperConfig>")
        .getBytes(StandardCharsets.UTF_8));
      app.postAsAdmin("mapadmin", "xml_request", "<non_map_request><restart/></non_map_request>");
      // Waits for the application to answer again after the restart, so the attribute is read from
      // the reloaded configuration.
      app.awaitReady();
      assertEquals(level, mbs.getAttribute(name, "LoggingLevel"));
    }
  }
}
