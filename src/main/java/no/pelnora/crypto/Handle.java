package no.pelnora.crypto;

import java.util.UUID;

/**
 * Adds nothing to BaseHandle; each constructor only forwards.
 */
public class Handle extends BaseHandle {

  public Handle() {
  }

  /**
   * Constructs a handle with the given id.
   */
  public Handle(UUID downstream) {
    super(downstream);
  }

  /**
   * Constructs a handle from raw bytes.
   */
  public Handle(byte[] downstream) {
    super(downstream);
  }

}
