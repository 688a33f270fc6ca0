package no.pelnora.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the data with a random key (the nonce), RSA for sealing that key to a public key.
 */
public class CipherEngine {

  private final SecureRandom random = new SecureRandom();
  private final RsaKeyLoader keys = new RsaKeyLoader();

  public byte[] encrypt(byte[] data, byte[] key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    return aes(Cipher.ENCRYPT_MODE, data, key);
  }

  public byte[] decrypt(byte[] data, byte[] key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    return aes(Cipher.DECRYPT_MODE, data, key);
  }

  private byte[] aes(int mode, byte[] data, byte[] key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(mode, new SecretKeySpec(key, "AES"));
    try {
      return cipher.doFinal(data);
    } catch (IllegalBlockSizeException | BadPaddingException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /** A fresh random 128 bit AES key. */
  public byte[] newNonce() {
    byte[] nonce = new byte[16];
    random.nextBytes(nonce);
    return nonce;
  }

  /** Seals the nonce with the X.509 encoded RSA public key. */
  public byte[] encryptKey(byte[] nonce, byte[] publicKey) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, keys.parsePublicKey(publicKey));
    return cipher.doFinal(nonce);
  }

  public byte[] decryptKey(byte[] seal, PrivateKey privateKey) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.DECRYPT_MODE, privateKey);
    return cipher.doFinal(seal);
  }
}
