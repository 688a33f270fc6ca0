/*
 * Holds a key id and a byte payload; decrypt runs no cipher but packs the id's bytes and the
 * payload into one array with BinaryCodec.
 */
package no.pelnora.client;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class EncryptedRequest {
  private String keyId = "";
  private byte[] data;

  public EncryptedRequest(String keyId, byte[] data) {
    setKeyId(keyId);
    setData(data);
  }

  public void setKeyId(String keyId) {
    this.keyId = keyId;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  /**
   * The result is the two-field packed form that Envelope's constructor unpacks as version then
   * key.
   */
  public byte[] decrypt() {
    return BinaryCodec.pack(StringCodec.toBytes(getKeyId()), getData());
  }

  public String getKeyId() {
    return keyId;
  }

  public byte[] getData() {
    return data;
  }
}
