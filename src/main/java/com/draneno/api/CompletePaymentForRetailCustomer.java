/*
 * Posts the caller's name-value pairs to completePaymentForRetailCustomer.php and hands the raw
 * response text to a callback the caller supplies. The caller builds it with a context and the
 * pairs, sets the callback, then calls execute. execute makes this object its own response
 * listener and passes AppManager.serverLink, the endpoint name and the pairs to startConnection.
 */
package com.draneno.api;

import android.content.Context;
import android.util.Log;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class CompletePaymentForRetailCustomer extends HttpManager implements HttpServiceListener.OnHttpResponseListener{
	public static final String API_NAME = "completePaymentForRetailCustomer.php";
	/**
	 * Stays null until the setter is called; a response that arrives while it is null is dropped.
	 */
	private CompletePaymentForRetailCustomerCallBack CompletePaymentForRetailCustomerCallBack = null;
	
	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public CompletePaymentForRetailCustomer(Context context, ArrayList<BasicNameValuePair>postArrayList) {
		super(context, postArrayList);
	}
	
	public void execute()
	{
		setOnHttpResponseListener(this);
		// Writes the whole parameter list to the log at error level before the request starts.
		Log.e("postArrayList", postArrayList.toString());
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	} 
	
	@Override
	public void onHttpResponse(String response, String APIName) {
		// Replies tagged with any other API name are ignored here.
		if (APIName.equals(API_NAME)) {
			if (CompletePaymentForRetailCustomerCallBack != null) {
				CompletePaymentForRetailCustomerCallBack.onCompletePaymentForRetailCustomerCallBack(response);
			}
		}
	}
	 
	public void setCompletePaymentForRetailCustomerCallBack(CompletePaymentForRetailCustomerCallBack CompletePaymentForRetailCustomerCallBack)
	{
		this.CompletePaymentForRetailCustomerCallBack = CompletePaymentForRetailCustomerCallBack;
	}
	
	public interface CompletePaymentForRetailCustomerCallBack{
		public void onCompletePaymentForRetailCustomerCallBack(String response);
	}
}
