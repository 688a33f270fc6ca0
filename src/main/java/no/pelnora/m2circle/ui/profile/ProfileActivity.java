package no.pelnora.m2circle.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import no.pelnora.keystore.Contact;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.AppType;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.image.PhotoPicker;
import no.pelnora.m2circle.ui.BaseActivity;
import no.pelnora.m2circle.ui.emoji.EmojiconTextView;

/**
 * The signed-in user's own profile in a circle: display name, birthday, avatar and thinking
 * status, saved to the circle's directory. The fields are kept as RegisterAdditionalInfoActivity
 * keeps them: alias is the display name, notes the thinking status, last seen the birthday.
 */
public class ProfileActivity extends BaseActivity {

	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);

	Contact profile;
	EditText displayNameField;
	TextView dobView;
	ImageView avatarView;
	EmojiconTextView thinkingStatusView;
	ProgressDialog progressDialog;
	/**
	 * A new avatar or birthday picked on this screen, saved with the profile.
	 */
	byte[] pendingAvatar = null;
	long pendingBirthday = 0;

	public static void openProfile(Activity activity, NetspaceService circle) {
		Intent intent = new Intent(activity, ProfileActivity.class);
		intent.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		circle = ChatManager.getInstance().getNetspace(getIntent().getStringExtra("SELECTED_CIRCLE"));
		if (circle == null || circle.getPeerRegistry().getCredentials() == null) {
			finish();
			return;
		}
		setContentView(circle.getSyncManager().isPublicDirectory() ? R.layout.activities_profile_for_directory_circle : R.layout.activities_profile);
		profile = circle.getPeerRegistry().getCredentials().getDetails();
		((TextView) findViewById(R.id.ed_identity)).setText(profile.getJid());
		displayNameField = (EditText) findViewById(R.id.ed_displayname);
		displayNameField.setText(profile.getDisplayName());
		dobView = (TextView) findViewById(R.id.tv_dob);
		dobView.setText(profile.getLastSeen() == 0 ? "" : DATE_FORMAT.format(profile.getLastSeen()));
		dobView.setOnClickListener(new ProfileActionClickListener(this));
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		if (profile.getPicture() != null && profile.getPicture().length > 0) {
			avatarView.setImageBitmap(BitmapFactory.decodeByteArray(profile.getPicture(), 0, profile.getPicture().length));
		}
		avatarView.setOnClickListener(new ProfilePrimaryClickListener(this));
		findViewById(R.id.ic_photo).setOnClickListener(new ProfileCloseClickListener(this));
		thinkingStatusView = (EmojiconTextView) findViewById(R.id.emojthinkingstatus);
		thinkingStatusView.setText(profile.getNotes());
		thinkingStatusView.setOnClickListener(new ProfileRefreshClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(AppContext.getInstance().getAppType() == AppType.tweetprivate ? R.menu.menu_twitter_my_information : R.menu.menu_my_information, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Copies the form into the profile and submits it to the directory.
	 */
	void save() {
		profile.setAlias(displayNameField.getText().toString());
		profile.setNotes(thinkingStatusView.getText().toString());
		if (pendingBirthday != 0) profile.setLastSeen(pendingBirthday);
		if (pendingAvatar != null) profile.setPicture(pendingAvatar);
		progressDialog = ProgressDialog.show(this, "In progress", "Your profile is being updated...", true, false);
		// the task shows its result on the screen, so it runs on the UI thread
		runOnUiThread(new ProfileSubmitTask(this));
	}

	protected void showBirthdayPicker() {
		View layout = getLayoutInflater().inflate(R.layout.datepicker_layout, null);
		DatePicker picker = (DatePicker) layout.findViewById(R.id.dialog_datepicker);
		TextView dateView = (TextView) layout.findViewById(R.id.dialog_dateview);
		Calendar start = Calendar.getInstance();
		long birthday = pendingBirthday != 0 ? pendingBirthday : profile.getLastSeen();
		if (birthday != 0) start.setTimeInMillis(birthday);
		SimpleDateFormat longFormat = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.ENGLISH);
		dateView.setText(longFormat.format(start.getTime()));
		picker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
				new DateChangedListener(this, dateView, longFormat, Calendar.getInstance()));
		new AlertDialog.Builder(this).setTitle("Set a date").setView(layout)
				.setPositiveButton("Set", new SetDateClickListener(this, picker, DATE_FORMAT))
				.setNegativeButton("Cancel", new DismissDialogListener(this)).show();
	}

	protected void openFullScreenImage() {
		byte[] picture = pendingAvatar != null ? pendingAvatar : profile.getPicture();
		if (picture != null && picture.length > 0) {
			startActivity(new Intent(this, FullScreenImage.class).putExtra("IMAGE_DATA", picture));
		}
	}

	protected void openAvatarPicker() {
		new PhotoPicker().openPicker(this, 1);
	}

	protected void openThinkingStatus() {
		Intent intent = new Intent(this, ThinkingStatusActivity.class);
		intent.putExtra("THINKING_TEXT", thinkingStatusView.getText().toString());
		intent.putExtra("EDIT_MODE", true);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			new PhotoPicker().handleResult(this, requestCode, resultCode, data, new ProfilePhotoCallback(this));
		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			thinkingStatusView.setText(data.getStringExtra("THINKING_TEXT"));
		}
	}
}
