/*
 * Runs HttpsURL.getContent against a plain HTTP server and an HTTPS server, both on the loopback
 * address at free ports. keytool makes a fresh RSA key and a self-signed certificate for localhost
 * in a PKCS12 store. The certificate is written as PEM and named by OASSLCACertFile, while the
 * HTTPS server presents the same key. Both servers echo the request URI, answer 404 for /missing,
 * and are stopped in finally.
 */
package oracle.xdo.common.security.https;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

/**
 * GET over http and https from servers on this machine; the https server's self-signed
 * certificate (made by keytool, for the name localhost) is the trusted CA given by OASSLCACertFile.
 */
public class HttpsURLTest
{
  @Test
  public void getContent() throws Exception
  {
    File dir = Files.createTempDirectory("https").toFile();
    File ks = new File(dir, "server.p12");
    // keytool of the running JDK; SAN=dns:localhost is the host name the client's check must find.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "srv",
                                   "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                                   "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
                                   "-storepass", "secret", "-keypass", "secret").inheritIO().start();
    // A nonzero exit means no keystore was written.
    assertEquals(0, p.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(new FileInputStream(ks), "secret".toCharArray());
    File pem = new File(dir, "ca.pem");
    // PEM is the Base64 of the DER certificate between the BEGIN and END lines; the MIME encoder
    // splits it into lines.
    Files.write(pem.toPath(), ("-----BEGIN CERTIFICATE-----\n"
                               + Base64.getMimeEncoder().encodeToString(store.getCertificate("srv").getEncoded())
                               + "\n-----END CERTIFICATE-----\n").getBytes("US-ASCII"));
    System.setProperty("OASSLCACertFile", pem.getPath());

    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, "secret".toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    // Only key managers are given, so the server presents its certificate; null trust managers and
    // random source take the defaults.
    ssl.init(kmf.getKeyManagers(), null, null);
    // Port 0 lets the system pick a free port, read back later through getAddress.
    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    for (HttpServer s : new HttpServer[] { http, https })
    {
      s.createContext("/", ex -> {
        byte[] body = ("hello " + ex.getRequestURI()).getBytes("UTF-8");
        // The length sent is the body's byte count; /missing gets the same body with status 404.
        ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
          out.write(body);
        }
      });
      s.start();
    }
    try
    {
      assertEquals("hello /a/b.txt?x=1",
                   new String(HttpsURL.getContent("http://localhost:" + http.getAddress().getPort() + "/a/b.txt?x=1"), "UTF-8"));
      int port = https.getAddress().getPort();
      assertEquals("hello /secure", new String(HttpsURL.getContent("https://localhost:" + port + "/secure"), "UTF-8"));
      // the certificate names localhost, not 127.0.0.1
      try {
        HttpsURL.getContent("https://127.0.0.1:" + port + "/secure");
        fail("host name not checked");
      } catch (IOException expected) {
      }
      try {
        // A 404 must raise an IOException instead of returning the body.
        HttpsURL.getContent("http://localhost:" + http.getAddress().getPort() + "/missing");
        fail("404 not reported");
      } catch (IOException expected) {
      }
    }
    finally
    {
      http.stop(0);
      https.stop(0);
    }
  }
}
