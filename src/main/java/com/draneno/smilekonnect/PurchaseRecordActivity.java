/*
 * Shows a list of purchase records handed over through AppManager by an id in the intent extras.
 * When the list is missing or empty, a centred message fills the layout instead.
 */
package com.draneno.smilekonnect;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.adapter.PurchaseRecordAdapter;
import com.draneno.classfile.PurchaseRecord;

import java.util.ArrayList;

public class PurchaseRecordActivity extends NoMenuBaseActivity {
	
	PurchaseRecordAdapter PurchaseRecordAdapter;
	ArrayList<PurchaseRecord> Purchase_Record;
	ListView PurchaseRecord_ListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		
		title_bar.setText(R.string.Purchase_Record);
		
		// The id read from the extras looks up the stored object, which is cast to a record list
		// without a type check; the cast does not verify the element type.
		Purchase_Record = (ArrayList<PurchaseRecord>) AppManager.getPOAO( bundle.getString("", "") );
		
		PurchaseRecord_ListView = AppManager.setListView(context, 0, 8, RelativeLayout.LayoutParams.MATCH_PARENT, 91.5, BaseLayout);
		
		// A null or empty result shows the no-record message in place of the list, and the list
		// view then has no adapter.
		if( Purchase_Record != null && Purchase_Record.size() != 0){
			PurchaseRecordAdapter = new PurchaseRecordAdapter(context, Purchase_Record);
			PurchaseRecord_ListView.setAdapter( PurchaseRecordAdapter );
		}else{
			TextView no_subscription_record_text = AppManager.setTextView(context, 0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 25, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, BaseLayout);
			no_subscription_record_text.setText(R.string.No_Record_Found);
			
		}
	}
}
