/*
 * Posts the given name-value pairs to changePassword.php on AppManager.serverLink and forwards the
 * raw response to a ChangePasswordCallBack. Call setChangePasswordCallBack before execute(),
 * because execute() registers this object as the listener and then starts the connection.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ChangePassword extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "changePassword.php";
	private ChangePasswordCallBack ChangePasswordCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public ChangePassword(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		// Only a response tagged with this API's name is forwarded, and only when a callback is
		// set. Otherwise the response is dropped with no error.
		if (APIName.equals(API_NAME)) {
			if (ChangePasswordCallBack != null) {
				ChangePasswordCallBack.onChangePasswordCallBack(response);
			}
		}
	}
	 
	public void setChangePasswordCallBack(ChangePasswordCallBack ChangePasswordCallBack)
	{
		this.ChangePasswordCallBack = ChangePasswordCallBack;
	}
	
	public interface ChangePasswordCallBack{
		public void onChangePasswordCallBack(String response);
	}
}
