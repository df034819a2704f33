/*
 * Stand-in for PayPal's Android SDK (not served by any registry): the configuration
 * SubscriptionCheckOut hands to PayPalService and PaymentActivity.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

/**
 * Serializable here; PayPal's is Parcelable.
 */
public class PayPalConfiguration implements Serializable {

	public static final String ENVIRONMENT_PRODUCTION = "live";

	String environment = ENVIRONMENT_PRODUCTION;
	String clientId = "";

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}
}
