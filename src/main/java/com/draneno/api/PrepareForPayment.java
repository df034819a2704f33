/*
 * Posts payment preparation parameters to prepareForPaymentV2.php through HttpManager and passes
 * the decrypted response to a PrepareForPaymentCallBack.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PrepareForPayment extends HttpManager implements HttpServiceListener.OnHttpResponseListener {
	
	public static final String API_NAME = "prepareForPaymentV2.php";
	
	private PrepareForPaymentCallBack PrepareForPaymentCallBack = null;
	
	public PrepareForPayment(Context context, ArrayList<BasicNameValuePair> postArrayList) {
		super(context, postArrayList);
	}
	

	@Override
	protected String getTAG() {
		return API_NAME;
	}
	

	@Override
	public void execute() {
		
		setOnHttpResponseListener(this);
		// The three-argument overload sends only the parameter list, so no product, box-action or
		// vas lists are added.
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
		
	}

	@Override
	public void onHttpResponse(String response, String api) {
		
		// Only responses tagged with this API name are forwarded; if no callback is set, the body
		// is dropped.
		if(api.equals(API_NAME)){
			if(PrepareForPaymentCallBack != null)
				PrepareForPaymentCallBack.onPrepareForPaymentCallBack(response);
		}
		
	}
	
	public void setPrepareForPaymentCallBack(PrepareForPaymentCallBack prepareforpaycb){
		
		this.PrepareForPaymentCallBack = prepareforpaycb;
		
	}

	public interface PrepareForPaymentCallBack {
		public void onPrepareForPaymentCallBack(String response);
	}
}
