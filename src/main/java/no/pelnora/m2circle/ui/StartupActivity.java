/*
 * Launched through the intent stored in AppContext. When its own task holds only this activity, it
 * starts M2CircleMain and passes the TOBACKGROUND flag along. In every case it finishes itself.
 */
package no.pelnora.m2circle.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;

public class StartupActivity extends Activity {
	

	  /**
	   * Scans up to 1024 running tasks and uses the first one whose base activity belongs to this
	   * package; a count of one activity there means nothing else of the app is open. It returns
	   * true when there is no match or the list is empty.
	   */
	  private boolean isOnlyActivity() {
	      ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	      List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1024);
	      if(!tasks.isEmpty()){
	                String packageName = getPackageName();

	                int size = tasks.size();
	                for(int i=0;i<size;i++){
	                    ActivityManager.RunningTaskInfo task = tasks.get(i);
	                      if(packageName.equals(task.baseActivity.getPackageName())){
	                            return (task.numActivities==1);
	                      }
	                }
	      }
	       return true;
		}
	  
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isOnlyActivity()) {
			Bundle extras = getIntent().getExtras();
		    boolean turnToBackground = false;
			if (extras != null) {
				// The flag defaults to false when the extra is missing.
				turnToBackground = extras.getBoolean("TOBACKGROUND", false);
			}
			Intent mainActivity = new Intent(this, M2CircleMain.class);
			mainActivity.putExtra("TOBACKGROUND", turnToBackground);
			startActivity(mainActivity);
		}
		finish();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(null);
	}
	 
}
