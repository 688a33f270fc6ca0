/*
 * Shows a country list in which each entry is a calling code, a comma, and a country name. Every
 * row and drop-down row shows the name with its code, plus a flag image looked up by the country's
 * name. findCountry maps a calling code back to its entry, and getCurrentCountry reads the current
 * code from the app context.
 */
package no.pelnora.m2circle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;

public class CountryCodeAdapter extends ArrayAdapter{

	private final Context context;
	private final String[] countries;
	
	public CountryCodeAdapter(Context context, String[] countries) {
		super(context, R.layout.country_list_item, countries);
		this.context = context;
		this.countries = countries;
	}
	
	public View createRow(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.country_list_item, parent, false);
		TextView txtViewCountryName = (TextView) rowView.findViewById(R.id.txtViewCountryName);
		ImageView imgViewFlag = (ImageView) rowView.findViewById(R.id.imgViewFlag);
		
		//e.g. countries[position] = 47, Norway
		String countryStringArray[] = countries[position].split(",");
		
		// "47, Norway" gives "Norway(+47)"; an entry without a comma throws
		// ArrayIndexOutOfBoundsException.
		txtViewCountryName.setText(countryStringArray[1].trim() + "(+" + countryStringArray[0] + ")");
		// The flag drawable is named after the lower-cased country name, such as norway; when no
		// drawable has that name, getIdentifier returns 0.
		String flagName = countryStringArray[1].trim();
		flagName = flagName.toLowerCase();
		
		
		int resID = context.getResources().getIdentifier("drawable/" + flagName, null, context.getPackageName());
		imgViewFlag.setImageResource(resID);
 
		return rowView;
	}
	
	public String getCurrentCountry(){
		String countryCode=AppContext.getInstance().getCountryCode(true);
		return countryCode;
	}
	
	public String findCountry(String countrycode){
		for (String country : this.countries) {
			String countryStringArray[] = country.split(",");
			// Codes are compared exactly, so the code must match the text before the comma with no
			// plus sign or spaces. With no match the first entry is returned, and an empty array
			// throws.
			if(countryStringArray[0].equals(countrycode)){
				return country;
			}	        
	    } 
		return this.countries[0]; //default
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createRow(position, convertView, parent);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createRow(position, convertView, parent);
	}

}
