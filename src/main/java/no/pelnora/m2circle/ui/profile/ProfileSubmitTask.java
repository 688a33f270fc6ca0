/*
 * Stores the profile through the circle's sync manager and reports the outcome on the profile
 * activity. Every path closes a progress dialog that is showing. Only a true result from
 * storePrivateKey finishes the activity. A false result or an exception shows an error message and
 * leaves the screen open.
 */
package no.pelnora.m2circle.ui.profile;

import no.pelnora.m2.core.ChatListener;

class ProfileSubmitTask implements Runnable {

	final ProfileActivity activity;

	ProfileSubmitTask(ProfileActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try
		  {
			// No listener is passed, so the store call receives null as its status callback.
			ChatListener statusListener = null;
			  
			  boolean result = activity.circle.getSyncManager().storePrivateKey(statusListener);
			  
			  if(true == result)
			  {
				  // progress dialog off if cancel 
				  if(null != activity.progressDialog && activity.progressDialog.isShowing())
					  activity.progressDialog.cancel();
				  
				  // processed success
				  
				  // finish
				  activity.showMessage("Profile updated successfully");			          		
				  activity.finish();				  
			  }
			  else
			  {
				  // problem on submiting
				  // progress dialog off if cancel 
				  if(null != activity.progressDialog && activity.progressDialog.isShowing())
					  activity.progressDialog.cancel();
				  
				  activity.showMessage("There is an unexpected problem while submiting your profile to directory");			          					
			  }		          	
		  }	
		  catch(Exception e)
		  {
			  // problem on submiting
			  // progress dialog off if cancel
			  e.printStackTrace();
			  
			  // The dialog is also cancelled here, so an exception from the store call does not
			  // leave the progress dialog on screen.
			  if(null != activity.progressDialog && activity.progressDialog.isShowing())
				  activity.progressDialog.cancel();
			  
			  activity.showMessage("Problem when submiting profile to directory");			          		  
		  }			  		
	}

}
