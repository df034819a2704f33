/*
 * Shows each purchase record as three stacked lines: the plan name in bold, the device serial it
 * is assigned to, and its start and end dates.
 */
package com.draneno.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.classfile.PurchaseRecord;
import com.draneno.smilekonnect.AppManager;
import com.draneno.smilekonnect.R;

import java.util.ArrayList;

public class PurchaseRecordAdapter extends MyBaseAdapter {

	/**
	 * This field hides MyBaseAdapter's context. The constructor sets only this one, so the
	 * inherited toast and dialog helpers, which read the superclass field, find it unset.
	 */
	Context context;
	ArrayList<PurchaseRecord> Purchase_Record;
	
	public PurchaseRecordAdapter(Context context, ArrayList<PurchaseRecord> Purchase_Record){
		this.context = context;
		this.Purchase_Record = Purchase_Record;
		// The row count is fixed here, so later changes to the list are not counted.
		count = Purchase_Record.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		RelativeLayout rl = new RelativeLayout(context);
		LinearLayout ll5 = new LinearLayout(context);
		ll5.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		ll5.setOrientation(LinearLayout.VERTICAL);
		rl.addView(ll5);
		TextView t1 = new TextView(context);
		t1.setText(Purchase_Record.get(position).plan_name_eng);
		t1.setTypeface(null, Typeface.BOLD);
		t1.setTextSize(AppManager.textSize(20));
		t1.setPadding(20, 10, 10, 10);
		ll5.addView(t1);
		TextView t2 = new TextView(context);
		t2.setText(context.getResources().getString(R.string.Assigned_to_c) + Purchase_Record.get(position).device_sn);
		t2.setTextSize(AppManager.textSize(20));
		t2.setPadding(20, 10, 10, 10);
		ll5.addView(t2);
		TextView t3 = new TextView(context);
		// Built as "From", start date, "to" and end date, with a space between each part. The
		// Assigned_to_c label above gets no added space before the serial.
		t3.setText(context.getResources().getString(R.string.From) + " " + Purchase_Record.get(position).start_date+ " " + 
				context.getResources().getString(R.string.to) + " " + Purchase_Record.get(position).end_date);
		t3.setTextSize(AppManager.textSize(20));
		t3.setPadding(20, 10, 10, 10);
		
		ll5.addView(t3);
		
		return rl;
	}
}
