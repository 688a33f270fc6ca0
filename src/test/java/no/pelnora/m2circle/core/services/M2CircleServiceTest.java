package no.pelnora.m2circle.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowAlarmManager;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.M2WakeUpReceiver;
import no.pelnora.m2circle.core.StartupReceiver;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.StartupActivity;

@RunWith(RobolectricTestRunner.class)
public class M2CircleServiceTest {
    Start.Chain chain;

    @Before
    public void start() throws Exception {
        Start.useDataDir(new File("target/test-sdcard/service" + System.nanoTime() + "/m2").getAbsolutePath());
        chain = Start.launch();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private Intent command(int c) {
        return new Intent(RuntimeEnvironment.getApplication(), M2CircleService.class).putExtra("SERVICECOMMAND", c);
    }

    @Test
    public void popupCommandsShowUpdateAndHideTheCallPopup() {
        NetspaceService circle = (NetspaceService) ChatManager.getInstance().getNetspaces().values().iterator().next();
        Conversation call = circle.openConversation(new Contact("bob"));
        M2CircleService service = chain.service.get();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        int windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
        service.onStartCommand(command(1).putExtra("CURRENT_IDENTITY", "bob")
                .putExtra("CURRENT_CONVERSATION", call.getConversationId())
                .putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getId())
                .putExtra("CALLING_STATUS", "Calling..."), 0, 2);
        assertEquals(windows + 1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        TextView status = (TextView) ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(windows).findViewById(R.id.txtCallingStatus);
        assertEquals("Calling...", status.getText().toString());

        service.onStartCommand(command(3).putExtra("CALLING_STATUS", "Talking..."), 0, 3);
        assertEquals("Talking...", status.getText().toString());

        service.onStartCommand(command(2), 0, 4);
        assertEquals(windows, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
    }

    @Test
    public void wakeUpAlarmRepeatsAndAForcedCloseSchedulesARestart() {
        ShadowAlarmManager.ScheduledAlarm wake = alarms().getNextScheduledAlarm();
        assertEquals(15000L, wake.interval);
        assertEquals(M2WakeUpReceiver.class.getName(),
                shadowOf(wake.operation).getSavedIntent().getComponent().getClassName());

        chain.service.get().forceExit();
        chain.service.destroy();
        ShadowAlarmManager.ScheduledAlarm restart = alarms().getNextScheduledAlarm();
        assertEquals(StartupReceiver.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void restartStopsTheServiceAndStartsTheAppAgain() {
        chain.main.get().onNewIntent(new Intent().putExtra("RESTART", true));
        chain.main.destroy();
        assertTrue(shadowOf(chain.service.get()).isStoppedBySelf());
        chain.service.destroy();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(again);
        assertEquals(StartupActivity.class.getName(), again.getComponent().getClassName());
    }
}
