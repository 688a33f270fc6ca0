/*
 * Shows a circle member's profile and, for the user's own profile, lets it be edited and saved.
 * onCreate picks the member from the intent extras, and initViews wires different listeners for
 * the own profile and for other members. populateFields copies Contact fields into the views, and
 * save writes the views back into the same slots. Several slots hold other data: location in
 * lastName, gender in email, phone in city, about text in country, language in firstName and
 * birthday in lastSeen. The avatar and thinking status come back through onActivityResult. The
 * saving flag blocks a second save and holds back presses while a submit is under way.
 */
package no.pelnora.m2circle.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.ChatListener;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.core.image.BitmapLoader;
import no.pelnora.m2circle.core.image.PhotoPicker;
import no.pelnora.m2circle.ui.BaseActivity;
import no.pelnora.m2circle.ui.emoji.EmojiconTextView;

public class RegisterAdditionalInfoActivity extends BaseActivity {

	TextView descriptionText;
	TextView identityField;
	TextView displayNameField;
	EditText fullNameField;
	EditText languageField;
    RadioGroup genderGroup;
	TextView dobView;
	TextView locationField;
	TextView aboutField;

	EditText phoneField;
	EmojiconTextView thinkingStatusView;		
	
	
	Button registerButton;
	
	/**
	 * Created by save for an online submit; onBackPressed shows it again while saving is still
	 * set.
	 */
	ProgressDialog progressDialog;
		
	/**
	 * Circle resolved from the SELECTED_CIRCLE extra; it supplies credentials, contacts, the sync
	 * manager and the executor.
	 */
	NetspaceService circle;
	/**
	 * Contact being shown. For the own profile it is the object returned by the credentials'
	 * getDetails, and save edits it in place.
	 */
	Contact member;
	
	/**
	 * Birthday in epoch milliseconds picked in this session. Zero means none was picked, and any
	 * nonzero value counts as a change.
	 */
	long birthTimeMillis = 0;
	/**
	 * Stored birthday as dd.MM.yyyy text, or empty when none is stored; showDatePicker parses it
	 * to choose the picker's start date.
	 */
	String birthdayText;
	/**
	 * PNG bytes of a newly picked avatar, written by RegisterPhotoCallback; null means the picture
	 * is unchanged.
	 */
	byte[] avatarBytes = null;
	/**
	 * True when the member shown is the user's own credentials entry; only then are the save
	 * controls wired and save allowed to write.
	 */
	boolean isOwnProfile;	
	/**
	 * Taken from the REGISTER_MODE extra; it changes the heading and blanks an "anonymous" display
	 * name.
	 */
	boolean registerMode = false;
	ImageView avatarView;
	
	public static void launch(Activity activity, NetspaceService circle)
	{
		// Does nothing when there is no circle or no credentials, and always opens in normal,
		// non-register mode.
		if(null!=circle && null != circle.getPeerRegistry().getCredentials())
		{
			Intent intent = new Intent(activity, RegisterAdditionalInfoActivity.class);
			intent.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
			intent.putExtra("REGISTER_MODE", false);
			activity.startActivity(intent);			
		}
	}

	public static void launchForMember(Activity activity, NetspaceService circle, String memberId)
	{
		// onCreate treats an id equal to the user's own jid as the own profile and looks up any
		// other id in the contact manager. REGISTER_MODE is absent here, so it defaults to false.
		Intent intent = new Intent(activity, RegisterAdditionalInfoActivity.class);
		intent.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
		intent.putExtra("CURRENT_MEMBER_ID", memberId);
		activity.startActivity(intent);
	}

	public static void launchViewMember(Activity activity, NetspaceService circle, Contact member)
	{
		// The member's jid goes in as CURRENT_MEMBER_ID, and onCreate uses it to resolve the
		// contact.
		Intent intent = new Intent(activity, RegisterAdditionalInfoActivity.class);
		intent.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
		intent.putExtra("VIEW_MEMBER", member.toBytes());
		intent.putExtra("CURRENT_MEMBER_ID", member.getJid());
		activity.startActivity(intent);
	}		

	public static void launchWithMode(Activity activity,NetspaceService circle,boolean registerMode)
	{
		// Launches only when the circle has credentials, and passes on the given register mode.
		if(null != circle.getPeerRegistry().getCredentials())
		{
			Intent intent = new Intent(activity, RegisterAdditionalInfoActivity.class);
			intent.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
			intent.putExtra("REGISTER_MODE", registerMode);
			activity.startActivity(intent);			
		}
	}	
	
	/**
	 * Reads isOwnProfile, registerMode and circle, so onCreate must set them before calling it.
	 * populateFields has to follow to fill the views.
	 */
	private void initViews()
	{		
		descriptionText = (TextView)findViewById(R.id.tv_desctext);
		identityField = (EditText)findViewById(R.id.ed_identity);		
		identityField.setEnabled(false);
		
		displayNameField = (EditText)findViewById(R.id.ed_displayname);
		fullNameField = (EditText)findViewById(R.id.ed_fullname);
	    languageField = (EditText)findViewById(R.id.ed_language);
		genderGroup = (RadioGroup)findViewById(R.id.radioSex);
		dobView = (TextView)findViewById(R.id.tv_dob);
		locationField = (TextView)findViewById(R.id.ed_location);
		aboutField = (TextView)findViewById(R.id.ed_about);
		avatarView = (ImageView)findViewById(R.id.iv_avatar);		

		phoneField = (EditText)findViewById(R.id.ed_phoneid);
		thinkingStatusView = (EmojiconTextView)findViewById(R.id.emojthinkingstatus);
		
		registerButton = (Button)findViewById(R.id.btnRegister);
			
		if(isOwnProfile)
		{
			if(!registerMode)
			{
				descriptionText.setText("My profile"); 
			}
			else
			{
				// In register mode the prompt about being found appears only for a public
				// directory; otherwise the heading stays "My profile".
				if(circle.getSyncManager().isPublicDirectory()==true)						
					descriptionText.setText("Enter your information so that people can find you.");
				else				
					descriptionText.setText("My profile"); 
			}
			
			// For the own profile, the thinking status, birthday label, avatar and register button
			// each get their own listener.
			thinkingStatusView.setOnClickListener(new RegisterInfoSaveClickListener(this));
			dobView.setOnClickListener(new RegisterInfoDateClickListener(this));
			avatarView.setOnClickListener(new RegisterInfoPickerClickListener(this));
			registerButton.setOnClickListener(new RegisterInfoCancelClickListener(this));
		}
		else
		{
			// Another member's profile hides the heading and the register button and attaches
			// different listeners to the avatar and the status.
			descriptionText.setVisibility(View.GONE); 
			registerButton.setVisibility(View.GONE);
			
			avatarView.setOnClickListener(new RegisterInfoNextClickListener(this));			
			thinkingStatusView.setOnClickListener(new RegisterInfoBackClickListener(this));								
		}				
	}

	protected boolean isExitAllowed() {
		return true;
	}
		
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is set up, not even the layout.
        if (null != extras) 
        {	
        	this.setContentView(R.layout.fragment_additional_info_layout);
        	circle = ChatManager.getInstance().getNetspace(extras.getString("SELECTED_CIRCLE"));
        	registerMode = extras.getBoolean("REGISTER_MODE",false);

        	// A missing member id, or one equal to the own jid, shows the own profile from the
        	// credentials; any other id is looked up among the contacts.
        	String memberId = extras.getString("CURRENT_MEMBER_ID");            
        	Credentials credentials = circle.getPeerRegistry().getCredentials();

        	if(null != memberId)
        	{
        		if(credentials.getJid().equals(memberId))
        		{
        			// show my profile
        			member = credentials.getDetails();
        			isOwnProfile = true;
        		}
        		else
        		{
        			member = circle.getContactManager().findEntry(memberId);
        			// show contact profile
        			isOwnProfile = false;
        		}
        	}
        	else
        	{
        		// show my profile
        		member = credentials.getDetails();
        		isOwnProfile = true;
        	}		                      

			// An unknown contact closes the screen before initViews or populateFields can touch
			// member.
			if (null == member) 
			{
				finish();
				return;
			}

			initViews();
			populateFields();		
        }
	}  
    
	/**
	 * Writes only for the own profile, when something changed and no save is under way. Otherwise
	 * it just finishes, unless a save is still running.
	 */
	final void save()
	{
		if(isOwnProfile && hasChanges() && !saving)
		{
			saving = true;
			
			Credentials credentials = circle.getPeerRegistry().getCredentials();
			
			// Pre-edit snapshot rebuilt from the member's bytes before the setters below change
			// member. The offline failure path puts it back through setDetails, and the online
			// task receives it.
			Contact old = new Contact(member.toBytes());
			
			member.setAlias(displayNameField.getText().toString());
			member.setGroup(fullNameField.getText().toString());
			
			member.setLastName(locationField.getText().toString()); // location
				
			// gender
			int radioButtonID = genderGroup.getCheckedRadioButtonId();
	        // Relies on a gender button being checked; populateFields always checks one.
	        RadioButton radioButton = (RadioButton)genderGroup.findViewById(radioButtonID);
	        
			member.setEmail(radioButton.getText().toString());	// gender

			// phone
			member.setCity(phoneField.getText().toString());			
			member.setCountry(aboutField.getText().toString()); 
			
			// Thinking
			member.setNotes(thinkingStatusView.getText().toString());
			
			// language
			member.setFirstName(languageField.getText().toString());
			
			// birthday
			if(0!=birthTimeMillis) 
				member.setLastSeen(birthTimeMillis);						
					
		    // save avatar image
			if(null !=avatarBytes)
				member.setPicture(avatarBytes);


        	// When online and registered, the submit is handed to the circle's executor behind a
        	// cancelable progress dialog. Otherwise the profile is stored at once on this thread.
        	if(circle.getSyncManager().isOnline() == true && circle.getPeerRegistry().getCredentials().isRegistered() == true)
        	{
        		progressDialog = ProgressDialog.show(RegisterAdditionalInfoActivity.this, "In progress", "Your profile is being updated. This process may take time, please wait a moment...", true, true);		            	
        		circle.getExecutor().execute(new ProfileSubmitTask2(this,credentials,old));	   
        	}
			else
			{
				try
				{
					ChatListener listener = null;
					// A false result is turned into an exception so that both kinds of failure
					// share the rollback below.
					if (!circle.getSyncManager().storePrivateKey(listener))
						throw new Exception("not stored");
						
					AppContext.getInstance().logMessageWithContext(this, "Profile updated");
						
					finish();
				}
				catch(Exception e)
				{
					// Clearing saving lets the user try again. The snapshot goes back into the
					// credentials, and the fields are refilled from member.
					saving = false;
					// go back to previously 
					credentials.setDetails(old);
					// load back profile
					populateFields();
						
					AppContext.getInstance().logMessageWithContext(this, "can not store profile " );
				}							
			}
		}
		else
		{
			// no changes
			if(!saving)finish();
		}
	}

	/**
	 * Set when a save begins and cleared by the offline failure path. While it is set, save does
	 * nothing and back presses only bring back the progress dialog.
	 */
	boolean saving = false;
	
    @Override 
    public void onBackPressed() 
    {   
    	// When not saving, the screen finishes and the base class handles back as usual.
    	if(!saving)
    	{
    		finish();
    		super.onBackPressed();
    	}
    	else
    	{
    		// While saving, back cannot leave the screen; a progress dialog the user cancelled is
    		// shown again.
    		if(null != progressDialog)
    		{
    			if(!progressDialog.isShowing())
    				progressDialog.show();
    		}
    	}
    }   

    protected void openAvatarFullScreen()
    {
    	// Opens only when member holds a non-empty picture, so an avatar picked but not yet saved
    	// is not shown here.
    	if(null != member.getPicture() && member.getPicture().length>0)
    	{
			// open image in big size only if exists
			Intent intent = new Intent(RegisterAdditionalInfoActivity.this, FullScreenImage.class);
			intent.putExtra("IMAGE_DATA",member.getPicture());
			startActivity(intent);	
        }
    }
    
    protected void openThinkingStatusEdit()
    {
		Intent intent = new Intent(RegisterAdditionalInfoActivity.this, ThinkingStatusActivity.class);
		intent.putExtra("THINKING_TEXT", thinkingStatusView.getText().toString());			
		intent.putExtra("EDIT_MODE", true);			
		// Request code 2 brings the edited text back into thinkingStatusView in onActivityResult.
		startActivityForResult(intent,2); /* EDIT MODE */
    }

    protected void openThinkingStatusView()
    {
		Intent intent = new Intent(RegisterAdditionalInfoActivity.this, ThinkingStatusActivity.class);
		intent.putExtra("THINKING_TEXT", thinkingStatusView.getText().toString());			
		intent.putExtra("EDIT_MODE", false);			
		// Started without a request code, so no text comes back.
		startActivity(intent); /* VIEW ONLY MODE */
    }
 
    protected void populateFields()
    {
    	// In a public directory, other members' jids are masked as "***". The own jid, and every
    	// jid outside a public directory, is shown in full.
    	if(circle.getSyncManager().isPublicDirectory()==true)
    	{
    		if(false==isOwnProfile)    			
    			identityField.setText("***"); 
    		else
    			identityField.setText(member.getJid());    		    		
    	}
    	else
    		identityField.setText(member.getJid());
    	
        // Only in register mode, a display name equal to "anonymous" in any case, such as
        // "Anonymous", is blanked so the user types a real one.
        if(registerMode && member.getDisplayName().toLowerCase().equals("anonymous"))
            displayNameField.setText("");
        else
            displayNameField.setText(member.getDisplayName());

		fullNameField.setText(member.getGroup());	
    	
		languageField.setText(member.getFirstName());
		
        // gender
		if (member.getEmail().equals("") || member.getEmail().equals("Male"))
		{
			// An empty value or "Male" checks the male button, and any other text, such as
			// "Female", checks the female one, so exactly one button ends up checked.
			RadioButton rb = (RadioButton)(RadioButton)genderGroup.findViewById(R.id.radioMale); 
			rb.setChecked(true); 
			
		}
		else
		{
			RadioButton rb = (RadioButton)(RadioButton)genderGroup.findViewById(R.id.radioFemale); 
			rb.setChecked(true); 
			
		}
					
		// dob
        // A last-seen value of zero means no birthday is shown.
    	birthdayText = member.getLastSeen() == 0 ? "" : no.pelnora.util.DateUtils.format(new Date(member.getLastSeen()), "dd.MM.yyyy");
        dobView.setText(birthdayText);			    							
			
		// location
		locationField.setText(member.getLastName()); 
		
		
		aboutField.setText(member.getCountry()); 

		// phone
		phoneField.setText(member.getCity());
	
		
		
       // thinking status
       thinkingStatusView.setText(member.getNotes());
       // avatar	
	   if(null != member.getPicture() && member.getPicture().length>0)
	   {
	    	// A stored picture is decoded only when it is non-empty; otherwise the layout's
	    	// default image stays.
	    	Bitmap avatar = BitmapFactory.decodeByteArray(member.getPicture(),0,member.getPicture().length);
	   		avatarView.setImageBitmap(avatar);
	   }
    }
    
    protected void pickAvatar()
    {
    	// Request code 1 routes the chosen photo to photoCallback in onActivityResult.
    	new PhotoPicker().openPicker(this, 1);
    	// after this point processing will be in onActivityResult        
    }
        
    /**
     * Built together with the activity; it fills avatarBytes and avatarView when a picked photo
     * loads.
     */
    BitmapLoader photoCallback = new RegisterPhotoCallback(this);
		
	/**
	 * Compares each editable view with the member slot that populateFields read it from. A picked
	 * birthday or avatar counts as a change even when it equals the stored one. For example,
	 * leaving all text alone but picking any date makes birthTimeMillis nonzero, and the method
	 * returns true.
	 */
	protected boolean hasChanges()
	{
		int radioButtonID = genderGroup.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton)genderGroup.findViewById(radioButtonID);

		if( (
		!((displayNameField.getText().toString()).equals(member.getDisplayName())) ||
		!((fullNameField.getText().toString()).equals(member.getGroup())) ||
		(birthTimeMillis!=0) ||
		!(radioButton.getText().toString()).equals((member.getEmail())) || // gender
		!(phoneField.getText().toString()).equals((member.getCity())) ||
		!locationField.getText().toString().equals(member.getLastName()) ||
		!aboutField.getText().toString().equals(member.getCountry()) ||
		!languageField.getText().toString().equals(member.getFirstName()) ||
		!thinkingStatusView.getText().toString().equals(member.getNotes()) ||
		avatarBytes != null) == true) // new avatar
		{
			return true;
		}
		else
			return false;		
	}
		
@Override	
public void onActivityResult(int requestCode, int resultCode, Intent data) 
{
	// Results that are not RESULT_OK are ignored for both request codes.
	if (resultCode == RESULT_OK) 
	{
		switch (requestCode) 
		{
			case 1: // picture
					// Hands the result to PhotoPicker together with photoCallback, which loads and
					// scales the chosen image.
					new PhotoPicker().handleResult(this,requestCode,resultCode,data,photoCallback);
					break;				
			case 2: // thinking status
					// The returned text replaces the status on screen; it reaches member only when
					// save runs.
					if(null !=data)
					{	
						try
        				{
							String thinkingStatus = data.getStringExtra("THINKING_TEXT");
							thinkingStatusView.setText(thinkingStatus);
        				}
        				catch(Exception e)
        				{
        					e.printStackTrace();
        				}
					}					
					break;
		}	
	}
  }

/**
 * Builds and shows a birthday dialog whose picker starts on the stored birthday, or on today when
 * none is stored.
 */
protected void showDatePicker()
{
	LayoutInflater inflater = getLayoutInflater();
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
	View inflatedLayout = inflater.inflate(R.layout.datepicker_layout, null);

	builder.setView(inflatedLayout);
    
  	Calendar today = Calendar.getInstance();
    int year;
	int month;
	int day;
  
	DatePicker picker = (DatePicker)inflatedLayout.findViewById(R.id.dialog_datepicker);	    
  
    TextView dateView = (TextView)inflatedLayout.findViewById(R.id.dialog_dateview);
	
    // There are two formats. The weekday form is for the dialog's label. The dd.MM.yyyy form
    // matches what populateFields puts in birthdayText, and it is used for parsing and by the
    // confirm listener.
    SimpleDateFormat sdfdateformat = new SimpleDateFormat("EEEE, dd.MM.yyyy",Locale.ENGLISH);
    SimpleDateFormat sdfdate = new SimpleDateFormat("dd.MM.yyyy",Locale.ENGLISH);

    builder.setTitle("Set a date");

    //use existing date (if any)
    Calendar ca = Calendar.getInstance();
    
    year = ca.get(Calendar.YEAR);
    month = ca.get(Calendar.MONTH);
    day = ca.get(Calendar.DAY_OF_MONTH);
    
	try
	{
		// birthdayText is empty when no birthday is stored, and the picker then starts on today.
		if(!birthdayText.equals(""))
		{
			// For example, "05.03.1990" parses to year 1990, month 2 (Calendar months start at 0)
			// and day 5. A parse failure is logged, and the picker keeps today's date.
			ca.setTime(sdfdate.parse(birthdayText));
			
			year = ca.get(Calendar.YEAR);
			month = ca.get(Calendar.MONTH);
			day = ca.get(Calendar.DAY_OF_MONTH);
	    }
	}
	catch(Exception e)
	{
		AppContext.getInstance().logMessageWithContext(this, "can not set birthday " + e.getMessage());
	}
    
    // The label is filled here so that it shows the starting date before the user changes
    // anything.
    Calendar selectedCalendar = Calendar.getInstance();
    selectedCalendar.set(year,month,day);
    
    String dateString = sdfdateformat.format(selectedCalendar.getTime());
        
    dateView.setText((CharSequence) dateString);	
    
    builder.setNegativeButton("Cancel", new DialogDismissListener(this));
    builder.setPositiveButton("Set", new DatePickerConfirmListener(this, picker, sdfdate));
    
    AlertDialog dlg = builder.create();
    
    // today is passed to the change listener as its reference date. The dialog is created before
    // the picker is initialised and is shown last.
    ProfileDateChangeListener listener = new ProfileDateChangeListener(this, dateView, sdfdateformat,today);
    picker.init(year, month, day, listener);     
    
    dlg.show();	
}

}
