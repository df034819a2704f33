/*
 * Stand-in for PayPal's Android SDK (not served by any registry): the proof of a payment
 * that PaymentActivity returns and SubscriptionCheckOut passes on to the server.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

	PayPalPayment payment;
	String paymentId;

	PaymentConfirmation(PayPalPayment payment, String paymentId) {
		this.payment = payment;
		this.paymentId = paymentId;
	}

	public JSONObject toJSONObject() {
		try {
			// The SDK's own confirmation JSON also carries a client section (environment, SDK
			// version, platform); this stub leaves it out and sends only the response and the
			// payment.
			return new JSONObject().put("response_type", "payment")
					.put("response", new JSONObject().put("id", paymentId).put("state", "approved"))
					.put("payment", payment.toJSONObject());
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(payment);
		out.writeString(paymentId);
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation((PayPalPayment) in.readSerializable(), in.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
