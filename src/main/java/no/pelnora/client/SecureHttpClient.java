/*
 * Sends a byte array as an HTTP POST body and returns the response body when the status is 200.
 * Each post discards the current client and calls initialize. That builds a new DefaultHttpClient
 * through createSslClient, which registers https on port 443 with the default TLS context and
 * browser-compatible hostname checks, then sets timeouts and socket options. I/O failures are
 * logged and show up as a null return. shutdown2 closes the current client's connection manager.
 */
package no.pelnora.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureHttpClient {

  private static final Logger logger = LoggerFactory.getLogger(SecureHttpClient.class);

  /**
   * Null until initialize succeeds, and null again after shutdown2 or at the start of each post.
   */
  DefaultHttpClient httpClient;

  String baseUrl = "https://";
  /**
   * Read timeout in milliseconds (10000); the connect timeout is fixed at 1000 in initialize.
   */
  private int timeout = 10 * 1000;

  public SecureHttpClient() {
    initialize();
  }

  private byte[] readStream(InputStream is) throws IOException {
    ByteArrayOutputStream bao = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Copies 4096-byte chunks until read returns -1; an empty stream yields an empty array.
    for (int rd = 0; (rd = is.read(buffer, 0, buffer.length)) != -1;) {
      bao.write(buffer, 0, rd);
    }

    return bao.toByteArray();
  }

  public DefaultHttpClient createSslClient(HttpClient base) {

    DefaultHttpClient httpClient = null;
    try {
      SSLContext ctx = SSLContext.getInstance("TLS");
      X509HostnameVerifier verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

      // Null arguments make the context use the default key managers, trust managers and random
      // source.
      ctx.init(null, null, null);
      SSLSocketFactory ssf = new SSLSocketFactory(ctx.getSocketFactory());
      ssf.setHostnameVerifier(verifier);
      // Reuses the base client's connection manager and params, so the new client sees the https
      // scheme registered just below.
      ClientConnectionManager ccm = base.getConnectionManager();
      SchemeRegistry sr = ccm.getSchemeRegistry();
      sr.register(new Scheme("https", ssf, 443));
      return new DefaultHttpClient(ccm, base.getParams());
    } catch (Exception ex) {
      // Any failure prints the stack trace and falls through to return null.
      ex.printStackTrace();
    }

    return httpClient;
  }

  public void initialize() {

    // Builds a client only when none exists.
    if (httpClient == null)
      httpClient = createSslClient(new DefaultHttpClient());

    // Skipped when createSslClient returned null, which leaves httpClient null and makes post
    // return null.
    if (null != httpClient)
      httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, timeout)
          .setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 1000).setIntParameter(HttpConnectionParams.SOCKET_BUFFER_SIZE, 8192)
          .setBooleanParameter(HttpConnectionParams.TCP_NODELAY, true);

  }

  public byte[] post(String url, byte[] entity) {
    return post(url, entity, 0);
  }

  public byte[] post(String url, final byte[] entity, int nRetries) {
    byte[] buf = null;

    // Clearing the field makes initialize build a new client for every post.
    httpClient = null;
    initialize();

    if (null != httpClient) {
      try {
        if (!url.startsWith(baseUrl)) {
          url = baseUrl + url;

        }

        HttpPost httppost = new HttpPost(url);
        // Length -1 marks the body length as unknown, so HttpClient sends it with chunked transfer
        // encoding.
        final HttpEntity ent = new InputStreamEntity(new java.io.ByteArrayInputStream(entity), -1);
        httppost.setEntity(ent);

        // nRetries sets how often a failed request is retried; false stops retries of requests
        // that were already fully sent.
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(nRetries, false));
        HttpResponse response = httpClient.execute(httppost);

        // Any other status, including other 2xx codes, leaves buf null and the body unread.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          HttpEntity res = response.getEntity();
          buf = readStream(res.getContent());
        }
      } catch (MalformedURLException e) {
        logger.error("MalformedURLException" + e.getMessage());
        // Cant ever happen if url is well formed

      } catch (IOException e) {
        // Can happen because of SocketTimeouts,SocketExceptions etc..
        logger.error("IOException" + e.getMessage());

      }
    }

    // Null when no client could be built, the status was not 200, or an IOException was caught.
    return buf;
  }

  public void shutdown2() {
    if (httpClient != null) {
      // Closes the pooled connections; clearing the field lets a later initialize build a new
      // client.
      httpClient.getConnectionManager().shutdown();
      httpClient = null;
    }
  }
}
