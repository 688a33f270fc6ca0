/*
 * Runnable that uploads the owner's key with no listener and only prints any exception.
 */
package no.pelnora.m2.core.directory;

class DirectoryUpdateTask implements Runnable {
	final DirectoryService owner;

	DirectoryUpdateTask(DirectoryService owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			owner.storePrivateKey(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
