package no.pelnora.crypto;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RsaKeyLoader offers methods for generating RSA keys from encoded binary data.
 */
public class RsaKeyLoader {

  /**
   * Stays null if no RSA KeyFactory exists; each parse then throws inside its try and returns
   * null.
   */
  private KeyFactory keyFactory = null;

  public RsaKeyLoader() {

    try {
      keyFactory = KeyFactory.getInstance("RSA");

    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Parses a PKCS#8 encoded private key; returns null on failure.
   */
  public RSAPrivateKey parsePrivateKey(final byte[] privKeyBS) {
    RSAPrivateKey serverPrivKey = null;

    try {
      KeySpec pKeySpec = null;
      pKeySpec = new PKCS8EncodedKeySpec(privKeyBS);

      // A key that is not RSA fails the cast, which is caught and also gives null.
      serverPrivKey = (RSAPrivateKey) keyFactory.generatePrivate(pKeySpec);

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return (serverPrivKey);
  }

  /**
   * Parses an X.509 encoded public key; returns null on failure.
   */
  public RSAPublicKey parsePublicKey(final byte[] privKeyBS) {
    RSAPublicKey thispublickey = null;

    try {
      KeySpec pKeySpec = null;
      pKeySpec = new X509EncodedKeySpec(privKeyBS);

      thispublickey = (RSAPublicKey) keyFactory.generatePublic(pKeySpec);

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return (thispublickey);
  }

}
