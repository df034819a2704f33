/*
 * Lets the user pick a device, a start date and a subscription package, then sends the choice to
 * assignPackageToDevice.php. The device and subscription lists are looked up in the shared
 * AppManager.POAO list by ids passed in the intent, and onDestroy removes those entries. Text
 * views serve as pickers: device and package open list dialogs, and the date opens AppManager's
 * calendar, whose pick returns through onCalendarCallBack. The pickers, the labels and the request
 * all share device_position and subscription_position. A completed request shows a success dialog
 * that finishes with result code 2000.
 */
package com.draneno.smilekonnect;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draneno.classfile.Device;
import com.draneno.classfile.Subscription;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

public class AssignPackage extends NoMenuBaseActivity implements AppManager.CalendarCallBack{
	String device_list_id="",subscription_list_id="";
	String sn ="";
	/**
	 * A device_position of -1 means no device was preselected. The two day counts bound the
	 * calendar from today to at most 90 days ahead.
	 */
	int device_position = -1,subscription_position = 0,numberofdaybeforetoday = 0,numberofdayaftertoday = 90;
	TextView AssignPackage_spinner;
	TextView Date_spinner;
	TextView Package_spinner;
	ArrayList<Device> device_list = new ArrayList<Device>(),original_device_list = new ArrayList<Device>();
	ArrayList<Subscription> subscription_list;
	protected void onDestroy(){
		super.onDestroy();
    	// Drops the lists registered for this screen so they do not stay in AppManager.POAO after
    	// it closes.
    	AppManager.RemoveIdFromPOAO(subscription_list_id);
    	AppManager.RemoveIdFromPOAO(device_list_id);
    }
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = this.getIntent().getExtras();
		device_list_id = extras.getString("device_list_id");
		subscription_list_id = extras.getString("subscription_list_id");
		device_position = extras.getInt("device_position");
		subscription_position = extras.getInt("subscription_position");
		sn = extras.getString("sn");
		// If an id is not found, that list keeps its default: an empty device list, or null for
		// subscriptions.
		for(int i=0;i<AppManager.POAO.size();i++){
			if(AppManager.POAO.get(i).id.equals(device_list_id)){
				original_device_list =((ArrayList<Device>)AppManager.POAO.get(i).object);
			}
			if(AppManager.POAO.get(i).id.equals(subscription_list_id)){
				subscription_list =((ArrayList<Subscription>)AppManager.POAO.get(i).object);
			}
		}
		title_bar.setText(R.string.Assign_Package);
		AppManager.setTextView(context,5,10,96,8,20,Gravity.LEFT,BaseLayout).setText(R.string.Assign_Package_to_Device_c);
		AssignPackage_spinner = AppManager.setTextView(context,5,18,96,8,16,Gravity.LEFT,BaseLayout);
		AssignPackage_spinner.setTextColor(getResources().getColor(R.color.title_bar));
		AppManager.setTextView(context,5,26,96,8,20,Gravity.LEFT,BaseLayout).setText(R.string.Date_c);
		Date_spinner = AppManager.setTextView(context,5,34,96,8,16,Gravity.LEFT,BaseLayout);
		Date_spinner.setTextColor(getResources().getColor(R.color.title_bar));
		AppManager.setTextView(context,5,42,96,8,20,Gravity.LEFT,BaseLayout).setText(R.string.Package_c);
		Package_spinner = AppManager.setTextView(context,5,50,96,8,16,Gravity.LEFT,BaseLayout);
		Package_spinner.setTextColor(getResources().getColor(R.color.title_bar));
		
		TextView Apply_now = AppManager.setTextView(context,52.7,58,37.2,5.4,18,Gravity.CENTER,BaseLayout);
		Apply_now.setText(R.string.Apply_now);
		Apply_now.setTextColor(Color.WHITE);
		Apply_now.setBackgroundColor(getResources().getColor(R.color.title_bar));
		// Must run before setDevice and before device_choice is built, because it fills
		// device_list and adjusts the device_position they index.
		move_device_list_to_connected_device(original_device_list);
		// Besides the package label, this sets the date label to today.
		setPackage();
		setDevice();
		AppManager.setCalendarCallBack(this);
		// The choices follow device_list order, so the clicked position indexes device_list
		// directly.
		final ArrayList<String> device_choice = new ArrayList<String>();
		for(Device device:device_list){
			device_choice.add(device.device_name+"("+device.device_sn+")");
		}
		AssignPackage_spinner.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				MessageDialogListView(getResources().getString(R.string.Please_Select_Device),new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						device_position = position;
						setDevice();
						dialog.dismiss();
					}},device_choice);
			}});
		final ArrayList<String> package_choice = new ArrayList<String>();
		for(Subscription subscription:subscription_list){
			package_choice.add(AppManager.optlang(subscription.plan_name_cht, subscription.plan_name_cht,subscription.plan_name_eng));
		}
		Package_spinner.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				MessageDialogListView(getResources().getString(R.string.Please_Select_Package),new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						subscription_position = position;
						setPackage();
						dialog.dismiss();
					}},package_choice);
			}});
		Date_spinner.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Date Leave_Date = null,date_now = null;
				long howmanyday;
				SimpleDateFormat simple1 = new SimpleDateFormat("yyyy-MM-dd");  
				if(subscription_list.size()>0){
					try {
						Leave_Date = simple1.parse(subscription_list.get(subscription_position).effective_end_dt);
					} catch (ParseException e) {e.printStackTrace();}
					date_now = new Date(System.currentTimeMillis());
					// Whole days from now to the package end date, truncated by integer division.
					// The clamp keeps the calendar range between 0 and 90 days: an end 120 days
					// away gives 90, 30 days gives 30, and a past end gives 0.
					howmanyday = (Leave_Date.getTime()- date_now.getTime())/(24*60*60*1000);
					AppManager.show_calendar(context,numberofdaybeforetoday,(int) Math.max(0, Math.min(numberofdayaftertoday, howmanyday)));
				}
			}});
		Apply_now.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// These guards stop the get calls below from indexing an empty list.
				if(device_list.size()==0){
					toast(getResources().getString(R.string.You_have_no_device));
					return;
				}
				if(subscription_list.size()==0){
					toast(getResources().getString(R.string.You_have_no_package));
					return;
				}
				ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
				data.add(new BasicNameValuePair("roaming_plan_subscribe_record_id",subscription_list.get(subscription_position).roaming_plan_subscribe_record_id));
				data.add(new BasicNameValuePair("device_sn",device_list.get(device_position).device_sn));
				// The begin date is the label text: today's yyyy-MM-dd from setPackage, or the
				// calendar pick.
				data.add(new BasicNameValuePair("begin_date",Date_spinner.getText().toString()));
				showProgressBar();
				// The reply arrives in onGeneralAPICallBack and failures in onError; both hide the
				// progress bar.
				requestGeneralAPI(context,data,"assignPackageToDevice.php");
				}});
		
		
	}
	/**
	 * Choosing a package also resets the date label to today, discarding any earlier calendar
	 * pick.
	 */
	private void setPackage(){
		if(subscription_list.size()>0)
			Package_spinner.setText(AppManager.optlang(subscription_list.get(subscription_position).plan_name_cht, subscription_list.get(subscription_position).plan_name_cht,subscription_list.get(subscription_position).plan_name_eng));
		else
			Package_spinner.setText(R.string.You_have_no_package);
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
		String date_string = calendar.get(calendar.YEAR)+"-"+(calendar.get(calendar.MONTH)+1)+"-"+calendar.get(calendar.DAY_OF_MONTH);
		// Pads the month before the day, because the month insert moves the day to offset 8, where
		// the second insert expects it. With a four-digit year, month 3 and day 5 turn YYYY-3-5
		// into YYYY-03-5 and then YYYY-03-05.
		if((calendar.get(calendar.MONTH)+1)<10)
			date_string = date_string.substring(0, 5)+"0"+date_string.substring(5);
		if(calendar.get(calendar.DAY_OF_MONTH)<10)
			date_string = date_string.substring(0, 8)+"0"+date_string.substring(8);
		Date_spinner.setText(date_string);
	}
	private void setDevice(){
		if(device_list.size()>0)
			AssignPackage_spinner.setText(device_list.get(device_position).device_name+"("+device_list.get(device_position).device_sn+")");
		else
			AssignPackage_spinner.setText(R.string.You_have_no_device);
	}
	/**
	 * Puts the connected device sn first and copies the other devices, so that device_position
	 * still marks the same device. For [X(sn),A,B] with position 2, the front insert raises it to
	 * 3. Skipping X at j=0 lowers it to 2, which is still B in [sn,A,B]. If the selected device
	 * itself had the sn, the position becomes 0, the front entry.
	 */
	public void move_device_list_to_connected_device(ArrayList<Device> device_list_arraylist){
		if(!sn.equals("")){
			device_list.add(new Device("",sn,sn,""));
			if(device_position!=-1)
				device_position ++;
		}
		for(int j=0;j<device_list_arraylist.size();j++){
			if(!device_list_arraylist.get(j).device_sn.equals(sn))
				device_list.add(device_list_arraylist.get(j));
			else if(j<device_position) // the device moved to the front stood at or before the passed one
				device_position = j==device_position-1 ? 0 : device_position-1;
		}
		// With no preselection, the first entry is chosen.
		if(device_position == -1)
			device_position = 0;
	}
	public void onCalendarCallBack(final String date) {
		// Sets the label on the UI thread; a null or empty date leaves the current label
		// unchanged.
		runOnUiThread(new Runnable(){
			public void run() {
				if(date == null)
					return;
				if(date.equals(""))
					return;
				Date_spinner.setText(date);
			}});
		
	}
	@Override
	public void onGeneralAPICallBack(String return_string,String api_name) {
		try {
			// Parse errors are only printed; the success dialog below is shown either way.
			AppManager.getJSON(return_string);
		}catch(Exception e){e.printStackTrace();}
		hideProgressBar();
		runOnUiThread(new Runnable() {
			public void run() {
				Messagedialog(getResources().getString(R.string.Success), new View.OnClickListener(){
					public void onClick(View view) {
						dialog.dismiss();
						// Sets result code 2000 before closing so the calling activity receives
						// it.
						setResult(2000);
						finish();
					}});
			}});
	}
	@Override
	public boolean onError(String caller, int ErrorType, String message) {
		// Only hides the progress bar and returns false; the user sees no message here.
		hideProgressBar();
		return false;
	}
}
