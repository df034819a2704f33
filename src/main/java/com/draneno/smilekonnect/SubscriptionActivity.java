/*
 * Lists the products in AppManager.product_list for the device serial passed in the intent, or
 * shows a message when there are none. A payment-history button in the title area opens
 * PurchaseRecordActivity.
 */
package com.draneno.smilekonnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.adapter.SubscriptionAdapter;
import com.draneno.classfile.PassOverActivityObject;

public class SubscriptionActivity extends NoMenuBaseActivity {
	
	SubscriptionAdapter SubscriptionAdapter;
	ListView subscription_ListView;
	
	ImageView payment_history;
	
	RelativeLayout history_rl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		
		title_bar.setText(R.string.Subscription);
		
		history_rl = AppManager.setRelativeLayout(context, 85, 1, 15, 7, BaseLayout);
		payment_history = AppManager.setImageView(context, 1, 0.5, 9, 5, ImageView.ScaleType.FIT_CENTER, history_rl);
		payment_history.setImageResource(R.drawable.btn_paymenthistory_android);
		AppManager.setImageText(context, payment_history, R.string.Paid, 14);
		
		// Stores AppManager.purchase_record in AppManager.POAO under an id made from the current
		// time. PurchaseRecordActivity receives that id in its extras and looks the records up
		// again through getPOAO.
		history_rl.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String import_id = System.currentTimeMillis() + "";
				AppManager.POAO.add( new PassOverActivityObject( import_id, AppManager.purchase_record ));
				
				Intent go = new Intent(context , PurchaseRecordActivity.class);						
				go.putExtra("" , import_id);
				startActivity( go );
							
			}
		});
		
		
		// Falls back to an empty serial when the extras lack device_sn; the value goes to the
		// adapter unchanged.
		String deivce_sn_for_this_device = bundle.getString("device_sn" , ""); 
		
		subscription_ListView = AppManager.setListView(context, 0, 8, RelativeLayout.LayoutParams.MATCH_PARENT, 91.5, BaseLayout);
		
		// With no products the list view gets no adapter, and a centred message covering the
		// layout is shown instead.
		if( AppManager.product_list.size() != 0){
			SubscriptionAdapter = new SubscriptionAdapter(context, AppManager.product_list, deivce_sn_for_this_device);
			subscription_ListView.setAdapter( SubscriptionAdapter );
		}else{
			TextView no_subscription_found_text = AppManager.setTextView(context, 0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 25, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, BaseLayout);
			no_subscription_found_text.setText(R.string.No_Subscription_Found);
			
		}
	}
}
