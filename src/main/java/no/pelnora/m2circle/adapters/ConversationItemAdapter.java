/*
 * Lists message items and marks the first item of each day to show a date line. Items are also
 * kept in itemsByKey, keyed by their content text, so they can be found or removed by that key.
 * The add, insert and remove overrides route through addItem, insertItem and removeItem, which
 * keeps the map and the ArrayAdapter's list in step. clear empties the map, the seen dates and the
 * list. Each row is the view its item creates, bound again on every getView call.
 */
package no.pelnora.m2circle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.pelnora.m2circle.ui.conv.message.ConversationItem;
import no.pelnora.m2circle.ui.conv.message.MessageRowView;

public class ConversationItemAdapter extends ArrayAdapter {
	
    protected LayoutInflater inflater;
    /**
     * Insertion-ordered map from content text to item; a second item with the same content
     * replaces the first one in this map.
     */
    Map itemsByKey;
	/**
	 * Date texts already seen; only the first item seen for a date gets its date view turned on.
	 */
	List dates;
    Context context;

	public ConversationItemAdapter(Context activity, List items) {
		super(activity, 0, items);
        this.context=activity;
        inflater = (LayoutInflater)activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dates=new ArrayList();
        itemsByKey = new LinkedHashMap();
        Iterator i = items.iterator();
        while(i.hasNext()){
        	ConversationItem item=(ConversationItem)i.next();
        	itemsByKey.put(item.content, item);
            showDateIfNew(item);
        }
	}

    /**
     * If this is the first item with this day, the date view will be shown
     */
    private void showDateIfNew(ConversationItem item) {
        if(!dates.contains(item.dateText)){
            // The date is shown on the first item to arrive for that date, so an item for the same
            // date that is later inserted above it does not get the date line.
            MessageRowView msg = item.createView(context);
            msg.setDisplayDateView(true);
            dates.add(item.dateText);
        }
    }

    /**
     * An unknown id gives null, which removeItem ignores.
     */
    public void removeById(String id){
	   	ConversationItem e=(ConversationItem)itemsByKey.get(id);
		removeItem(e);
	}

	/**
	 * Unlike insertItem, there is no duplicate check: the map entry is replaced, but the list
	 * gains a second row.
	 */
	public void addItem(ConversationItem item){
		itemsByKey.put(item.content,item);
        showDateIfNew(item);
		super.add(item);
	}

	public void insertItem(ConversationItem item, int index){
        // Content already present is ignored, so inserting the same message twice adds it only
        // once.
        if(!itemsByKey.containsKey(item.content)){
            itemsByKey.put(item.content, item);
            showDateIfNew(item);
            super.insert(item, index);
        }
	}
	
	@Override
	public void add(Object object) {
		ConversationItem item = (ConversationItem) object;
		addItem(item);
	}
	
	public ConversationItem getById(String content){
		return (ConversationItem)itemsByKey.get(content);
	}

	public void removeItem(ConversationItem item){
		if(item!=null){
			super.remove(item);
			itemsByKey.remove(item.content);
		}
	}
	
	@Override
	public void remove(Object object) {
		ConversationItem item=(ConversationItem)object;
		removeItem(item);
	}

	@Override
	public void clear() {
		itemsByKey.clear();
        dates.clear();
		super.clear();
	}

	@Override
	public View getView(int position, View vc, ViewGroup parent) {
        // vc is ignored; each row is the item's own view, bound again on every call.
        ConversationItem item = (ConversationItem)getItem(position);

        MessageRowView msg = item.createView(context);
        msg.bind();

        return msg;
	}

    @Override
    public boolean hasStableIds(){
        return true;
    }

	@Override
	public void insert(Object object, int index) {
		ConversationItem item=(ConversationItem)object;
		insertItem(item, index);
	}
}
