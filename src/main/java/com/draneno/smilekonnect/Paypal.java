/*
 * Activity that reads the currency, invoice number and amount strings from the launching intent's
 * extras and logs them, with nothing added to the inherited layout.
 */
package com.draneno.smilekonnect;

import android.os.Bundle;
import android.util.Log;

public class Paypal extends NoMenuBaseActivity {
	
	String currency = "";
	String invoice_no = "";
	String amount = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras returns null when the intent has no extras, so launching without them throws
		// here.
		currency = getIntent().getExtras().getString("currency");
		invoice_no = getIntent().getExtras().getString("invoice_no");
		amount = getIntent().getExtras().getString("amount");
		Log.i("", "Paypal.currency=" + currency);
		Log.i("", "Paypal.invoice_no=" + invoice_no);
		Log.i("", "Paypal.amount=" + amount);
		
		
	}

	
}
