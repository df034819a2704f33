/*
 * Posts the given name-value pairs to appChecking.php on AppManager.serverLink and passes the raw
 * response string to a registered AppCheckingCallBack. execute() makes this object the
 * HttpManager's response listener before it starts the connection.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class Appchecking extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "appChecking.php";
	private AppCheckingCallBack AppCheckingCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public Appchecking(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		// The listener must be registered before startConnection, or the response would never
		// reach onHttpResponse.
		setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		// Responses tagged with another API name are ignored, and a response that arrives while no
		// callback is set is dropped.
		if (APIName.equals(API_NAME)) {
			if (AppCheckingCallBack != null) {
				AppCheckingCallBack.onAppCheckingCallBack(response);
			}
		}
	}
	 
	public void setAppCheckingCallBack(AppCheckingCallBack AppCheckingCallBack)
	{
		this.AppCheckingCallBack = AppCheckingCallBack;
	}
	
	public interface AppCheckingCallBack{
		public void onAppCheckingCallBack(String response);
	}
}
