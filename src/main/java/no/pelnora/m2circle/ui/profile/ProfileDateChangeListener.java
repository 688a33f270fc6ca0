/*
 * Keeps a text view in step with a date picker, showing each new date formatted and coloured to
 * flag certain dates.
 */
package no.pelnora.m2circle.ui.profile;

import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class ProfileDateChangeListener implements DatePicker.OnDateChangedListener {
	private final TextView dateText;
	private final SimpleDateFormat dateFormat;
	private final Calendar minDate;
	
	final RegisterAdditionalInfoActivity owner;
	
	ProfileDateChangeListener(RegisterAdditionalInfoActivity owner, TextView dateText, SimpleDateFormat dateFormat, Calendar minDate)
	{
		this.owner = owner;
		this.dateText = dateText;
		this.dateFormat = dateFormat;
		this.minDate = minDate;
	}
	
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(year, monthOfYear, dayOfMonth);
		dateText.setText(dateFormat.format(cal.getTime()));
		// Red marks a Sunday or a moment later than minDate, as compareTo is negative when minDate
		// comes first; other dates turn black. cal keeps the current time of day, which takes part
		// in that comparison.
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || minDate.compareTo(cal) < 0)
			dateText.setTextColor(Color.parseColor("#ff0000"));
		else
			dateText.setTextColor(Color.parseColor("#000000"));
	}
}
