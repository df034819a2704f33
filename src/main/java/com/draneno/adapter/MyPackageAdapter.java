/*
 * Lists packages in one of three modes chosen by the type string. "Scheduled" and "History" read
 * package_list, and "Pending" reads subscription_list. Each row shows a bold title and one detail
 * line. Only pending rows are clickable: a click stores the shared device and subscription lists
 * in AppManager.POAO and starts the AssignPackage screen for a result.
 */
package com.draneno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.classfile.Package;
import com.draneno.classfile.PassOverActivityObject;
import com.draneno.classfile.Subscription;
import com.draneno.smilekonnect.AppManager;
import com.draneno.smilekonnect.AssignPackage;
import com.draneno.smilekonnect.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyPackageAdapter extends MyBaseAdapter {

	String type = "";
	ArrayList<Package> package_list = new ArrayList<Package>();
	ArrayList<Subscription> subscription_list = new ArrayList<Subscription>();
	String sn = "";
	
	public MyPackageAdapter(Context context, String type, ArrayList<Package> package_list, ArrayList<Subscription> subscription_list, String sn){
		
		this.context = context;
		this.type = type;
		this.package_list = package_list;
		this.subscription_list = subscription_list;
		
		// Any other type leaves count at zero, so the list shows no rows.
		if (type.equals("Scheduled")||type.equals("History")) {
			count = package_list.size();
		}
		else if (type.equals("Pending")) {// subscription
			count = subscription_list.size();
		}
		
		// Passed on unchanged to AssignPackage as the "sn" extra.
		this.sn = sn;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		RelativeLayout view = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams textview_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		textview_params.setMargins(10, 5, 10, 5);
		
		// The empty back layout fixes every row's height at 14% of the screen height. The text
		// views are added to view, not to back.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY()*0.14));
		RelativeLayout back = new RelativeLayout(context);
		
		view.addView(back);		
		back.setLayoutParams(params);
		
		TextView package_title = AppManager.setTextView(context, 0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, 8, 20, Gravity.CENTER_VERTICAL | Gravity.LEFT, view);
		TextView text2 = AppManager.setTextView(context, 0, 8, RelativeLayout.LayoutParams.MATCH_PARENT, 6, 18, Gravity.CENTER_VERTICAL | Gravity.LEFT, view);

		package_title.setTypeface(null, Typeface.BOLD);
		
		// Both text views share one params object with 10 px side margins and 5 px vertical
		// margins.
		package_title.setLayoutParams(textview_params);
		text2.setLayoutParams(textview_params);
		
		if (type.equals("Scheduled")) {
			
			// Begin and end dates arrive as eight digits (yyyyMMdd) and are shown as yyyy-MM-dd.
			// If either one fails to parse, both raw strings are shown instead.
			SimpleDateFormat simple_date_format = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			
			package_title.setText(package_list.get(position).package_name);
			
			try {
				text2.setText( 
						format.format(simple_date_format.parse(package_list.get(position).begin_date))
						+ " to " +
						format.format(simple_date_format.parse(package_list.get(position).end_date))
						);
			}
			catch (ParseException e) {
				text2.setText(package_list.get(position).begin_date+" to "+package_list.get(position).end_date);
			}
			
		}
		else if (type.equals("History")) {
			
			
			package_title.setText(package_list.get(position).package_name);
			
			// The conversion returns the amount at index 0 and its unit at index 1.
			String[] strAry = AppManager.data_and_unit_conversion(package_list.get(position).used_data);
			text2.setText(context.getResources().getString(R.string.Data_used)+": "+strAry[0]+" "+strAry[1]);
		}
		else if (type.equals("Pending")) {
			
			
			package_title.setText(subscription_list.get(position).plan_name_eng);

			text2.setText(context.getResources().getString(R.string.Expire_on)+": "+subscription_list.get(position).effective_end_dt);
		
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					getToAssignPackage(subscription_list.get(position).roaming_plan_subscribe_record_id, position);
				}
			});
		}
		
		return view;
	}
	
	/**
	 * Needs an Activity context. The result returns to that Activity's onActivityResult with
	 * request code 3000.
	 */
	public void getToAssignPackage(String roaming_plan_subscribe_record_id, int position){

		Intent intent = new Intent(context, AssignPackage.class);
		
		// The suffixes "1" and "2" keep the two keys distinct even when both are made in the same
		// millisecond.
		String device_list_id = System.currentTimeMillis()+"1";
		String subscription_list_id = System.currentTimeMillis()+"2";
		
		// Only the keys travel in the intent, and the lists stay in AppManager.POAO under those
		// keys.
		AppManager.POAO.add(new PassOverActivityObject(device_list_id, AppManager.device_list));
		AppManager.POAO.add(new PassOverActivityObject(subscription_list_id, AppManager.subscription_list));
		
		intent.putExtra("device_list_id", device_list_id);
		intent.putExtra("subscription_list_id", subscription_list_id);
		// A device position of -1 is passed. subscription_position is this adapter's row index, so
		// it points at the right entry in AppManager.subscription_list only when that is the list
		// this adapter shows.
		intent.putExtra("device_position", -1);
		intent.putExtra("subscription_position", position);
		intent.putExtra("sn", sn);
		
		((Activity)context).startActivityForResult(intent, 3000);
	}
}
