package no.pelnora.m2circle.ui.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;

import no.pelnora.keystore.Profile2;
import no.pelnora.m2.Circles;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.services.ServiceConfig;
import no.pelnora.p2p.peer.callback.PeerCallback;
import no.pelnora.peer.PeerService;

/**
 * Circles of the app's ChatManager for screen tests: the keep-alive stand-in runs, and a circle's
 * node starts behind the licence check (PeerService.startService) when the app starts it.
 */
public class Screens {

    public static void setUp() throws Exception {
        Start.useDataDir(new File("target/test-sdcard/circle" + System.nanoTime() + "/m2").getAbsolutePath());
        Circles.dataDir();
        Circles.network();
        ChatManager.getInstance().shutdown();
        Field pool = ChatManager.class.getDeclaredField("serverPool");
        pool.setAccessible(true);
        pool.set(ChatManager.getInstance(), new ServiceConfig() {
            @Override
            public PeerService getOrCreatePeerService(String uid, String secret, boolean useServer, PeerCallback callback) {
                if (!getServices().containsKey(uid)) {
                    PeerService node = new PeerService(uid, getApplication(), getPrefix() + uid, secret, "", useServer, callback) {
                        @Override
                        public void startPeerService(String address, int port, String clientId) {
                            try {
                                Circles.startNode(this, clientId);
                            } catch (Exception e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    };
                    node.setExternalStore(getGlobalStore());
                    getServices().put(uid, node);
                }
                return getServices().get(uid);
            }
        });
    }

    public static NetspaceService load(Profile2 circle) {
        ChatManager.getInstance().loadNetspace(circle, true);
        return ChatManager.getInstance().getNetspace(circle.getId());
    }

    /** An activity to call a screen's static opener with. */
    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next activity the given one starts, waiting up to 15 s for it. */
    public static Intent next(final Activity from) throws Exception {
        Start.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 15000);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits up to 15 s for an activity whose class name ends with screen to be started; its intent. */
    public static Intent started(final Activity from, final String screen) throws Exception {
        final Intent[] found = new Intent[1];
        Start.idleUntil(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith(screen)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 15000);
        return found[0];
    }

    /** Set once the main thread has shown a change of the adapter, from now on. */
    public static AtomicBoolean shown(BaseAdapter adapter) {
        final AtomicBoolean changed = new AtomicBoolean();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        });
        return changed;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** Opens the sign-in screen of an organization circle for a method (2 phone, 4 e-mail) and fills it. */
    public static CircleSignInActivity signIn(String circleId, int method, String user, String password) throws Exception {
        Activity main = caller();
        CircleSignInActivity.startWithMethod(main, circleId, method);
        CircleSignInActivity signIn = open(CircleSignInActivity.class, next(main));
        if (method == 2) {
            Spinner codes = (Spinner) signIn.findViewById(R.id.spinner_countrycode);
            for (int i = 0; i < codes.getCount(); i++) {
                if (((String) codes.getItemAtPosition(i)).startsWith("47,")) {
                    codes.setSelection(i);
                }
            }
            type(signIn, R.id.txtPhone, user);
        } else {
            type(signIn, R.id.txtEmail, user);
        }
        type(signIn, R.id.txtPassword, password);
        click(signIn, R.id.btnEnter);
        return signIn;
    }
}
