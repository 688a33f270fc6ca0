/*
 * Shows the circle's find-friend options in a list. The circle id comes from the SELECTED_CIRCLE
 * extra, and the three options are loaded only when the circle's sync manager reports that it can
 * connect.
 */
package no.pelnora.m2circle.ui.search;

import android.os.Bundle;
import android.widget.ListView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.FindFriendAdapter;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;

public class FindFriendActivity extends BaseActivity {
    
    FindFriendAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = this.getIntent().getExtras();
    	
        // Without extras the screen gets no layout, and nothing else is set up.
        if (data != null)
    	{
	        setTitle("Find friends");
	        setContentView(R.layout.activities_find_friends);
	        String chatId = data.getString("SELECTED_CIRCLE");
	        circle = ChatManager.getInstance().getNetspace(chatId);

	        ListView lvImportTypes = (ListView) findViewById(R.id.listview);
	        lvImportTypes.setOnItemClickListener(new FindFriendOptionClickListener(this));

	        // When the circle is not connectable, the list keeps its click listener but gets no
	        // adapter, and adapter stays null.
	        if (circle.getSyncManager().isConnectable()) {
		        adapter = new FindFriendAdapter(this, circle, new String[]{"Search local phone contacts", "Look up a phone number", "Search global contacts"});
		        lvImportTypes.setAdapter(adapter);
	        }
    	}
        
    }  
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Skipped when onCreate made no adapter.
    	if (adapter != null)
    		adapter.notifyDataSetChanged();
    }
    

    
}
