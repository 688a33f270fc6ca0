package no.pelnora.m2circle.ui.circle.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.Start;
import no.pelnora.m2circle.ui.circle.Screens;
import no.pelnora.m2circle.ui.views.PullToRefreshListView;
import no.pelnora.stubs.TwitterServer;

/** Inviting Twitter followers: loading them page by page, pull to refresh, the filter and the invitation. */
@RunWith(RobolectricTestRunner.class)
public class TwitterFollowerInvitationActivityTest {
    TwitterServer twitter;
    NetspaceService circle;
    TwitterFollowerInvitationActivity screen;
    PullToRefreshListView list;

    @Before
    public void setUp() throws Exception {
        twitter = new TwitterServer("alice");
        twitter.followers.addAll(Arrays.asList("bob", "carol", "dave"));
        circle = Tweets.signedIn(twitter);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterFollowerInvitationActivity.class);
        intent.putExtra("SELECTED_CIRCLE", "c-tw");
        screen = Screens.open(TwitterFollowerInvitationActivity.class, intent);
        list = (PullToRefreshListView) screen.findViewById(R.id.pull_to_refresh_listview);
        assertTrue(Start.idleUntil(() -> screen.memberAdapter.getCount() == 3, 10000));
    }

    @After
    public void stop() {
        twitter.stop();
    }

    AlertDialog inviteDialog(String message) {
        Screens.click(screen, R.id.btnInvite);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ed_msg)).setText(message);
        return dialog;
    }

    @Test
    public void pullToRefreshReloadsPageByPageFiltersAndInvitesTheChosenFollowers() throws Exception {
        screen.pageSize = 2;
        long t = System.currentTimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
        // the page is in once the main thread has run onPostExecute, which clears loading
        assertTrue(Start.idleUntil(() -> screen.currentPosition == TwitterServer.CURSOR_BASE + 2 && !screen.loading, 10000));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        assertTrue(Start.idleUntil(() -> screen.currentPosition == 0 && screen.memberAdapter.getCount() == 3, 10000));

        screen.searchInput.setText("car");
        assertTrue(Start.idleUntil(() -> screen.memberAdapter.getCount() == 1, 10000));
        shadowOf(list).performItemClick(1);
        inviteDialog("Join me on M2").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.idleUntil(screen::isFinishing, 10000));
        assertEquals(Collections.singletonList("@carol Join me on M2"), twitter.statuses);
        assertTrue(circle.getContactManager().containsEntry("carol"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aMessageOver140CharactersIsRefusedWhileALinkCountsAs23() throws Exception {
        shadowOf(list).performItemClick(1);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 141; i++) {
            text.append('x');
        }
        inviteDialog(text.toString()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.idleUntil(() -> "Text is too long".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(twitter.statuses.isEmpty());

        String link = text.substring(0, 110) + " http://install-host.example/install?type=tweetprivate&id=abc";
        inviteDialog(link).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.idleUntil(() -> twitter.statuses.size() == 1, 10000));
    }
}
