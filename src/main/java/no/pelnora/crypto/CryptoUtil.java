/*
 * Static front over a single shared CipherEngine: encrypt and decrypt pass data and key straight
 * to it, and forMode returns that same engine whatever mode is passed.
 */
package no.pelnora.crypto;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class CryptoUtil {

  /**
   * Created once when the class loads and shared by all callers of these static methods.
   */
  static CipherEngine engine = new CipherEngine();

  /** The engine for the given mode; standard is the only mode. */
  public static CipherEngine forMode(EncryptionMode mode) {
    return engine;
  }

  public static byte[] encrypt(byte[] data, byte[] key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    return engine.encrypt(data, key);
  }

  public static byte[] decrypt(byte[] data, byte[] key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    return engine.decrypt(data, key);
  }
}
