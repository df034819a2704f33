/*
 * Posts name-value pairs to doLogout.php and forwards the response text, untouched, to the
 * DoLogoutCallBack set by the caller. execute makes this object the response listener and then
 * starts the connection with AppManager.serverLink and the endpoint name.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoLogout extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "doLogout.php";
	private DoLogoutCallBack DoLogoutCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoLogout(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		// With a mismatched API name or no callback, the reply is dropped silently.
		if (APIName.equals(API_NAME)) {
			if (DoLogoutCallBack != null) {
				DoLogoutCallBack.onDoLogoutCallBack(response);
			}
		}
	}
	 
	public void setDoLogoutCallBack(DoLogoutCallBack DoLogoutCallBack)
	{
		this.DoLogoutCallBack = DoLogoutCallBack;
	}
	
	public interface DoLogoutCallBack{
		public void onDoLogoutCallBack(String response);
	}
}
