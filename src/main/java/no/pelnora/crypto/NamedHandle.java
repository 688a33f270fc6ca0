package no.pelnora.crypto;

import java.util.UUID;

/**
 * A NamedHandle is a handle that has a name.
 */
public class NamedHandle extends BaseHandle {

  public NamedHandle() {
  }

  /**
   * Constructs a handle with the given id and name.
   */
  public NamedHandle(UUID downstream, String aName) throws AppException {
    super(downstream);
    // The id is set before the name, and this step may throw AppException.
    setName(aName);
  }

  /**
   * Constructs a handle from raw bytes.
   */
  public NamedHandle(byte[] downstream) {
    // The bytes constructor sets no name.
    super(downstream);
  }

}
