/*
 * Sends one encrypted form POST per call to a server endpoint and routes the outcome to listeners.
 * Subclasses call a startConnection overload from their execute method; each checks the network,
 * flattens the parameters (plus any JSON arrays) into one query string, encrypts the API name and
 * that string into the form fields php and vars, posts them, decrypts the body and reports it. A
 * missing network and timeouts go to the inherited onNetworkFailListener, other failures and
 * server error codes go to onHttpErrorListener, and accepted bodies go to myListener. httpPost and
 * httpResponse are replaced on each call, so abort and close act on the latest request.
 */
package com.draneno.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.smilekonnect.AppManager;
import com.draneno.smilekonnect.R;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP Connection Manager
 */
public abstract class HttpManager extends BaseHttpService {

	/**
	 * Built once in the constructor from httpParameters and shared by every request until close
	 * shuts down its connection manager.
	 */
	private DefaultHttpClient httpClient;
	/**
	 * Kept as a field so abort can cancel the latest request.
	 */
	private HttpPost httpPost;
	private HttpResponse httpResponse;
	/**
	 * Set by setOnHttpResponseListener; it receives only bodies that pass the result-code check.
	 */
	private HttpServiceListener.OnHttpResponseListener myListener;
	
	private HttpServiceListener.OnHttpErrorListener onHttpErrorListener;
	private HttpServiceListener.OnHttpProgressListener onHttpProgressListener;
	
	/**
	 * The client is built from this same params object, so timeouts changed later by
	 * setTimeoutMillis apply to the requests executed after the change.
	 */
	private HttpParams httpParameters;

	
	public HttpManager(Context context, ArrayList<BasicNameValuePair> postArrayList) {
		
		super(context, postArrayList);
		
		// The params come from a throwaway client so that the timeouts below are added on top of
		// the library defaults.
		httpParameters = new DefaultHttpClient().getParams();
		
		// The inherited timeoutMillis serves as both the connect limit and the read limit;
		// exceeding either raises ConnectTimeoutException or SocketTimeoutException in
		// startConnection.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMillis);	//timeout
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutMillis);
		
		httpClient = new DefaultHttpClient(httpParameters);
		
		// A new AES helper is created only when the inherited aes field is null; otherwise the
		// existing one is reused.
		if(aes == null){
			aes = new AES();
		}
	}

	public int getTimeoutMillis() {
		return timeoutMillis;
	}

	public void setTimeoutMillis(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMillis);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutMillis);
	}
	
	/**
	 * Plain overload: it sends only the given parameter list. The parameters are taken from the
	 * argument, not from the inherited field; subclasses pass that field in.
	 */
	protected void startConnection(String serverLink, String api, ArrayList<BasicNameValuePair> postArrayList){
	
	    
		Log.i("postArrayList", "GetNewsList.startConnection.1");
		
		// When there is no network, only onNoNetwork fires; no request is made and no other
		// listener is called.
		boolean isConnected = AppManager.checkNetwork(context);
	
		if(!isConnected){
			Log.i("postArrayList", "GetNewsList.startConnection.2");
			if(onNetworkFailListener != null){
				onNetworkFailListener.onNoNetwork(api);
			}
			
		}else{
			Log.i("postArrayList", "GetNewsList.startConnection.3");
			
			String postString = "";
			
			
			// Only values are URL-encoded, names are not; a pair whose encoding throws is left out
			// of the string.
			for(int i = 0; i < postArrayList.size(); i++)
			{
				try {
					postString += postArrayList.get(i).getName() + "=" + URLEncoder.encode(postArrayList.get(i).getValue(), "utf-8") + "&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Removes the trailing '&'; an empty list leaves an empty string.
			if (postString.length()>=1)
				postString = postString.substring(0, postString.length()-1);
			
			Log.i(api, "HttpManager.postLink=" + serverLink);

			
			
			httpPost = new HttpPost(serverLink);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String httpResponseStr = null;

			
			try {
				Log.i("","HttpManager.1");
				// The joined string is encoded a second time, e.g. pairs (a,"x y") and (b,"1&2")
				// give a=x+y&b=1%262, which becomes a%3Dx%2By%26b%3D1%25262 before encryption.
				postString = URLEncoder.encode(postString,"UTF-8");
				// Both fields are encrypted from UTF-8 bytes: php carries the API name and vars
				// carries the encoded parameter string.
				nameValuePairs.add(new BasicNameValuePair("php", aes.encrypt(api.getBytes("UTF-8"))));
				nameValuePairs.add(new BasicNameValuePair("vars", aes.encrypt(postString.getBytes("UTF-8"))));
				Log.i("","HttpManager.2");
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				Log.i("","HttpManager.2.1");
				try {
					httpResponse = httpClient.execute(httpPost);
					Log.i("","HttpManager.2.2");
				} catch (ConnectTimeoutException e) {
					Log.i("","HttpManager.2.3");
					
					// Both timeout types return after notifying the fail listener, so no error or
					// response callback follows.
					if(onNetworkFailListener != null){
						Log.i("","HttpManager.2.4");
						
						onNetworkFailListener.onHttpTimeout(api);
					}
					Log.i("","HttpManager.3");
					return;
				} catch (SocketTimeoutException e) {
					Log.i("","HttpManager.2.5");
					if(onNetworkFailListener != null){
						Log.i("","HttpManager.2.6");
						Log.i("postArrayList", "GetNewsList.startConnection.4");
						onNetworkFailListener.onHttpTimeout(api);
					}
					Log.i("","HttpManager.4");
					return;
				} catch (SocketException e) {
					Log.i("","HttpManager.5");
					Log.i(api, e.getMessage());
					// The rethrown SocketException reaches the outer catch and is reported through
					// onError with the no-connection message, not as a timeout.
					throw e;
				} catch (Exception e) {
					Log.i("","HttpManager.5.1.e="+e);
					// Any other failure counts as a timeout when a fail listener exists; otherwise
					// it is rethrown and ends up in onError.
					if(onNetworkFailListener != null){
						Log.i("","HttpManager.2.6");
						Log.i("postArrayList", "GetNewsList.startConnection.4");
						onNetworkFailListener.onHttpTimeout(api);
						return;
					}
					throw e;
				}
				Log.i("","HttpManager.6");
				Log.i("postArrayList", "GetNewsList.startConnection.5");
				
				// Reading the body and decrypting it can both throw; either failure falls to the
				// outer catch.
				httpResponseStr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				
				httpResponseStr = aes.decrypt(httpResponseStr);
				
			}catch (Exception e) {
				Log.i("","HttpManager.7");
				Log.i("postArrayList", "GetNewsList.startConnection.6");

				String error_msg = e.getMessage() + " : " + e.getCause();
				Log.i("Exception " +api, error_msg);
				
				
				// Every failure caught here reports the same localized no-connection text with
				// code -1, whatever the cause.
				String displayErrorMessage = context.getResources().getString(R.string.no_internet_connection);
				if(onHttpErrorListener != null){
					onHttpErrorListener.onError(api, -1, displayErrorMessage);
				}
				return;
			}
			
			Log.i("postArrayList", "GetNewsList.startConnection.7");
			
			try {
				JSONObject jobj = new JSONObject(httpResponseStr);
				// A missing result field defaults to -1 and therefore counts as an error; for
				// example 0 and 1000 pass, while 500 and -5 are errors.
				int resultCode = jobj.optInt("result", -1);
				// result codes below 1000 other than 0 are errors
				if(resultCode < 1000 && resultCode != 0)
				{
					
					// The message comes from display_message when that field is non-empty,
					// otherwise from result_message, and falls back to the literal "error_json";
					// the code sent is always -1, not resultCode.
					String display_message = jobj.optString("display_message");
					
					if (display_message.length() == 0) 
					{
						display_message = "result_message";
					}else
					{
						display_message = "display_message";
					}
										
					display_message = jobj.optString(display_message);
					
					if (display_message.length() == 0) 
					{
						display_message = "error_json";
					}
					
					if(onHttpErrorListener != null){
						onHttpErrorListener.onError(api, -1, display_message);
					}
					return;
				}
				
			} catch (JSONException e) {
				// not a JSON object; the response is passed on as it is
			}
			
			// Reached by bodies that are not JSON objects, or whose result is 0 or at least 1000.
			if(myListener != null){
				myListener.onHttpResponse(httpResponseStr, api);
			}

		}
	}
	
	/**
	 * Overload that adds product_list and vas_list as URL-encoded JSON after the regular
	 * parameters, then sends and handles the response exactly as the plain overload does.
	 */
	protected void startConnection(String serverLink, String api, ArrayList<BasicNameValuePair> postArrayList, JSONArray product_list, JSONArray vas_list, String action_type){
		

		boolean isConnected = AppManager.checkNetwork(context);
		
		if(!isConnected){
			if(onNetworkFailListener != null){
				onNetworkFailListener.onNoNetwork(api);
			}
			
		}else{
			
			String postString = "";
			
			
			for(int i = 0; i < postArrayList.size(); i++)
			{
				try {
					postString += postArrayList.get(i).getName() + "=" + URLEncoder.encode(postArrayList.get(i).getValue(), "utf-8") + "&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (postString.length()>=1)
				postString = postString.substring(0, postString.length()-1);
			
			
			// Serializes to "[]", which URL-encodes to %5B%5D.
			JSONArray empty_list = new JSONArray();
			
			// prepareForPayment sends the given list as box_action_list with an empty product_list
			if (api.equals("prepareForPayment.php")) {
				// This branch applies only when api is exactly "prepareForPayment.php". With an
				// empty parameter list, postString starts with '&', e.g.
				// "&product_list=%5B%5D&box_action_list=…".
				postString += "&product_list="+URLEncoder.encode(empty_list.toString())+"&box_action_list="+URLEncoder.encode(product_list.toString())+"&vas_list="+URLEncoder.encode(vas_list.toString());
			}else{
				postString += "&product_list="+URLEncoder.encode(product_list.toString())+"&vas_list="+URLEncoder.encode(vas_list.toString());
			}
			
			
			
			
			httpPost = new HttpPost(serverLink);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String httpResponseStr = null;

			
			try {
				// The appended list values are now encoded a second time along with the rest of
				// the string.
				postString = URLEncoder.encode(postString,"UTF-8");
				nameValuePairs.add(new BasicNameValuePair("php", aes.encrypt(api.getBytes("UTF-8"))));
				nameValuePairs.add(new BasicNameValuePair("vars", aes.encrypt(postString.getBytes("UTF-8"))));
				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				try {
					httpResponse = httpClient.execute(httpPost);
					
				} catch (ConnectTimeoutException e) {
					if(onNetworkFailListener != null){
						onNetworkFailListener.onHttpTimeout(api);
					}
					return;
				} catch (SocketTimeoutException e) {
					if(onNetworkFailListener != null){
						onNetworkFailListener.onHttpTimeout(api);
					}
					return;
				} catch (SocketException e) {
					Log.i(api, e.getMessage());
					throw e;
				} catch (Exception e) {
					Log.i("","HttpManager.5.1.e="+e);
					if(onNetworkFailListener != null){
						Log.i("","HttpManager.2.6");
						Log.i("postArrayList", "GetNewsList.startConnection.4");
						onNetworkFailListener.onHttpTimeout(api);
						return;
					}
					throw e;
				}
				
				httpResponseStr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				

				httpResponseStr = aes.decrypt(httpResponseStr);
				
				
			}catch (Exception e) {
				String error_msg = e.getMessage() + " : " + e.getCause();
				Log.i("Exception " +api, error_msg);
				
				
				String displayErrorMessage = context.getResources().getString(R.string.no_internet_connection);
				if(onHttpErrorListener != null){
					onHttpErrorListener.onError(api, -1, displayErrorMessage);
				}
				return;
			}
			
			
			try {
				JSONObject jobj = new JSONObject(httpResponseStr);
				int resultCode = jobj.optInt("result", -1);
				// result codes below 1000 other than 0 are errors
				if(resultCode < 1000 && resultCode != 0)
				{
					
					String display_message = jobj.optString("display_message");
					
					if (display_message.length() == 0) 
					{
						display_message = "result_message";
					}else
					{
						display_message = "display_message";
					}
										
					display_message = jobj.optString(display_message);
					
					if (display_message.length() == 0) 
					{
						display_message = "error_json";
					}
					
					if(onHttpErrorListener != null){
						onHttpErrorListener.onError(api, -1, display_message);
					}
					return;
				}
				
			} catch (JSONException e) {
				// not a JSON object; the response is passed on as it is
			}
			
			if(myListener != null){
				myListener.onHttpResponse(httpResponseStr, api);
			}

		}
	}
	
	/**
	 * Overload that sends one JSON array under a key chosen by the caller through action_type; for
	 * example "box_action_list" and an empty array add &box_action_list=%5B%5D.
	 */
	protected void startConnection(String serverLink, String api, ArrayList<BasicNameValuePair> postArrayList, JSONArray jsonarray, String action_type){
		
		
		boolean isConnected = AppManager.checkNetwork(context);
	
		if(!isConnected){
			
			if(onNetworkFailListener != null){
				onNetworkFailListener.onNoNetwork(api);
			}
			
		}else{
			
			
			String postString = "";
			for(int i = 0; i < postArrayList.size(); i++)
			{
				try {
					postString += postArrayList.get(i).getName() + "=" + URLEncoder.encode(postArrayList.get(i).getValue(), "utf-8") + "&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (postString.length()>=1)
				postString = postString.substring(0, postString.length()-1);
			
			// The key itself is not encoded, so action_type must already be safe to use as a form
			// field name.
			postString += "&"+action_type+"=" + URLEncoder.encode(jsonarray.toString());
			
			
			
			
			httpPost = new HttpPost(serverLink);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String httpResponseStr = null;

			
			try {
				
				postString = URLEncoder.encode(postString,"UTF-8");
				nameValuePairs.add(new BasicNameValuePair("php", aes.encrypt(api.getBytes("UTF-8"))));
				nameValuePairs.add(new BasicNameValuePair("vars", aes.encrypt(postString.getBytes("UTF-8"))));
				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				try {
					httpResponse = httpClient.execute(httpPost);
					
				} catch (ConnectTimeoutException e) {
					
					if(onNetworkFailListener != null){
						onNetworkFailListener.onHttpTimeout(api);
					}
					return;
				} catch (SocketTimeoutException e) {
					if(onNetworkFailListener != null){
						onNetworkFailListener.onHttpTimeout(api);
					}
					return;
				} catch (SocketException e) {
					Log.i(api, e.getMessage());
					throw e;
				} catch (Exception e) {
					Log.i("","HttpManager.5.1.e="+e);
					if(onNetworkFailListener != null){
						Log.i("","HttpManager.2.6");
						Log.i("postArrayList", "GetNewsList.startConnection.4");
						onNetworkFailListener.onHttpTimeout(api);
						return;
					}
					throw e;
				}

				
				httpResponseStr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				
				httpResponseStr = aes.decrypt(httpResponseStr);
				
				
			}catch (Exception e) {
				String error_msg = e.getMessage() + " : " + e.getCause();
				Log.i("Exception " +api, error_msg);
				
				
				String displayErrorMessage = context.getResources().getString(R.string.no_internet_connection);
				if(onHttpErrorListener != null){
					onHttpErrorListener.onError(api, -1, displayErrorMessage);
				}
				return;
			}
			
			
			try {
				
				JSONObject jobj = new JSONObject(httpResponseStr);
				int resultCode = jobj.optInt("result", -1);
				// result codes below 1000 other than 0 are errors
				if(resultCode < 1000 && resultCode != 0)
				{
					
					String display_message = jobj.optString("display_message");
					
					if (display_message.length() == 0) 
					{
						display_message = "result_message";
					}else
					{
						display_message = "display_message";
					}
										
					display_message = jobj.optString(display_message);
					
					if (display_message.length() == 0) 
					{
						display_message = "error_json";
					}
					
					if(onHttpErrorListener != null){
						onHttpErrorListener.onError(api, -1, display_message);
					}
					return;
				}
				
			} catch (JSONException e) {
				// not a JSON object; the response is passed on as it is
			}
			
			if(myListener != null){
				myListener.onHttpResponse(httpResponseStr, api);
			}

		}
	}

	/**
	 * Requires context to be an Activity. It posts to the UI thread and enlarges the text to 30 by
	 * taking the toast's view as a LinearLayout whose first child is a TextView.
	 */
	private void defaultDisplayErrorMessage(final String msg){
		
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(context,
						msg, Toast.LENGTH_SHORT);
				
				TextView text = (TextView) ((LinearLayout)toast.getView()).getChildAt(0);
				text.setTextSize(30);
				toast.show();
			}
		});
	}

	@Override
	public void setOnHttpResponseListener(HttpServiceListener.OnHttpResponseListener listener) {
		myListener = listener;
	}

	public void setOnHttpProgressListener(HttpServiceListener.OnHttpProgressListener listener) {
		onHttpProgressListener = listener;
	}
	
	public void setOnHttpErrorListener(HttpServiceListener.OnHttpErrorListener listener) {
		onHttpErrorListener = listener;
	}

	/**
	 * Shuts down the shared client and clears context and myListener; the error and network-fail
	 * listeners stay set. startConnection must not run after this, because it reads context.
	 */
	public void close() {
		if(httpPost != null){
			httpPost = null;
		}
		
		httpResponse = null;
		httpClient.getConnectionManager().shutdown();
		context = null;
		myListener = null;
	}

	/**
	 * Cancels the latest request; the pending execute then throws and is handled by the catches in
	 * startConnection.
	 */
	public void abort() {
		if(httpPost != null){
			httpPost.abort();
		}
	}

	
	
	/**
	 * Uses the passed context rather than the field, which must be an Activity.
	 */
	public void showToast(Context context, String msg){
		((Activity)context).runOnUiThread(new DisplayToast(msg, context));
	}
	
	/**
	 * Carries the text and context onto the UI thread for showToast.
	 */
	private class DisplayToast implements Runnable{         
	    String mText;
	    Context mContext;

	    public DisplayToast(String text, Context context){
	        mText = text;
	        mContext = context;
	    }

	    public void run(){
	        Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
	    }
	}
	
}
