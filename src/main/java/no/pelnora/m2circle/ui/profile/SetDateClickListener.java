/*
 * Confirms the birthday dialog. It reads the picker's date, keeps its epoch milliseconds in the
 * activity's pendingBirthday, writes the formatted date to dobView and then dismisses the dialog.
 */
package no.pelnora.m2circle.ui.profile;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class SetDateClickListener implements DialogInterface.OnClickListener {

	final ProfileActivity activity;
	private final DatePicker picker;
	private final SimpleDateFormat format;

	SetDateClickListener(ProfileActivity activity,DatePicker picker,SimpleDateFormat format)
	{
		this.activity = activity;
		this.picker = picker;
		this.format = format;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Calendar selectedCalendar = Calendar.getInstance();
		// getMonth is zero-based like Calendar, so no adjustment is needed; the time of day stays
		// at the current clock.
		selectedCalendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		
		activity.pendingBirthday = selectedCalendar.getTimeInMillis();
				
		activity.dobView.setText(format.format(selectedCalendar.getTime()));
	    
		dialog.dismiss();		
	}

}
