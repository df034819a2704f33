/*
 * Shows each string of a list as one centered text row, for the list dialogs built in
 * MyBaseAdapter. The row count is fixed from the list size at construction.
 */
package com.draneno.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

public class MessageDialogListViewAdapter extends MyBaseAdapter {

	ArrayList<String> content;
	public MessageDialogListViewAdapter(Context context, ArrayList<String> content) {
		this.context = context;
		this.content = content;
		count = content.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		RelativeLayout view = new RelativeLayout(context);
		
		TextView text = AppManager.setTextView(context, 0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 25, Gravity.CENTER, view);
		text.setText(content.get(position));
		
		// Replaces the layout params that setTextView applied, adding 8 px above and below the
		// text.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 8, 0, 8);
		text.setLayoutParams(params);
		
		return view;
	}

}
