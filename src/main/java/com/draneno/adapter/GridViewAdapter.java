/*
 * Fills a seven-column calendar grid. Each cell is inflated from the layout resource passed to the
 * constructor and shows the day number from the matching entry of the date array. The first column
 * gets red day text, the last column blue, and a month's first day also shows its month number.
 * The cell count comes from the constructor rather than from the array length.
 */
package com.draneno.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draneno.smilekonnect.R;

public class GridViewAdapter extends BaseAdapter {

	Context context;
	int layoutResource;
	String[] date;
	int numberofdaybeforetoday;
	int startdayposition;
	int count = 0;

	public interface datecallback {
		public void ondatecallback();
	}
	datecallback datecallback = null;
	public void setdatecallback(datecallback back){
		this.datecallback = back;
	}
	
	/**
	 * count is used as given. A position past the end of date throws inside getView's second try
	 * block and yields an inflated cell with no text.
	 */
	public GridViewAdapter(Context context, int layoutitems, String[] date, int startdayposition, int numberofdaybeforetoday, int count) {
		
		this.context = context;
		this.layoutResource = layoutitems;
		this.date = date;
		this.startdayposition = startdayposition;
		this.numberofdaybeforetoday = numberofdaybeforetoday;
		this.count  = count;
	}
	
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
		
		// A new cell is inflated on every call, and convertView is returned only when inflation
		// throws.
		View view = null;
		
		try {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutResource, null);
		}
		catch (Exception e) {
			return convertView;
		}
		
		try {
			TextView date_textview = (TextView) view.findViewById(R.id.calendar_date);
			TextView remark = (TextView) view.findViewById(R.id.calendar_remark);

			// A null entry leaves the inflated cell without text.
			if (date[position] != null) {
				
				if (position%7==6) {
					date_textview.setTextColor(Color.BLUE);
				}
				if (position%7==0) {
					date_textview.setTextColor(Color.RED);
				}
				
				if (date_textview.getCurrentTextColor()!=Color.RED) {
					if (position>startdayposition+numberofdaybeforetoday) {
						
					}
				}
				
				// The date string is read by fixed offsets: characters 8–9 hold the day and 5–6
				// the month, so each entry needs at least ten characters.
				date_textview.setText(date[position].substring(8,10));
				
				// Drops a leading zero, so "07" is shown as "7".
				if (date_textview.getText().toString().substring(0,1).equals("0")) {
					date_textview.setText(date_textview.getText().toString().substring(1));
				}
				
				// On a month's first day the month is appended without its leading zero: month
				// characters "03" give "1/3", and "11" give "1/11".
				if (date_textview.getText().toString().equals("1")) {
					
					if (date[position].substring(5, 6).equals("0")) {
						date_textview.append("/"+date[position].substring(6, 7));
					}
					else {
						date_textview.append("/"+date[position].substring(5, 7));// current month
					}
				}
			}
		}
		catch (Exception e) {
			
		}
		
		return view;
	}

}
