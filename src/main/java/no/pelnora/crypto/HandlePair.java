/*
 * Public pair of a Handle and a NamedHandle; the no-argument constructor leaves both null.
 */
package no.pelnora.crypto;

public class HandlePair {
  public Handle handle;
  public NamedHandle namedHandle;

  public HandlePair() {
  }

  public HandlePair(Handle h, NamedHandle nh) {
    handle = h;
    namedHandle = nh;
  }
}
