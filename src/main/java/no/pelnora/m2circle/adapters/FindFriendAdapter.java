/*
 * Shows the find-friend options as rows of title, icon and description. The icon and description
 * are chosen by matching the option text against three fixed titles. Rows are recycled through an
 * ItemViewHolder stored in the view's tag. The constructor also reads the credentials from the
 * service's peer registry, so the service must not be null.
 */
package no.pelnora.m2circle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;

public class FindFriendAdapter extends ArrayAdapter {

    private final Context context;
    private final String[] options;
    NetspaceService client;
    Credentials contactStore;

    public FindFriendAdapter(Context context, NetspaceService client, String[] options) {
        super(context, -1, options);
        this.context = context;
        this.options = options;
        this.client = client;
        contactStore = client.getPeerRegistry().getCredentials();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(rowView==null){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_find_friends_row, null);
            ItemViewHolder viewHolder =new ItemViewHolder(this, rowView);
            rowView.setTag(viewHolder);
        }
        // Whether the row is new or recycled, its holder comes from the tag set when the row was
        // inflated.
        ItemViewHolder txt_menuTitle = (ItemViewHolder) rowView.getTag();

            String option = options[position];
            txt_menuTitle.functionText.setText(option);
            // The description is reset first so a recycled row does not keep an old description;
            // an option that matches none of the titles keeps whatever icon the recycled row had.
            txt_menuTitle.descriptionText.setText("");
            // Matching is exact and case-sensitive, so the option texts passed in must equal these
            // titles to get an icon and a description.
            if(option.equals("Search local phone contacts")){
                txt_menuTitle.iconView.setImageResource(R.drawable.ic_action_search_contact_book);
                txt_menuTitle.descriptionText.setText("Check who you might know by temporarily submiting your phone contact list.");
            }else if(option.equals("Search global contacts")){
                txt_menuTitle.iconView.setImageResource(R.drawable.ic_action_global_search);
                txt_menuTitle.descriptionText.setText("Show all available members on the service.");
            }else if(option.equals("Look up a phone number")){
                txt_menuTitle.iconView.setImageResource(R.drawable.ic_action_search_one_contact);
                txt_menuTitle.descriptionText.setText("Enter a phone number to check if it is existing on the service.");
            }
        return rowView;
    }
}
