/*
 * Implements HttpClient's X509HostnameVerifier so that every host check passes: the session check
 * returns true and the other three return without throwing. The client passed in is stored in a
 * field that is never read here.
 */
package no.pelnora.client;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.X509HostnameVerifier;

class AcceptAllHostnameVerifier implements X509HostnameVerifier {

  final SecureHttpClient s;

  AcceptAllHostnameVerifier(SecureHttpClient s) {
    this.s = s;
  }

  /**
   * The void overloads report a mismatch only by throwing an exception, so an empty body accepts
   * the host.
   */
  @Override
  public void verify(String host, X509Certificate cert) {

  }

  @Override
  public void verify(String host, SSLSocket ssl) {

  }

  @Override
  public void verify(String host, String[] cns, String[] subjectAlts) {

  }

  @Override
  public boolean verify(String hostname, SSLSession session) {
    return true;
  }

}
