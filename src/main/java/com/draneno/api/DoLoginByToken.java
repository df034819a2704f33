/*
 * Sends the caller's name-value pairs to doLoginByToken.php and relays the raw reply to a
 * DoLoginByTokenCallBack. Usage order: construct, set the callback, call execute. execute
 * registers this object as its own response listener before calling startConnection with
 * AppManager.serverLink.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoLoginByToken extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "doLoginByToken.php";
	private DoLoginByTokenCallBack DoLoginByTokenCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoLoginByToken(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		// A reply is delivered only if its API name equals doLoginByToken.php and a callback is
		// present.
		if (APIName.equals(API_NAME)) {
			if (DoLoginByTokenCallBack != null) {
				DoLoginByTokenCallBack.onDoLoginByTokenCallBack(response);
			}
		}
	}
	 
	public void setDoLoginByTokenCallBack(DoLoginByTokenCallBack DoLoginByTokenCallBack)
	{
		this.DoLoginByTokenCallBack = DoLoginByTokenCallBack;
	}
	
	public interface DoLoginByTokenCallBack{
		public void onDoLoginByTokenCallBack(String response);
	}
}
