/*
 * Defines the callbacks HttpManager reports through: accepted response body, progress, no network
 * or timeout, and error with code and message.
 */
package com.draneno.api;

/**
 * HTTP Listener
 */
public interface HttpServiceListener {
	
	public interface OnHttpResponseListener {
		public void onHttpResponse(String response, String api);
	}
	
	public interface OnHttpProgressListener {
		public void onHttpProgress(int progress);
	}
	
	public interface OnNetworkFailListener {
		public void onNoNetwork(String api);
		public void onHttpTimeout(String api);
	}

	public interface OnHttpErrorListener {
		/**
		 * HttpManager ignores the returned boolean.
		 */
		public boolean onError(String api, int error_code, String error_msg);
	}
}
