/*
 * Sends the caller's name-value pairs to doForgotPassword.php and returns the server's reply as a
 * raw string through DoForgotPasswordCallBack. Set the callback, then call execute. execute makes
 * this object the response listener, logs the pairs at error level and starts the connection with
 * AppManager.serverLink.
 */
package com.draneno.api;

import android.content.Context;
import android.util.Log;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoForgotPassword extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	/**
	 * Declared per instance rather than static, so it cannot be read through the class name.
	 */
	public final String API_NAME = "doForgotPassword.php";
	private DoForgotPasswordCallBack DoForgotPasswordCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoForgotPassword(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		setOnHttpResponseListener(this);
		Log.e("postArrayList", postArrayList.toString());
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		if (APIName.equals(API_NAME)) {
			if (DoForgotPasswordCallBack != null) {
				DoForgotPasswordCallBack.onDoForgotPasswordCallBack(response);
			}
		}
	}
	 
	public void setDoForgotPasswordCallBack(DoForgotPasswordCallBack DoForgotPasswordCallBack)
	{
		this.DoForgotPasswordCallBack = DoForgotPasswordCallBack;
	}
	
	public interface DoForgotPasswordCallBack{
		public void onDoForgotPasswordCallBack(String response);
	}
	
	
}
