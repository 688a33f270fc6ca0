/*
 * Makes a per-test directory for echo-test output under the configured data directory and closes
 * an output stream when asked.
 */
package no.pelnora.m2.core.streaming;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import no.pelnora.m2.config.Config;
import no.pelnora.util.FileUtil;

public class EchoTestWriter {
	FileOutputStream output;

	public String echoTestDir = Config.dataDir + "/";
	public String ownerId = "";
	public String testName = "";

	private long startTime = System.currentTimeMillis();
	private ReentrantLock lock = new ReentrantLock();

	public EchoTestWriter(String ownerId, String testName) {
		this.ownerId = ownerId;
		this.testName = testName;

        // For a test named "t1", the directory becomes Config.dataDir + "/echotest/t1".
        this.echoTestDir = this.echoTestDir + "echotest/"+testName;
        FileUtil.createDirectory(echoTestDir);

	}

	public void close() {
		// When no stream is held, close does nothing. An IOException is printed, and the reference
		// is still cleared afterwards.
		if (output != null) {
			try {
				output.flush();
				output.close();
				output = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			output = null;
		}
	}

}
