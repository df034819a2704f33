/*
 * Shared base for the list adapters. Subclasses set context and count and override getView. The
 * base supplies fixed empty item lookups plus toast and dialog helpers. Every helper casts context
 * to Activity and posts its work to the UI thread, so it can be called from a worker thread but
 * needs an Activity context. The dialog field keeps the most recently shown dialog, and
 * hideProgressBar later dismisses it.
 */
package com.draneno.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.smilekonnect.AppManager;
import com.draneno.smilekonnect.R;

import java.util.ArrayList;

public class MyBaseAdapter extends BaseAdapter {

	/**
	 * Set by each subclass constructor and read by all the helpers below.
	 */
	Context context;
	/**
	 * Each dialog helper overwrites this, so only the latest dialog can be closed through
	 * hideProgressBar.
	 */
	AlertDialog dialog;
	/**
	 * The number of rows reported to the list. Subclasses set it from their data size, and zero
	 * shows no rows.
	 */
	int count = 0;
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void toast(final String message){
		
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void hideProgressBar(){
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The check makes the call harmless when no dialog was shown or it is already
				// closed.
				if (dialog!=null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Builds a title bar above a centered message. The confirm button runs listener and the cancel
	 * button only closes. setCancelable(false) stops the back key and outside taps from closing
	 * the dialog.
	 */
	public void MessageDialogWithYesNo(final String title, final String content, final DialogInterface.OnClickListener listener){

		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				LinearLayout dialogview = new LinearLayout(context);
				dialogview.setOrientation(LinearLayout.VERTICAL);
				// One params object is shared by both text views, giving each full width and
				// wrapped height.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				TextView Title = new TextView(context);
				TextView Content = new TextView(context);
				
				Title.setTextSize(AppManager.textSize(25));
				Content.setLayoutParams(params);
				dialogview.addView(Title);
				dialogview.addView(Content);
				
				Content.setText(content);
				Content.setGravity(Gravity.CENTER);
				Content.setTextColor(Color.BLACK);
				Content.setBackgroundColor(Color.WHITE);
				Content.setTextSize(AppManager.textSize(25));
				
				Title.setText(title);
				Title.setGravity(Gravity.LEFT);
				Title.setBackgroundColor(context.getResources().getColor(R.color.title_bar));
				Title.setTextColor(Color.WHITE);
				
				Content.setPadding(10,10,10,10);
				Title.setPadding(10,10,10,10);
				Title.setLayoutParams(params);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setView(dialogview)
				.setPositiveButton(R.string.confirm, listener)
				.setNegativeButton(R.string.cancel, null)
				.setCancelable(false);
			
				dialog = alert.create();
				dialog.show();
				
				// Button text sizes are set after show() because getButton returns the buttons
				// only once the dialog has been shown.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize((float)(25*AppManager.textratio));
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize((float)(25*AppManager.textratio));
			}
		});
	}
	
	/**
	 * Shows the strings as a tappable list under a title. A tap goes to listener and does not
	 * close the dialog by itself, so the listener can call hideProgressBar to close it.
	 */
	public void MessageDialogListView(final String title, final AdapterView.OnItemClickListener listener, final ArrayList<String> content){
			
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RelativeLayout view = new RelativeLayout(context);
				ListView listview = new ListView(context);
				listview.setAdapter(new MessageDialogListViewAdapter(context, content));
				listview.setOnItemClickListener(listener);
				view.addView(listview);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setView(view)
				.setTitle(title);
				
				dialog = alert.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * The same list dialog without a title.
	 */
	public void MessageDialogListViewWithNoTitle(final AdapterView.OnItemClickListener listener, final ArrayList<String> content){
			
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RelativeLayout view = new RelativeLayout(context);
				ListView listview = new ListView(context);
				listview.setAdapter(new MessageDialogListViewAdapter(context, content));
				listview.setOnItemClickListener(listener);
				view.addView(listview);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setView(view);
				
				dialog = alert.create();
				dialog.show();
			}
		});
	}	
}
