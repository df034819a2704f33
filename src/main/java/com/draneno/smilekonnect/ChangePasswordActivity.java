/*
 * Builds a change-password screen in code and submits the change to the server. onCreate adds a
 * panel to the inherited base layout, then fills it with three password fields and a Submit
 * button. A click checks that all fields are filled and that the first two match, then shows the
 * progress bar and queues a ChangePassword request that reports back to this activity. Both
 * callbacks hide the progress bar; on success a dialog appears whose button closes the screen.
 */
package com.draneno.smilekonnect;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.api.ChangePassword;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordActivity extends NoMenuBaseActivity implements ChangePassword.ChangePasswordCallBack, HttpServiceListener.OnHttpErrorListener{
	
	RelativeLayout change_password_rl;
	/**
	 * Items numbered 1, 2 and 3 are the new password, its repeat and the current password, from
	 * top to bottom.
	 */
	TextView change_password_submit,change_password_change_password1_text,change_password_change_password2_text,change_password_change_password3_text;
	EditText change_password_change_password_edt,change_password_change_password1_edittext,change_password_change_password2_edittext,change_password_change_password3_edittext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		change_password_rl=new RelativeLayout(context);
		BaseLayout.addView(change_password_rl);
		// Panel height is 91% of screen height and it starts 8% down; a 1920 px screen gives
		// height (int)1747.2 = 1747 and y = (int)153.6 = 153.
		change_password_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.91) ));
		change_password_rl.setY((int)(AppManager.screenSize.getScreenSizeY()*0.08));
		change_password_rl.setBackgroundColor(0xffd2d6d8);
		
		title_bar.setText(R.string.Change_Password);
		
		setChangePasswordLayout();
	}
	
	
	private void setChangePasswordLayout(){
		
		change_password_rl.setBackgroundColor(0xffd2d6d8);
		
		change_password_change_password1_text=AppManager.setTextView(context, 9.0, 2.0, 82.0, 6.0, 14, 19, change_password_rl);
		change_password_change_password1_text.setText(getResources().getString(R.string.New_Password));

		change_password_change_password1_edittext=AppManager.setEditText(context, 9, 9, 82, 6, 18, 19, InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD, change_password_rl);
		change_password_change_password1_edittext.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
		
		change_password_change_password2_text=AppManager.setTextView(context, 9.0, 18.0, 82.0, 6.0, 14, 19, change_password_rl);
		change_password_change_password2_text.setText(getResources().getString(R.string.Re_type));

		change_password_change_password2_edittext=AppManager.setEditText(context, 9, 25, 82, 6, 18, 19, InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD, change_password_rl);
		change_password_change_password2_edittext.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
		
		change_password_change_password3_text=AppManager.setTextView(context, 9.0, 34.0, 82.0, 6.0, 14, 19, change_password_rl);
		change_password_change_password3_text.setText(getResources().getString(R.string.Current_Password));

		change_password_change_password3_edittext=AppManager.setEditText(context, 9, 41, 82, 6, 18, 19, InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD, change_password_rl);
		change_password_change_password3_edittext.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
		
		change_password_submit= AppManager.setTextView(context, 52.7, 53.0, 37.2, 5.4, 18, Gravity.CENTER, change_password_rl);
		change_password_submit.setText(R.string.Submit);
		change_password_submit.setTextColor(Color.WHITE);
		change_password_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
		change_password_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The blank check comes first, so empty fields never reach the match test; a field
				// holding only spaces counts as filled.
				if(change_password_change_password1_edittext.getText().toString().equals("")||change_password_change_password2_edittext.getText().toString().equals("")||change_password_change_password3_edittext.getText().toString().equals("")){
					toast(getResources().getString(R.string.please_fill_in_necessary_information));
				}else{
						
					// Exact, case-sensitive match; because fields 1 and 2 are equal here, passing
					// field 2 as the new password is the same as passing field 1.
					if(change_password_change_password1_edittext.getText().toString().equals(change_password_change_password2_edittext.getText().toString())){
						showProgressBar();
						requestChangePassword(change_password_change_password2_edittext.getText().toString(), change_password_change_password3_edittext.getText().toString());
					
					}else{
						toast(getResources().getString(R.string.re_type_password_not_match));
					}
				}

			}
		});
		
	}
	
	private void requestChangePassword(String NewPassword, String OldPassword){
		
		final ArrayList<BasicNameValuePair> NameValuePairs = new ArrayList<BasicNameValuePair>();

		try {

			// The current password goes under the key password and the new one under newpassword;
			// swapping this method's arguments would swap them on the server.
			NameValuePairs.add(new BasicNameValuePair("password", OldPassword));
			NameValuePairs.add(new BasicNameValuePair("newpassword", NewPassword));
			
		} catch (Exception e) {

		}

		final ChangePassword ChangePassword = new ChangePassword(context, NameValuePairs);
		ChangePassword.setChangePasswordCallBack(this);
		ChangePassword.setOnHttpErrorListener(this);

		// new Handler binds to the calling thread, here the UI thread, so makeRequest runs from
		// its queue after onClick returns.
		new Handler().post(new Runnable() {

			public void run() {
				HttpRequests.Requests
				.makeRequest(ChangePassword);
			}
		});
		
	}

	@Override
	public boolean onError(String request, int errorCode, String errorMessage) {
		// Only clears the spinner; the fields keep their text for another try, and false is
		// returned.
		hideProgressBar();	
		return false;
	}


	@Override
	public void onChangePasswordCallBack(String response) {
		// The response text is not read; any call here is treated as success.
		hideProgressBar();		

		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// runOnUiThread puts the dialog on the UI thread, whichever thread delivered the
				// callback; its button finishes the activity.
				MessageDialogWithTitle(getResources().getString(R.string.Change_Password), getResources().getString(R.string.Success), false, new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						finish();
					}
					
				});	
			}
			
		});
		
	}


}
