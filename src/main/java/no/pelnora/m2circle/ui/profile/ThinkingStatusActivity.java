/*
 * Shows or edits one thinking-status text passed in the THINKING_TEXT extra. With EDIT_MODE true,
 * it builds an entry field with an emoji popup that takes the keyboard's place at the bottom,
 * sized from the measured keyboard height; otherwise it only displays the text. Leaving through
 * done, home or back in edit mode puts the final text under THINKING_TEXT and returns RESULT_OK.
 * The profile screen reads that result for its request code 2.
 */
package no.pelnora.m2circle.ui.profile;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import no.pelnora.m2circle.R;
import no.pelnora.m2circle.ui.BaseActivity;
import no.pelnora.m2circle.ui.emoji.Emojicon;
import no.pelnora.m2circle.ui.emoji.EmojiconEditText;
import no.pelnora.m2circle.ui.emoji.EmojiconHelper;
import no.pelnora.m2circle.ui.emoji.OnEmojiconBackspaceClickedListener;
import no.pelnora.m2circle.ui.emoji.OnEmojiconClickedListener;

@SuppressLint("ClickableViewAccessibility")
public class ThinkingStatusActivity extends BaseActivity implements
		OnEmojiconClickedListener,
		OnEmojiconBackspaceClickedListener {

	LinearLayout parentLayout;
	RelativeLayout emojiPickerHolder;
	PopupWindow emojiPopup;
	ImageButton emojiButton;
	/**
	 * Default popup height in pixels, taken from the keyboard_height dimension; it is the lower
	 * bound whenever the measured keyboard is smaller.
	 */
	int keyboardHeight;	
	EmojiconEditText entryText;
	ImageView removeTextButton;
	ImageView arrowView;

	/**
	 * Last height applied to the popup and its holder; when the keyboard is hidden it is reused
	 * only if it exceeds 100.
	 */
	private int popupHeight;
	/**
	 * Read once from EDIT_MODE in onCreate; it decides the layout and whether a result is
	 * returned.
	 */
	boolean editMode = false;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Done and home both go through saveAndFinish, so either one returns the edited text in
		// edit mode.
		switch (item.getItemId()) {
		case R.id.action_done:
			saveAndFinish();
			return true;

		case android.R.id.home:
			saveAndFinish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Gives the holder the popup's height, so the layout reserves that space whenever the holder
	 * is visible.
	 */
	private void setPopupHeight(int value) {
		popupHeight = value;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, popupHeight);
		emojiPickerHolder.setLayoutParams(params);
	}

	/**
	 * emojiPopup is tested before isKeyboardVisible, so in view mode, where parentLayout is null,
	 * the keyboard is never measured.
	 */
	private void saveAndFinish() {
		// the emoji popup only exists in edit mode
		if (emojiPopup != null && (emojiPopup.isShowing() || !isKeyboardVisible()))
			hideEmojiPicker();
				
		if(true==editMode)
		{
			// The text goes back on this activity's own launching intent, which is then passed to
			// setResult as the result data.
			getIntent().putExtra("THINKING_TEXT", entryText.getText().toString());
			setResult(RESULT_OK, getIntent());
		}
		finish();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Bundle extras = getIntent().getExtras();

		// Up navigation arrives as android.R.id.home and is handled the same way as done.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Without extras no layout is set, and every view field stays null.
		if (null != extras) 
		{		
			String thinkingStatus = extras.getString("THINKING_TEXT");			
			editMode = extras.getBoolean("EDIT_MODE",false);
			
			if(editMode==true)			
			{
				
				setContentView(R.layout.thinking_status_edit);			
				
				parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
				emojiPickerHolder = (RelativeLayout) findViewById(R.id.emoji_picker_holder);
				emojiButton = (ImageButton) findViewById(R.id.emoji_picker_btn);
				entryText = (EmojiconEditText) findViewById(R.id.entry);
				removeTextButton = (ImageView) findViewById(R.id.btnRemoveText);			

				keyboardHeight = (int)(getResources().getDimension(R.dimen.keyboard_height));
			
				EmojiconHelper picker = new EmojiconHelper();			
				// The popup is not focusable, so the entry field keeps input focus while emoji are
				// picked.
				emojiPopup = new PopupWindow(picker.createView(this, emojiPickerHolder, this,this), LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight, false);
			
				arrowView = (ImageView) findViewById(R.id.emoji_picker_arrow);
				entryText.setText(thinkingStatus);
			
				arrowView.setOnClickListener(new ThinkingStatusFirstClickListener(this));
				emojiButton.setOnClickListener(new ThinkingStatusSecondClickListener(this));
			
				entryText.setFocusable(true);
				entryText.setOnTouchListener(new ThinkingTouchListener(this));
				removeTextButton.setOnClickListener(new ClearTextClickListener(this));
			}
			else
			{
				setContentView(R.layout.thinking_status_show);			
				
				entryText = (EmojiconEditText) findViewById(R.id.entry);
				entryText.setText(thinkingStatus);								
			}
		}
	}

	protected void clearText()
	{
		entryText.setText("");		
	}
	
	/**
	 * Uses views that exist only in edit mode; each shown caller is either guarded by the
	 * emojiPopup null check or wired only in edit mode.
	 */
	protected void hideEmojiPicker() {
		arrowView.setVisibility(View.GONE);
		emojiButton.setVisibility(View.VISIBLE);
		emojiPickerHolder.setVisibility(View.GONE);
		emojiPopup.dismiss();
	}

	protected void showEmojiPicker() {

		arrowView.setVisibility(View.VISIBLE);
		emojiButton.setVisibility(View.GONE);
		
		// With the keyboard up, the popup covers it at no less than its measured height, and the
		// holder stays hidden because the keyboard already takes that space. For example, a
		// measured 820 against a default of 700 gives 820.
		if (isKeyboardVisible()) {
			popupHeight = Math.max(measureKeyboardHeight(), keyboardHeight);
			setPopupHeight(popupHeight);
			emojiPickerHolder.setVisibility(View.GONE);
			arrowView.setImageResource(R.drawable.emoji_kbd);
		} else {
			// With no keyboard, a remembered height above 100 is reused but never below the
			// default; otherwise the default applies. The holder is shown so that the entry field
			// sits above the popup.
			popupHeight = (popupHeight > 100) ? Math.max(popupHeight, keyboardHeight) : keyboardHeight;
			setPopupHeight(popupHeight);
			emojiPickerHolder.setVisibility(View.VISIBLE);
			arrowView.setImageResource(R.drawable.emoji_down_icon);
		}

		// The height is set again here because the PopupWindow was created with the default
		// height.
		emojiPopup.setHeight(popupHeight);
		emojiPopup.showAtLocation(emojiPickerHolder, Gravity.BOTTOM, 0, 0);
	}

	public boolean isKeyboardVisible() {
		// More than 100 pixels hidden below the visible frame counts as an open keyboard.
		return measureKeyboardHeight() > 100;
	}

	protected int measureKeyboardHeight() {
		Rect rect = new Rect();
		parentLayout.getWindowVisibleDisplayFrame(rect);
		// Root view height minus the bottom of the visible frame gives the part covered from
		// below; for example, 1920 minus 1100 gives 820.
		return parentLayout.getRootView().getHeight() - rect.bottom;
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconHelper.input(entryText, emojicon);
	}


	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconHelper.backspace(entryText);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// While the popup is showing, any key only closes it, and the event does not reach the
		// base class.
		if (emojiPopup != null && emojiPopup.isShowing()) {
			hideEmojiPicker();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override 
    public void onBackPressed() 
    {
		// In edit mode the result is set before finishing; super.onBackPressed then runs in both
		// modes.
		if(editMode==true)
		{
			if (emojiPopup != null && (emojiPopup.isShowing() || !isKeyboardVisible()))
				hideEmojiPicker();
	
			saveAndFinish();
		}
    super.onBackPressed();
    }
                            
}
