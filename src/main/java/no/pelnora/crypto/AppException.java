package no.pelnora.crypto;

/**
 * Failure of a key or cipher operation; the message starts with its kind.
 */
public class AppException extends RuntimeException {

  public AppException(ErrorCode code, String message) {
    super(code + ": " + message);
  }
}
