package no.pelnora.crypto;

public enum EncryptionMode {
  standard
}
