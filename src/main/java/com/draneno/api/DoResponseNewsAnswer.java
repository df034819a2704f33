/*
 * Posts name-value pairs to doResponseNewsAnswer.php and forwards the raw reply string to a
 * DoResponseNewsAnswerCallBack. Set the callback first, then call execute. execute makes this
 * object the response listener, writes the pairs to the error log and starts the connection with
 * AppManager.serverLink.
 */
package com.draneno.api;

import android.content.Context;
import android.util.Log;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoResponseNewsAnswer extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "doResponseNewsAnswer.php";
	/**
	 * Null until the setter is called; a reply that arrives while it is null is lost.
	 */
	private DoResponseNewsAnswerCallBack doResponseNewsAnswerCallBack = null;

	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public DoResponseNewsAnswer(Context context, ArrayList<BasicNameValuePair>postArrayList) {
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
		// Only a reply whose API name equals doResponseNewsAnswer.php reaches the callback.
		if (APIName.equals(API_NAME)) {
			if (doResponseNewsAnswerCallBack != null) {
				doResponseNewsAnswerCallBack.onDoResponseNewsAnswerCallBack(response);
			}
		}
	}

	public void setDoResponseNewsAnswerCallBack(DoResponseNewsAnswerCallBack doResponseNewsAnswerCallBack)
	{
		this.doResponseNewsAnswerCallBack = doResponseNewsAnswerCallBack;
	}

	public interface DoResponseNewsAnswerCallBack{
		public void onDoResponseNewsAnswerCallBack(String response);
	}
}
