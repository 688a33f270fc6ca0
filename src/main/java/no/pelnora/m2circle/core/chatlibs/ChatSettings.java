package no.pelnora.m2circle.core.chatlibs;

public class ChatSettings {


    public static String newMessageText = "New incoming message(s) from {sender}";

    public static String missedCallText = "Missed call(s) from {sender}";

    public static boolean muteNotifications = false;

    public static boolean vibrateEnabled = true;

    public static String defaultStatus = "1";

    public static String defaultPresence = "1";

    public static String sessionToken = "";

    public static String pendingToken = "";

    public static String onlineStatus = "1";

    public static String downloadDir = "/sdcard/download";
    
    public static int maxHistorySize = 10;

    public static boolean autoDownloadEnabled = false;

    public static int retryCount = 5;

    public static String lastBlobKey = "";

    public static boolean encryptionEnabled = false;

    public static String dataDir = "/sdcard/m2/";

    public static String lastError = "";

    public static boolean showTyping = false;

    public static boolean readReceipts = false;
    
    public static boolean debugLogging = false;

    public static boolean offlineMode = false;

    public static int threadPoolSize = 2;

    public static boolean sendReceipts = true;

    public static boolean saveHistory = true;

    public static String displayMode = "1";
}
