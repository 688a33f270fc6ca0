/*
 * Implements the directory operations without any network or storage: each account call returns a
 * new default DirectoryResponse, which reads as success with code 0, no message and no items.
 * openDirectory reports true, while authenticate, isEnabled, isConnectable, isRemote, isLocal and
 * setDirectoryName report false.
 */
package no.pelnora.m2.social;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.DirectoryService;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Credentials;

public class DummyDirectory extends DirectoryService {

	public DummyDirectory(NetspaceService sc) {
		super(sc);
	}

	@Override
	public void init() {
	}

	@Override
	public boolean setDirectoryName(String name) {
		// The name is discarded.
		return false;
	}

	@Override
	public boolean isConnectable() {
		return false;
	}

	@Override
	public boolean isRemote() {
		return false;
	}

	@Override
	public boolean openDirectory() {
		// Reports the directory open with nothing to connect to; closeDirectory is likewise a
		// no-op.
		return true;
	}

	@Override
	public void closeDirectory() {
		
	}

	@Override
	public Response resetPassword(String localUserCode, String secret, byte[] privateData) {
		// A default response has success true, code 0, an empty message and null credentials, so
		// callers see a success with no data.
		return new DirectoryResponse();
	}

	@Override
	public Response verify(String localUserCode, byte[] publicData) {
		return new DirectoryResponse();
	}

	@Override
	public Response register(String localUserCode, byte[] privateData, String secretAnswer1,
		String secretAnswer2, String secretQuestion1, String secretQuestion2) {
		return new DirectoryResponse();
	}

	@Override
	public Response changePassword(String localUserCode, byte[] privateBlob, byte[] newSecretPwd) {
		return new DirectoryResponse();
	}

	@Override
	public Response updateProfile(Certificate profile, byte[] privateData) {
		return new DirectoryResponse();
	}

	@Override
	public Response deleteEntry(String localUserCode, byte[] privateData) {
		return new DirectoryResponse();
	}

	@Override
	public boolean authenticate(String localUserCode, String password) {
		return false;
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		// enableService and disableService do nothing, so this stays false.
		return false;
	}

	@Override
	public void enableService() {
	}

	@Override
	public void disableService() {
	}

	@Override
	public String getServiceName() {
		// Differs from the remote client's "m2Directory", so the two backends can be told apart by
		// name.
		return "dummy";
	}

	@Override
	public Response pagingSearch(String localUserCode, byte[] privateData, long currentTime,
			int maxResultSize) {
		return new DirectoryResponse();
	}

	@Override
	public Response updatePrivateInfo(Credentials credentials, byte[] secret) {
		return new DirectoryResponse();
	}

}
