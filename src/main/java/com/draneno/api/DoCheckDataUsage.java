/*
 * Posts the given name-value pairs to doCheckDataUsage.php and forwards the raw response string to
 * a registered callback. Set the callback before calling execute so a reply can find it. execute
 * registers this object as the response listener, then calls startConnection with
 * AppManager.serverLink and the endpoint name.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoCheckDataUsage extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "doCheckDataUsage.php";
	private DoCheckDataUsageCallBack DoCheckDataUsageCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoCheckDataUsage(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		// A reply is passed on only when its API name matches this endpoint; with a null callback
		// it is discarded.
		if (APIName.equals(API_NAME)) {
			if (DoCheckDataUsageCallBack != null) {
				DoCheckDataUsageCallBack.onDoCheckDataUsageCallBack(response);
			}
		}
	}
	 
	public void setDoCheckDataUsageCallBack(DoCheckDataUsageCallBack DoCheckDataUsageCallBack)
	{
		this.DoCheckDataUsageCallBack = DoCheckDataUsageCallBack;
	}
	
	public interface DoCheckDataUsageCallBack{
		public void onDoCheckDataUsageCallBack(String response);
	}
}
