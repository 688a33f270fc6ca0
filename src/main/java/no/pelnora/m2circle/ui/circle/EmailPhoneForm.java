/*
 * Collects either an email address or a phone number, plus a password, turns valid input into an
 * Address, and opens or creates the matching user record. The constructor fixes one mode from
 * phoneFlag and enables inputs only when the circle is neither running nor starting. It also
 * pre-fills fields from the cached contact of the current credentials. prepareCircle acts only
 * after validateInput has stored a contact, so validation must succeed first.
 */
package no.pelnora.m2circle.ui.circle;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Profile;
import no.pelnora.m2.config.CountryCodes;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.m2.social.Address;
import no.pelnora.m2.social.AddressCache;
import no.pelnora.m2.social.AddressType;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.CountryCodeAdapter;
import no.pelnora.m2circle.core.chatlibs.AppContext;
import no.pelnora.m2circle.ui.Refreshable;

import org.apache.commons.lang3.math.NumberUtils;

public class EmailPhoneForm extends AbstractCircleView {	
	boolean verifyFlag = false;
	/**
	 * Set only by a successful validateInput; prepareCircle uses it to pick or build the user
	 * record.
	 */
	Address contact;
	/**
	 * Holds the untrimmed password text from the last validateInput that passed the empty check,
	 * while the Address receives the trimmed form.
	 */
	String password;
	
	View emailContainer;
	View phoneContainer;
	EditText emailText;
	EditText passwordText;
	EditText phoneText;
	Spinner countryCodeSpinner;
	CountryCodeAdapter countryCodeAdapter;
	RelativeLayout identityTypeBlock;
	Spinner identityTypeSpinner;
	/**
	 * Fixed by the constructor from phoneFlag; it decides which branch of validateInput runs.
	 */
	AddressType identityType;
	/**
	 * Peer registry whose sync and auto flags decide how bindCircleData pre-fills the fields.
	 */
	Profile account;
	ImageView identityTypeDescrIcon;
	
	public EmailPhoneForm(ViewGroup view, CircleSelectionActivity activity, 
						NetspaceService session, Refreshable refresh, boolean phoneFlag) {
		super(view, activity, session, refresh);
		
		emailContainer = view.findViewById(R.id.email_container);
		phoneContainer = view.findViewById(R.id.phone_container);
		
		phoneText = (EditText) view.findViewById(R.id.txtPhone);
		emailText = (EditText) view.findViewById(R.id.txtEmail);
		passwordText = (EditText) view.findViewById(R.id.txtPassword);
		
		countryCodeAdapter = new CountryCodeAdapter(activity.getApplicationContext(), CountryCodes.CODES);
        countryCodeSpinner = (Spinner) view.findViewById(R.id.spinner_countrycode);
        countryCodeSpinner.setAdapter(countryCodeAdapter);
		
		identityTypeSpinner = (Spinner) view.findViewById(R.id.spinner_identitytype);
		identityTypeBlock = (RelativeLayout) view.findViewById(R.id.identitytype_selectionblock);
		
		// Must be assigned before bindCircleData runs below, because that method reads its isSync
		// and isAuto flags.
		account = session.getPeerRegistry();
		// Both modes hide the identity-type chooser; they differ only in which container is
		// visible and which AddressType is used.
		if(phoneFlag){
			identityTypeSpinner.setVisibility(View.GONE);
			identityTypeBlock.setVisibility(View.GONE);
			setViewVisible(emailContainer, false);
			setViewVisible(phoneContainer, true);
			identityType = AddressType.PhoneNumber;
		}
		else{
			identityTypeSpinner.setVisibility(View.GONE);
			identityTypeBlock.setVisibility(View.GONE);
			setViewVisible(emailContainer, true);
			setViewVisible(phoneContainer, false);		
			identityType = AddressType.EmailAddress;
		}
		
		// Inputs stay editable only while the circle is neither running nor starting.
		refreshState(!circle.isRunning() && !circle.isStarting());
		bindCircleData(circle.getPeerRegistry().getCredentials());
		
		identityTypeDescrIcon =	(ImageView) view.findViewById(R.id.identity_type_descr);
		identityTypeDescrIcon.setOnClickListener(helpClickListener);
	}
	
	@Override
	public void prepareCircle() {		
		// contact stays null until validateInput succeeds, so in that case nothing is prepared and
		// circleData keeps its previous value.
		if(contact != null){
			try{
				// If there is no stored user for this display address, a new one is created with
				// the name Anonymous; otherwise the existing record is imported from the contact.
				// Any exception is only printed, leaving circleData unchanged.
				if(!UserStore.hasUserFile(contact.getDisplayAddress())){
						this.circleData = UserStore.updateUser(contact, "Anonymous", false, true);					
				}
				else				
					this.circleData = UserStore.importFromContact(contact);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
    }
	
	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		if (v.getId() == R.id.identity_type_descr){
			String title = "Help";
			String message = activity.getResources().getString(R.string.identity_type_descr);
			AlertDialog dialog = activity.createDialog(title, message);
			dialog.show();			
		}
	}

	@Override
	public void bindCircleData(Credentials accountInfo) {
		// With no credentials, or no cached contact for their JID, only the country spinner is
		// set, to the position of the current country.
		if (accountInfo != null){
			Address contactData =  AddressCache.load(accountInfo.getJid());
			if(contactData != null){
				// In sync-and-auto mode, a phone contact selects type entry 0 and an email contact
				// selects entry 1. Outside that mode, an email contact only fills the email text.
				if(account.isSync() && account.isAuto()){
					if(contactData.getType() == AddressType.PhoneNumber){
						identityTypeSpinner.setSelection(0);
						// The contact's numeric code is looked up in the adapter to position the
						// country spinner; the phone field then gets the number.
						countryCodeSpinner.setSelection(countryCodeAdapter.getPosition(
								countryCodeAdapter.findCountry(String.valueOf(contactData.getCode()))));	
						phoneText.setText(contactData.getAddress());
					}
					else if (contactData.getType() == AddressType.EmailAddress){
						identityTypeSpinner.setSelection(1);
						emailText.setText(contactData.getLabel());
					}
				}
				else{
					if(contactData.getType() == AddressType.EmailAddress){
							emailText.setText(contactData.getLabel());						
					}
					else if(contactData.getType() == AddressType.PhoneNumber){
						identityTypeSpinner.setSelection(0);
						countryCodeSpinner.setSelection(countryCodeAdapter.getPosition(
								countryCodeAdapter.findCountry(String.valueOf(contactData.getCode()))));	
						phoneText.setText(contactData.getAddress());
					}
				}
			}
			else{
				countryCodeSpinner.setSelection(countryCodeAdapter.getPosition(countryCodeAdapter.findCountry(countryCodeAdapter.getCurrentCountry())));
			}
		}
		else{
			countryCodeSpinner.setSelection(countryCodeAdapter.getPosition(countryCodeAdapter.findCountry(countryCodeAdapter.getCurrentCountry())));
		}
    }
	
	@Override
	public void refreshState(boolean enabled) {
		// The base state change runs first, then both spinners and both address fields are
		// toggled; the password field is not touched here.
		super.refreshState(enabled);
		
		setViewEnabled(identityTypeSpinner, enabled);
		setViewEnabled(countryCodeSpinner, enabled);		
		setViewEnabled(emailText, enabled);
		setViewEnabled(phoneText, enabled);		
	}
	
	@Override
	public boolean validateInput() {
		boolean ok = true;				
		// A whitespace-only password fails. Otherwise the remaining checks depend on identityType.
		if(passwordText.getText().toString().trim().length() == 0){
			ok = false;
			AppContext context = AppContext.getInstance();
			context.logMessageWithContext(activity, "Password must not be empty.");
		}
		else{
			this.password = passwordText.getText().toString();
			if(identityType == AddressType.EmailAddress)
			{
				// The email is trimmed before the check, and the trimmed text plus the trimmed
				// password form the Address.
				if(isValidEmail(emailText.getText().toString().trim())){					
					contact = new Address(emailText.getText().toString().trim(), passwordText.getText().toString().trim(), AddressType.EmailAddress);
				}
				else{
					ok = false;
					AppContext context = AppContext.getInstance();
					context.logMessageWithContext(activity, "Email address is not valid.");
				}
			}
			else{				
				// The trimmed text must be longer than five characters, while isDigits sees the
				// untrimmed text. So "1234567" passes, but "12345" and " 1234567" do not. The
				// Address takes the selected country code as an int.
				if(phoneText.getText().toString().trim().length() > 5 && NumberUtils.isDigits(phoneText.getText().toString())){
					contact = new Address(Integer.valueOf(getCountryCode()), phoneText.getText().toString().trim(), passwordText.getText().toString().trim());
				}
				else{
					ok = false;
					AppContext context = AppContext.getInstance();
					context.logMessageWithContext(activity, "Phone number is not valid.");
				}
			}
		}										
		return ok;
	}
	
	public boolean isValidEmail(String paramString)
	{
		 String str = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		 Pattern p = Pattern.compile(str);
		 Matcher m = p.matcher(paramString);
		 if( m.matches()){
			 return true;
		 }
		 else {
			 return false;
		 }            		 
	}

	// adapter entries start with the numeric country code, followed by a comma
	public String getCountryCode(){
		// An entry such as "47,..." returns "47", which validateInput parses with Integer.valueOf.
		int position = this.countryCodeSpinner.getSelectedItemPosition();
		String strCountry = (String) countryCodeAdapter.getItem(position);
		return  strCountry.split(",")[0];
	}
}
