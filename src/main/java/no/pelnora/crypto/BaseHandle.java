package no.pelnora.crypto;

import java.security.PrivateKey;
import java.util.List;
import java.util.UUID;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

/**
 * Holds one encoded key (X.509 public or PKCS#8 private) with an id and a name.
 */
public class BaseHandle {

  private UUID id;
  private String name = "";
  private byte[] key = new byte[0];

  public BaseHandle() {
  }

  public BaseHandle(UUID id) {
    this.id = id;
  }

  /** Reads the form written by toBytes; no bytes give an empty handle. */
  public BaseHandle(byte[] raw) {
    if (raw == null || raw.length == 0) {
      return;
    }
    try {
      List<byte[]> parts = BinaryCodec.unpack(raw);
      String uid = StringCodec.decode(parts.get(0));
      id = uid.length() > 0 ? UUID.fromString(uid) : null;
      name = StringCodec.decode(parts.get(1));
      key = parts.get(2);
    } catch (RuntimeException e) {
      throw new AppException(ErrorCode.wrongKey, "bad key handle: " + e.getMessage());
    }
  }

  public byte[] getBytes() throws AppException {
    return key;
  }

  void setKey(byte[] key) {
    this.key = key;
  }

  public byte[] toBytes() {
    return BinaryCodec.pack(StringCodec.encode(id != null ? id.toString() : ""), StringCodec.encode(name), key);
  }

  public void setName(String name) throws AppException {
    this.name = name;
  }

  /** The private key, or null when this handle holds none. */
  public PrivateKey getPrivateKey() {
    return key.length > 0 ? new RsaKeyLoader().parsePrivateKey(key) : null;
  }
}
