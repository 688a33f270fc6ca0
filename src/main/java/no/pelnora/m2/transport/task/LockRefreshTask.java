package no.pelnora.m2.transport.task;

import java.util.concurrent.atomic.AtomicBoolean;

import no.pelnora.scheduler.Task;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.FileUtil;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.NetspaceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockRefreshTask extends Task {
	private static final Logger log2 = LoggerFactory.getLogger(LockRefreshTask.class);

	/**
	 * Two minutes: passed to the scheduler as this task's interval.
	 */
	private static int lockTimeoutMs = 2 * 60 * 1000;
	private AtomicBoolean started = new AtomicBoolean();
	String ownerId;
	NetspaceService session;

	public LockRefreshTask(NetspaceService scriptSession, String myId) {
		super(0, lockTimeoutMs);
		this.ownerId = myId;
		this.session = scriptSession;
	}

	public void schedule() {
		// getAndSet makes repeated calls add the task to the scheduler only once until onFinish
		// clears the flag.
		if (!started.getAndSet(true)) {
			session.getScheduler().add(this);
		}
	}

	public void renew() {
		cancel();
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onExecute() {
		if (log2.isTraceEnabled())
			log2.trace(session.getPeerId() + " " + session.getCircleName() + " RUN CIRCLE LOCK UPDATE");

		try {
			String storageDir = Config.dataDir + "/" + "storage" + "/" + session.getPeerRegistry().getStorageName();
			// Lock file content is the current time as an encoded long; other peers judge
			// staleness from it.
			FileUtil.writeFile(storageDir + "/" + ownerId + ".lock", BinaryCodec.encodeLong(System.currentTimeMillis()), false);

			// refresh own lock, drop other owners' locks not refreshed within two refresh intervals
			for (String fn : FileUtil.listFiles(storageDir, ".lock"))
				if (!fn.contains(ownerId)) {
					byte[] ts = FileUtil.readFile(storageDir + "/" + fn);
					long time = BinaryCodec.decodeLong(ts);

					if (System.currentTimeMillis() - time >= 2 * lockTimeoutMs)
						FileUtil.delete(storageDir + "/" + fn);
				}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFinish() {
		// Clearing the flag lets schedule() add the task again after it ends.
		started.set(false);
		String storageDir = Config.dataDir + "/" + "storage" + "/" + session.getPeerRegistry().getStorageName();
		FileUtil.delete(storageDir + "/" + ownerId + ".lock");
	}

	/**
	 * True if any lock file without ownerId in its name exists, stale or not, since no timestamps
	 * are checked here.
	 */
	public boolean isLockedByOthers() {
		String storageDir = Config.dataDir + "/" + "storage" + "/" + session.getPeerRegistry().getStorageName();
		boolean lockOthers = false;
		for (String f : FileUtil.listFiles(storageDir, ".lock"))
			if (!f.contains(ownerId))
				lockOthers = true;
		return lockOthers;
	}
}
