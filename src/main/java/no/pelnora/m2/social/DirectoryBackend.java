/*
 * Declares the directory operations that DirectoryClient sends to a remote peer and DummyDirectory
 * answers locally: account calls that return a Response, plus lifecycle and enable-state calls.
 */
package no.pelnora.m2.social;

import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Credentials;

public interface DirectoryBackend {
	public boolean setDirectoryName(String directoryName);
	public boolean authenticate(String localUserCode, String password);
	
	/**
	 * DirectoryClient and DummyDirectory report the outcome of these calls through the returned
	 * Response's success flag and code.
	 */
	public Response resetPassword(String localUserCode, String secret, byte[] privateData);
	public Response verify(String localUserCode, byte[] publicData);
	/**
	 * The four strings are passed by position; DirectoryClient packs them in the order received,
	 * after privateData and the user code.
	 */
	public Response register(String localUserCode, byte[] privateData, String secretAnswer1, String secretAnswer2, String secretQuestion1, String secretQuestion2);
	public Response changePassword(String localUserCode, byte[] privateBlob, byte[] newSecretPwd);
	public Response pagingSearch(String localUserCode, byte[] privateData, long currentTime, int maxResultSize);
	public Response updatePrivateInfo(Credentials credentials, byte[] secret);
	
	public Response updateProfile(Certificate profile, byte[] secret);
	public Response deleteEntry(String localUserCode, byte[] privateData);
	
	/**
	 * DirectoryClient needs openDirectory to succeed before account calls reach the peer; until
	 * then its requests come back with code -9.
	 */
	public boolean openDirectory();
	public boolean isConnectable();
	public boolean isRemote();
	
	public void init();
	
	public void closeDirectory();
	
	public boolean isLocal();
	public boolean isEnabled();
	public String getServiceName();
	public void disableService();
	public void enableService();
	
}
