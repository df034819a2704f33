/*
 * Requests doGetDeviceList.php with the supplied parameters and relays the response text to
 * whichever DoGetDeviceListCallBack was set last. execute makes this object its own response
 * listener and then calls startConnection with AppManager.serverLink, the endpoint name and the
 * post list. No parsing happens here.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoGetDeviceList extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "doGetDeviceList.php";
	private DoGetDeviceListCallBack DoGetDeviceListCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoGetDeviceList(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		if (APIName.equals(API_NAME)) {
			if (DoGetDeviceListCallBack != null) {
				DoGetDeviceListCallBack.onDoGetDeviceListCallBack(response);
			}
		}
	}
	 
	public void setDoGetDeviceListCallBack(DoGetDeviceListCallBack DoGetDeviceListCallBack)
	{
		// Replaces any earlier callback; passing null stops delivery of later responses.
		this.DoGetDeviceListCallBack = DoGetDeviceListCallBack;
	}
	
	public interface DoGetDeviceListCallBack{
		public void onDoGetDeviceListCallBack(String response);
	}
}
