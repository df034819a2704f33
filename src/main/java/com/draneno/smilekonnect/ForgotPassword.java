/*
 * Asks the server to send a password reset to an email address. The screen has one email field and
 * a Submit button. A click passes the text through AppManager.checkEmail, and only when it passes
 * does it show the progress bar and queue a DoForgotPassword request with this activity as result
 * and error listener. Success shows a toast saying an email was sent and closes the screen; an
 * error just hides the progress bar.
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

import com.draneno.api.DoForgotPassword;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ForgotPassword extends NoMenuBaseActivity implements DoForgotPassword.DoForgotPasswordCallBack, HttpServiceListener.OnHttpErrorListener{
	
	RelativeLayout forgot_password_rl;
	TextView forgot_password_forgot_password_text,forgot_password_submit;
	EditText forgot_password_forgot_password_edt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		forgot_password_rl=new RelativeLayout(context);
		BaseLayout.addView(forgot_password_rl);
		forgot_password_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.91) ));
		forgot_password_rl.setY((int)(AppManager.screenSize.getScreenSizeY()*0.08));
		forgot_password_rl.setBackgroundColor(0xffd2d6d8);
		
		title_bar.setText(R.string.Forgot_password);
		
		setForgotPasswordLayout();
	}

	private void setForgotPasswordLayout(){
		
		forgot_password_rl.setBackgroundColor(0xffd2d6d8);
		
		forgot_password_forgot_password_text=AppManager.setTextView(context, 9.0, 2.0, 82.0, 6.0, 14, Gravity.LEFT | Gravity.BOTTOM , forgot_password_rl);
		forgot_password_forgot_password_text.setText(getResources().getString(R.string.Your_email));

		// The email input type only changes the keyboard; the address itself is checked on Submit.
		forgot_password_forgot_password_edt=AppManager.setEditText(context, 9, 10, 82, 6, 18, Gravity.LEFT | Gravity.CENTER_VERTICAL, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, forgot_password_rl);
		forgot_password_forgot_password_edt.setBackgroundResource(R.drawable.cornered_black_border);
		
		forgot_password_submit= AppManager.setTextView(context, 52.7, 22.0, 37.2, 5.4, 18, Gravity.CENTER, forgot_password_rl);
		forgot_password_submit.setText(R.string.Submit);
		forgot_password_submit.setTextColor(Color.WHITE);
		forgot_password_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
		forgot_password_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				
				// Invalid input shows a toast and sends nothing, so the progress bar is never
				// shown without a request to hide it.
				if(AppManager.checkEmail(forgot_password_forgot_password_edt.getText().toString())){

					showProgressBar();
					
					requestDoForgotPassword(forgot_password_forgot_password_edt.getText().toString());

					
				}else{
					toast(getResources().getString(R.string.Please_fill_in_correct));


				}

			}
		});
		
	}

	private void requestDoForgotPassword(String Email){
		
		final ArrayList<BasicNameValuePair> NameValuePairs = new ArrayList<BasicNameValuePair>();

		try {

			// Sent under the key email, exactly as typed.
			NameValuePairs.add(new BasicNameValuePair("email", Email));
			
			
		} catch (Exception e) {

		}

		final DoForgotPassword DoForgotPassword = new DoForgotPassword(context, NameValuePairs);
		DoForgotPassword.setDoForgotPasswordCallBack(this);
		DoForgotPassword.setOnHttpErrorListener(this);

		// Queued on the UI thread's handler, so the request starts after the click handler
		// returns.
		new Handler().post(new Runnable() {

			public void run() {
				HttpRequests.Requests
				.makeRequest(DoForgotPassword);
			}
		});
		
	}

	@Override
	public boolean onError(String request, int errorCode, String errorMessage) {
		// Only the spinner is cleared; the typed address stays for another try.
		hideProgressBar();
		return false;
	}

	@Override
	public void onDoForgotPasswordCallBack(String response) {
		// The response text is ignored; reaching this callback counts as success.
		hideProgressBar();	
		
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// The toast is shown before finish and stays on screen after the activity closes.
				toast(getResources().getString(R.string.An_email_is_sent_to_your_email_address));
				finish();
			
			}
			
		});	
		
		
	}

	
}
