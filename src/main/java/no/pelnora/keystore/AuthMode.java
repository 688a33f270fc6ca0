/*
 * Names the authentication modes; Credentials.loadKeys sets keys after generating keys.
 */
package no.pelnora.keystore;

public enum AuthMode {
	none, pwd, keys, keysPrivate, keysFixed
}
