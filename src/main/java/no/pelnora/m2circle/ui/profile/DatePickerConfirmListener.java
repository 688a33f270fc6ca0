/*
 * Applies the birthday dialog's chosen date to the owning activity as milliseconds and as
 * formatted text, shows that text, and closes the dialog.
 */
package no.pelnora.m2circle.ui.profile;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DatePickerConfirmListener implements DialogInterface.OnClickListener {
	private final DatePicker datePicker;
	private final SimpleDateFormat dateFormat;

	final RegisterAdditionalInfoActivity owner;
	
	DatePickerConfirmListener(RegisterAdditionalInfoActivity owner, DatePicker datePicker, SimpleDateFormat dateFormat)
	{
		this.owner = owner;
		this.datePicker = datePicker;
		this.dateFormat = dateFormat;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		// Only year, month and day are replaced, so the current time of day stays in the millis;
		// months are zero-based, so 5 March 1990 is set(1990, 2, 5).
		Calendar selectedCal = Calendar.getInstance();
		selectedCal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		owner.birthTimeMillis = selectedCal.getTimeInMillis();
		owner.birthdayText = dateFormat.format(selectedCal.getTime());
		owner.dobView.setText(owner.birthdayText);
		dialog.dismiss();
	}
}
