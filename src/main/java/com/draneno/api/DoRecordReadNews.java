/*
 * Sends name-value pairs to doRecordReadNews.php and hands the raw reply to a
 * DoRecordReadNewsCallBack. The caller sets the callback and then calls execute. execute registers
 * this object as the listener, logs the pairs at error level and calls startConnection with
 * AppManager.serverLink.
 */
package com.draneno.api;

import android.content.Context;
import android.util.Log;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoRecordReadNews extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "doRecordReadNews.php";
	/**
	 * Stays null until the setter runs; replies that come in before then are not delivered.
	 */
	private DoRecordReadNewsCallBack doRecordReadNewsCallBack = null;

	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoRecordReadNews(Context context, ArrayList<BasicNameValuePair>postArrayList) {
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
		// Filters on the exact endpoint name, so replies for other API names never reach the
		// callback.
		if (APIName.equals(API_NAME)) {
			if (doRecordReadNewsCallBack != null) {
				doRecordReadNewsCallBack.onDoRecordReadNewsCallBack(response);
			}
		}
	}

	public void setDoRecordReadNewsCallBack(DoRecordReadNewsCallBack doRecordReadNewsCallBack)
	{
		this.doRecordReadNewsCallBack = doRecordReadNewsCallBack;
	}

	public interface DoRecordReadNewsCallBack{
		public void onDoRecordReadNewsCallBack(String response);
	}
}
