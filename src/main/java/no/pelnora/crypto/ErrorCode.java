package no.pelnora.crypto;

public enum ErrorCode {
  NoSuchAlgorithmException, enCrypt, deCrypt, wrongKey
}
