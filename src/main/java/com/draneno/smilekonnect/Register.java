/*
 * Builds a form for either registering a new member or editing the signed-in user's profile, then
 * sends the entered details as an HTTP request and reacts to the reply. onCreate reads the "from"
 * extra and builds one of the two layouts, which share the same widget fields. It also reads
 * "is_add_device", which decides where the registration reply leads. The country and region list
 * dialogs record their picks in country_position and region_position. The submit handlers then use
 * those indices to look up codes in the CountryCodes string array. Both reply callbacks store the
 * raw response in AppManager's preferences, parse it, and then either finish with a result or
 * restart at Loading with a cleared task.
 */
package com.draneno.smilekonnect;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.api.MemberRegistration;
import com.draneno.api.UpdateUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the registration, update and HTTP error callbacks itself, so the request builders can
 * register this activity as both the result callback and the error listener.
 */
public class Register extends NoMenuBaseActivity implements MemberRegistration.MemberRegistrationCallBack, HttpServiceListener.OnHttpErrorListener, UpdateUserInfo.UpdateUserInfoCallBack {
	/**
	 * Holds the whole form: it is sized and offset in onCreate, and one ScrollView is added to it
	 * by whichever layout method runs.
	 */
	RelativeLayout register_rl;
	TextView register_submit, register_display_name_text, register_email_text,
			register_contact_text, register_contact_prefix_text,
			register_home_country_text, register_home_country_choose_text,
			register_password_text,register_retype_text;
	EditText register_display_name_edt, register_email_edt,
			register_contact_edt, register_password_edt,register_retype_edt;
	/**
	 * Index into CountryCodes of the chosen home country; -1 means none was chosen, and both
	 * submit handlers refuse to send while it stays -1.
	 */
	int country_position = -1;
	/**
	 * Index into CountryCodes whose second field is sent as "region"; it stays 0, the first entry,
	 * if no entry matches the user's region or the device's calling code.
	 */
	int region_position = 0;
	/**
	 * Only the exact value "yes" makes a successful registration return result 100 to the caller
	 * instead of opening Loading.
	 */
	String is_add_device = "no";
	/**
	 * The value "Profile" switches the screen to edit mode; any other value, including the default
	 * empty string, builds the registration form.
	 */
	String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extras bundle makes getExtras() return null, and the exception is swallowed so
		// the field keeps its default. When extras exist but lack the key, the field becomes ""
		// rather than "no", which still does not equal "yes".
		try {
			is_add_device = this.getIntent().getExtras().getString(
					"is_add_device", "");
		} catch (Exception e) {
		}

		try {
			from = this.getIntent().getExtras().getString(
					"from", "");
		} catch (Exception e) {
		}
		register_rl = new RelativeLayout(context);
		BaseLayout.addView(register_rl);
		// The form takes 91% of the screen height and is pushed down by 8%. For example, on a
		// 1920-pixel-tall screen that gives a height of 1747 and a Y offset of 153.
		register_rl
				.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						(int) (AppManager.screenSize.getScreenSizeY() * 0.91)));
		register_rl.setY((int) (AppManager.screenSize.getScreenSizeY() * 0.08));
		register_rl.setBackgroundColor(0xffd2d6d8);
		// The Register title is set first and replaced only in profile mode.
		title_bar.setText(R.string.Register);
		if(from.equals("Profile")){
			title_bar.setText(R.string.Profile);
			setRegisterLayoutForProfile();
		} else {
			
			setRegisterLayout();
		}
		// Runs after the layout method because the TextView fields are created there.
		setGravity();

	}

	/**
	 * Each field is null-checked because the profile layout never creates the password and retype
	 * labels, so those stay null in that mode.
	 */
	private void setGravity() {
		if (register_display_name_text != null)
			register_display_name_text.setGravity(Gravity.CENTER_VERTICAL);
		if (register_email_text != null)
			register_email_text.setGravity(Gravity.CENTER_VERTICAL);
		if (register_contact_text != null)
			register_contact_text.setGravity(Gravity.CENTER_VERTICAL);
		if (register_contact_prefix_text != null)
			register_contact_prefix_text.setGravity(Gravity.CENTER_VERTICAL);
		if (register_home_country_text != null)
			register_home_country_text.setGravity(Gravity.CENTER_VERTICAL);
		if (register_home_country_choose_text != null)
			register_home_country_choose_text.setGravity(Gravity.CENTER);
		if (register_password_text != null)
			register_password_text.setGravity(Gravity.CENTER_VERTICAL);
		if (register_retype_text != null)
			register_retype_text.setGravity(Gravity.CENTER_VERTICAL);
		if (register_submit != null)
			register_submit.setGravity(Gravity.CENTER);

	}

	

	/**
	 * Profile mode pre-fills the name, email, mobile, calling code and home country from
	 * AppManager.user. The email is shown read-only, and the account password is asked for only
	 * when Update is pressed.
	 */
	private void setRegisterLayoutForProfile() {

		// ###################scrollView##########################
		LayoutParams scrollViewLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ScrollView scrollView = new ScrollView(context);
		this.register_rl.addView(scrollView);
		scrollView.setLayoutParams(scrollViewLayoutParams);
		// ###################main layout##########################
		LinearLayout mainLayout = new LinearLayout(context);
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		scrollView.addView(mainLayout);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// The same rowParams instance is shared by every full-width row, so changing it resizes
		// all of them together.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (AppManager.screenSize.getScreenSizeY() * 0.06));
		LinearLayout.LayoutParams prefixParams = new LinearLayout.LayoutParams(
				(int) (AppManager.screenSize.getScreenSizeX() * 0.25),
				(int) (AppManager.screenSize.getScreenSizeY() * 0.06));
		LinearLayout.LayoutParams contactParams = new LinearLayout.LayoutParams(
				(int) (AppManager.screenSize.getScreenSizeX() * 0.65),
				(int) (AppManager.screenSize.getScreenSizeY() * 0.06));
		// The margins are applied to the params object already attached to mainLayout, so they
		// take effect at layout. On a 1080-pixel-wide screen, 54 px on each side leaves 972 px,
		// exactly the 270 + 702 of the prefix and contact widths above.
		mainLayoutParams.setMargins((int) (AppManager.screenSize.getScreenSizeX() * 0.05), 0,
				(int) (AppManager.screenSize.getScreenSizeX() * 0.05), 0);

		register_display_name_text = new TextView(context);
		mainLayout.addView(register_display_name_text);
		register_display_name_text.setLayoutParams(rowParams);
		register_display_name_text.setText(R.string.Display_Name_star);
		register_display_name_text.setTextColor(Color.BLACK);
		register_display_name_text.setTextSize(AppManager.textSize(14));

		register_display_name_edt = new EditText(context);
		mainLayout.addView(register_display_name_edt);
		register_display_name_edt.setLayoutParams(rowParams);
		register_display_name_edt.setBackground(getResources().getDrawable(
				R.drawable.cornered_black_border));
		register_display_name_edt.setTextSize(AppManager.textSize(18));
		register_display_name_edt.setText(AppManager.user.display_name);

		register_email_text = new TextView(context);
		mainLayout.addView(register_email_text);
		register_email_text.setLayoutParams(rowParams);
		register_email_text.setText(R.string.Email_star);
		register_email_text.setTextColor(Color.BLACK);
		register_email_text.setTextSize(AppManager.textSize(14));

		register_email_edt = new EditText(context);
		mainLayout.addView(register_email_edt);
		register_email_edt.setLayoutParams(rowParams);
		register_email_edt.setBackground(getResources().getDrawable(
				R.drawable.cornered_black_border));
		register_email_edt.setTextSize(AppManager.textSize(18));
		register_email_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		register_email_edt.setText(AppManager.user.email);
		// The field is disabled, but its text is still read and validated at submit, so the
		// pre-filled email is what gets sent.
		register_email_edt.setEnabled(false);

		register_contact_text = new TextView(context);
		mainLayout.addView(register_contact_text);
		register_contact_text.setLayoutParams(rowParams);
		register_contact_text.setText(R.string.Contact);
		register_contact_text.setTextColor(Color.BLACK);
		register_contact_text.setTextSize(AppManager.textSize(14));

		LinearLayout contact_ll = new LinearLayout(context);
		mainLayout.addView(contact_ll);
		register_contact_prefix_text = new TextView(context);
		contact_ll.addView(register_contact_prefix_text);
		register_contact_prefix_text.setLayoutParams(prefixParams);
		register_contact_prefix_text.setTextColor(Color.WHITE);
		register_contact_prefix_text.setTextSize(AppManager.textSize(14));

		// Each CountryCodes entry is split on a comma: field 0 is shown after "+" as the calling
		// code, and field 1 is used as the Locale country for display names and as the value sent
		// to the server.
		final ArrayList<String> items = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)));

		for(int i = 0; i < items.size(); i++){
			String [] splitString = items.get(i).split(",");
			// Every entry is checked, so if several share the user's region the last match wins.
			// If none match, the prefix text stays empty and region_position stays 0.
			if(splitString[1].equals(AppManager.user.region)){
				Log.i("","AppManager.user.home_country="+splitString[1]);
				register_contact_prefix_text.setText("+"+splitString[0]);
				region_position = i;
			}
			// Only the label of the final entry is replaced with the Disable string. The
			// underlying resource entry, and therefore the code sent at submit, is unchanged.
			if(i == items.size()-1){
				items.set(i, getResources().getString(R.string.Disable));
			} else {
				Locale loc = new Locale("", splitString[1]);
				items.set(i, "(+"+splitString[0]+")"+loc.getDisplayCountry());
			}
		}

		// Opens a list dialog of "(+code)Country" labels. The pick updates region_position and the
		// displayed prefix.
		register_contact_prefix_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MessageDialogListView(getResources().getString(R.string.Please_Select), new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						dialog.dismiss();
						// Turning ")" into "," only changes the visible label here, because the
						// prefix below is read from a fresh copy of the resource array, not from
						// items.
						items.set(position, items.get(position).replace(")",",") );
						region_position = position;
						register_contact_prefix_text.setText("+" + context.getResources().getStringArray(R.array.CountryCodes)[position].split(",")[0]);
					}
				}, items);

			}
		});

		register_contact_edt = new EditText(context);
		contact_ll.addView(register_contact_edt);
		register_contact_edt.setLayoutParams(contactParams);
		register_contact_edt.setBackground(getResources().getDrawable(
				R.drawable.cornered_black_border));
		register_contact_edt.setTextSize(AppManager.textSize(18));
		register_contact_edt.setInputType(InputType.TYPE_CLASS_PHONE);
		register_contact_edt.setText(AppManager.user.mobile);
		// country code, mobile number

		LinearLayout homeCountryRow = new LinearLayout(context);
		homeCountryRow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		homeCountryRow.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.addView(homeCountryRow);

		ImageView register_home_country_info = new ImageView(context);
		register_home_country_text = new TextView(context);
		homeCountryRow.addView(register_home_country_text);
		// The label gets weight 10 and the icon weight 1, so on a zero-width basis the label takes
		// 10/11 of the row.
		homeCountryRow.addView(register_home_country_info);
		register_home_country_info
				.setLayoutParams(new LinearLayout.LayoutParams(0,
						LayoutParams.MATCH_PARENT, 1));
		register_home_country_info.setImageResource(R.drawable.info);
		register_home_country_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MessagedialogForLongDescription(
						AppManager.home_country_desc, null);

			}
		});
		// INVISIBLE rather than GONE keeps the icon's 1/11 share of the row, so the label width
		// does not change.
		register_home_country_info.setVisibility(View.INVISIBLE);

		register_home_country_text.setLayoutParams(new LinearLayout.LayoutParams(
				0, (int) (AppManager.screenSize.getScreenSizeY() * 0.06), 10));
		register_home_country_text.setText(R.string.Home_Country_star);
		register_home_country_text.setTextColor(Color.BLACK);
		register_home_country_text.setTextSize(AppManager.textSize(14));

		register_home_country_choose_text = new TextView(context);
		mainLayout.addView(register_home_country_choose_text);
		register_home_country_choose_text.setLayoutParams(rowParams);
		register_home_country_choose_text.setTextColor(Color.WHITE);
		register_home_country_choose_text.setTextSize(AppManager.textSize(14));
		register_home_country_choose_text.setGravity(Gravity.CENTER);

		// A separate list from the calling-code one, because these labels show only country names
		// and the selection must not see the ")" edits made to items.
		final ArrayList<String> items2 = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)));

		for(int i = 0; i < items2.size(); i++){
			String [] splitString = items2.get(i).split(",");
			// If the user's home country equals the final entry's code, the chooser shows the
			// Disable label and country_position points at that last index.
			if(i == items2.size()-1){
				if(splitString[1].equals(AppManager.user.home_country)){
					register_home_country_choose_text.setText(getResources().getString(R.string.Disable));
					country_position = i;
					
				}
				items2.set(i, getResources().getString(R.string.Disable));
			} else {
				Locale loc = new Locale("", splitString[1]);
				if(splitString[1].equals(AppManager.user.home_country)){
					register_home_country_choose_text.setText(loc.getDisplayCountry());
					country_position = i;
					
				}
				items2.set(i, loc.getDisplayCountry());
			}
		}

		// The picked index indexes both items2 and the resource array alike, so the submit lookup
		// of field 1 at country_position matches the label the user saw.
		register_home_country_choose_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MessageDialogListView(getResources().getString(R.string.Please_Select), new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						dialog.dismiss();
						register_home_country_choose_text.setText(items2.get(position));
						country_position = position;
					}
				}, items2);

			}
		});
		TextView  mandatoryText = new TextView(context);
		mainLayout.addView(mandatoryText);
		mandatoryText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mandatoryText.setText(R.string.Mandatory_input_field);
		mandatoryText.setTextColor(Color.BLACK);
		mandatoryText.setTextSize(AppManager.textSize(14));

		RelativeLayout submitLayout = new RelativeLayout(context);
		mainLayout.addView(submitLayout);
		submitLayout.setLayoutParams(rowParams);
		register_submit = AppManager.setTextView(context, 52.7, 0, 37.2, 5.4,
				18, Gravity.CENTER, submitLayout);
		register_submit.setText(R.string.Update);
		register_submit.setTextColor(Color.WHITE);
		register_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));

		// A one-element final array lets the anonymous listeners swap in a new EditText on each
		// press while still referring to it.
		final EditText [] password = new EditText[1];
		register_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// A fresh password box is created per press, so an earlier entry is never reused.
				// The same instance is passed to the dialog and read in its confirm handler.
				password[0] = new EditText(context);
				password[0].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				MessageDialogWithEditTextYesNo(getResources().getString(R.string.Please_enter_your_password), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.dismiss();
						// Validation runs only after the password dialog is confirmed. Name, email
						// and a chosen home country are required, while mobile and the password
						// itself are not checked for emptiness.
						if (!register_display_name_edt.getText().toString().equals("") && !register_email_edt.getText().toString().equals("") && country_position != -1) {
							if (!AppManager.checkEmail(register_email_edt.getText().toString())) {
								Toast.makeText(context,
										getResources().getString(R.string.Please_fill_in_correct),
										Toast.LENGTH_LONG).show();
							} else {
								final ArrayList<String> items3 = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)));

								// Codes are read from an untouched copy of CountryCodes, so the
								// Disable relabel and the ")" edits on the dialog lists do not
								// affect what is sent.
								String [] splitString = items3.get(country_position).split(",");
								String [] splitString2 = items3.get(region_position).split(",");
								showProgressBar();
								// substring(1) drops the leading "+" that was written into the
								// prefix text when it was set, so only the digits go out as
								// countryCode.
								requestUpdateUserInfo(register_display_name_edt
										.getText().toString(), 
										splitString2[1],
										register_contact_prefix_text
										.getText().toString().substring(1),
										register_contact_edt
										.getText().toString(), 
										register_email_edt
										.getText().toString(),
										splitString[1], password[0]
										.getText().toString());
								
							}
						}
						else {
							toast(getResources().getString(R.string.Please_fill_in_the_necessary_information));
						}
					}
				}, password[0]);
				
			}
		});
		
		TextView  spacer = new TextView(context);
		mainLayout.addView(spacer);
		spacer.setLayoutParams(rowParams);
		spacer.setTextSize(AppManager.textSize(18));

	}
	
	/**
	 * Registration mode starts empty apart from the calling code, which is guessed from the
	 * device. It also asks for a password and its retype, and submits directly without a dialog.
	 */
	private void setRegisterLayout() {

		// ###################scrollView##########################
		LayoutParams scrollViewLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ScrollView scrollView = new ScrollView(context);
		this.register_rl.addView(scrollView);
		scrollView.setLayoutParams(scrollViewLayoutParams);
		// ###################main layout##########################
		LinearLayout mainLayout = new LinearLayout(context);
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		scrollView.addView(mainLayout);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (AppManager.screenSize.getScreenSizeY() * 0.06));
		LinearLayout.LayoutParams prefixParams = new LinearLayout.LayoutParams(
				(int) (AppManager.screenSize.getScreenSizeX() * 0.25),
				(int) (AppManager.screenSize.getScreenSizeY() * 0.06));
		LinearLayout.LayoutParams contactParams = new LinearLayout.LayoutParams(
				(int) (AppManager.screenSize.getScreenSizeX() * 0.65),
				(int) (AppManager.screenSize.getScreenSizeY() * 0.06));
		mainLayoutParams.setMargins((int) (AppManager.screenSize.getScreenSizeX() * 0.05), 0,
				(int) (AppManager.screenSize.getScreenSizeX() * 0.05), 0);

		register_display_name_text = new TextView(context);
		mainLayout.addView(register_display_name_text);
		register_display_name_text.setLayoutParams(rowParams);
		register_display_name_text.setText(R.string.Display_Name_star);
		register_display_name_text.setTextColor(Color.BLACK);
		register_display_name_text.setTextSize(AppManager.textSize(14));

		register_display_name_edt = new EditText(context);
		mainLayout.addView(register_display_name_edt);
		register_display_name_edt.setLayoutParams(rowParams);
		register_display_name_edt.setBackground(getResources().getDrawable(
				R.drawable.cornered_black_border));
		register_display_name_edt.setTextSize(AppManager.textSize(18));

		register_email_text = new TextView(context);
		mainLayout.addView(register_email_text);
		register_email_text.setLayoutParams(rowParams);
		register_email_text.setText(R.string.Email_star);
		register_email_text.setTextColor(Color.BLACK);
		register_email_text.setTextSize(AppManager.textSize(14));

		register_email_edt = new EditText(context);
		mainLayout.addView(register_email_edt);
		register_email_edt.setLayoutParams(rowParams);
		register_email_edt.setBackground(getResources().getDrawable(
				R.drawable.cornered_black_border));
		register_email_edt.setTextSize(AppManager.textSize(18));
		register_email_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		register_contact_text = new TextView(context);
		mainLayout.addView(register_contact_text);
		register_contact_text.setLayoutParams(rowParams);
		register_contact_text.setText(R.string.Contact);
		register_contact_text.setTextColor(Color.BLACK);
		register_contact_text.setTextSize(AppManager.textSize(14));

		LinearLayout contact_ll = new LinearLayout(context);
		mainLayout.addView(contact_ll);
		register_contact_prefix_text = new TextView(context);
		contact_ll.addView(register_contact_prefix_text);
		register_contact_prefix_text.setLayoutParams(prefixParams);
		// A fallback label, overwritten by the loop below when an entry's calling code equals the
		// device's. If several entries share that code, the last one sets region_position.
		register_contact_prefix_text.setText("+"+AppManager.GetCountryZipCode(context));

		final ArrayList<String> items = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)));

		for(int i = 0; i < items.size(); i++){
			String [] splitString = items.get(i).split(",");
			Locale loc = new Locale("", splitString[1]);
			if(splitString[0].equals(AppManager.GetCountryZipCode(context))){
				region_position = i;
				register_contact_prefix_text.setText("+"+splitString[0]);
			}
			// Unlike the profile list, no entry is relabelled Disable here, so every label keeps
			// the "(+code)Country" form that the click handler below parses.
			items.set(i, "(+"+splitString[0]+")"+loc.getDisplayCountry());
		}

		register_contact_prefix_text.setTextColor(Color.WHITE);
		register_contact_prefix_text.setTextSize(AppManager.textSize(14));
		register_contact_prefix_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				MessageDialogListView(getResources().getString(R.string.Please_Select), new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						dialog.dismiss();
						// The replace makes the label parseable. For "(+65)Singapore" it becomes
						// "(+65,Singapore", split gives "(+65", and substring(1) gives "+65".
						// Selecting the same row again finds no ")" and yields the same text.
						items.set(position, items.get(position).replace(")",",") );
						region_position = position;
						register_contact_prefix_text.setText(items.get(position).split(",")[0].substring(1));
					}
				}, items);

			}
		});

		register_contact_edt = new EditText(context);
		contact_ll.addView(register_contact_edt);
		register_contact_edt.setLayoutParams(contactParams);
		register_contact_edt.setBackground(getResources().getDrawable(
				R.drawable.cornered_black_border));
		register_contact_edt.setTextSize(AppManager.textSize(18));
		register_contact_edt.setInputType(InputType.TYPE_CLASS_PHONE);
		// country code, mobile number

		LinearLayout homeCountryRow = new LinearLayout(context);
		homeCountryRow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		homeCountryRow.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.addView(homeCountryRow);

		ImageView register_home_country_info = new ImageView(context);
		register_home_country_text = new TextView(context);
		homeCountryRow.addView(register_home_country_text);
		homeCountryRow.addView(register_home_country_info);
		register_home_country_info
				.setLayoutParams(new LinearLayout.LayoutParams(0,
						LayoutParams.MATCH_PARENT, 1));
		register_home_country_info.setImageResource(R.drawable.info);
		register_home_country_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MessagedialogForLongDescription(
						AppManager.home_country_desc, null);

			}
		});
		register_home_country_info.setVisibility(View.INVISIBLE);

		register_home_country_text.setLayoutParams(new LinearLayout.LayoutParams(
				0, (int) (AppManager.screenSize.getScreenSizeY() * 0.06), 10));
		register_home_country_text.setText(R.string.Home_Country_star);
		register_home_country_text.setTextColor(Color.BLACK);
		register_home_country_text.setTextSize(AppManager.textSize(14));

		register_home_country_choose_text = new TextView(context);
		mainLayout.addView(register_home_country_choose_text);
		register_home_country_choose_text.setLayoutParams(rowParams);
		register_home_country_choose_text.setText(R.string.Choose_star);
		register_home_country_choose_text.setTextColor(Color.WHITE);
		register_home_country_choose_text.setTextSize(AppManager.textSize(14));
		register_home_country_choose_text.setGravity(Gravity.CENTER);

		register_home_country_choose_text
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The country list is rebuilt on every click, so the last entry's Disable
						// label is freshly applied each time and earlier dialogs leave no edits
						// behind.
						final ArrayList<String> items = new ArrayList<String>(
								Arrays.asList(context.getResources()
										.getStringArray(R.array.CountryCodes)));

						for (int i = 0; i < items.size(); i++) {
							String[] splitString = items.get(i).split(",");
							if (i == items.size() - 1){
								items.set(i, getResources().getString(R.string.Disable));
							} else {
								Locale loc = new Locale("", splitString[1]);
								items.set(i, loc.getDisplayCountry());
							}
						}

						MessageDialogListView(getResources().getString(R.string.Please_Select),
								new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View itemView, int position, long id) {
										dialog.dismiss();
										register_home_country_choose_text
												.setText(items.get(position));
										country_position = position;
									}
								}, items);

					}
				});

		register_password_text = new TextView(context);
		mainLayout.addView(register_password_text);
		register_password_text.setLayoutParams(rowParams);
		register_password_text.setText(R.string.Password_star);
		register_password_text.setTextColor(Color.BLACK);
		register_password_text.setTextSize(AppManager.textSize(14));

		register_password_edt = new EditText(context);
		mainLayout.addView(register_password_edt);
		register_password_edt.setLayoutParams(rowParams);
		register_password_edt.setBackground(getResources().getDrawable(
				R.drawable.cornered_black_border));
		register_password_edt.setTextSize(AppManager.textSize(18));
		register_password_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		register_retype_text = new TextView(context);
		mainLayout.addView(register_retype_text);
		register_retype_text.setLayoutParams(rowParams);
		register_retype_text.setText(R.string.Re_H_type_star);
		register_retype_text.setTextColor(Color.BLACK);
		register_retype_text.setTextSize(AppManager.textSize(14));

		register_retype_edt = new EditText(context);
		mainLayout.addView(register_retype_edt);
		register_retype_edt.setLayoutParams(rowParams);
		register_retype_edt.setBackground(getResources().getDrawable(
				R.drawable.cornered_black_border));
		register_retype_edt.setTextSize(AppManager.textSize(18));
		register_retype_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		

		// An empty TextView used as a row-height gap before the mandatory-field note.
		TextView  spacer = new TextView(context);
		mainLayout.addView(spacer);
		spacer.setLayoutParams(rowParams);
		spacer.setTextSize(AppManager.textSize(18));

		TextView  mandatoryText = new TextView(context);
		mainLayout.addView(mandatoryText);
		mandatoryText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mandatoryText.setText(R.string.Mandatory_input_field);
		mandatoryText.setTextColor(Color.BLACK);
		mandatoryText.setTextSize(AppManager.textSize(14));

		RelativeLayout submitLayout = new RelativeLayout(context);
		mainLayout.addView(submitLayout);
		submitLayout.setLayoutParams(rowParams);
		register_submit = AppManager.setTextView(context, 52.7, 0, 37.2, 5.4,
				18, Gravity.CENTER, submitLayout);
		register_submit.setText(R.string.Submit);
		register_submit.setTextColor(Color.WHITE);
		register_submit.setGravity(Gravity.CENTER);
		register_submit.setTextSize(AppManager.textSize(18));
		register_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
		register_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The checks run in this order: all four text fields non-empty and a home country
				// chosen, then matching passwords, then a valid email format. Each failure shows
				// its own message and sends nothing.
				if (!register_display_name_edt.getText().toString().equals("")
						&& !register_email_edt.getText().toString().equals("")
						&& !register_password_edt.getText().toString()
								.equals("")
						&& !register_retype_edt.getText().toString()
						.equals("")
						&& country_position != -1) {
					if (!register_password_edt.getText().toString()
							.equals(register_retype_edt.getText().toString())) {
						toast(getResources()
										.getString(R.string.Passwords_do_not_match));
					} else {
						if (!AppManager.checkEmail(register_email_edt.getText()
								.toString())) {
							Toast.makeText(context,
									getResources().getString(R.string.Please_fill_in_correct),
									Toast.LENGTH_LONG).show();
						} else {
							final ArrayList<String> items = new ArrayList<String>(
									Arrays.asList(context.getResources()
											.getStringArray(R.array.CountryCodes)));
							// region_position needs no -1 guard because it starts at 0, so it
							// always indexes a real entry.
							String[] splitString = items.get(country_position)
									.split(",");
							String[] splitString2 = items.get(region_position).split(",");
							showProgressBar();
							requestMemberRegistration(register_display_name_edt
									.getText().toString(), 
									splitString2[1],
									register_contact_prefix_text
											.getText().toString().substring(1),
									register_contact_edt
											.getText().toString(),
									register_password_edt.getText().toString(),
									register_email_edt.getText().toString(),
									splitString[1]);
						}
					}
				} else {
					toast(getResources()
							.getString(R.string.Please_fill_in_the_necessary_information));
				}
			}
		});

		TextView  bottomSpacer = new TextView(context);
		mainLayout.addView(bottomSpacer);
		bottomSpacer.setLayoutParams(rowParams);
		bottomSpacer.setTextSize(AppManager.textSize(18));
	}

	/**
	 * Packs the profile fields as form pairs, including the password entered in the confirmation
	 * dialog, and queues an UpdateUserInfo request. The reply arrives through
	 * onUpdateUserInfoCallBack or onError.
	 */
	private void requestUpdateUserInfo(String displayName, String region,
			String contactPrefix, String mobile, String email, String homeCountry,
			String password) {
		// initial parameter for http request, at first add
		ArrayList<BasicNameValuePair> nvps;
		nvps = new ArrayList<BasicNameValuePair>();
		try {
			nvps.add(new BasicNameValuePair("region", region));
			nvps.add(new BasicNameValuePair("name", displayName));
			nvps.add(new BasicNameValuePair("countryCode", contactPrefix));
			nvps.add(new BasicNameValuePair("mobile", mobile));
			nvps.add(new BasicNameValuePair("email", email));
			nvps.add(new BasicNameValuePair("home_country", homeCountry));
			nvps.add(new BasicNameValuePair("password", password));
		} catch (Exception e) {

		}
		// This activity is registered as the callback and error listener before the request is
		// queued, so no reply can arrive without a handler.
		final UpdateUserInfo UpdateUserInfo = new UpdateUserInfo(context, nvps);
		UpdateUserInfo.setUpdateUserInfoCallBack(this);
		UpdateUserInfo.setOnHttpErrorListener(this);
		// A Handler built on the calling thread (the UI thread in a click handler) defers
		// makeRequest until the current click processing returns, after showProgressBar has been
		// called.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Log.i("", "requestAppChecking3");
				HttpRequests.Requests.makeRequest(UpdateUserInfo);
			}
		});

	}
	
	/**
	 * Same packing as the update request, but the password comes from the registration form and
	 * the pairs go to a MemberRegistration request. Its reply arrives through
	 * onMemberRegistrationCallBack or onError.
	 */
	private void requestMemberRegistration(String displayName, String region,
			String contactPrefix, String mobile, String password, String email,
			String homeCountry) {
		// initial parameter for http request, at first add
		ArrayList<BasicNameValuePair> nvps;
		nvps = new ArrayList<BasicNameValuePair>();
		try {
			nvps.add(new BasicNameValuePair("region", region));
			nvps.add(new BasicNameValuePair("name", displayName));
			nvps.add(new BasicNameValuePair("countryCode", contactPrefix));
			nvps.add(new BasicNameValuePair("mobile", mobile));
			nvps.add(new BasicNameValuePair("password", password));
			nvps.add(new BasicNameValuePair("email", email));
			nvps.add(new BasicNameValuePair("home_country", homeCountry));
		} catch (Exception e) {

		}
		final MemberRegistration MemberRegistration = new MemberRegistration(context, nvps);
		MemberRegistration.setMemberRegistrationCallBack(this);
		MemberRegistration.setOnHttpErrorListener(this);
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Log.i("", "requestAppChecking3");
				HttpRequests.Requests.makeRequest(MemberRegistration);
			}
		});

	}

	/**
	 * The progress bar is hidden before anything else, so it is cleared even if storing or parsing
	 * the response throws.
	 */
	@Override
	public void onMemberRegistrationCallBack(String response) {
		hideProgressBar();
		try {
			Editor editor = AppManager.response.edit();
			editor.putString("response", response);
			// commit writes the preference synchronously, so the stored response is already saved
			// before the next screen starts. AppManager.getJSON then parses the same text, and any
			// failure in either step is swallowed.
			editor.commit();
			AppManager.getJSON(response);
		} catch (Exception e) {
		}
		// runOnUiThread makes the navigation run on the main thread whichever thread delivered the
		// callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// When opened to add a device, the activity returns result code 100 to its caller
				// and closes. Otherwise it clears the task and restarts at Loading.
				if (is_add_device.equals("yes")) {
					setResult(100);
					finish();
				} else {
					// NEW_TASK together with CLEAR_TASK removes this screen and every activity
					// below it, so Back cannot return to the form.
					Intent i = new Intent(context, Loading.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);

				}
			}
		});

	}

	/**
	 * Only hides the progress bar and returns false; the form stays as filled in so the user can
	 * press submit again.
	 */
	@Override
	public boolean onError(String url, int responseCode, String exception) {
		hideProgressBar();
		return false;
	}

	/**
	 * Stores and parses the response like the registration callback, but always restarts at
	 * Loading, whatever is_add_device holds.
	 */
	@Override
	public void onUpdateUserInfoCallBack(String response) {
		hideProgressBar();
		try {
			Editor editor = AppManager.response.edit();
			editor.putString("response", response);
			editor.commit();
			AppManager.getJSON(response);
		} catch (Exception e) {
		}
		// Navigation is posted to the UI thread for the same reason as in the registration
		// callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			
				Intent i = new Intent(context, Loading.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);

			}
		});
		
	}
}
