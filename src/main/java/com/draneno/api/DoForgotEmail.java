/*
 * Posts name-value pairs to doForgotEmail.php and passes the reply text, unparsed, to the callback
 * set through setDoForgotEmailCallBack. execute first registers this object as the response
 * listener, then logs the pairs, then starts the connection against AppManager.serverLink.
 */
package com.draneno.api;

import android.content.Context;
import android.util.Log;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoForgotEmail extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	/**
	 * An instance field, not static, so outside code needs an object of this class to read the
	 * name.
	 */
	public final String API_NAME = "doForgotEmail.php";
	private DoForgotEmailCallBack DoForgotEmailCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoForgotEmail(Context context, ArrayList<BasicNameValuePair>postArrayList) {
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
		// Forwarding needs both a matching API name and a callback that is set.
		if (APIName.equals(API_NAME)) {
			if (DoForgotEmailCallBack != null) {
				DoForgotEmailCallBack.onDoForgotEmailCallBack(response);
			}
		}
	}
	 
	public void setDoForgotEmailCallBack(DoForgotEmailCallBack DoForgotEmailCallBack)
	{
		this.DoForgotEmailCallBack = DoForgotEmailCallBack;
	}
	
	public interface DoForgotEmailCallBack{
		public void onDoForgotEmailCallBack(String response);
	}
	
	
}
