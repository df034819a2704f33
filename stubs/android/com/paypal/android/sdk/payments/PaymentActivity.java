/*
 * Stand-in for PayPal's Android SDK (not served by any registry). This is a billing
 * service, so it answers unpaid: a valid request finishes with RESULT_CANCELED and no
 * payment is made. Only a test's own call to confirmation() builds a confirmed answer.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
	public static final int RESULT_EXTRAS_INVALID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		if (request.getSerializableExtra(EXTRA_PAYMENT) == null
				|| request.getSerializableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION) == null) {
			setResult(RESULT_EXTRAS_INVALID);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The answer PayPal would give had the user paid the request; for tests only. */
	public static Intent confirmation(Intent request, String paymentId) {
		PayPalPayment payment = (PayPalPayment) request.getSerializableExtra(EXTRA_PAYMENT);
		return new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(payment, paymentId));
	}
}
