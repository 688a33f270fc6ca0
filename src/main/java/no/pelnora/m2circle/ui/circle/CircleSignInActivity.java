/*
 * Hosts the sign-in step for one circle. It resolves the circle from the "SELECTED_CIRCLE" extra
 * and places a PhoneNumberFragment whose mode depends on the circle's provider and the
 * "REGISTER_METHOD" extra. Each fragment is looked up by tag first, so after recreation the one
 * the FragmentManager restored is kept and no second copy is added. Back presses ask the fragment
 * whether leaving is allowed and show a wait dialog while it is not; onResume cancels that dialog.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.keystore.Provider;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;

public class CircleSignInActivity extends BaseActivity {
	/**
	 * Set only when a fragment is newly created here; after a restore it stays null, and back
	 * presses then go straight to the superclass.
	 */
	PhoneNumberFragment phoneFragment;
	NetspaceService circle;
	ProgressDialog progressDialog = null;

	/**
	 * Passes no method, so REGISTER_METHOD reads as 0 and an organization circle gets no fragment,
	 * while a manual circle still gets one.
	 */
	public static void start(Activity context, String circleId) {
		Intent intent = new Intent(context, CircleSignInActivity.class);
		intent.putExtra("SELECTED_CIRCLE", circleId);
		context.startActivity(intent);
	}

	public static void startWithMethod(Activity context, String circleId,
			int method) {
		Intent intent = new Intent(context, CircleSignInActivity.class);
		intent.putExtra("SELECTED_CIRCLE", circleId);
		intent.putExtra("REGISTER_METHOD", method);
		context.startActivity(intent);
	}

	protected boolean isExitAllowed() {
		return true;
	}

	/**
	 * While the fragment reports it cannot go back, the press is swallowed and a cancelable
	 * progress dialog is shown instead. ProgressDialog.show is static, so the field does not need
	 * to hold a dialog before this call.
	 */
	@Override
	public void onBackPressed() {
		if (phoneFragment != null) {
			if (!phoneFragment.canGoBack()) {
				progressDialog = progressDialog.show(this,
						"Service is operating",
						"Service is operating. Please wait for completion.",
						false, true);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activities_circle_register);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			this.circle = ChatManager
					.getInstance()
					.getNetspace(b.getString("SELECTED_CIRCLE"));
			int provider = b.getInt("REGISTER_METHOD");
			if (this.circle == null)
				this.finish();
			if (circle != null) {
				// For organization circles, method 2 gives mode 0 under "phonenumber_fragment", 4
				// gives mode 1 under "email_fragment", and 5 gives mode 2 under "manual_fragment";
				// any other value adds nothing.
				if (circle.getPeerRegistry().getProvider() == Provider.organization) {
					if (provider == 2) {
						FragmentManager fmgr = this.getSupportFragmentManager();
						Fragment fragment = fmgr
								.findFragmentByTag("phonenumber_fragment");
						if (fragment == null) {
							fragment = PhoneNumberFragment.create(
									0,
									this.circle.getPeerRegistry().getId());
							fmgr.beginTransaction().replace(R.id.fragmentView, fragment,
									"phonenumber_fragment").commit();
							this.phoneFragment = (PhoneNumberFragment) fragment;
						}
					} else if (provider == 4) {

						FragmentManager fmgr = this.getSupportFragmentManager();
						Fragment fragment = fmgr
								.findFragmentByTag("email_fragment");
						if (fragment == null) {
							fragment = PhoneNumberFragment.create(
									1, this.circle
											.getPeerRegistry().getId());
							fmgr.beginTransaction().replace(R.id.fragmentView, fragment,
									"email_fragment").commit();
							this.phoneFragment = (PhoneNumberFragment) fragment;
						}

					} else if (provider == 5) {
						FragmentManager fmgr = this.getSupportFragmentManager();
						Fragment fragment = fmgr
								.findFragmentByTag("manual_fragment");

						if (fragment == null) {
							fragment = PhoneNumberFragment.create(
									2, this.circle
											.getPeerRegistry().getId());
							fmgr.beginTransaction().replace(R.id.fragmentView, fragment,
									"manual_fragment").commit();
							this.phoneFragment = (PhoneNumberFragment) fragment;
						}
					}
				} else if (circle.getPeerRegistry().getProvider() == Provider.manual) {
					FragmentManager fmgr = this.getSupportFragmentManager();
					Fragment fragment = fmgr
							.findFragmentByTag("manual_fragment");
					if (fragment == null) {
						fragment = PhoneNumberFragment.create(
								2, this.circle
										.getPeerRegistry().getId());
						fmgr.beginTransaction().replace(R.id.fragmentView, fragment,
								"manual_fragment").commit();
						this.phoneFragment = (PhoneNumberFragment) fragment;
					}
				}
			}
		}
	}

	/**
	 * Clears a wait dialog left over from a back press when the user returns to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
}
