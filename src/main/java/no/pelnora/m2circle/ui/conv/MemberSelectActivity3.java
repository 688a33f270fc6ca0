package no.pelnora.m2circle.ui.conv;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import no.pelnora.keystore.Provider;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.circle.InvitationActivity;
import no.pelnora.m2circle.ui.circle.twitter.TwitterMemberSelectActivity2;
import no.pelnora.m2circle.ui.circle.whydah.WhydahMemberSelectActivity;
import no.pelnora.m2circle.ui.search.FindFriendActivity;
import no.pelnora.m2circle.ui.search.LocalFriendsActivity;

/**
 * The member screen of a circle: its conversations and members, the same lists as the Whydah
 * member screen on its own layout, plus finding friends and inviting to the circle.
 */
public class MemberSelectActivity3 extends WhydahMemberSelectActivity {

    public static void open(Activity activity, NetspaceService circle) {
        // a Twitter circle's members are Twitter users, listed on the Twitter member screen
        if (circle.getPeerRegistry().getProvider() == Provider.twitter) {
            TwitterMemberSelectActivity2.openWithCircle(activity, circle);
            return;
        }
        Intent intent = new Intent(activity, MemberSelectActivity3.class);
        intent.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
        activity.startActivity(intent);
    }

    /**
     * On the first run after registering, finding friends among the phone's contacts follows.
     */
    public static void open(Activity activity, NetspaceService circle, boolean firstRun) {
        open(activity, circle);
        if (firstRun) {
            LocalFriendsActivity.startLocalFriendsRegisterMode(activity, circle, true);
        }
    }

    /**
     * Picks members to add to the conversation, or contacts to share in it; the result holds
     * MEMBER_IDS.
     */
    public static void openForConversation(Activity activity, Conversation conversation, boolean shareMode, int requestCode) {
        Intent intent = new Intent(activity, MemberSelectActivity3.class);
        intent.putExtra("SELECTED_CIRCLE", conversation.getService().getPeerRegistry().getCircleId());
        intent.putExtra("CURRENT_CONVERSATION", conversation.getConversationId());
        intent.putExtra("SHARE_MODE", shareMode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activities_memberselect3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // the menu is there only when browsing the circle
        if (menu.findItem(R.id.action_find_m2contact) != null) {
            menu.findItem(R.id.action_find_m2contact).setVisible(true);
            menu.findItem(R.id.action_invite_circle).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem option) {
        int id = option.getItemId();
        if (id == R.id.action_find_m2contact) {
            startActivity(new Intent(this, FindFriendActivity.class).putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId()));
        } else if (id == R.id.action_invite_circle) {
            startActivity(new Intent(this, InvitationActivity.class).putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId()));
        } else {
            return super.onOptionsItemSelected(option);
        }
        return true;
    }
}
