/*
 * Shows a phone's devices as one list with three sections (connected, owned, recently connected)
 * and turns row taps into menu choices. The constructor sorts the given devices and a stored
 * comma-separated history into three lists and works out each section's row count, header
 * included. getView maps a flat position onto a section by those counts. Setting and Subscription
 * choices go to the registered MyDeviceAdapterCallBack, except Setting on a recent row, which asks
 * the server about the serial and opens AddDevice when the reply arrives in onGeneralAPICallBack.
 */
package com.draneno.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.api.GeneralAPI;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.classfile.Device;
import com.draneno.classfile.PassOverActivityObject;
import com.draneno.smilekonnect.AddDevice;
import com.draneno.smilekonnect.AppManager;
import com.draneno.smilekonnect.AssignPackage;
import com.draneno.smilekonnect.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceAdapter extends MyBaseAdapter implements GeneralAPI.GeneralAPICallBack,
		HttpServiceListener.OnHttpErrorListener, HttpServiceListener.OnNetworkFailListener {
	/**
	 * Never read or written by any code in this class.
	 */
	boolean is_owned_connected_device = false;
	/**
	 * Owned devices whose serial differs from SN; these rows make up the "My Devices" section.
	 */
	ArrayList<Device> device_list = new ArrayList<Device>();
	/**
	 * Serials from the stored history that are not in the owned list and are not the connected
	 * serial, each wrapped in a new Device.
	 */
	ArrayList<Device> recent_list = new ArrayList<Device>();
	/**
	 * Holds the owned device matching SN, or a placeholder built from SN alone; it is empty when
	 * neither applies.
	 */
	ArrayList<Device> connected_device = new ArrayList<Device>();
	/**
	 * The unsplit device list exactly as passed in; it is handed on unchanged when the
	 * assign-package screen is opened.
	 */
	ArrayList<Device> all_list = new ArrayList<Device>();

	/**
	 * Becomes "yes" only when one of the owned devices has serial SN; connected-row menu choices
	 * pass it on as the owner flag.
	 */
	String is_connected_device_owner = "no";
	/**
	 * Stays true when a real owned match was found and also when no placeholder was added; it is
	 * false only after the placeholder is created.
	 */
	boolean is_connected_device_in_device_list = false;
	/**
	 * Serial of the device the phone is connected to now; it is compared with every owned and
	 * recent serial.
	 */
	String SN;

	/**
	 * Row counts per section, each one more than its list size so the header fits, or 0 when the
	 * list is empty.
	 */
	int device_list_count, connected_device_count, recent_device_count;

	public MyDeviceAdapter(Context c, ArrayList<Device> a, String device_sn) {
		context = c;

		// SN must be set before the split below, because both the split and all_list_contain_SN
		// compare against it.
		SN = device_sn;
		all_list = a;
		// This has to run before the counts are worked out, since it is what fills the three lists
		// they are based on. Splitting an empty history gives one empty string, and that string is
		// filtered out inside.
		move_device_list_to_connected_device(
				a,
				AppManager.recentdevice.getString("recentdevice", "").split(
						","));

		// each non-empty section takes one extra row for its header
		if (device_list.size() > 0)
			device_list_count = device_list.size() + 1;
		else
			device_list_count = 0;

		if (connected_device.size() > 0)
			connected_device_count = connected_device.size() + 1;
		else
			connected_device_count = 0;

		if (recent_list.size() > 0)
			recent_device_count = recent_list.size() + 1;
		else
			recent_device_count = 0;

		// Total rows. For example, 1 connected, 2 owned and 3 recent serials give 2 + 3 + 4 = 9.
		count = device_list_count + connected_device_count
				+ recent_device_count;

	}

	@Override
	public void onGeneralAPICallBack(final String response, final String apiType) {
		hideProgressBar();
		Log.i("", "onGeneralAPICallBack2");

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("", "onGeneralAPICallBack3");
				// Only the serial-check reply is handled. Replies for any other apiType are
				// ignored.
				if (apiType.equals("doCheckDeviceSN.php")) {
					try {
						JSONObject jso = new JSONObject(response);
						String is_linkup = jso.optString("is_linkup", "");
						String is_active = jso.optString("is_active", "");
						// The serial comes from the reply, not from the request, so AddDevice gets
						// whatever serial the server echoed back.
						String device_sn = jso.optString("device_sn", "");
						Log.i("", "onGeneralAPICallBack.is_active=" + is_active);
						// Any value other than "yes" is treated as inactive, and that includes a
						// missing key, which optString turns into "".
						if (is_active.equals("yes")) {
							Intent a = new Intent(context, AddDevice.class);
							String is_linkup2 = "linkup";
							// A serial already in the owned list opens AddDevice in "setting"
							// mode. Any other serial opens it in "linkup" mode.
							for (int i1 = 0; i1 < device_list.size(); i1++) {
								if (device_list.get(i1).device_sn
										.equals(device_sn)) {
									is_linkup2 = "setting";
									break;
								}
							}

							a.putExtra("type", is_linkup2);
							a.putExtra("is_linkup", is_linkup);
							String is_owner = "no";
							a.putExtra("device_name", device_sn);
							a.putExtra("sn", device_sn);

							// Uses the same owned-list test as the mode above, so is_owner is
							// "yes" exactly when type is "setting".
							for (int i1 = 0; i1 < device_list.size(); i1++) {
								if (device_list.get(i1).device_sn
										.equals(device_sn)) {
									is_owner = "yes";
									break;
								}
							}

							Log.i("", "is_owner=" + is_owner);
							a.putExtra("is_owner", is_owner);
							context.startActivity(a);
						} else {
							toast(context.getResources().getString(
									R.string.Incorrect_SN));
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only logged, so no activity opens and
						// no toast appears.
						e.printStackTrace();
					}
				}

			}
		});

	}

	/**
	 * Receives the Setting and Subscription choices; each call site checks it for null, so leaving
	 * it unset means those choices only close the menu.
	 */
	MyDeviceAdapterCallBack MyDeviceAdapterCallBack;

	public static interface MyDeviceAdapterCallBack {
		/**
		 * Arguments: serial, display name, owner flag, a "yes"/"no" flag that is "yes" only for
		 * the connected row, and the action, "device" or "subscription".
		 */
		public void MyDeviceAdapterCallBack(String device_sn,
				String device_name, String is_owner,
				String is_connected_device_owner, String type);
	}

	public void setMyDeviceAdapterCallBack(
			MyDeviceAdapterCallBack MyDeviceAdapterCallBack) {
		this.MyDeviceAdapterCallBack = MyDeviceAdapterCallBack;
	}

	/**
	 * Splits device into connected_device and device_list by comparing each serial with SN, adds a
	 * placeholder if needed, then builds recent_list from the history array a.
	 */
	public void move_device_list_to_connected_device(ArrayList<Device> device,
			String a[]) {
		for (int i = 0; i < device.size(); i++) {
			if (device.get(i).device_sn.equals(SN)) {
				connected_device.add(device.get(i));
				is_connected_device_owner = "yes";
			} else {
				device_list.add(device.get(i));
			}
		}

		// With no owned match, a placeholder for SN is shown as connected, but only when
		// AppManager.getIP reports an address containing the 192.168.43. prefix.
		if (connected_device.size() == 0
				&& AppManager.getIP(context).contains("192.168.43.")) {
			connected_device.add(new Device("", SN, SN, ""));
			is_connected_device_in_device_list = false;
		} else {
			is_connected_device_in_device_list = true;
		}

		// History entries are kept in their stored order, and duplicates are not removed, so a
		// serial stored twice gives two recent rows.
		for (int i = 0; i < a.length; i++) {
			if (!all_list_contain_SN(device, a[i])
					&& !a[i].equals("")) {
				recent_list.add(new Device("", a[i], a[i], ""));
			}
		}

	}

	/**
	 * Tells whether str should be kept out of the recent list. When a connected row exists, SN
	 * counts as present even if it is not in a; otherwise only the serials in a are checked.
	 */
	private boolean all_list_contain_SN(ArrayList<Device> a, String str) {
		if (connected_device.size() > 0) 
		{
			Log.i("", "all_list_contain_SN.1");
			if (SN.equals(str)) 
			{
				Log.i("", "all_list_contain_SN.device_sn=" + str);
				Log.i("", "all_list_contain_SN.SN=" + SN);
				return true;
			}
			
		}
		
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).device_sn.equals(str)) {
				return true;
			}
		}
		Log.i("", "all_list_contain_SN.false");
		return false;
	}

	/**
	 * Linear search of a for a device whose serial equals str.
	 */
	private boolean device_list_contain_SN(
			ArrayList<Device> a, String str) {
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).device_sn.equals(str)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Linear search of the history array for an exact string match.
	 */
	private boolean recent_list_contain_SN(String a[], String str) {
		for (int i = 0; i < a.length; i++) {
			if (a[i].equals(str)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {

		RelativeLayout rl = new RelativeLayout(context);

		// When C is 0 this branch never runs, and position 0 falls through to the My Devices
		// header, or to the recent header if D is also 0.
		if (position < connected_device_count) {
			// Within this section, row 0 is the header, so device rows index connected_device by
			// position - 1.
			if (position == 0) {
				TextView tv = AppManager.setTextView(context, 5.00f, 0.00f,
						90.00f, 8.00f, 20, Gravity.LEFT | Gravity.CENTER_VERTICAL,
						rl);
				tv.setText(R.string.Connected_Devices);
				tv.setTypeface(null, Typeface.BOLD);

			} else {

				RelativeLayout rl_row1 = new RelativeLayout(context);
				// Each device row is 15% of the screen height.
				RelativeLayout.LayoutParams rl_row1_params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) (AppManager.screenSize.getScreenSizeY() * 0.15)
				);

				rl.addView(rl_row1);
				rl_row1.setLayoutParams(rl_row1_params);

				TextView textView1 = AppManager.setTextView(context, 35.00f,
						0.00f, 50.00f, 5.00f, 20, Gravity.LEFT
								| Gravity.CENTER_VERTICAL, rl);
				textView1.setText(connected_device.get(position - 1).device_name);
				textView1.setTypeface(null, Typeface.BOLD);

				TextView textView2 = AppManager.setTextView(context, 35.00f,
						5.00f, 50.00f, 5.00f, 20, Gravity.LEFT
								| Gravity.CENTER_VERTICAL, rl);
				textView2.setText(connected_device.get(position - 1).device_sn);

				TextView textView3 = AppManager.setTextView(context, 35.00f,
						10.00f, 50.00f, 5.00f, 15, Gravity.LEFT
								| Gravity.CENTER_VERTICAL, rl);

				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
						"yyyy-MM-dd");

				// The stored timestamp is parsed in full and then printed as its date part only.
				// If parsing fails, the "Owned at" line stays blank.
				try {
					String d_str = simpleDateFormat2.format(simpleDateFormat1
							.parse(connected_device.get(position - 1).create_dt));
					textView3.setText(context.getResources().getString(
							R.string.Owned_at)
							+ " " + d_str);
				} catch (ParseException e) {

				}

				ImageView circle = AppManager.setImageView(context, 2.00f,
						0.00f, 6.00f, 15.00f, ScaleType.FIT_CENTER, rl);
				circle.setImageResource(R.drawable.green_spot);

				ImageView imageView = AppManager.setImageView(context, 10.00f,
						0.00f, 25.00f, 15.00f, ScaleType.FIT_CENTER, rl);
				imageView.setImageResource(R.drawable.nuu_front);

				ImageView btn_more = AppManager.setImageView(context, 86.00f,
						0.00f, 13.00f, 15.00f, ScaleType.FIT_CENTER, rl);
				btn_more.setImageResource(R.drawable.btn_more);
				btn_more.setVisibility(View.INVISIBLE);

				// The tap opens a three-item menu. Choices are matched by their localized label
				// and not by index, so labels must be unique; the Linkup_device and Assign_Package
				// branches below match no item in this menu.
				rl_row1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						final ArrayList<String> content2 = new ArrayList<String>();
						boolean is_linkup = is_connected_device_in_device_list;
						content2.add(context.getResources().getString(
								R.string.Setting));
						
						content2.add(context.getResources().getString(
								R.string.Subscription));
						
						content2.add(context.getResources().getString(
								R.string.Cancel));

						MessageDialogListView(
								context.getResources().getString(
										R.string.Please_select_for_device)
										+ " "
										+ connected_device.get(position - 1).device_name,
								new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int arg2, long arg3) {
										if (content2.get(arg2).equals(
												context.getResources()
														.getString(
																R.string.Cancel))) {
											dialog.dismiss();
										} else if (content2
												.get(arg2)
												.equals(context
														.getResources()
														.getString(
																R.string.Setting))) {
											dialog.dismiss();

											if (MyDeviceAdapterCallBack != null) {
												// Passes is_connected_device_owner as the owner
												// flag, which is "no" for the placeholder row, and
												// "yes" as the connected flag.
												MyDeviceAdapterCallBack.MyDeviceAdapterCallBack(
														connected_device.get(
																position - 1).device_sn,
														connected_device.get(
																position - 1).device_name,
														is_connected_device_owner,
														"yes", "device");
											}

										} else if (content2
												.get(arg2)
												.equals(context
														.getResources()
														.getString(
																R.string.Subscription))) {
											dialog.dismiss();
											if (MyDeviceAdapterCallBack != null) {
												MyDeviceAdapterCallBack.MyDeviceAdapterCallBack(
														connected_device.get(
																position - 1).device_sn,
														connected_device.get(
																position - 1).device_name,
														is_connected_device_owner,
														"yes", "subscription");
											}
										} else if (content2
												.get(arg2)
												.equals(context
														.getResources()
														.getString(
																R.string.Linkup_device))) {
											dialog.dismiss();
										} else if (content2
												.get(arg2)
												.equals(context
														.getResources()
														.getString(
																R.string.Assign_Package))) {
											dialog.dismiss();
										}

									}
								}, content2);
					}
				});
			}

		}

		else if (position == connected_device_count && device_list_count > 0) {
			TextView tv = AppManager.setTextView(context, 5.00f, 0.00f,
					90.00f, 8.00f, 20, Gravity.LEFT | Gravity.CENTER_VERTICAL,
					rl);
			tv.setText(R.string.My_Devices);
			tv.setTypeface(null, Typeface.BOLD);
		} else if (position == connected_device_count + device_list_count) {
			TextView tv = AppManager.setTextView(context, 5.00f, 0.00f,
					90.00f, 8.00f, 20, Gravity.LEFT | Gravity.CENTER_VERTICAL,
					rl);
			tv.setText(R.string.Recently_Connected);
			tv.setTypeface(null, Typeface.BOLD);

		} else if (position < connected_device_count + device_list_count) {
			RelativeLayout rl_row1 = new RelativeLayout(context);
			RelativeLayout.LayoutParams rl_row1_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) (AppManager.screenSize.getScreenSizeY() * 0.15)
			);

			rl.addView(rl_row1);
			rl_row1.setLayoutParams(rl_row1_params);

			TextView textView1 = AppManager.setTextView(context, 35.00f, 0.00f,
					50.00f, 5.00f, 20, Gravity.LEFT
							| Gravity.CENTER_VERTICAL, rl);
			textView1.setText(device_list.get(
					position - connected_device_count - 1).device_name);
			textView1.setTypeface(null, Typeface.BOLD);

			TextView textView2 = AppManager.setTextView(context, 35.00f, 5.00f,
					50.00f, 5.00f, 20, Gravity.LEFT
							| Gravity.CENTER_VERTICAL, rl);
			textView2.setText(device_list.get(
					position - connected_device_count - 1).device_sn);

			TextView textView3 = AppManager.setTextView(context, 35.00f,
					10.00f, 50.00f, 5.00f, 15, Gravity.LEFT
							| Gravity.CENTER_VERTICAL, rl);

			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
					"yyyy-MM-dd");

			try {
				String d_str = simpleDateFormat2.format(simpleDateFormat1
						.parse(device_list.get(
								position - connected_device_count - 1).create_dt));
				textView3.setText(context.getResources().getString(
						R.string.Owned_at)
						+ " " + d_str);
			} catch (ParseException e) {

			}

			ImageView circle = AppManager.setImageView(context, 2.00f, 0.00f,
					6.00f, 15.00f, ScaleType.FIT_CENTER, rl);
			// The red dot marks rows that are not the current connection; the connected row uses a
			// green dot.
			circle.setImageResource(R.drawable.red_spot);

			ImageView imageView = AppManager.setImageView(context, 10.00f,
					0.00f, 25.00f, 15.00f, ScaleType.FIT_CENTER, rl);
			imageView.setImageResource(R.drawable.nuu_front);

			ImageView btn_more = AppManager.setImageView(context, 86.00f,
					0.00f, 13.00f, 15.00f, ScaleType.FIT_CENTER, rl);
			btn_more.setImageResource(R.drawable.btn_more);
			btn_more.setVisibility(View.INVISIBLE);

			rl_row1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					final ArrayList<String> content2 = new ArrayList<String>();
					content2.add(context.getResources().getString(
							R.string.Setting));
					content2.add(context.getResources().getString(
							R.string.Subscription));
					content2.add(context.getResources().getString(
							R.string.Cancel));

					MessageDialogListView(
							context.getResources().getString(
									R.string.Please_select_for_device)
									+ " "
									+ device_list.get(
											position - connected_device_count
													- 1).device_name,
							new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int arg2, long arg3) {
									if (content2.get(arg2).equals(
											context.getResources().getString(
													R.string.Cancel))) {
										dialog.dismiss();
									} else if (content2.get(arg2).equals(
											context.getResources().getString(
													R.string.Setting))) {
										dialog.dismiss();
										
										Log.i("","AddDevice.0");
										
										// Owned devices are always reported with owner "yes" and
										// connected "no".
										if (MyDeviceAdapterCallBack != null) {
											MyDeviceAdapterCallBack
													.MyDeviceAdapterCallBack(
															device_list
																	.get(position
																			- connected_device_count
																			- 1).device_sn,
															device_list
																	.get(position
																			- connected_device_count
																			- 1).device_name,
															"yes",
															"no",
															"device");
										}

									} else if (content2.get(arg2).equals(
											context.getResources().getString(
													R.string.Assign_Package))) {
										dialog.dismiss();
									} else if (content2
											.get(arg2)
											.equals(context
													.getResources()
													.getString(
															R.string.Subscription))) {
										dialog.dismiss();

										if (MyDeviceAdapterCallBack != null) {
											MyDeviceAdapterCallBack
													.MyDeviceAdapterCallBack(
															device_list
																	.get(position
																			- connected_device_count
																			- 1).device_sn,
															device_list
																	.get(position
																			- connected_device_count
																			- 1).device_name,
															"yes", "no",
															"subscription");
										}

									}

								}
							}, content2);
				}
			});

		} else {
			RelativeLayout rl_row1 = new RelativeLayout(context);
			RelativeLayout.LayoutParams rl_row1_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) (AppManager.screenSize.getScreenSizeY() * 0.15)
			);

			rl.addView(rl_row1);
			rl_row1.setLayoutParams(rl_row1_params);

			TextView textView1 = AppManager.setTextView(context, 35.00f, 0.00f,
					50.00f, 5.00f, 20, Gravity.LEFT
							| Gravity.CENTER_VERTICAL, rl);
			textView1.setText(recent_list.get(
					position - connected_device_count - device_list_count - 1).device_name);
			textView1.setTypeface(null, Typeface.BOLD);

			TextView textView2 = AppManager.setTextView(context, 35.00f, 5.00f,
					50.00f, 5.00f, 20, Gravity.LEFT
							| Gravity.CENTER_VERTICAL, rl);
			textView2.setText(recent_list.get(
					position - connected_device_count - device_list_count - 1).device_sn);

			TextView textView3 = AppManager.setTextView(context, 35.00f,
					10.00f, 50.00f, 5.00f, 15, Gravity.LEFT
							| Gravity.CENTER_VERTICAL, rl);

			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
					"yyyy-MM-dd");

			try {
				String d_str = simpleDateFormat2.format(simpleDateFormat1
						.parse(recent_list.get(
								position - connected_device_count
										- device_list_count - 1).create_dt));
				textView3.setText(context.getResources().getString(
						R.string.Owned_at)
						+ " " + d_str);
			} catch (ParseException e) {

			}

			ImageView circle = AppManager.setImageView(context, 2.00f, 0.00f,
					6.00f, 15.00f, ScaleType.FIT_CENTER, rl);
			circle.setImageResource(R.drawable.red_spot);

			ImageView imageView = AppManager.setImageView(context, 10.00f,
					0.00f, 25.00f, 15.00f, ScaleType.FIT_CENTER, rl);
			imageView.setImageResource(R.drawable.nuu_front);

			ImageView btn_more = AppManager.setImageView(context, 86.00f,
					0.00f, 13.00f, 15.00f, ScaleType.FIT_CENTER, rl);
			btn_more.setImageResource(R.drawable.btn_more);
			btn_more.setVisibility(View.INVISIBLE);

			rl_row1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					final ArrayList<String> content2 = new ArrayList<String>();
					content2.add(context.getResources().getString(
							R.string.Setting));
					content2.add(context.getResources().getString(
							R.string.Subscription));
					content2.add(context.getResources().getString(
							R.string.Cancel));

					MessageDialogListView(
							context.getResources().getString(
									R.string.Please_select_for_device)
									+ " "
									+ recent_list.get(
											position - connected_device_count
													- device_list_count - 1).device_name,
							new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int arg2, long arg3) {
									if (content2.get(arg2).equals(
											context.getResources().getString(
													R.string.Cancel))) {
										dialog.dismiss();
									} else if (content2.get(arg2).equals(
											context.getResources().getString(
													R.string.Setting))) {
										dialog.dismiss();

										// Setting on a recent row does not call the callback. It
										// shows the progress dialog and asks doCheckDeviceSN.php
										// about the serial, and onGeneralAPICallBack then decides
										// whether AddDevice opens.
										showProgressBar();

										ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
										params.add(new BasicNameValuePair("device_sn", recent_list.
												get(position - connected_device_count
														- device_list_count - 1).device_sn));
										requestGeneralAPI(context, params,
												"doCheckDeviceSN.php");

									} else if (content2.get(arg2).equals(
											context.getResources().getString(
													R.string.Assign_Package))) {
										dialog.dismiss();
									} else if (content2
											.get(arg2)
											.equals(context
													.getResources()
													.getString(
															R.string.Subscription))) {
										// Subscription on a recent row goes straight to the
										// callback, with owner "yes" and connected "no", like
										// owned rows.
										dialog.dismiss();
										if (MyDeviceAdapterCallBack != null) {
											MyDeviceAdapterCallBack
													.MyDeviceAdapterCallBack(
															recent_list
																	.get(position
																			- connected_device_count
																			- device_list_count
																			- 1).device_sn,
															recent_list
																	.get(position
																			- connected_device_count
																			- device_list_count
																			- 1).device_name,
															"yes", "no",
															"subscription");
										}

									}

								}
							}, content2);
				}
			});

		}
		return rl;
	}

	/**
	 * Wires this adapter in as result, HTTP-error and network-failure listener, then queues the
	 * request.
	 */
	public void requestGeneralAPI(Context c,
			final ArrayList<BasicNameValuePair> params, final String apiType) {
		final GeneralAPI a = new GeneralAPI(c, params, apiType);
		a.setGeneralAPICallBack(this);
		a.setOnHttpErrorListener(this);
		a.setOnNetworkFailListener(this);

		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one. The post holds the request back until the current event handling returns.
		new Handler().post(new Runnable() {

			public void run() {
				HttpRequests.Requests.makeRequest(a);
			}

		});
	}

	public void showProgressBar() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				LinearLayout v1 = new LinearLayout(AppManager.homecontext);

				((Activity) context).getLayoutInflater().inflate(
						R.layout.progressbar, v1);

				v1.setBackgroundColor(Color.WHITE);

				TextView textView1 = (TextView) v1.findViewById(R.id.textView1);
				textView1.setText(context.getResources().getString(
						R.string.Loading));
				textView1.setTextSize(AppManager.textSize(30));
				textView1.setTextColor(Color.BLACK);

				ProgressBar progressBar1 = (ProgressBar) v1
						.findViewById(R.id.progressBar1);
				// The spinner is square, with a side of textratio × 35 × screen density in pixels.
				progressBar1.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (AppManager.textratio * 35 * AppManager.screenSize.getdensity()),
						(int) (AppManager.textratio * 35 * AppManager.screenSize.getdensity())));

				AlertDialog.Builder a = new AlertDialog.Builder(
						AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT);
				a.setView(v1).setCancelable(true);
				dialog = a.create();
				dialog.show();
			}
		});
	}

	/**
	 * Opens AssignPackage for result (request code 3000). Instead of putting the lists in the
	 * intent, it registers them in AppManager.POAO under ids and passes only the ids.
	 */
	private void getToAssignPackage(int position) {

		Intent a = new Intent(context, AssignPackage.class);

		// Both ids come from the current time, with suffixes "1" and "2", so they differ even when
		// the two reads fall in the same millisecond.
		String device_list_id = System.currentTimeMillis() + "1";
		String subscription_list_id = System.currentTimeMillis() + "2";
		AppManager.POAO.add(new PassOverActivityObject(device_list_id,
				all_list));
		AppManager.POAO.add(new PassOverActivityObject(subscription_list_id,
				AppManager.subscription_list));

		a.putExtra("device_list_id", device_list_id);
		a.putExtra("subscription_list_id", subscription_list_id);

		// The receiver indexes all_list by position; the subscription selection always starts at
		// 0.
		a.putExtra("device_position", position);
		a.putExtra("subscription_position", 0);

		a.putExtra("sn", SN);
		((Activity) context).startActivityForResult(a, 3000);
	}

	@Override
	public boolean onError(String url, int errorCode, String errorMsg) {
		return false;
	}

	@Override
	public void onNoNetwork(String url) {

	}

	@Override
	public void onHttpTimeout(String url) {

	}
}
