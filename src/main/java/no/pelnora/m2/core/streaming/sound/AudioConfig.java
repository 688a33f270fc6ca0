/*
 * Holds the audio format settings and converts them to and from a byte array of four encoded
 * integers. The order is enabled flag, channels, sample-rate bits, sample size.
 */
package no.pelnora.m2.core.streaming.sound;

import java.util.List;

import no.pelnora.util.BinaryCodec;

public class AudioConfig {
	private float sampleRate=8000;
	private int sampleSize=16;
	private int channels=1;
	
	protected boolean enabled;
	
	public AudioConfig(){ }
	
	public AudioConfig(byte[] b) {
		if (b!=null && b.length>0) {
			List<byte[]> l=BinaryCodec.split(b);
			if (l.size()>0) enabled=BinaryCodec.toInt(l.get(0))==1;
			if (l.size()>1) setChannels(BinaryCodec.toInt(l.get(1)));
			// The rate is carried as its float bit pattern, so 8000.0f round-trips exactly.
			// Trailing fields that are missing keep their defaults.
			if (l.size()>2) sampleRate=Float.intBitsToFloat(BinaryCodec.toInt(l.get(2)));
			if (l.size()>3) sampleSize=BinaryCodec.toInt(l.get(3));
		}
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}
	
	public byte[] toBytes() {
		return BinaryCodec.join(
				BinaryCodec.toBytes(enabled?1:0),
				BinaryCodec.toBytes(getChannels()),
				BinaryCodec.toBytes(Float.floatToIntBits(getSampleRate())),
				BinaryCodec.toBytes(getSampleSize())
				);
	}

	
	public float getSampleRate() {
		return sampleRate;
	}

	
	public int getSampleSize() {
		return sampleSize;
	}

	
	public int getChannels() {
		return channels;
	}

}
