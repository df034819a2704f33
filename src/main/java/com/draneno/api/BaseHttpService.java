/*
 * Holds what every HTTP request shares: the context, the POST name-value pairs, a 30-second
 * timeout and an optional network-failure listener. Subclasses supply execute, which sends the
 * request, and a log tag.
 */
package com.draneno.api;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Base of every HTTP request: the request's context, its POST values and its listeners
 */
public abstract class BaseHttpService {

	protected Context context;
	protected ArrayList<BasicNameValuePair> postArrayList;
	protected int timeoutMillis = 30000;	// milliseconds
	protected AES aes;
	protected HttpServiceListener.OnNetworkFailListener onNetworkFailListener;

	public BaseHttpService(Context context, ArrayList<BasicNameValuePair> postArrayList) {
		this.context = context;
		this.postArrayList = postArrayList;
	}

	public void setOnNetworkFailListener(HttpServiceListener.OnNetworkFailListener listener) {
		onNetworkFailListener = listener;
	}

	/**
	 * The listener is ignored here; it only takes effect in a subclass that overrides this method.
	 */
	public void setOnHttpResponseListener(HttpServiceListener.OnHttpResponseListener listener) {
	}

	public abstract void execute();

	protected abstract String getTAG();
}
