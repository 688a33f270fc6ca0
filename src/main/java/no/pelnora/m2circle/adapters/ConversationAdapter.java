/*
 * Backs the conversation list: position 0 is a header row, and each later position is a
 * conversation. Conversations are shown up to a limit that the header's show-all and hide links
 * raise or reset. Conversations arrive as a map through setConversations, or one at a time through
 * addConversation. insertConversation keeps items and itemIds in step, so each conversation id
 * appears only once. getCount decides whether the list is cut and records that in allShown, which
 * getView reads when it binds the header. Conversation rows show avatar, call state, the chat
 * handler's unread count and member status.
 */
package no.pelnora.m2circle.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatHandler;
import no.pelnora.m2circle.core.chatlibs.ChatSettings;

public class ConversationAdapter extends BaseAdapter {
    Activity activity;
    protected LayoutInflater inflater;

    /**
     * Number of conversations shown while collapsed; expand raises it almost to Integer.MAX_VALUE
     * and collapse restores this default.
     */
    int visibleLimit = ChatSettings.maxHistorySize;
    NetspaceService client;

    /**
     * After rebuild, index 0 holds null as the header placeholder; conversations follow it, with
     * newly added ones placed at index 1.
     */
    List items = new LinkedList();
    /**
     * Ids of the conversations in items, used to skip duplicates; insertConversation and
     * RemoveConversationListener keep it in step with items.
     */
    List itemIds = new LinkedList();
    /**
     * Set by getCount: true when every item, header included, fits within visibleLimit.
     */
    private boolean allShown = false;

    public List selectedItems = new ArrayList();

    public ConversationAdapter(Activity activity, NetspaceService client, Map conversations) {
        super();
        this.activity=activity;
        this.client=client;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setConversations(conversations);

    }

    /**
     * A group conversation gets the group image. A single-member conversation gets the first
     * member's picture bytes, or the gray default when there are none. A conversation with no
     * members logs a warning and returns null, which leaves the photo empty.
     */
    private Bitmap loadAvatar(Conversation conversation){
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inDensity = 160;
        bitmapFactoryOptions.inScaled = false;

        if(conversation.hasMultipleMembers()){
            return BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_group_48x48, bitmapFactoryOptions);
        }else{
            if(conversation.getMembers().values().size()>0) {
                Member member = (Member) conversation.getMembers().values().iterator().next();
                if(member!=null){
                    if(member.getAddress()!=null && member.getAddress().getPicture()!=null && member.getAddress().getPicture().length>0){
                        return BitmapFactory.decodeByteArray(member.getAddress().getPicture(), 0, member.getAddress().getPicture().length);
                    }else{
                        //No member pic
                        return BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_male_gray_on_clear_48x48, bitmapFactoryOptions);
                    }
                }
            }else{
                Log.w("WARN","Conversation has no member!!!");
            }
        }
        return null;
    }

    private void rebuild(Map conversations){

        items.clear();
        itemIds.clear();
        // The header placeholder goes in before any conversation, so conversations start at index
        // 1 and insertConversation can insert new ones at index 1.
        items.add(null); //placeholder for header logic
        notifyDataSetChanged();
        for(Iterator i=conversations.keySet().iterator(); i.hasNext();){
            Conversation cnv=(Conversation)conversations.get(i.next());
            // Conversations without members are skipped, both here and in addConversation.
            if(cnv.getMembers().size()>0){
                // false appends, so the map's iteration order sets the order of the rebuilt list.
                insertConversation(cnv, false);
            }
        }
        notifyDataSetChanged();
    }

    protected void collapse() {
        visibleLimit=ChatSettings.maxHistorySize;
        notifyDataSetChanged();
    }

    public void setConversations(Map conversations) {
        rebuild(conversations);
    }
    public void addConversation(Conversation conversation) {
        if(conversation.getMembers().size()>0) {
            insertConversation(conversation, true);
            notifyDataSetChanged();
        }
    }

    void insertConversation(Conversation cnv, boolean itemIsNew){
        // A repeated id is ignored, so adding a known conversation again neither moves it nor adds
        // a second row.
        if(!itemIds.contains(cnv.getConversationId())){
            // New conversations go directly after the header: with items [null, A, B], adding C
            // gives [null, C, A, B].
            if(itemIsNew)
                items.add(1,cnv);
            else
                items.add(cnv);
            itemIds.add(cnv.getConversationId());
        }
    }

    protected void expand() {
        // One below Integer.MAX_VALUE keeps visibleLimit+1 in getCount within int range.
        visibleLimit=Integer.MAX_VALUE-1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count includes the header. With a limit of 10 and 15 items (header plus 14
        // conversations), it returns 11, so the header and the first 10 conversations show and
        // allShown is false; with 8 items, all 8 show.
        if(items.size()<=visibleLimit){
            allShown=true;
            return items.size();
        }else {
            allShown=false;
            return visibleLimit+1;
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the row's place in the list, not the
        // conversation in it.
        return position;
    }

    @Override
    public View getView(int position, View vc, ViewGroup parent) {
        View v = vc;
        try{
            // a null item is the header row
            Conversation cnv = (Conversation) items.get(position);
            ConversationViewHolder viewholder = null;
            // A fresh view gets its holder stored as the tag, so a later call can tell whether a
            // recycled view is a header or a conversation row.
            if (vc == null) {
                if(cnv!=null) {
                    v = inflater.inflate(R.layout.adapter_conversation_row, parent, false);
                    viewholder = new ConversationViewHolder(this,v,false);
                    v.setTag(viewholder);
                }else{
                    v = inflater.inflate(R.layout.adapter_circle_twitter_header_row, parent, false);
                    viewholder = new ConversationViewHolder(this,v,true);
                    v.setTag(viewholder);
                }
            } else {
                viewholder = (ConversationViewHolder) vc.getTag();
                // The recycled view is the wrong kind for this position, so the layout this
                // position needs is inflated instead of reusing it.
                if (cnv!=null && viewholder.header) {
                    v = inflater.inflate(R.layout.adapter_conversation_row, parent, false);
                    viewholder = new ConversationViewHolder(this,v,false);
                    v.setTag(viewholder);
                }else if (cnv==null && !viewholder.header) {
                    v = inflater.inflate(R.layout.adapter_circle_twitter_header_row, parent, false);
                    viewholder = new ConversationViewHolder(this,v,true);
                    v.setTag(viewholder);
                }
            }
            if(viewholder !=null) {
                if(viewholder.header){
                    LinearLayout showLayout = (LinearLayout)v.findViewById(R.id.layout_show);
                    LinearLayout hideLayout = (LinearLayout)v.findViewById(R.id.layout_hide);
                    // allShown comes from the most recent getCount call.
                    if(allShown){
                        // items.size()-1 leaves out the header. The hide link shows only when the
                        // list is expanded beyond the default size: with maxHistorySize 10 and 12
                        // conversations, 12 > 10, so hide is visible; with 9 it stays gone.
                        if(items.size()-1<= ChatSettings.maxHistorySize){
                            hideLayout.setVisibility(View.GONE);
                        }else{
                            hideLayout.setVisibility(View.VISIBLE);
                        }
                        showLayout.setVisibility(View.GONE);

                    }else{
                        showLayout.setVisibility(View.VISIBLE);
                        hideLayout.setVisibility(View.GONE);
                    }
                    // Both links get new listeners on every bind; which of them is visible decides
                    // which one can be clicked.
                    showLayout.setOnClickListener(new ShowAllListener(this));
                    hideLayout.setOnClickListener(new CollapseListener(this));
                    // Header rows end here; the code below binds conversation rows only.
                    return v;
                }

                viewholder.photo.setImageBitmap(loadAvatar(cnv));
                viewholder.photo.setOnClickListener(new ConversationInfoListener(this, cnv));
                // A call icon shows while any call is active or held, and isOnCall picks which
                // icon; with no calls the icon is cleared.
                if (cnv.getDispatcher().getActiveCalls().size()>0 || cnv.getDispatcher().getHeldCalls().size()>0) {
                    if(cnv.getDispatcher().isOnCall()){
                        viewholder.onHoldIcon.setImageResource(R.drawable.ic_end);
                    }else{
                        viewholder.onHoldIcon.setImageResource(R.drawable.ic_incall);
                    }
                } else {
                    viewholder.onHoldIcon.setImageBitmap(null);
                }
                if (cnv.getListener() != null) {
                    // The listener is cast to ChatHandler, and its count fills the unread badge; a
                    // count of zero clears both the badge text and the notify icon.
                    if (((ChatHandler) cnv.getListener()).getCount()!=0) {
                        viewholder.unreadCount.setText(String.valueOf(((ChatHandler) cnv.getListener()).getCount()));
                        viewholder.notifyIcon.setImageResource(R.drawable.notify);
                    } else {
                        viewholder.unreadCount.setText("");
                        viewholder.notifyIcon.setImageDrawable(null);
                    }

                }

                viewholder.deleteButton.setOnClickListener(
                        new RemoveConversationListener(this,cnv));
                // A one-member conversation shows that member's state icon, notes and name; any
                // other conversation clears the state icon and notes and shows getClientIds as its
                // name.
                if(!cnv.hasMultipleMembers() && cnv.getMembers().size()==1){
                    Member[] memberArray = (Member[]) cnv.getMembers().values().toArray(new Member[cnv.getMembers().size()]);
                    Member member = memberArray[0];

                    // Only these three states set the icon; any other state leaves the icon the
                    // recycled row already had, and a null state throws.
                    if (member.getState().equals("Ready")) {
                        viewholder.onlineStatus.setImageResource(R.drawable.active);
                    } else if (member.getState().equals("NotReady")) {
                        viewholder.onlineStatus.setImageResource(R.drawable.waitingtobeactive);
                    } else if (member.getState().equals("InActive")) {
                        viewholder.onlineStatus.setImageResource(R.drawable.inactive);
                    }

                    if(member.getAddress()!=null){
                        viewholder.memberStatus.setText(member.getAddress().getNotes());
                    }
                    viewholder.name.setText(member.getName());
                }else {
                    viewholder.onlineStatus.setImageDrawable(null);
                    viewholder.memberStatus.setText("");
                    viewholder.name.setText(cnv.getClientIds());
                }
            }
        }catch (Exception e) {
            // Any failure while binding, such as a ClassCastException from the tag or the
            // listener, is only printed, and the possibly half-bound view is still returned.
            e.printStackTrace();
        }
        return v;
    }
}
