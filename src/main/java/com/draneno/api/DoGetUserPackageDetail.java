/*
 * Posts parameters to doGetUserPackageDetail.php and delivers the response, unchanged, to a
 * DoGetUserPackageDetailCallBack. The caller builds it with a context and the pairs, sets the
 * callback and calls execute. execute registers this object as the listener before
 * startConnection, so the reply can be routed back through onHttpResponse.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoGetUserPackageDetail extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "doGetUserPackageDetail.php";
	private DoGetUserPackageDetailCallBack DoGetUserPackageDetailCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoGetUserPackageDetail(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		// The name check filters out replies meant for other endpoints; without a callback the
		// reply is thrown away.
		if (APIName.equals(API_NAME)) {
			if (DoGetUserPackageDetailCallBack != null) {
				DoGetUserPackageDetailCallBack.onDoGetUserPackageDetailCallBack(response);
			}
		}
	}
	 
	public void setDoGetUserPackageDetailCallBack(DoGetUserPackageDetailCallBack DoGetUserPackageDetailCallBack)
	{
		this.DoGetUserPackageDetailCallBack = DoGetUserPackageDetailCallBack;
	}
	
	public interface DoGetUserPackageDetailCallBack{
		public void onDoGetUserPackageDetailCallBack(String response);
	}
}
