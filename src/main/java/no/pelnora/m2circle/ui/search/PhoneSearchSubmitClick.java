/*
 * Checks and builds a full phone number the same way as the query click, then runs the search
 * controller directly. Unlike the query click, it tells the user when the input is invalid.
 */
package no.pelnora.m2circle.ui.search;

import android.view.View;

import org.apache.commons.lang3.math.NumberUtils;

class PhoneSearchSubmitClick implements View.OnClickListener {

	PhoneSearchSubmitClick(SearchByPhoneNumberActivity activity) {
		owner = activity;
	}

	public void onClick(View v) {
		// At least 6 characters are required once trimmed, and the raw text must be all digits.
		if(owner.phoneField.getText().toString().trim().length() > 5 && NumberUtils.isDigits(owner.phoneField.getText().toString())) {
			int code = Integer.valueOf(owner.getSelectedCountryCode());
			// Only the first leading zero is stripped: "0912345" with code 1 becomes "1912345".
			String phone = owner.phoneField.getText().toString().indexOf("0") == 0 ? 
					owner.phoneField.getText().toString().replaceFirst("0", "") : owner.phoneField.getText().toString();
			String ph = String.valueOf(code) + phone;
			
			owner.searchController.search(ph);
		}
		else
			owner.showMessage("Phone number is invalid.");
	}

	final SearchByPhoneNumberActivity owner;

}
