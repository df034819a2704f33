/*
 * Registers a member by posting its parameter list to memberRegistration.php through HttpManager
 * and passes the decrypted response to a MemberRegistrationCallBack.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class MemberRegistration extends HttpManager implements HttpServiceListener.OnHttpResponseListener {
	
	public static final String API_NAME = "memberRegistration.php";
	
	private MemberRegistrationCallBack MemberRegistrationCallBack = null;
	
	public MemberRegistration(Context context, ArrayList<BasicNameValuePair> postArrayList) {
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
			if(MemberRegistrationCallBack != null)
				MemberRegistrationCallBack.onMemberRegistrationCallBack(response);
		}
		
	}
	
	public void setMemberRegistrationCallBack(MemberRegistrationCallBack memberRegCB){
		
		this.MemberRegistrationCallBack = memberRegCB;
		
	}

	public interface MemberRegistrationCallBack {
		public void onMemberRegistrationCallBack(String response);
	}
}
