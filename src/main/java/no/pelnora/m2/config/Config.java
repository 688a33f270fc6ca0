/*
 * Holds process-wide settings as public static fields that other classes read and assign directly,
 * with no accessors or locking. In the code here CircleClient builds its request URLs from
 * repoUrl, and AddressCache keeps address files under dataDir and skips saving and deleting while
 * dataDir is empty.
 */
package no.pelnora.m2.config;

import java.util.Arrays;
import java.util.List;

public class Config {
	public static boolean enabled = true;
	public static String peerUrl = "http://node.example";
	/**
	 * Request paths such as /circle/upload are appended to this value directly, so it should not
	 * end with a slash.
	 */
	public static String repoUrl = "http://storage.example:8080";
	
	public static boolean verbose = false;
	
	public static String login = "";
	public static String appName = "m2chat";
	public static String username = "";
	public static String password = "";
	public static String dataDir = "";
	public static int retryCount = 2;
	public static int errorCount = 0;
	public static String portRange = "8435:8444";
	public static String proxy = "";
	
	public static String windowsOs = "Windows";
	/**
	 * Read once when the class is initialized, so later changes to the system property are not
	 * seen.
	 */
	public static String osName = System.getProperty("os.name");
	public static String lastError = "";
	
	public static boolean autoStart = true;
	/**
	 * Fields ending in Ms are milliseconds; 3 * 60 * 1000 gives 180000, three minutes.
	 */
	public static int idleTimeoutMs = 3 * 60 * 1000;
	public static String versionFile = "version.properties";
	
	public static int connectTimeoutMs = 15000;
	public static int sessionTimeoutMs = 5 * 60 * 1000;
	public static int readTimeoutMs = 120 * 1000;
	public static int reconnectDelayMs = 60 * 1000;
	
	public static boolean offlineMode = false;
	public static boolean testMode = false;
	public static String serverToken = "";
	public static boolean notifyEnabled = true;
	public static boolean autoUpdate = true;
	
	public static String offlineName = "m2offline";
	public static String PEER_SERVER = "";
	public static boolean PEER_SETTINGS = false;
	public static int DEFAULT_PORT = 0;
	public static boolean ignoreErrors = false;
	public static String appGuid = "APP-GUID-PLACEHOLDER";
	/**
	 * Arrays.asList returns a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static List knownGuids = Arrays.asList(new String[]{"KNOWN-GUID-PLACEHOLDER-1","KNOWN-GUID-PLACEHOLDER-2","KNOWN-GUID-PLACEHOLDER-3"});
	
}
