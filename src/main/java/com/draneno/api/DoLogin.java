/*
 * Posts the supplied name-value pairs to doLogin.php and passes the response string, unparsed, to
 * a DoLoginCallBack. The callback must be set before the reply arrives. execute registers this
 * object as the listener and starts the connection against AppManager.serverLink.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoLogin extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "doLogin.php";
	private DoLoginCallBack DoLoginCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoLogin(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		// Replies for other API names are skipped, and so is any reply that arrives with no
		// callback set.
		if (APIName.equals(API_NAME)) {
			if (DoLoginCallBack != null) {
				DoLoginCallBack.onDoLoginCallBack(response);
			}
		}
	}
	 
	public void setDoLoginCallBack(DoLoginCallBack DoLoginCallBack)
	{
		this.DoLoginCallBack = DoLoginCallBack;
	}
	
	public interface DoLoginCallBack{
		public void onDoLoginCallBack(String response);
	}
	
	
}
