/*
 * Builds an international number from the selected country code and the typed digits, then starts
 * the lookup with searchPhone. Input that is too short or not all digits is silently ignored.
 */
package no.pelnora.m2circle.ui.search;

import android.view.View;

import org.apache.commons.lang3.math.NumberUtils;

class PhoneSearchQueryClick implements View.OnClickListener {

	PhoneSearchQueryClick(SearchByPhoneNumberActivity activity) {
		owner = activity;
	}

	public void onClick(View v) {
		// The trimmed text must be longer than 5 characters, and the untrimmed text must be all
		// digits, so a space fails the digit check.
		if(owner.phoneField.getText().toString().trim().length() > 5 && NumberUtils.isDigits(owner.phoneField.getText().toString())) {
			// Integer.valueOf throws NumberFormatException if the selected code is not numeric.
			int code = Integer.valueOf(owner.getSelectedCountryCode());
			// Only one leading zero is dropped: "0412345678" with code 47 gives "47412345678".
			String phone = owner.phoneField.getText().toString().indexOf("0") == 0 ? 
					owner.phoneField.getText().toString().replaceFirst("0", "") : owner.phoneField.getText().toString();
			String ph = String.valueOf(code) + phone;
			owner.searchPhone(ph);
		}
	}

	final SearchByPhoneNumberActivity owner;
}
