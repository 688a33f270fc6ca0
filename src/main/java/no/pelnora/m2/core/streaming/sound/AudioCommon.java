/*
 * Looks up a Java Sound mixer description by exact name and returns null when no installed mixer
 * has that name.
 */
package no.pelnora.m2.core.streaming.sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

public class AudioCommon {
	
	private static boolean initialized=false;
	
	public static Mixer.Info findMixerInfo(String name){
		Mixer.Info[] mxis = AudioSystem.getMixerInfo();
		for (int i=0;i< mxis.length;i++){
			if (mxis[i].getName().equals(name))
				return mxis[i];
		}
		return null;
	}
}
