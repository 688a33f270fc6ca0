/*
 * Shows a circle's profile and, in edit mode, lets the user create a new circle or change an
 * existing manual or whydah circle. onCreate looks up the circle from the SELECTED_CIRCLE extra,
 * binds the views, applies updateEditState, and fills the fields with populateFields. The edit
 * menu item opens an owner verification dialog. The done item runs saveCircle, which checks the
 * input, works out a password digest and hands it to a SaveCircleRunnable on a new thread behind a
 * progress dialog. Photo picks come back through onActivityResult to PhotoPicker and the
 * CircleInfoImageTask listener.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.keystore.Profile2;
import no.pelnora.keystore.Provider;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.image.BitmapLoader;
import no.pelnora.m2circle.core.image.PhotoPicker;
import no.pelnora.m2circle.ui.BaseActivity;
import no.pelnora.stream.address.PeerIndex;

public class CircleInformationActivity extends BaseActivity {
    NetspaceService circle;
    EditText circleNameField;
    EditText ownerField;
    TextView ownerLabel;
    TextView starterIdentitiesLabel;
    EditText starterIdentitiesField;
    ImageView circlePhoto;
    TextView circlePhotoHint;
    EditText descriptionField;
    CheckBox allowShareProfileBox;
    CheckBox autoAcceptCertificateBox;
    CheckBox autoShareCertificateBox;
    CheckBox autoShareMembersBox;
    CheckBox proxyEnableBox;
    CheckBox allowInviteBox;
    EditText passwordField;
    EditText confirmPasswordField;
    TextView passwordLabel;

    EditText appIdField;
    EditText appSecretField;
    EditText appUrlField;

    TextView appIdLabel;
    TextView appSecretLabel;
    TextView appUrlLabel;

    Spinner circleTypeSpinner;
    /**
     * Set from the EDIT_MODE extra in onCreate; it decides field visibility, enabled state and
     * which menu item shows.
     */
    boolean editMode = false;
    MenuItem editMenuItem;
    MenuItem doneMenuItem;
    ProgressDialog progressDialog;
    /**
     * The circle's photo bytes, taken from the stored profile in populateFields when that photo is
     * non-empty. The local of the same name in saveCircle holds the password digest instead.
     */
    byte[] keyBytes;

    /**
     * The listener handed to PhotoPicker in onActivityResult to receive the picked photo.
     */
    BitmapLoader resultListener = new CircleInfoImageTask(this);


    /**
     * Opens the screen with no circle and EDIT_MODE set, so saveCircle takes the new-circle
     * branch, which checks that the name is unused and requires a password.
     */
    public static void startEditMode(Activity parent) {
        Intent intent = new Intent(parent, CircleInformationActivity.class);
        intent.putExtra("EDIT_MODE", true);
        parent.startActivity(intent);
    }

    /**
     * Passes the circle's ID as SELECTED_CIRCLE without EDIT_MODE, so the screen opens read-only;
     * onCreate looks the circle up by that value.
     */
    public static void startWithCircle(Activity parent, NetspaceService circle) {
        Intent intent = new Intent(parent, CircleInformationActivity.class);
        intent.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
        parent.startActivity(intent);
    }

    /**
     * Copies registry values into the views; bindViews must have run first, because every view
     * touched here is assigned there.
     */
    private void populateFields(Profile2 profile) {
        circleNameField.setText(profile.getName());
        descriptionField.setText(profile.getDescription());
        ownerField.setText(profile.getOwners());
        starterIdentitiesField.setText(profile.getStarterIdentities());
        getSupportActionBar().setTitle(profile.getName());
        // A null or empty photo leaves the image view and the action bar icon unchanged.
        if (profile.getPhoto() != null && profile.getPhoto().length > 0) {
            // kept as the photo to save, unless another one is picked
            keyBytes = profile.getPhoto();
            Bitmap bm = BitmapFactory.decodeByteArray(profile.getPhoto(), 0, profile.getPhoto().length);
            circlePhoto.setImageBitmap(bm);
            BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
            getSupportActionBar().setIcon(bmd);
        }
        // Manual selects spinner position 0 and hides the app fields. Whydah selects position 1,
        // then fills and shows them. Organization swaps in a one-entry adapter and leaves the app
        // fields' visibility unchanged.
        if (profile.getProvider() == Provider.manual) {
            circleTypeSpinner.setSelection(0);
            setAppFieldsVisible(false);
        } else if (profile.getProvider() == Provider.whydah) {
            circleTypeSpinner.setSelection(1);
            appIdField.setText(profile.getAppId());
            appSecretField.setText(profile.getAppSecret());
            appUrlField.setText(profile.getAppUrl());
            setAppFieldsVisible(true);
        } else if (profile.getProvider() == Provider.organization) {
            String[] info = new String[]{"Organization"};
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, info);
            circleTypeSpinner.setAdapter(adapter);
        }
        allowInviteBox.setChecked(profile.isAllowInvite());
        autoAcceptCertificateBox.setChecked(profile.isAutoAcceptCertificate());
        allowShareProfileBox.setChecked(profile.isAllowShareProfile());
        autoShareCertificateBox.setChecked(profile.isAutoShareCertificate());
        autoShareMembersBox.setChecked(profile.isAutoShareMembersWhenInvite());
        proxyEnableBox.setChecked(profile.isProxyEnabled());
    }

    /**
     * Does nothing outside edit mode. Each failed check logs a message and returns before the
     * progress dialog, so no save thread starts. Only when every check passes does it show the
     * dialog and start SaveCircleRunnable with the digest and the update flag.
     */
    private void saveCircle(boolean update) {
        if (editMode) {
            String circleName = circleNameField.getText().toString();
            String owner = ownerField.getText().toString();
            // Shadows the photo field of the same name; this local holds the password digest
            // passed to the save thread.
            byte[] keyBytes;
            if (circleName.trim().length() == 0) {
                AppContext.getInstance().logMessageWithContext(this, "Name for this circle is required");
                return;
            }
            if (owner.trim().length() == 0) {
                AppContext.getInstance().logMessageWithContext(this, "Owners for this circle is required");
                return;
            }
            // A null circle means a new circle is being created: the name must not already exist,
            // and both description and password are required.
            if (circle == null) {
                if (ChatManager.getInstance().hasCircle(circleNameField.getText().toString())) {
                    AppContext.getInstance().logMessageWithContext(this, "This circle name is existing");
                    return;
                }
                if (descriptionField.getText().toString().trim().length() == 0) {
                    AppContext.getInstance().logMessageWithContext(this, "Description is required");
                    return;
                }
                if (passwordField.getText().toString().trim().length() == 0) {
                    AppContext.getInstance().logMessageWithContext(this, "Password is required");
                    return;
                }

                if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    AppContext.getInstance().logMessageWithContext(this, "Passwords not match");
                    return;
                } else {
                    keyBytes = PeerIndex.digestOf(passwordField.getText().toString());
                }
            } else {

                // For an existing circle the description is still required, but the password may
                // be left empty.
                if (descriptionField.getText().toString().trim().length() == 0) {
                    AppContext.getInstance().logMessageWithContext(this, "Description is required");
                    return;
                }
                // Starts from the stored hash. For example, if both password fields are empty they
                // compare equal, the length check below fails, and the stored hash is saved
                // unchanged.
                keyBytes = circle.getPeerRegistry().getPasswordHash();
                if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    AppContext.getInstance().logMessageWithContext(this, "Passwords not match");
                    return;
                } else if (passwordField.getText().length() > 0) {
                    if (!keyBytes.equals(PeerIndex.digestOf(passwordField.getText().toString()))) {
                        keyBytes = PeerIndex.digestOf(new String(passwordField.getText().toString()));
                    }
                }
            }

            progressDialog = ProgressDialog.show(this, "In progress", "Circle is being updated. This process may take time, please wait a moment...");

            final byte[] keyB = keyBytes;
            final boolean updateBackend = update;
            // The save runs on its own thread, so the UI thread stays free while the dialog is
            // showing.
            new Thread(new SaveCircleRunnable(this, keyB, updateBackend)).start();
        }
    }

    /**
     * Must run after setContentView so the lookups find the layout's views. It installs the circle
     * type adapter and CircleTypeSelectedListener, then applies updateEditState with the current
     * editMode.
     */
    private void bindViews() {
        circleTypeSpinner = (Spinner) findViewById(R.id.ed_circletype);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.circletype_text));
        circleTypeSpinner.setAdapter(adapter);
        circleTypeSpinner.setOnItemSelectedListener(new CircleTypeSelectedListener(this));

        circleNameField = (EditText) findViewById(R.id.ed_circlename);
        ownerLabel = (TextView) findViewById(R.id.tv_owner);
        ownerField = (EditText) findViewById(R.id.ed_owner);

        starterIdentitiesLabel = (TextView) findViewById(R.id.tv_starteridentities);
        starterIdentitiesField = (EditText) findViewById(R.id.ed_starteridentities);
        circlePhotoHint = (TextView) findViewById(R.id.iv_circlephotohint);
        circlePhoto = (ImageView) findViewById(R.id.iv_circlephoto);
        descriptionField = (EditText) findViewById(R.id.ed_desc);
        allowShareProfileBox = (CheckBox) findViewById(R.id.ckbox_allow_share_profile);
        autoAcceptCertificateBox = (CheckBox) findViewById(R.id.ckbox_auto_accept_certificate);
        autoShareCertificateBox = (CheckBox) findViewById(R.id.ckbox_auto_share_certificate);
        autoShareMembersBox = (CheckBox) findViewById(R.id.ckbox_auto_share_members_when_invite);
        proxyEnableBox = (CheckBox) findViewById(R.id.ckbox_proxy_enable);
        allowInviteBox = (CheckBox) findViewById(R.id.ckbox_allow_invite);

        passwordField = (EditText) findViewById(R.id.ed_pwd);
        confirmPasswordField = (EditText) findViewById(R.id.ed_confirm_pwd);
        passwordLabel = (TextView) findViewById(R.id.tv_pwd);

        appIdField = (EditText) findViewById(R.id.ed_app_id);
        appSecretField = (EditText) findViewById(R.id.ed_app_secret);
        appUrlField = (EditText) findViewById(R.id.ed_app_url);

        appIdLabel = (TextView) findViewById(R.id.tv_app_id);
        appSecretLabel = (TextView) findViewById(R.id.tv_app_secret);
        appUrlLabel = (TextView) findViewById(R.id.tv_app_url);

        updateEditState();
    }

    /**
     * Shows the owner, starter identity and password inputs and the photo hint only in edit mode,
     * and enables the name, photo, spinner and checkboxes only then. The description field and the
     * app fields are not changed here.
     */
    final void updateEditState() {
        ownerLabel.setVisibility(editMode ? View.VISIBLE : View.GONE);
        ownerField.setVisibility(editMode ? View.VISIBLE : View.GONE);
        starterIdentitiesLabel.setVisibility(editMode ? View.VISIBLE : View.GONE);
        starterIdentitiesField.setVisibility(editMode ? View.VISIBLE : View.GONE);

        circleNameField.setEnabled(editMode);

        passwordField.setVisibility(editMode ? View.VISIBLE : View.GONE);
        confirmPasswordField.setVisibility(editMode ? View.VISIBLE : View.GONE);
        passwordLabel.setVisibility(editMode ? View.VISIBLE : View.GONE);


        circlePhotoHint.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // Clearing the listener outside edit mode keeps photo taps from reaching
        // CircleInfoClickListener.
        if (editMode) {
            circlePhoto.setOnClickListener(new CircleInfoClickListener(this));
        } else {
            circlePhoto.setOnClickListener(null);
        }
        circlePhoto.setEnabled(editMode);
        circleTypeSpinner.setEnabled(editMode);
        allowShareProfileBox.setEnabled(editMode);
        autoAcceptCertificateBox.setEnabled(editMode);
        autoShareCertificateBox.setEnabled(editMode);
        autoShareMembersBox.setEnabled(editMode);
        proxyEnableBox.setEnabled(editMode);
        allowInviteBox.setEnabled(editMode);
    }

    private void showOwnerVerification() {
        // Only existing circles whose provider is manual or whydah go on to verification;
        // new-circle screens and other providers get a message instead.
        if (circle == null || (circle.getPeerRegistry().getProvider() != Provider.manual && circle.getPeerRegistry().getProvider() != Provider.whydah)) {
            AppContext.getInstance().logMessageWithContext(this, "This is not an editable circle");
        } else {
            LayoutInflater inflater = this.getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Inflated with a null parent, because the dialog supplies its own container for the
            // view.
            final View loginView = inflater.inflate(R.layout.circle_logon_layout, null);
            final EditText pwd = (EditText) loginView.findViewById(R.id.ed_pwd);
            final EditText owner = (EditText) loginView.findViewById(R.id.ed_owner);

            builder.setView(loginView);
            builder.setTitle("Circle owner verification");
            // The check itself happens in PasswordConfirmListener, which receives the owner and
            // password inputs from this dialog.
            builder.setPositiveButton("Verify", new PasswordConfirmListener(this, owner, pwd));
            builder.setNegativeButton("Cancel", new CircleInfoDismissListener(this));
            builder.create();
            builder.show();
        }
    }

    /**
     * Shows or hides the three app inputs and their labels together; populateFields passes true
     * only for whydah.
     */
    void setAppFieldsVisible(boolean flag) {
        appIdField.setVisibility(flag ? View.VISIBLE : View.GONE);
        appSecretField.setVisibility(flag ? View.VISIBLE : View.GONE);
        appUrlField.setVisibility(flag ? View.VISIBLE : View.GONE);

        appIdLabel.setVisibility(flag ? View.VISIBLE : View.GONE);
        appSecretLabel.setVisibility(flag ? View.VISIBLE : View.GONE);
        appUrlLabel.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the done and edit items mutually exclusive. Both items are assigned in
     * onCreateOptionsMenu, so this must run after it.
     */
    protected void updateMenuItems() {
        doneMenuItem.setVisible(editMode);
        editMenuItem.setVisible(!editMode);
    }

    /**
     * Opens a PhotoPicker from this activity; its result comes back through onActivityResult.
     */
    protected void pickCirclePhoto() {
        PhotoPicker pp = new PhotoPicker();
        pp.openPicker(this, 1);
    }

    @Override
    public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to PhotoPicker with its request code, result code and
        // resultListener.
        new PhotoPicker().handleResult(this, requestCode, resultCode, data, resultListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no extras, the circle stays null and editMode stays false.
        if (extras != null) {
            String circleName = extras.getString("SELECTED_CIRCLE");
            // A null or empty SELECTED_CIRCLE skips the lookup and leaves the circle null.
            if (circleName != null && circleName.length()>0) {
                circle = ChatManager.getInstance().getNetspace(circleName);
            }
            editMode = extras.getBoolean("EDIT_MODE", false);
        }

        setContentView(R.layout.circle_information_layout);
        // bindViews must follow setContentView, since it looks up views in this layout.
        bindViews();

        if (circle != null) {
            // Edit mode is kept only for manual or whydah circles; when the circle is null, the
            // value from the extra stands.
            editMode = editMode & (circle.getPeerRegistry().getProvider() == Provider.manual || circle.getPeerRegistry().getProvider() == Provider.whydah);
            populateFields(circle.getPeerRegistry());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_circle_info, menu);
        doneMenuItem = menu.findItem(R.id.action_done);
        editMenuItem = menu.findItem(R.id.action_edit);
        doneMenuItem.setVisible(editMode);
        // Organization circles never show the edit item. For other circles, edit shows only when
        // not editing, the reverse of done.
        if (circle != null && circle.getPeerRegistry().getProvider() == Provider.organization) {
            editMenuItem.setVisible(false);
        } else {
            editMenuItem.setVisible(!editMode);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_done) {
            // Passes false as the update flag through to the save thread.
            saveCircle(false);
        } else if (id == R.id.action_edit) {
            showOwnerVerification();
        } else {
            // Other items, such as the up arrow enabled in onCreate, go to the base class.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
