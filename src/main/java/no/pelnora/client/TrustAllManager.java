/*
 * Implements X509TrustManager with client and server checks that return without throwing, so any
 * chain is accepted, and getAcceptedIssuers returns null. The client passed in is only stored.
 */
package no.pelnora.client;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

  TrustAllManager(SecureHttpClient s) {
    this.s = s;
  }

  final SecureHttpClient s;

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {

  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {

  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {

    return null;
  }

}
