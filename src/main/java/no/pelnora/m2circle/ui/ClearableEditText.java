/*
 * Compound view that pairs a text field with a clear button inside a RelativeLayout. Every
 * constructor runs init, which inflates the layout into this view and finds both children. init
 * then hides the button and attaches a click listener and a text watcher, both of which receive
 * this view.
 */
package no.pelnora.m2circle.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import no.pelnora.m2circle.R;

public class ClearableEditText extends RelativeLayout {

	LayoutInflater inflater = null;
	EditText editText;
	Button clearButton;

    public ClearableEditText(Context context){
		super(context);
		init();
	}
    public ClearableEditText(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

    
	void init() {

		// Inflating with this view as root and attachToRoot set to true adds the layout's views as
		// children here, so the findViewById calls below can find them.
		inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.clearable_edit_text, this, true); // merge/inflate the layout and supply this as the default parent
		
		// get a reference to the parts of the layout
		editText = (EditText) this.findViewById(R.id.clearable_edit);
		clearButton = (Button) this.findViewById(R.id.clearable_button_clear);
		// INVISIBLE hides the button but keeps its space in the layout.
		clearButton.setVisibility(View.INVISIBLE);
		bindClearButton();
		bindTextWatcher();
	}

	void bindClearButton() {
		 clearButton.setOnClickListener(new ClearTextListener(this));
	}


	void bindTextWatcher() {
		editText.addTextChangedListener(new TextChangeWatcher(this));
	}

	public Button getButtonClear() {
		return clearButton;
	}
	public EditText getTextView() {
		return editText;
	}
	public void setHint(String hint) {
		editText.setHint(hint);
	}
}
