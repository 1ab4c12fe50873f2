package harness;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * The web application (src/main/webapp: web.xml, jetty-web.xml, WEB-INF/conf) in an embedded
 * Jetty on a free port, context path /mapviewer, over a fresh stand-in database:
 * <pre>
 *   &#64;ClassRule public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql");
 * </pre>
 * copies the web application to a temporary folder, points the data source of its
 * mapViewerConfig.xml at the database (filled with the given scripts of src/test/resources),
 * starts it and waits until the map server is ready. Requests are sent as a browser sends them.
 */
public class WebApp implements TestRule {
  /** the user of WEB-INF/realm.properties with the role map_admin */
  public static final String ADMIN = "admin", ADMIN_PASSWORD = "admin";

  public final TestDatabase db;
  private Server server;
  private Path root;

  public WebApp(String... scripts) {
    db = new TestDatabase(scripts);
  }

  public Statement apply(final Statement base, Description d) {
    return db.apply(new Statement() {
      public void evaluate() throws Throwable {
        start();
        try {
          base.evaluate();
        } finally {
          server.stop();
        }
      }
    }, d);
  }

  private void start() throws Exception {
    root = Files.createTempDirectory("webapp");
    final Path src = Paths.get("src/main/webapp");
    try (Stream<Path> files = Files.walk(src)) {
      for (Path p : (Iterable<Path>) files::iterator) {
        Path t = root.resolve(src.relativize(p).toString());
        if (Files.isDirectory(p))
          Files.createDirectories(t);
        else
          Files.copy(p, t);
      }
    }
    Path cfg = root.resolve("WEB-INF/conf/mapViewerConfig.xml");
    String text = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
    Files.write(cfg, text.replaceFirst("jdbc_sid=\"[^\"]*\"", "jdbc_sid=\"" + db.sid() + "\"")
                         .getBytes(StandardCharsets.UTF_8));

    server = new Server(0);
    WebAppContext ctx = new WebAppContext(root.toString(), "/mapviewer");
    ctx.setParentLoaderPriority(true);
    ctx.setThrowUnavailableOnStartupException(true);
    server.setHandler(ctx);
    server.start();
    awaitReady();
  }

  /** Waits until the map server answers (it starts, and restarts, on a thread of its own). */
  public void awaitReady() throws Exception {
    for (long until = System.currentTimeMillis() + 60000; get("omserver?getv=1").text().contains("<oms_error>"); )
      if (System.currentTimeMillis() > until)
        throw new IllegalStateException("the map server did not start");
      else
        Thread.sleep(100);
  }

  /** The web application's folder (a copy of src/main/webapp). */
  public Path root() {
    return root;
  }

  /** The URL of a path under the context, e.g. "omserver?getv=1". */
  public String url(String path) {
    return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
        + "/mapviewer/" + path;
  }

  /** GET of a path under the context. */
  public Reply get(String path) throws IOException {
    return send(path, null, false);
  }

  /** POST of form parameters (name, value, name, value...) to a path under the context. */
  public Reply post(String path, String... params) throws IOException {
    return send(path, params, false);
  }

  /** The same, signed in as the realm's map_admin user. */
  public Reply postAsAdmin(String path, String... params) throws IOException {
    return send(path, params, true);
  }

  private Reply send(String path, String[] params, boolean admin) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
    if (admin)
      c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
          (ADMIN + ":" + ADMIN_PASSWORD).getBytes(StandardCharsets.UTF_8)));
    if (params != null) {
      StringBuilder form = new StringBuilder();
      for (int i = 0; i + 1 < params.length; i += 2)
        form.append(i == 0 ? "" : "&").append(params[i]).append('=')
            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      try (OutputStream os = c.getOutputStream()) {
        os.write(form.toString().getBytes(StandardCharsets.UTF_8));
      }
    }
    Reply r = new Reply();
    r.status = c.getResponseCode();
    r.contentType = c.getContentType();
    try (InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream()) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; in != null && (n = in.read(buf)) > 0; )
        bos.write(buf, 0, n);
      r.body = bos.toByteArray();
    }
    return r;
  }

  /** An HTTP response. */
  public static class Reply {
    public int status;
    public String contentType;
    public byte[] body;

    public String text() {
      return new String(body, StandardCharsets.UTF_8);
    }

    public String toString() {
      return status + " " + contentType + " " + text();
    }
  }
}
