package no.pelnora.m2circle.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.pelnora.keystore.Profile2;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;
import no.pelnora.m2circle.ui.M2CircleMain;
import no.pelnora.m2circle.ui.circle.CircleSignInActivity;
import no.pelnora.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    @Test
    public void organizationCircleShowsTheIntroductionThenSignIn() throws Exception {
        Start.useDataDir(new File("target/test-sdcard/intro" + System.nanoTime() + "/m2").getAbsolutePath());
        Profile2 org = new Profile2("Org circle");
        org.setProvider(Provider.organization);
        FileUtil.writeFile(org.toBytes(), ChatSettings.dataDir, "org.circle");
        M2CircleMain main = Start.launch().main.get();

        // a tap on the circle in the main list
        ListView list = (ListView) main.findViewById(R.id.listview);
        int position = 0;
        while (!((NetspaceService) list.getAdapter().getItem(position)).getPeerRegistry().getId().equals(org.getId())) position++;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.performItemClick(null, position, position);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Introduction.class.getName(), started.getComponent().getClassName());

        Introduction intro = Robolectric.buildActivity(Introduction.class, started).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        intro.findViewById(R.id.btnGetStarted).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        intro.findViewById(R.id.btnRegisterByEmail).performClick();
        Intent signIn = shadowOf(intro).getNextStartedActivity();
        assertEquals(CircleSignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(org.getId(), signIn.getStringExtra("SELECTED_CIRCLE"));
        assertEquals(4, signIn.getIntExtra("REGISTER_METHOD", 0));
        assertFalse(Robolectric.buildActivity(CircleSignInActivity.class, signIn).setup().get().isFinishing());
    }
}
