/*
 * Sends one request to doLinkupDevice.php with the given name-value pairs and forwards the
 * server's raw answer to the caller's DoLinkupDeviceCallBack. execute registers this object as the
 * response listener, then calls startConnection with AppManager.serverLink and the endpoint name.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoLinkupDevice extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "doLinkupDevice.php";
	/**
	 * Null until setDoLinkupDeviceCallBack is called; while it is null, replies are dropped.
	 */
	private DoLinkupDeviceCallBack DoLinkupDeviceCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoLinkupDevice(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		// Only replies labelled doLinkupDevice.php reach the callback.
		if (APIName.equals(API_NAME)) {
			if (DoLinkupDeviceCallBack != null) {
				DoLinkupDeviceCallBack.onDoLinkupDeviceCallBack(response);
			}
		}
	}
	 
	public void setDoLinkupDeviceCallBack(DoLinkupDeviceCallBack DoLinkupDeviceCallBack)
	{
		this.DoLinkupDeviceCallBack = DoLinkupDeviceCallBack;
	}
	
	public interface DoLinkupDeviceCallBack{
		public void onDoLinkupDeviceCallBack(String response);
	}
}
