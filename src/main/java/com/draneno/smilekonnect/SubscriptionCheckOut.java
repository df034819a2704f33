/*
 * Shows a checkout screen for one package, found in AppManager.POAO by the "id" extra, where the
 * user picks a quantity, accepts terms and then pays. Pressing Pay with the terms box ticked sends
 * the package, quantity and device serial to PrepareForPayment. Its callback either goes straight
 * to completePaymentForRetailCustomer.php, or opens PayPal's PaymentActivity with the fields read
 * from AppManager.invoice. A confirmed PayPal result is posted to completePaymentV2.php, and a
 * reply ends in a success dialog that sets result 2000 and finishes. A timeout on any of the
 * completion calls falls back to activateInvoicePackageToDevice.php for the same invoice and
 * device.
 */
package com.draneno.smilekonnect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.adapter.SubscriptionCheckOutAdapter;
import com.draneno.api.CompletePaymentForRetailCustomer;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.api.PrepareForPayment;
import com.draneno.classfile.NewPackage;
import com.draneno.classfile.Subscription;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionCheckOut extends NoMenuBaseActivity implements SubscriptionCheckOutAdapter.SubscriptionCheckOutAdapterCallBack
		,PrepareForPayment.PrepareForPaymentCallBack,HttpServiceListener.OnHttpErrorListener, CompletePaymentForRetailCustomer.CompletePaymentForRetailCustomerCallBack {
	
	
	NewPackage product;
	/**
	 * Static, so the same configuration is handed to PayPalService when it starts and to every
	 * PaymentActivity intent.
	 */
	private static PayPalConfiguration config = new PayPalConfiguration()
			.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
			.clientId("YOUR_PAYPAL_CLIENT_ID");
	/**
	 * Set when the cost formats to 9999.99; the quantity buttons then get no listeners and the
	 * total shows the Free text.
	 */
	boolean is_free=false;
	String device_sn;
	String  id;
   ListView lv;
   SubscriptionCheckOutAdapter SubscriptionCheckOutAdapter;
   TextView  total;
   /**
    * Quantity shared by the +/- handlers, the total label and the "qty" request parameter; starts
    * at 1 and the subtract handler keeps it from going below 1.
    */
   int number=1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
   
  	   	   	Bundle b = getIntent().getExtras();     
   	   	    // device_sn falls back to an empty string when the extra is absent, while id has no
   	   	    // default.
   	   	    device_sn = b.getString("device_sn", "");
			id = b.getString("id");
			
			// Scans every POAO entry, so if several share the id, the last match becomes the
			// product.
			for (int i=0;i<AppManager.POAO.size();i++){
			    if (AppManager.POAO.get(i).id.equals(id)){
			    	product = (NewPackage) AppManager.POAO.get(i).object;
		    	}
		    	
		    }
			title_bar.setText(R.string.Check_Out);
		
		BaseLayout.setBackgroundColor(Color.rgb( 210, 214, 216));	
		
		TextView    header_background  =AppManager.setTextView(context, 0, 12.5, 100, 8, 20, Gravity.CENTER, BaseLayout);
		header_background.setBackgroundResource(R.drawable.cornered_gradient);
		
		TextView   product_name=AppManager.setTextView(context, 5, 12.5, 70, 8, 20, Gravity.LEFT|Gravity.CENTER_VERTICAL, BaseLayout);
		product_name.setText(product.package_name);
		
		TextView  product_price=AppManager.setTextView(context, 75, 12.5, 20, 8, 20, Gravity.RIGHT|Gravity.CENTER_VERTICAL, BaseLayout);


	    try {
		       // The label uses the default locale, but the Free check formats with Locale.US so
		       // the decimal separator is a dot, e.g. cost "9999.99" gives "9999.99" and shows
		       // Free. A cost that is not a number makes Double.valueOf throw, leaving the label
		       // as "$".
		       product_price.setText("$"+String.format( "%.2f",Double.valueOf(product.cost)));
				 if (String.format(Locale.US, "%.2f",Double.valueOf(product.cost)).equals("9999.99")){
					 product_price.setText(getString(R.string.Free));
					 is_free=true;
                 }
			} catch (Exception e) {
				product_price.setText("$");
			}		
		
		  final ScrollView sv=AppManager.setScrollView(context, 0, 22, 100, 63, BaseLayout);
		
		LinearLayout AP=new LinearLayout(context);
		sv.addView(AP);
		AP.setLayoutParams(new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		AP.setOrientation(AP.VERTICAL);
	
		  // Starts as an empty array, so if remark cannot be parsed as a JSON array the loop below
		  // adds no rows.
		  JSONArray ja=new JSONArray();
			try {
				ja = new JSONArray(product.remark);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  
			 	// Each remark element becomes one white row, a tenth of the screen high, with the
			 	// element's name and a View button.
			 	for (int i=0;i<ja.length();i++){
			 		final RelativeLayout RLS=new RelativeLayout(context);
			 		RLS.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,
			 				AppManager.screenSize.getScreenSizeY()/10));

			 		TextView    row_background  =AppManager.setTextView(context, 0, .5, 100, 9, 10, Gravity.CENTER, RLS);
			 		row_background.setBackgroundColor(Color.WHITE);

			 		try {
			 			final JSONObject jo=(JSONObject) ja.get(i);

			 			TextView     pname   =AppManager.setTextView(context, 5, .5, 70, 9, 18, Gravity.LEFT|Gravity.CENTER_VERTICAL, RLS);
			 			pname.setText(jo.optString("name"));
						Log.i("", "SubscriptionCheckOut.name="+jo.optString("name"));

						TextView pview   =AppManager.setTextView(context, 78, 3, 16, 4, 18, Gravity.CENTER, RLS);
			 			pview.setText(R.string.View);
			 			pview.setTextColor(Color.WHITE);
			 			pview.setBackgroundColor(getResources().getColor(R.color.meun_bar));
						pview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i =new Intent(context,WebviewActivity.class);
								// The path "/terms/" plus the element's url is appended by
								// WebviewActivity to AppManager.getHost().
								i.putExtra("url", "/terms/"+jo.optString("url"));
								i.putExtra("title",jo.optString("name"));
								startActivity(i);
							}
						});

			 			AP.addView(RLS);
			 			
					} catch (JSONException e) {
			 			continue;
					}  
			  
			 	}
			
			 // Terms row: the checkbox sits at 78% of the screen width and is 16% wide, the same
			 // column as the View buttons.
			 final  RelativeLayout RLW=new RelativeLayout(context);
				RLW.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,
						AppManager.screenSize.getScreenSizeY()/12));

				final  TextView    terms   =AppManager.setTextView(context, 5, 0, 70, RelativeLayout.LayoutParams.MATCH_PARENT, 16, Gravity.LEFT|Gravity.CENTER_VERTICAL, RLW);
				terms.setText(R.string.I_agree_to_the_terms_and_condition);
				
				final CheckBox terms_box=new CheckBox(context);
				RLW.addView(terms_box);
				terms_box.setLayoutParams(new RelativeLayout.LayoutParams( AppManager.screenSize.getScreenSizeX()*16/100,FrameLayout.LayoutParams.MATCH_PARENT));
				terms_box.setX(AppManager.screenSize.getScreenSizeX()*78/100);
				terms_box.setY(0);
				terms_box.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				AP.addView(RLW);
				

				 final  RelativeLayout RLQ=new RelativeLayout(context);
				 RLQ.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,
						 (int) (AppManager.screenSize.getScreenSizeY()*.10)));
				 
				 TextView qty  =AppManager.setTextView(context, 5, 0, 10, 10, 18, Gravity.LEFT|Gravity.CENTER_VERTICAL, RLQ);
				 qty.setText(R.string.Qty_c);
				 
				 final  TextView    qty_no   =AppManager.setTextView(context, 15, 2.5, 14, 5, 16, Gravity.CENTER, RLQ);
				 qty_no.setText(""+number);
				 qty_no.setBackgroundColor(Color.WHITE);
				
				 
					 ImageView add=AppManager.setImageView(context, 33, 2, 8.9, 6, ImageView.ScaleType.FIT_CENTER, RLQ);
					 add.setImageResource(R.drawable.btn_addqty);
					 AppManager.setImageText(context, add, R.string.More, 12);
					 
					 ImageView subtract=AppManager.setImageView(context, 42, 2, 8.9, 6, ImageView.ScaleType.FIT_CENTER, RLQ);
					 subtract.setImageResource(R.drawable.btn_subqty);
					 AppManager.setImageText(context, subtract, R.string.Less, 12);
					 
					 final  TextView    Total_price   =AppManager.setTextView(context, 60, 0, 34, 10, 20, Gravity.RIGHT|Gravity.CENTER_VERTICAL, RLQ);
					 // Total is quantity times unit cost, e.g. 3 × "4.50" shows "$13.50".
					 Total_price.setText("$"+String.format( "%.2f",number*Double.valueOf(product.cost)));
					
					// Only paid packages get quantity handlers, so a free package stays at
					// quantity 1.
					if (!is_free){
					add.setOnClickListener(new View.OnClickListener() {
						 
						 @Override
						 public void onClick(View v) {
							 
							 number++;
							 Total_price.setText("$"+String.format( "%.2f",number*Double.valueOf(product.cost)));
							 qty_no.setText(""+number);
							 
						 }
					 });
					 subtract.setOnClickListener(new View.OnClickListener() {
						 
						 @Override
						 public void onClick(View v) {

							// Ignores the tap at quantity 1 so the quantity never reaches 0.
							if(number==1){
								return;
							}else {

							 number--;
							 Total_price.setText("$"+String.format( "%.2f",number*Double.valueOf(product.cost)));
							 qty_no.setText(""+number);
							}
							 
						 }
					 });
					}else{
						Total_price.setText(getString(R.string.Free));
					}
					AP.addView(RLQ);
					 
				 
				 
				
		final	 TextView Pay   =AppManager.setTextView(context, 67, 86, 28, 5, 20, Gravity.CENTER, BaseLayout);
			Pay.setBackgroundColor(getResources().getColor(R.color.meun_bar));
			Pay.setTextColor(Color.WHITE);
	             Pay.setText(R.string.Pay);
	             
	             Pay.setOnClickListener(new View.OnClickListener() {
	     			
	     			@Override
	     			public void onClick(View v) {

	     				// Payment starts only with the terms ticked; otherwise the scroll view
	     				// jumps to the bottom, where the terms row is, and the terms text turns
	     				// red.
	     				if (terms_box.isChecked()){
	     					showProgressBar();
	     					requestPrepareForPayment(device_sn);

							}else {
	     					sv.fullScroll(sv.FOCUS_DOWN);;
	     					terms.setTextColor(Color.RED);
	     					toast(getResources().getString(
									R.string.Please_agree_the_terms_and_condition));
		 					 }	     				

	                        
	     			}
	     		});
	             

	        
	        // The PayPal service is started here and stopped in onDestroy, so it runs for as long
	        // as this screen exists.
	        Intent intent = new Intent(this, PayPalService.class);
	        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
	        startService(intent);
	}
	
	
	public void onDestroy() {
        stopService(new Intent(this, PayPalService.class));
		AppManager.RemoveIdFromPOAO(id);

        super.onDestroy();
    }
	
	
	/**
	 * If reading any value throws, the empty catch keeps the parameters added so far and the
	 * request is still sent.
	 */
	public void requestPrepareForPayment(String device_sn) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		try {
			params.add(new BasicNameValuePair("lang", AppManager.user.lang));
			params.add(new BasicNameValuePair("region", AppManager.user.region));
			params.add(new BasicNameValuePair("package_id", product.package_id));
			params.add(new BasicNameValuePair("qty", ""+number));
			params.add(new BasicNameValuePair("device_sn",device_sn));

		} catch (Exception e) {
		}
		final PrepareForPayment PrepareForPayment = new PrepareForPayment(context, params);
		PrepareForPayment.setPrepareForPaymentCallBack(this);
		PrepareForPayment.setOnHttpErrorListener(this);
		// The Handler is created on the thread of the Pay click, so posting runs makeRequest on a
		// later pass of that thread's loop, after the click handler has returned.
		Handler handler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				HttpRequests.Requests.makeRequest(PrepareForPayment);
			}
		};

		handler.post(r);
	
		}	

	
	public String getQtyJSONString() {
		JSONArray ja = new JSONArray();
		ArrayList<Subscription> pa = SubscriptionCheckOutAdapter.getProductArray();
		ArrayList<Integer> qa = SubscriptionCheckOutAdapter.getQtyArray();
		for (int i = 0; i < qa.size(); i++) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("qty", qa.get(i));
				jo.put("roaming_plan_id", pa.get(i).roaming_plan_id);
				ja.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ja.toString();
	}
	

	
	@Override
	public void onSubscriptionCheckOutAdapterCallBack() {
		total.setText(SubscriptionCheckOutAdapter.getTotalText());
	}
	
	
	/**
	 * Same parameters as the prepare call except that qty is replaced by invoice_no, taken from
	 * AppManager.invoice after the prepare reply was passed to AppManager.getJSON.
	 */
	public void requestCompletePaymentForRetailCustomer() {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		try {
			params.add(new BasicNameValuePair("lang", AppManager.user.lang));
			params.add(new BasicNameValuePair("region", AppManager.user.region));
			params.add(new BasicNameValuePair("package_id", product.package_id));
			params.add(new BasicNameValuePair("device_sn",device_sn));
			params.add(new BasicNameValuePair("invoice_no", AppManager.invoice.invoice_no));

		} catch (Exception e) {
		}

		requestGeneralAPI(context, params, "completePaymentForRetailCustomer.php");
	}
	

	
	
	
	@Override
	public void onPrepareForPaymentCallBack(String callbackResult) {
		// The progress bar is hidden first, then shown again if a second request follows.
		hideProgressBar();
		 try {
			 AppManager.getJSON(callbackResult);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Defaults to "no", so a reply that is not valid JSON, or that has no is_skip_paypal key,
		// goes on to PayPal.
		String is_skip_paypal="no";
		try {
			JSONObject jo2 = new JSONObject(callbackResult);
			is_skip_paypal = jo2.optString("is_skip_paypal","no");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if(is_skip_paypal.equals("yes")){

			showProgressBar();
			runOnUiThread(new Runnable() {
				public void run() {
					requestCompletePaymentForRetailCustomer();
				}
			});
			return;

		}

		onBuyPressed(AppManager.invoice.currency, AppManager.invoice.invoice_no, AppManager.invoice.amount);
	}

	
	public void onBuyPressed(String currency,String invoice_no,String amount) {
		// The amount string is parsed exactly as a BigDecimal, e.g. "13.50". The payment is a sale
		// whose description carries the device serial. Request code 0 sends the outcome to
		// onActivityResult.
		PayPalPayment payment = new PayPalPayment(new BigDecimal(amount), currency,
				"Smile Konnect (SN:"+device_sn+")", PayPalPayment.PAYMENT_INTENT_SALE);
		payment.invoiceNumber(invoice_no);
		Intent intent = new Intent(this, com.paypal.android.sdk.payments.PaymentActivity.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

		startActivityForResult(intent, 0);

	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("","Paypal.2");
	    // Only RESULT_OK with a non-null confirmation posts anything; the confirmation JSON,
	    // indented by 4, is sent as paypal_return together with device_sn.
	    if (resultCode == Activity.RESULT_OK) {
	        PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
	        if (confirm != null) {
	            try {
	                Log.i("paymentExample", "paymentExample="+confirm.toJSONObject().toString(4));
	                final String paypal_return =confirm.toJSONObject().toString(4);
	                showProgressBar();
	        		runOnUiThread(new Runnable() {
	        			public void run() {
	        				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	        				try {
	        					params.add(new BasicNameValuePair("paypal_return", paypal_return));
	        					params.add(new BasicNameValuePair("device_sn", device_sn));
			        			Log.i("paymentExample", "paymentExample.device_sn="+device_sn);
								
							} catch (Exception e) {
							}
	        				requestGeneralAPI(context, params,  "completePaymentV2.php");
	        			}
	        		});
	                
	            } catch (JSONException e) {
	                Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
	            }
	        }
	    } else if (resultCode == Activity.RESULT_CANCELED) {
	        Log.i("paymentExample", "The user canceled.");
	    } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
	        Log.i(
	                "paymentExample",
	                "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");

			runOnUiThread(new Runnable() {
							 public void run() {
								 Toast.makeText(context, getResources().getString(
										 R.string.An_invalid_Payment), Toast.LENGTH_LONG).show();
							 }

					   });


	    }
	    
	}

	
	@Override
	public boolean onError(String api, int error_code, String error_msg) {
		// Hides the progress bar left by any pending request; no other handling is done here.
		hideProgressBar();
		return false;
	}


	@Override
	public void onGeneralAPICallBack(String json, String APIName) {


		try {
			AppManager.getJSON(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		hideProgressBar();
		
		runOnUiThread(new Runnable() {
			public void run() {
				Messagedialog(getResources().getString(
						R.string.Success),new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						setResult(2000);
						finish();
					}
				});
			}
		});
	}
	
	
	protected void onDestory(){
		super.onDestroy();
		AppManager.RemoveIdFromPOAO(id);
	 }
	
	
	@Override
	public void onCompletePaymentForRetailCustomerCallBack(String callbackResult) {

		try {
			AppManager.getJSON(callbackResult);
		} catch (Exception e) {
			e.printStackTrace();
		}

		hideProgressBar();

		runOnUiThread(new Runnable() {
			public void run() {
				Messagedialog(getResources().getString(
						R.string.Success),new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						setResult(2000);
						finish();
					}
				});
			}
		});
	}


	@Override
	public void onHttpTimeout(String apiName) {
		Log.i("", "SubscriptionCheckOut.onHttpTimeout.apiType="+apiName);
		if (apiName.equals("completePaymentV2.php")||apiName.equals("activateInvoicePackageToDevice.php")||apiName.equals("completePaymentForRetailCustomer.php")){
			Log.i("", "SubscriptionCheckOut.onHttpTimeout1");
			runOnUiThread(new Runnable() {
				public void run() {
					ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					try {
						params.add(new BasicNameValuePair("invoice_no", AppManager.invoice.invoice_no));
						params.add(new BasicNameValuePair("device_sn", device_sn));
						Log.i("", "SubscriptionCheckOut.onHttpTimeout2");
					} catch (Exception e) {
					}
					requestGeneralAPI(context, params, "activateInvoicePackageToDevice.php");
				}
			});
		}
		
	}


}
