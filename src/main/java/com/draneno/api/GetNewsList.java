/*
 * Posts the supplied name-value pairs to getNewsList.php and hands the raw reply to a
 * GetNewsListCallBack. The caller sets the callback and then calls execute. execute registers this
 * object as the response listener, logs the pairs and starts the connection with
 * AppManager.serverLink and the endpoint name.
 */
package com.draneno.api;

import android.content.Context;
import android.util.Log;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetNewsList extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "getNewsList.php";
	private GetNewsListCallBack getNewsListCallBack = null;

	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public GetNewsList(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}

	public void execute()
	{
		setOnHttpResponseListener(this);
		// Logs at info level, with a prefix naming the class and method, unlike the error-level
		// logging used in the other classes.
		Log.i("postArrayList", "GetNewsList.execute.postArrayList"+postArrayList.toString());
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 

	@Override
	public void onHttpResponse(String response, String APIName) {
		if (APIName.equals(API_NAME)) {
			// A reply is passed on only if its API name matches and a callback is set.
			if (getNewsListCallBack != null) {
				getNewsListCallBack.onGetNewsListCallBack(response);
			}
		}
	}

	public void setGetNewsListCallBack(GetNewsListCallBack getNewsListCallBack)
	{
		this.getNewsListCallBack = getNewsListCallBack;
	}

	public interface GetNewsListCallBack{
		public void onGetNewsListCallBack(String response);
	}
}
