/*
 * Brings a circle online on a worker thread. It starts the peer service, signs in through the sync
 * manager, loads contacts and the message log, and, once the network is ready within five seconds,
 * starts the background helpers and marks the service as running. Each failure takes its own path:
 * a service that did not start is reported to the chat handler, while a refused sign-in either
 * flushes the event sink or clears the stored credentials. Whatever happens, the finally block
 * clears the started flag, stops the service unless running was set, registers a watch task if
 * none exists and calls the handler's cleanup.
 */
package no.pelnora.m2.core;

import no.pelnora.keystore.Credentials;
import no.pelnora.m2.social.ActionRequest;
import no.pelnora.m2.social.ActionType;
import no.pelnora.m2.transport.task.ServiceWatchTask;

class CircleStartTask implements Runnable {

	final NetspaceService core;

	private final ChatHandler callback;
	private final ActionRequest config;

	CircleStartTask(NetspaceService service, ChatHandler ui, ActionRequest request) {
		this.core = service;
		this.callback = ui;
		this.config = request;

	}

	/**
	 * The core operation. Takes care of the initial steps of checking and then
	 * attempting to synchronize with network.
	 */
	@Override
	public void run() {

		try {
            core.log("Start circle: " + core.getPeerRegistry().getCircleName()
                            + " with id: " + core.getPeerId());

			core.getPeerServer().startPeerService(core.getAlias(), core.getBasePort(),
			        core.getPeerId());

			// Both the peer server and its connection must report running before sign-in is
			// attempted; if either does not, the handler is told instead.
			if (core.getPeerServer().isRunning()
			        && core.getPeerServer().getConnection().isRunning()) {

				if (core.getSyncManager().logon(callback, config)) {

					core.log("Connected to m2 network with IP address " +
					                 core.getPeerServer().getConnectionInfo().getHost());

					core.loadContacts();
                    core.getMessageLog().load();

					core.setAlternateAlias(core.getPeerServer().getConnectionInfo().getHost());
					core.setAlternateAlias(core.getPeerServer().getConnectionInfo().getHost());

					// When the network is not ready in time, none of the startup below runs and
					// running stays false, so the finally block stops the service.
					if (core.waitForNetwork(core.getPeerServer(), 5000).isReady()) {

						core.sessionMonitor.schedule();
						core.worker.start();
						core.streamer.ensureConnected();
						core.taskQueue.startOffline();

						// The registry flag is set here, so the message log is initialized only on
						// the first successful start of a circle.
						if (!core.getPeerRegistry().isInitialized()) {
							core.getPeerRegistry().setInitialized(true);
                            core.getMessageLog().initialize();
						}

						core.getContactManager().publishGroups();
						core.getConfig().onCircleChanged(core);
						core.eventSink.onConnect(core);
						// Running is set only at the end of the successful path, because the
						// finally block reads it to decide whether to stop the service.
						core.running.set(true);
						NetspaceService.LOG.info(core.getPeerId() + " netspace service started, circle: " +
                                        core.getPeerRegistry().getCircleName());
						core.refreshConversations();

					}
				} else {

					// Without a callback the listeners are told about the failure; a sign-in that
					// was refused keeps no credentials, so the circle is not taken as signed in
					if (callback == null) {
						core.eventSink.flush();
					} else if (config == null || config.action == ActionType.LOGIN) {
						core.getPeerRegistry().setSettings((Credentials) null);
					}

				}
			} else {

				if (callback != null) {
					callback.onFail(16,
					           "Service not started");
				}

			}

		} finally {

			core.started.set(false);

			if (!core.running.get()) {
				core.stopService();
			}

			// A watch task is created only when none is held, so later starts reuse the one
			// already registered.
			if (core.connection == null) {
				core.connection = new ServiceWatchTask(core);
				core.connection.register();
			}

			// in any case, call the client
			if (callback != null) {
				callback.onCleanup();
			}

		}
	}

}
