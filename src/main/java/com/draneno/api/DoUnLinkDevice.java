/*
 * Sends the given name-value pairs to the doUnlinkDevice.php endpoint and passes the unparsed
 * reply to a DoUnLinkDeviceCallBack. execute registers this object as its own response listener,
 * then calls startConnection with AppManager.serverLink.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoUnLinkDevice extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	/**
	 * The file name spells Unlink with a lower-case l, unlike the class name; onHttpResponse
	 * matches against this exact string.
	 */
	public static final String API_NAME = "doUnlinkDevice.php";
	private DoUnLinkDeviceCallBack DoUnLinkDeviceCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoUnLinkDevice(Context context, ArrayList<BasicNameValuePair>postArrayList) {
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
			// Without a callback, a matching reply is ignored.
			if (DoUnLinkDeviceCallBack != null) {
				DoUnLinkDeviceCallBack.onDoUnLinkDeviceCallBack(response);
			}
		}
	}
	 
	public void setDoUnLinkDeviceCallBack(DoUnLinkDeviceCallBack DoUnLinkDeviceCallBack)
	{
		this.DoUnLinkDeviceCallBack = DoUnLinkDeviceCallBack;
	}
	
	public interface DoUnLinkDeviceCallBack{
		public void onDoUnLinkDeviceCallBack(String response);
	}
}
