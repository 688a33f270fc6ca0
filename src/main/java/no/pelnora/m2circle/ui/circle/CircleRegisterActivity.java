/*
 * Hosts one registration step fragment for the circle named by SELECTED_CIRCLE, using the method
 * given in REGISTER_METHOD. For organization circles, methods 2, 4 and 5 create step kinds 0, 1
 * and 2; manual circles always get kind 2. Results with request code 2020 and RESULT_OK are
 * forwarded to the step. While the step reports it cannot go back, back presses show a progress
 * dialog instead, and onResume cancels that dialog.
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

/**
 * Registration screen for a circle.
 */
public class CircleRegisterActivity extends BaseActivity {



    NetspaceService circle;
    /**
     * Set only when this onCreate adds a new fragment. If a tagged fragment already exists, this
     * stays null, so result forwarding and the back check are skipped.
     */
    CircleRegisterStep registerFragment;
    ProgressDialog progressDialog = null;

    public static void startRegister(Activity parent, String circleName, int registerMethod) {
        Intent intent = new Intent(parent, CircleRegisterActivity.class);
        intent.putExtra("REGISTER_METHOD", registerMethod);
        intent.putExtra("SELECTED_CIRCLE", circleName);
        parent.startActivity(intent);
    }

    protected boolean isRegistrationFlow() {
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2020 with RESULT_OK reaches the step; other codes and cancelled
        // results go no further than the base class.
        if (2020 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (registerFragment != null) {
                    registerFragment.handleIntent(data);
                }
            }
        }
    }

    @Override
    public void onBackPressed(){
        if(registerFragment!=null){
            if(registerFragment.canGoBack()){
                super.onBackPressed();
            }else{
                // Back is swallowed while the step is busy. The dialog is cancelable, so the user
                // can dismiss it, and onResume also cancels it.
                progressDialog = ProgressDialog.show(this, "Service is operating", "Service is operating. Please wait for completion.", false, true);
            }
        }else{
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_circle_register);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            circle = ChatManager.getInstance().getNetspace(extras.getString("SELECTED_CIRCLE"));
            // getInt returns 0 when the extra is missing; 0 matches no branch below, so an
            // organization circle then gets no fragment.
            int registerType = extras.getInt("REGISTER_METHOD");
            // finish does not return from onCreate; the non-null check below is what stops the
            // rest from running.
            if (circle == null) {
                finish();
            }
            if (circle != null) {
                if (circle.getPeerRegistry().getProvider() == Provider.organization) {
                    if (registerType == 2) {
                        //mobile phone number
                        FragmentManager fragmentManager = this.getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag("phonenumber_fragment");
                        // Checking the tag first avoids adding a second copy when the fragment
                        // manager has already restored this fragment.
                        if (fragment == null) {
                            registerFragment = CircleRegisterStep.create(0, circle.getPeerRegistry().getCircleId());
                            fragmentManager.beginTransaction().replace(R.id.fragmentView, registerFragment, "phonenumber_fragment").commit();
                        }
                    } else if (registerType == 4) {
                        //email address
                        FragmentManager fragmentManager = this.getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag("email_fragment");
                        if (fragment == null) {
                            registerFragment = CircleRegisterStep.create(1, circle.getPeerRegistry().getCircleId());
                            fragmentManager.beginTransaction().replace(R.id.fragmentView, registerFragment, "email_fragment").commit();
                        }
                    } else if (registerType == 5) {
                        //manual registration
                        FragmentManager fragmentManager = this.getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag("manual_fragment");
                        if (fragment == null) {
                            registerFragment = CircleRegisterStep.create(2, circle.getPeerRegistry().getCircleId());
                            fragmentManager.beginTransaction().replace(R.id.fragmentView, registerFragment, "manual_fragment").commit();
                        }
                    }
                } else if (circle.getPeerRegistry().getProvider() == Provider.manual) {
                    FragmentManager fragmentManager = this.getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("manual_fragment");
                    if (fragment == null) {
                        registerFragment = CircleRegisterStep.create(2, circle.getPeerRegistry().getCircleId());
                        fragmentManager.beginTransaction().replace(R.id.fragmentView, registerFragment, "manual_fragment").commit();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Cancels a back-press dialog that is still showing whenever the activity resumes.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }
}
