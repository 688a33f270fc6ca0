/*
 * Shared level tracker used for voice gating. It computes a buffer's RMS level, keeps the last 16
 * received levels under a lock, and compares a new level with their average. recordFrame measures
 * the average milliseconds per frame, which estimateDelay scales by queue length.
 */
package no.pelnora.m2.core.streaming.sound;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class VoiceActivityDetector {
	private boolean enabled=true;
	private static VoiceActivityDetector	instance;
	private long frameCount = 0;
	private long startTime = System.currentTimeMillis();
	private AtomicInteger msPerFrame=new AtomicInteger();
	private ReentrantLock lock=new ReentrantLock();

	private VoiceActivityDetector(){
		msPerFrame.set(16);
	}
	
	public static VoiceActivityDetector getInstance() {
		if (instance==null) instance=new VoiceActivityDetector();
		return instance;
	}
	
	protected float computeRms(byte[] buf, boolean sixteenBit, boolean signed, boolean bigEndian) {

		float val = 0, sum = 0;

		if (sixteenBit) {
			// Each 16-bit sample is rebuilt from its high and low bytes according to endianness,
			// then scaled to roughly -1..1 when signed or 0..1 when unsigned.
			for (int bp = 0; bp < buf.length; bp += 2) {
				byte hb = bigEndian ? buf[bp] : buf[bp + 1];
				byte lb = bigEndian ? buf[bp + 1] : buf[bp];
				val = signed ? (short) ((lb & 0xFF) | (hb << 8))
						: (float) ((lb & 0xFF) | ((hb & 0xFF) << 8));
				val /= signed ? Short.MAX_VALUE : 65535;
				sum = sum + val * val;
			}
		} else {
			sum = 0;
			for (int bp = 0; bp < buf.length; bp++) {
				val = signed ? (float) buf[bp] : (float) (buf[bp] & 0xFF);
				val /= signed ? Byte.MAX_VALUE : 255;
				sum = sum + val * val;
			}
		}

		// The sum is divided by the byte count. One signed little-endian sample 0x00,0x40 is
		// 16384/32767 ≈ 0.5, giving sqrt(0.25/2) ≈ 0.354.
		return (float) Math.sqrt(sum / (float) buf.length);
	}
	
	public int estimateDelay(int sentExists) {
		return msPerFrame.get()*(sentExists+10);
	}
	
	public void addLevel(float l) {
		lock.lock();
		try {
			levels.offer(l);
			if (levels.size()>16) levels.poll();
		}finally {
			lock.unlock();
		}
	}
	
	private Queue<Float> levels=new LinkedList<Float>();

	public void setEnabled(boolean b) {
		enabled=b;
	}
	
	public void recordFrame() {
		frameCount++;
		// Every 100th frame sets msPerFrame to the total elapsed time over total frames, so 2000
		// ms over 100 frames gives 20.
		if (frameCount % 100 == 0) {
			long elapsed = System.currentTimeMillis() - startTime;
			msPerFrame.set((int) (elapsed / frameCount));
		}
	}
	
	public boolean isVoice(float l) {
		lock.lock();
		try {
			if (!enabled) return false;
			// Drops the oldest stored level, then returns true when l is below the average of the
			// levels left. With no levels the average is 0, so the result is false.
			levels.poll();
			if (l < averageLevel()) {
				return true;
			}
			return false;
		}finally {
			lock.unlock();
		}
	}
	
	public float averageLevel() {
		lock.lock();
		try {
			if (levels.size() > 0) {
				float sum = 0;
				for (float f : levels)
					sum += f;
				return (float) sum / levels.size();
			}
			return 0;
		}finally {
			lock.unlock();
		}
	}

	
	public boolean isEnabled() {
		return enabled;
	}
}
