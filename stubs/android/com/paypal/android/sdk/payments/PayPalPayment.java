/*
 * Stand-in for PayPal's Android SDK (not served by any registry): the payment that
 * SubscriptionCheckOut asks PaymentActivity to make.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable here, unlike PayPal's class, which is Parcelable.
 */
public class PayPalPayment implements Serializable {

	public static final String PAYMENT_INTENT_SALE = "sale";

	BigDecimal amount;
	String currency;
	String shortDescription;
	String intent;
	String invoiceNumber = "";

	public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
		this.amount = amount;
		this.currency = currency;
		this.shortDescription = shortDescription;
		this.intent = intent;
	}

	public PayPalPayment invoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
		return this;
	}

	JSONObject toJSONObject() throws JSONException {
		return new JSONObject().put("amount", amount.toPlainString()).put("currency_code", currency)
				.put("short_description", shortDescription).put("intent", intent)
				.put("invoice_number", invoiceNumber);
	}
}
