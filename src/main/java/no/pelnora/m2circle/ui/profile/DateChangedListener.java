/*
 * Keeps a date label in step with a DatePicker. Each change is formatted into the label, which
 * turns red for a date after the reference calendar or for a Sunday, and black otherwise.
 */
package no.pelnora.m2circle.ui.profile;

import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DateChangedListener implements DatePicker.OnDateChangedListener {

	private final TextView dateView;
	private final SimpleDateFormat dateFormat;
	final ProfileActivity activity;
	/**
	 * Reference moment set by the creator; a selected date later than it counts as a future date.
	 */
	private final Calendar calendar;
	
	DateChangedListener(ProfileActivity activity,TextView dateView, SimpleDateFormat dateFormat,Calendar calendar)
	{
		this.activity = activity;
		this.dateView = dateView;
		this.dateFormat = dateFormat;
		this.calendar = calendar;
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
    			    		
		// Only year, month and day are replaced, so the time of day stays at the current clock.
		// monthOfYear is zero-based as Calendar expects, so March arrives as 2.
		Calendar selectedCalendar = Calendar.getInstance();
		selectedCalendar.set(year,monthOfYear,dayOfMonth);
			
		String dateString = this.dateFormat.format(selectedCalendar.getTime());
		    	    	
		dateView.setText((CharSequence) dateString);	
			
		// future dates and Sundays are shown in red
		if(true==calendar.compareTo(selectedCalendar) < 0 || selectedCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			dateView.setTextColor(Color.parseColor("#ff0000"));
		else
			dateView.setTextColor(Color.parseColor("#000000"));
	}

};
