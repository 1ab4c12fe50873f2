package oracle.mapviewer.proxy;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import harness.WebApp;

import org.junit.ClassRule;
import org.junit.Test;

public class MVProxyServletTest
{
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql");

  /** The relay passes the other parameters on to rtarget on this server and returns its answer. */
  @Test
  public void relaysToTheTarget() throws Exception
  {
    String direct = app.get("omserver?getv=1").text();
    String relayed = app.get("proxy?getv=1&rtarget=" + URLEncoder.encode(app.url("omserver"), "UTF-8")).text();
    assertEquals(direct, relayed);
    // another host, not among the allowed ones, is not relayed to
    assertEquals(403, app.get("proxy?getv=1&rtarget=" + URLEncoder.encode("http://example.invalid/omserver", "UTF-8")).status);
  }
}
