/*
 * Builds the side-menu rows. The adapter holds eight localized labels chosen by login state and
 * renders each as a white text row. Its click handler maps the tapped label back to a fixed key
 * string and passes that key to the registered callback. The keys do not depend on the device
 * language, so callers can switch on them.
 */
package com.draneno.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.smilekonnect.AppManager;
import com.draneno.smilekonnect.R;

import java.util.ArrayList;

public class MenuAdapter extends MyBaseAdapter {

	ArrayList<String> item;	
	String class_name = "";
	
	/**
	 * Receives the fixed key of the tapped row, such as "Home" or "Login".
	 */
	public interface back {
		public void back(String classname );
	};
	
	
	back back;
	public void setCallBack(back back){
		this.back = back;
	}

	/**
	 * The label list is built here, so AppManager.user must already be set when the adapter is
	 * created.
	 */
	public MenuAdapter(Context context) {
		this.context = context;
		setListViewItem();
	}
	
	/**
	 * A user_info_id of "0" or empty counts as logged out. That menu puts Login in the seventh
	 * slot, and the logged-in menu puts Setting there instead. All other rows are the same, so
	 * count is eight either way. Calling this again rebuilds the list from the current login
	 * state.
	 */
	public void setListViewItem(){
		
		item = new ArrayList<String>();
		
		if (AppManager.user.user_info_id.equals("0")||AppManager.user.user_info_id.equals("")) { // 沒登入
			item.add(context.getResources().getString(R.string.Home));
			item.add(context.getResources().getString(R.string.News));
			item.add(context.getResources().getString(R.string.Tutorial));
			item.add(context.getResources().getString(R.string.Subscription));
			item.add(context.getResources().getString(R.string.My_Package));
			item.add(context.getResources().getString(R.string.My_Device));
			item.add(context.getResources().getString(R.string.Login));
			item.add(context.getResources().getString(R.string.Contact_Us));
		}

		else { // 有登入
			item.add(context.getResources().getString(R.string.Home));
			item.add(context.getResources().getString(R.string.News));
			item.add(context.getResources().getString(R.string.Tutorial));
			item.add(context.getResources().getString(R.string.Subscription));
			item.add(context.getResources().getString(R.string.My_Package));
			item.add(context.getResources().getString(R.string.My_Device));
			item.add(context.getResources().getString(R.string.Setting));
			item.add(context.getResources().getString(R.string.Contact_Us));
		}
		
		count = item.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Each row is built fresh, and convertView is not reused.
		RelativeLayout view = new RelativeLayout(context);
		
		TextView title = AppManager.setTextView(context, 0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, 8, 16, Gravity.CENTER_VERTICAL | Gravity.LEFT, view);
		title.setPadding(15, 0, 0, 0);
		title.setText(item.get(position));
		title.setTextColor(Color.WHITE);
		// The listener is on the text view, not on the row, so only taps that land on the text
		// reach the callback.
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Labels are compared with the current resource strings, and the first matching
				// branch wins. If no callback is set, a tap does nothing.
				if (item.get(position).equals(context.getResources().getString(R.string.My_Package))) {
					
					if (back!=null) {
						back.back("My_Package");
					}
					
				}
				else if (item.get(position).equals(context.getResources().getString(R.string.Home))) {
					if (back!=null) {
						back.back("Home");
					}
				}
				else if (item.get(position).equals(context.getResources().getString(R.string.Tutorial))) {
					if (back!=null) {
						back.back("Tutorial");
					}
				}
				else if (item.get(position).equals(context.getResources().getString(R.string.Login))) {
					if (back!=null) {
						back.back("Login");
					}
				}
				else if (item.get(position).equals(context.getResources().getString(R.string.Setting))) {
					if (back!=null) {
						back.back("Setting");
					}
				}
				else if (item.get(position).equals(context.getResources().getString(R.string.Contact_Us))) {
					if (back!=null) {
						back.back("Contact_Us");
					}	
				}
				else if (item.get(position).equals(context.getResources().getString(R.string.My_Device))) {
					if (back!=null) {
						back.back("My_Device");
					}
				}
				else if (item.get(position).equals(context.getResources().getString(R.string.News))) {
					if (back!=null) {
						back.back("News");
					}
				}
				else if (item.get(position).equals(context.getResources().getString(R.string.Subscription))) {
					if (back!=null) {
						back.back("Subscription");
					}
				}
			}
		});
		
		return view;
	}

}
