package no.pelnora.crypto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Generates an RSA key pair: the public key in a Handle, the private key in a NamedHandle.
 */
public class KeyPairBuilder {

  public static HandlePair create(int size, String name, String storeType) throws AppException {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(size);
      KeyPair pair = generator.generateKeyPair();
      UUID id = UUID.randomUUID();
      Handle handle = new Handle(id);
      handle.setKey(pair.getPublic().getEncoded());
      NamedHandle named = new NamedHandle(id, name);
      named.setKey(pair.getPrivate().getEncoded());
      return new HandlePair(handle, named);
    } catch (NoSuchAlgorithmException e) {
      throw new AppException(ErrorCode.NoSuchAlgorithmException, "RSA key pair: " + e.getMessage());
    }
  }
}
