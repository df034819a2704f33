/*
 * Builds one list row per subscription package, showing its name, price and data allowance per
 * cycle, and opens the checkout screen when a row is tapped. The tapped package goes to checkout
 * through the shared AppManager.POAO list under a time-based id. Only that id and the device
 * serial travel in the intent, so the checkout screen has to look the package up by id.
 */
package com.draneno.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.classfile.NewPackage;
import com.draneno.classfile.PassOverActivityObject;
import com.draneno.smilekonnect.AppManager;
import com.draneno.smilekonnect.R;
import com.draneno.smilekonnect.SubscriptionCheckOut;

import java.util.ArrayList;
import java.util.Locale;

public class SubscriptionAdapter extends MyBaseAdapter {

	/**
	 * Backs the rows by index; getView reads position straight from this list.
	 */
	ArrayList<NewPackage> product_list;
	String device_sn = "";

	public SubscriptionAdapter(Context context, ArrayList<NewPackage> product_list, String device_sn){
		this.context = context;
		this.product_list = product_list;
		this.device_sn = device_sn;
		// count is taken once from the list size when the adapter is built, and is not tied to
		// later changes of product_list.
		count = product_list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh RelativeLayout is built on every call and convertView is never used, so each
		// row's views and click listener are new.
		RelativeLayout view = new RelativeLayout(context);
		final NewPackage product = product_list.get(position);

		TextView package_name = AppManager.setTextView(context, 5, 0, 65, 7, 20, Gravity.CENTER_VERTICAL | Gravity.LEFT, view);
		package_name.setText(product.package_name);
		package_name.setTypeface(null, Typeface.BOLD);

		TextView price = AppManager.setTextView(context, 70, 0, 25, 7, 20, Gravity.CENTER_VERTICAL | Gravity.RIGHT, view);
		try {
			// Formats with two decimals in the device's default locale, so a cost of "12.5" shows
			// "$12.50", or "$12,50" where the comma is the decimal mark.
			price.setText("$" + String.format("%.2f", Double.valueOf(product.cost)));
			// The check formats again with Locale.US so that matching "9999.99" does not depend on
			// the device's decimal separator; a matching cost shows the Free string instead of a
			// price.
			if (String.format(Locale.US, "%.2f", Double.valueOf(product.cost)).equals("9999.99")) {
				price.setText(R.string.Free);
			}
		} catch (Exception e) {
			// A cost that is null or not a number makes Double.valueOf throw, and the price then
			// shows only "$".
			price.setText("$");
		}

		TextView data = AppManager.setTextView(context, 5, 7, 90, 5, 16, Gravity.CENTER_VERTICAL | Gravity.LEFT, view);
		data.setText(product.data + " / " + product.cycle_time + " " + product.cycle_time_type);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The millisecond timestamp pairs this package with the checkout screen, which
				// receives only the id, not the package.
				String id = System.currentTimeMillis() + "";
				AppManager.POAO.add(new PassOverActivityObject(id, product));

				Intent intent = new Intent(context, SubscriptionCheckOut.class);
				intent.putExtra("device_sn", device_sn);
				intent.putExtra("id", id);
				context.startActivity(intent);
			}
		});

		return view;
	}
}
