/*
 * Playback loop, started by start2, that moves packets from the engine's queue into the speaker
 * line in batches.
 */
package no.pelnora.m2.core.streaming.sound;

import static no.pelnora.m2.core.streaming.sound.AbstractSoundEngine.log;

public class SpeakerWorker implements Runnable {

	final AbstractSoundEngine engine;

	protected SpeakerWorker(AbstractSoundEngine e) {
		engine=e;
	}
	
	@Override
	public void run() {
		engine.workerRunning.set(true);
		if (log.isDebugEnabled())
			log.debug("START SpeakerWriter");
		// 1280/256 is integer division, so c is 5.
		int c=1*(int)Math.ceil(engine.getFrameSize()/256);
		while (engine.running.get()) {
			try {
				if (engine.packetQueue.size()>=c) {
					
					int i=0;
					while (engine.packetQueue.size()>0 && engine.running.get()) {
						AudioPacket p=(AudioPacket) engine.packetQueue.poll();
						if (p!=null) {
							engine.write(p.getData(), 0, p.getData().length);
							// With c=5, a batch writes six packets and then rechecks the
							// threshold. When fewer than c packets are queued, the worker waits on
							// the lock for up to 10 ms.
							if(i++>=c){
								break;
							}
						}
					}
				}else {
					synchronized (engine.lock) {
						engine.lock.wait(10);
					}
				}
			} catch (Exception e) {
				log.warn("error send packets "+e.getMessage());
			}
		}
		engine.closeSpeaker();
		engine.workerRunning.set(false);
	}
}
