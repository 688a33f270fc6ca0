/*
 * Parses a blob packed by BinaryCodec: field 0 becomes the int version and an optional field 1
 * becomes the key.
 */
package no.pelnora.client;

import java.util.List;

import no.pelnora.util.BinaryCodec;

public class Envelope {

  private int version;

  private byte[] key;

  public Envelope(byte[] data) {
    List<byte[]> clearBlob = BinaryCodec.unpack(data);

    byte[] ver;
    byte[] tmpKey;

    // Assumes at least one field; get(0) on an empty list throws IndexOutOfBoundsException.
    ver = clearBlob.get(0);
    // With only one field there is no key, so key stays null.
    if (clearBlob.size() > 1)
      tmpKey = clearBlob.get(1);
    else
      tmpKey = null;

    // A null version field leaves version at its default of 0.
    if (ver != null)
      version = BinaryCodec.toInt(ver);

    if (tmpKey != null) {
      setKey(tmpKey);
    }

  }

  public void setKey(byte[] key) {
    this.key = key;
  }

  public byte[] getKey() {
    return key;
  }

  public int getVersion() {
    return version;
  }

}
