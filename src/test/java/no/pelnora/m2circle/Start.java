package no.pelnora.m2circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.core.services.M2CircleService;
import no.pelnora.m2circle.ui.M2CircleMain;
import no.pelnora.m2circle.ui.SplashActivity;
import no.pelnora.m2circle.ui.StartupActivity;
import no.pelnora.peer.BufferSizes;
import no.pelnora.m2.config.Config;
import no.pelnora.stubs.CircleRepository;
import no.pelnora.stubs.DirectoryPeer;
import no.pelnora.stubs.KeepAliveServer;
import no.pelnora.stubs.OfflineStore;
import no.pelnora.stubs.LicenseServer;

/**
 * The start: runs the app in Robolectric as the launcher starts it, lets the chain run
 * (StartupActivity, M2CircleMain, SplashActivity, M2CircleService, StartupTask, ChatManager),
 * prints the main screen's view tree and saves it as target/start.png.
 * Run: java -cp ... no.pelnora.m2circle.Start (or as a JUnit test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The emulated phone's IMEI. */
    public static final String DEVICE_ID = "356938035643809";

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    /** What the chain left behind: the main screen, the splash it waited on, the service, and what else the main screen started. */
    public static class Chain {
        public ActivityController<M2CircleMain> main;
        public SplashActivity splash;
        public ServiceController<M2CircleService> service;
        public List<Intent> started = new ArrayList<Intent>();
    }

    /** Starts the stand-in servers on free loopback ports and points the settings at them. */
    public static void startServers() throws Exception {
        KeepAliveServer keepAlive = KeepAliveServer.start(0);
        no.pelnora.net.peer.ChatService.clusterKey = "127.0.0.1:" + keepAlive.getPort();
        LicenseServer licence = LicenseServer.start(0);
        BufferSizes.LICENSE_HOST = "127.0.0.1";
        BufferSizes.LICENSE_PORT = licence.getPort();
        CircleRepository repository = CircleRepository.start(0);
        Config.repoUrl = repository.url();
        Config.peerUrl = repository.url();
        // the directory and offline store peers of the two built-in circles
        for (String circle : new String[] {"a8d27076-0000-4faa-82ac-5736ea475497", "7777252c-26bc-447d-b85f-8bb4d67e7777"}) {
            DirectoryPeer.start(circle);
            OfflineStore.start(circle);
        }
    }

    /** The app's /sdcard/m2/ moved under target/, so a run writes no files outside the build. */
    public static void useDataDir(String dir) {
        new File(dir).mkdirs();
        ChatSettings.dataDir = dir.endsWith("/") ? dir : dir + "/";
        ChatSettings.downloadDir = ChatSettings.dataDir + "download";
    }

    /** Runs posted work of the main thread until cond holds, at most ms milliseconds. */
    public static boolean idleUntil(java.util.concurrent.Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /**
     * Starts StartupActivity with the launcher intent and plays each intent it and the screens after
     * it send, as Android would: the main screen, the bound and started service, and the splash,
     * whose result goes back to the main screen.
     */
    public static Chain launch() throws Exception {
        // a run before this one in the same JVM leaves the app's static state behind: stop it first
        ChatManager.getInstance().shutdown();
        Application app = RuntimeEnvironment.getApplication();
        // the phone's part, which Robolectric lacks: its IMEI, and the "Crypto" security provider of
        // the phones of the code's time, serving SHA1PRNG (here the JDK's own)
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        if (Security.getProvider("Crypto") == null) {
            Provider crypto = new Provider("Crypto", "1.0", "SHA1PRNG") { };
            crypto.put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
            Security.addProvider(crypto);
        }
        Chain c = new Chain();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent mainIntent = shadowOf(app).getNextStartedActivity();
        if (!startup.get().isFinishing() || mainIntent == null) {
            throw new IllegalStateException("StartupActivity did not hand on to the main screen");
        }
        // BIND_AUTO_CREATE creates the service; its binder is what bindService hands out.
        c.service = Robolectric.buildService(M2CircleService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, M2CircleService.class),
                c.service.get().onBind(null));
        c.main = Robolectric.buildActivity(M2CircleMain.class, mainIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        c.service.withIntent(serviceIntent).startCommand(0, 1);
        // the splash is played below; what else the main screen started (the PIN prompt) is kept
        ShadowActivity.IntentForResult splashIntent = null;
        for (ShadowActivity.IntentForResult i; (i = shadowOf(c.main.get()).getNextStartedActivityForResult()) != null;) {
            if (i.intent.getComponent().getClassName().equals(SplashActivity.class.getName())) {
                splashIntent = i;
            } else {
                c.started.add(i.intent);
            }
        }
        shadowOf(app).clearNextStartedActivities();
        c.splash = Robolectric.buildActivity(SplashActivity.class, splashIntent.intent).setup().get();
        final SplashActivity splash = c.splash;
        if (!idleUntil(splash::isFinishing, 20000)) {
            throw new IllegalStateException("splash did not close");
        }
        // the splash covered the main screen; its result arrives before the main screen resumes
        c.main.pause();
        shadowOf(c.main.get()).receiveResult(splashIntent.intent, shadowOf(splash).getResultCode(),
                shadowOf(splash).getResultIntent());
        c.main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** One line a view: class, id name and the text it shows, indented by depth. */
    public static String viewTree(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getVisibility() != View.VISIBLE) {
            sb.append(" (hidden)");
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(viewTree(((ViewGroup) v).getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }

    /** Lays the window out at 480x800 and draws it into a PNG. */
    public static void savePng(View root, File file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        startServers();
        useDataDir(new File("target/start-sdcard/m2").getAbsolutePath());
        Chain c = launch();
        View root = c.main.get().getWindow().getDecorView();
        savePng(root, new File("target/start.png"));
        System.out.println("Screen of " + c.main.get().getClass().getSimpleName() + ":");
        System.out.print(viewTree(root, "  "));
        System.out.println("Saved target/start.png");
    }
}
