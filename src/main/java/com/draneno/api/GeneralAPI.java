/*
 * Posts name-value pairs to an endpoint name the caller passes in, rather than a fixed one. That
 * name does three jobs: it is the tag returned by getTAG, the path passed to startConnection and
 * the filter in onHttpResponse. The callback also receives the name, so one listener can tell
 * several instances apart.
 */
package com.draneno.api;

import android.content.Context;
import android.util.Log;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GeneralAPI extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	/**
	 * Public and not final, so changing it after construction changes both the request target and
	 * which replies are accepted.
	 */
	public String API_NAME = "";
	private GeneralAPICallBack GeneralAPICallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public GeneralAPI(Context context, ArrayList<BasicNameValuePair>postArrayList,String API_NAME) {
		super(context, postArrayList);
		this.API_NAME = API_NAME;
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
			if (GeneralAPICallBack != null) {
				// Passes APIName along with the response so a shared callback can branch on the
				// endpoint.
				GeneralAPICallBack.onGeneralAPICallBack(response, APIName);
			}
		}
	}
	 
	public void setGeneralAPICallBack(GeneralAPICallBack GeneralAPICallBack)
	{
		this.GeneralAPICallBack = GeneralAPICallBack;
	}
	
	public interface GeneralAPICallBack{
		public void onGeneralAPICallBack(String response, String APIName);
	}
}
