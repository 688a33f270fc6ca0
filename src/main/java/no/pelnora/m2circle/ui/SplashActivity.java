/*
 * Splash screen. onCreate sets result 0 and runs SplashWaitTask on ChatManager's executor, and a
 * SplashHandler is bound to this activity. finishWithResult returns -1, the value of RESULT_OK.
 * Back is ignored until ChatManager reports that it has started, and the menu key is consumed.
 */
package no.pelnora.m2circle.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

public class SplashActivity extends BaseActivity2 {
	public static boolean launched = false;
	String className = SplashActivity.class.getName();
	@SuppressLint("HandlerLeak")
	Handler handler = new SplashHandler(this);
	
	
	public void finishWithResult() {
		Intent intent = new Intent();
		setResult(-1, intent);
		finish();
    }
	
	@Override
	public void onBackPressed() {
		boolean started = ChatManager.getInstance().isStarted();
		if (started) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				;
			}
			super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Any exception from requesting the no-title feature is ignored, and creation
			// continues with the title in place.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (final Exception ex) {
			;
		}
		setContentView(R.layout.activities_splash_layout);
		setResult(0);
		ChatManager.getInstance().getExecutor().execute(new SplashWaitTask(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
