/*
 * Posts user info updates to updateUserInfo.php through HttpManager and passes the decrypted
 * response to an UpdateUserInfoCallBack.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UpdateUserInfo extends HttpManager implements HttpServiceListener.OnHttpResponseListener {
	
	public static final String API_NAME = "updateUserInfo.php";
	
	private UpdateUserInfoCallBack UpdateUserInfoCallBack = null;
	
	public UpdateUserInfo(Context context, ArrayList<BasicNameValuePair> postArrayList) {
		super(context, postArrayList);
	}
	

	@Override
	protected String getTAG() {
		return API_NAME;
	}
	

	@Override
	public void execute() {
		
		// It registers itself as the response listener before connecting, so accepted bodies come
		// back through onHttpResponse on the thread running execute.
		setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
		
	}

	@Override
	public void onHttpResponse(String response, String api) {
		
		// Only responses tagged with this API name are forwarded; if no callback is set, the body
		// is dropped.
		if(api.equals(API_NAME)){
			if(UpdateUserInfoCallBack != null)
				UpdateUserInfoCallBack.onUpdateUserInfoCallBack(response);
		}
		
	}
	
	public void setUpdateUserInfoCallBack(UpdateUserInfoCallBack updateuicb){
		
		this.UpdateUserInfoCallBack = updateuicb;
		
	}

	public interface UpdateUserInfoCallBack {
		public void onUpdateUserInfoCallBack(String response);
	}
}
