/*
 * Shows a settings screen for one device serial number, filled from Intent extras, where the user
 * can link the device to their account, unlink it, rename it, or send it a new SSID and Wi-Fi
 * password. Server calls go through DoLinkupDevice, DoUnLinkDevice and requestGeneralAPI, with
 * their callbacks implemented on this activity. Device calls go to AppManager.getDeviceHost():
 * HTTP on port 8088 (/info and /setWifiAp) and UDP on port 55551. Replies are parsed into checkSN,
 * and the flow continues only when checkSN equals sn. A match leads to sending the Wi-Fi settings
 * or to a 30-second restarting wait, after which the phone's IP decides between restarting at
 * Loading and a success dialog that closes the screen.
 */
package com.draneno.smilekonnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.draneno.api.DoLinkupDevice;
import com.draneno.api.DoUnLinkDevice;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.classfile.MyTextWatcher;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Acts as its own listener for the linkup, unlink and HTTP-error callbacks. onGeneralAPICallBack
 * further down overrides the handler inherited from the base activity.
 */
public class AddDevice extends NoMenuBaseActivity implements DoLinkupDevice.DoLinkupDeviceCallBack,HttpServiceListener.OnHttpErrorListener,DoUnLinkDevice.DoUnLinkDeviceCallBack {
	/**
	 * Copies of the Intent extras, each left at "" when the extra is missing. is_owner, is_linkup
	 * and is_connected are compared with "yes", "no" or "" to decide which controls
	 * showAddDeviceLayout shows or locks.
	 */
	String sn="", device_name="", SSID="" , wifiPwd="" , is_owner="", is_linkup="", is_connected="";
	TextView add_device_sn_text,add_device_device_name_text,add_device_SSID_text,add_device_WIFI_Password_text,
	primary_Text, add_device_romove_Device_text,add_device_Add_Device_text;
	EditText add_device_device_name_edt,add_device_SSID_edt,add_device_WIFI_Password_edt;
	Switch primary_switch;
	RelativeLayout add_device_rl;
	/**
	 * Serial number reported by the device. getData() sets it from /info and getData(byte[]) sets
	 * it from a 0xA1 UDP field. It is cleared before each check and compared with sn, and it is
	 * read and written from background threads as well as the UI thread.
	 */
	public String checkSN="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("", "AddDevice.1");
		super.onCreate(savedInstanceState);
		// Each extra is read in its own try, so a null extras bundle only leaves that field at ""
		// instead of aborting onCreate.
		try {
			sn = this.getIntent().getExtras().getString("sn", "");
		} catch (Exception e2) {}
		try {
			device_name = this.getIntent().getExtras().getString("device_name", "");
		} catch (Exception e2) {}
		try {
			SSID = this.getIntent().getExtras().getString("SSID", "");
		} catch (Exception e2) {}
		try {
			wifiPwd = this.getIntent().getExtras().getString("wifiPwd", "");
		} catch (Exception e2) {}
		try {
			is_linkup = this.getIntent().getExtras().getString("is_linkup", "");
		} catch (Exception e2) {}
		try {
			is_connected = this.getIntent().getExtras().getString("is_connected", "");
		} catch (Exception e2) {}
		try {
			is_owner = this.getIntent().getExtras().getString("is_owner", "");
		} catch (Exception e2) {}
		// The panel is 91% of the screen height and starts 8% down, below the title bar. For
		// example, a 1000 px screen gives a panel 910 px tall at y = 80.
		add_device_rl = new RelativeLayout(context);
		BaseLayout.addView(add_device_rl);
		add_device_rl.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				(int)(AppManager.screenSize.getScreenSizeY()*0.91)));
		add_device_rl.setY((int)(AppManager.screenSize.getScreenSizeY()*0.08));
		add_device_rl.setBackgroundColor(0xffd2d6d8);
		
		title_bar.setText(R.string.Device);
		
		// Order matters here: setAddDeviceLayout creates the widgets that showAddDeviceLayout then
		// fills and wires up, so swapping the two calls would dereference null fields.
		setAddDeviceLayout();
		showAddDeviceLayout(sn, device_name, SSID, wifiPwd);
	}
	
	/**
	 * Fills the form, attaches the switch and button listeners, then hides or locks controls
	 * according to is_linkup, is_owner and is_connected. The parameters shadow the fields of the
	 * same names; sn is final because the remove listener captures it.
	 */
	public void showAddDeviceLayout(final String sn, String device_name, String SSID, String wifiPwd ){
		add_device_device_name_edt.setEnabled(true);
		add_device_SSID_edt.setEnabled(true);
		add_device_WIFI_Password_edt.setEnabled(true);

		add_device_rl.setVisibility(RelativeLayout.VISIBLE);
		title_bar.setText(R.string.Device_Setting);
		add_device_sn_text.setText("SN: "+sn);
		add_device_device_name_edt.setText(device_name);
		add_device_SSID_edt.setText(SSID);
		add_device_WIFI_Password_edt.setText(wifiPwd);
		// The switch has an effect only when a user is logged in (user_info_id non-empty). When
		// on, the button reads Next and the name stays editable, leading to the linkup path. When
		// off, the button reads Apply Change and the name is locked.
		primary_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
	        	if(AppManager.user.user_info_id.equals("")){
	        		return;
	        	}
	        	if(isChecked){
	        		add_device_Add_Device_text.setText(getResources().getString(R.string.Next));
	        	    add_device_device_name_edt.setEnabled(true);
	        	}else{
	        		add_device_Add_Device_text.setText(getResources().getString(R.string.Apply_Change));
	        		add_device_device_name_edt.setEnabled(false);
	        	}
	        };
		});
		// Locks the three inputs and asks the server to unlink this serial. Success closes the
		// screen in onDoUnLinkDeviceCallBack; onError only hides the progress bar, so the inputs
		// stay disabled.
		add_device_romove_Device_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {showProgressBar();
				add_device_device_name_edt.setEnabled(false);
				add_device_SSID_edt.setEnabled(false);
				add_device_WIFI_Password_edt.setEnabled(false);
				requestDoUnLinkDevice(sn, 
						add_device_device_name_edt.getText().toString(), 
						add_device_SSID_edt.getText().toString(), 
						add_device_WIFI_Password_edt.getText().toString());
			}
		});
		add_device_Add_Device_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The password must be 8 to 16 characters inclusive. For example, 7 or 17
				// characters only shows the toast and sends nothing. This check guards all three
				// paths below, including the rename-only path.
				if(add_device_WIFI_Password_edt.getText().toString().length()<8||
						add_device_WIFI_Password_edt.getText().toString().length()>16){
					toast(getResources().getString(R.string.Password_should_be_eight_to_sixteen_character));
				}else{
					// Three paths: with the switch on, link the device on the server; for an
					// owner, only rename through doUpdateDeviceInfo.php, with the result arriving
					// in onGeneralAPICallBack; otherwise, send the Wi-Fi settings straight to the
					// device with code 100.
					if(primary_switch.isChecked()){
					showProgressBar();
					add_device_device_name_edt.setEnabled(false);
					add_device_SSID_edt.setEnabled(false);
					add_device_WIFI_Password_edt.setEnabled(false);
					requestDoLinkupDevice(sn, 
							add_device_device_name_edt.getText().toString(), 
							add_device_SSID_edt.getText().toString(), 
							add_device_WIFI_Password_edt.getText().toString());
					}else{
						if(is_owner.equals("yes")){
							ArrayList<BasicNameValuePair> BasicNameValuePairs = new ArrayList<BasicNameValuePair>();
							BasicNameValuePairs.add(new BasicNameValuePair("device_sn", sn));
							BasicNameValuePairs.add(new BasicNameValuePair("device_name", add_device_device_name_edt.getText().toString()));
							showProgressBar();
							requestGeneralAPI(context,BasicNameValuePairs,"doUpdateDeviceInfo.php");
						}else{
							Log.i("", "checkDeviceSNThenRun.0");
							// Starts the HTTP task, which posts the settings to /setWifiAp if the
							// device's serial matches, and also starts the UDP check. Both run at
							// the same time, with no ordering between them.
							new checkDeviceSNThenRun().execute();
							checkDeviceSNThenRun(sn, (byte)100);
						} 
					}
				}
			}
		});
		// When is_linkup is empty the switch is always hidden. An owner whose device is not
		// connected loses the SSID and password rows, leaving rename and remove. A non-owner
		// cannot remove; if connected, the name is locked, and with no logged-in user the button
		// reads Next.
		if(is_linkup.equals("")){
			primary_switch.setVisibility(RelativeLayout.GONE);
			primary_Text.setVisibility(RelativeLayout.GONE);
			if(is_owner.equals("yes")){
				if(!is_connected.equals("yes")){
					add_device_SSID_text.setVisibility(RelativeLayout.GONE);
					add_device_SSID_edt.setVisibility(RelativeLayout.GONE);
					add_device_WIFI_Password_text.setVisibility(RelativeLayout.GONE);
					add_device_WIFI_Password_edt.setVisibility(RelativeLayout.GONE);
				}
			}else{
				add_device_romove_Device_text.setVisibility(RelativeLayout.GONE);
				if(is_connected.equals("yes")){
					add_device_device_name_edt.setEnabled(false);
					if(AppManager.user.user_info_id.equals("")){
						add_device_Add_Device_text.setText(getResources().getString(R.string.Next));
					}
				}
			}
		}else{
			// When is_linkup is set, owners never see the switch. Non-owners cannot remove the
			// device; with is_linkup "yes" they also lose the switch and name editing.
			Log.i("", "is_owner="+is_owner);
				if(is_owner.equals("yes")){
					primary_switch.setVisibility(RelativeLayout.GONE);
					primary_Text.setVisibility(RelativeLayout.GONE);
				}else{
					if(is_linkup.equals("yes")){
						primary_switch.setVisibility(RelativeLayout.GONE);
						primary_Text.setVisibility(RelativeLayout.GONE);
						add_device_device_name_edt.setEnabled(false);
					}
					add_device_romove_Device_text.setVisibility(RelativeLayout.GONE);
					if(AppManager.user.user_info_id.equals("")){
						add_device_Add_Device_text.setText(getResources().getString(R.string.Next));
					}
				}
		}if(is_linkup.equals("no")){
			MessagedialogForLongDescription(getResources().getString(R.string.tips), new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
		}
	}
	/**
	 * Sends outbuf over UDP to the device host and waits for one reply of up to 256 bytes, which
	 * getData parses on this background thread. With position 0, a matching checkSN then builds
	 * the Wi-Fi frame and sends it through the two-argument overload; a mismatch shows Retry/Abort
	 * instead.
	 */
	void udpconnection(final byte[] outbuf,final int position,final int port,final byte code){
		new Thread(new Runnable() {
			   public void run() {
				   try {
						InetAddress address = InetAddress.getByName(AppManager.getDeviceHost());
						final DatagramPacket packet = new DatagramPacket(outbuf, outbuf.length, address, port);
						DatagramSocket socket;
						try {
							// The local socket is bound to the same port number that the packet is
							// sent to.
							socket = new DatagramSocket(port);try {
								socket.send(packet);
								byte[] buffer=new byte[256];
								final DatagramPacket datapkt=new DatagramPacket(buffer,buffer.length);
								final DatagramSocket socketf = socket;
								// closes the socket after 15 seconds so receive() does not block forever
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(15000);
											// The watchdog closes the socket after 15 s even if a
											// reply has already arrived; closing an already closed
											// DatagramSocket has no effect.
											if(socketf!=null){
												socketf.close();
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
								// Blocks until a reply arrives or the watchdog closes the socket.
								// A close makes receive throw, which the inner catch swallows, so
								// nothing is parsed and no follow-up is sent.
								socket.receive(datapkt);
								Log.i("", "udp.receieve.position="+position);
								Log.i("", "checkDeviceSNThenRun.1");
								getData(datapkt.getData());
								socket.close();
								if(position==0){
									// sn here is the activity field, filled from the Intent in
									// onCreate.
									if(checkSN.equals(sn)){
										byte[] ssidBuffer = add_device_SSID_edt.getText().toString().getBytes();
										byte[] passwordBuffer = add_device_WIFI_Password_edt.getText().toString().getBytes();
										// code, payload length, then 0xAA SSID field and 0xAC password field
										byte[] data=new byte[2+(2+ssidBuffer.length)+(2+passwordBuffer.length)];
										data[0]=code;
										// The length byte counts everything after the header.
										// Example: SSID "home" (4 bytes) and password "12345678"
										// (8 bytes) give an 18-byte array with data[1] = 16. 0xAA
										// is at index 2 with 4 at index 3 and the SSID at 4–7;
										// 0xAC is at index 8 with 8 at index 9 and the password at
										// 10–17. The (byte) casts keep only the low 8 bits.
										data[1]=(byte) (2+ssidBuffer.length+2+passwordBuffer.length);
										data[2]=(byte) 0xAA;
										data[3]=(byte) ssidBuffer.length;
										for(int i=4;i<ssidBuffer.length+4;i++){
											data[i]=ssidBuffer[i-4];	
										}
										data[4+ssidBuffer.length]=(byte) 0xAC;
										data[4+1+ssidBuffer.length]=(byte) passwordBuffer.length;
										for(int i=6+ssidBuffer.length;i<passwordBuffer.length+6+ssidBuffer.length;i++){
											data[i]=passwordBuffer[i-(6+ssidBuffer.length)];
										}
										// The follow-up goes through the two-argument overload,
										// which uses port 55551 and a 15 s socket timeout and
										// parses the reply on the UI thread.
										udpconnection(data,-1);
									}else{
										// Taken when checkSN still differs from sn, for example
										// when no 0xA1 field arrived. Retry repeats the whole
										// check with the same code; Abort only shows a toast.
										MessageDialogWithRetryAbort(context,getResources().getString(R.string.Please_connect_the_device_and_press_Retry), new DialogInterface.OnClickListener() {	
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												new checkDeviceSNThenRun().execute();
												checkDeviceSNThenRun("", code);
											}
										}, new DialogInterface.OnClickListener() {			
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												toast(getResources().getString(R.string.The_new_SSID_and_password_are_not_yet_effective));
											}
										});
									}
								}
							} 
							catch (Exception e) {
							}
						} 
						catch (SocketException e) {
							// Reached when the local socket cannot be created; nothing is sent and
							// no dialog is shown.
							Log.i("", "position="+position+",click4="+e);
						}	
					} 
					catch (UnknownHostException e) {
						Log.i("", "click7");
					}
			   }
		}).start();
	}
	/**
	 * The dialog is built on the UI thread of AppManager.homecontext. The returned one-element
	 * array is filled by that runnable, so when this is called from a background thread dialog[0]
	 * can still be null when the method returns.
	 */
	public AlertDialog[] MessageDialogWithRetryAbort(final Context context,final String content, final DialogInterface.OnClickListener onYesClick,final DialogInterface.OnClickListener onNoClick) {
		final AlertDialog[] dialog = new AlertDialog[1];
			((Activity)AppManager.homecontext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LinearLayout message=new LinearLayout(AppManager.homecontext);
					message.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams textViewparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView message_text=new TextView(AppManager.homecontext);
					message_text.setLayoutParams(textViewparams);
					message.addView(message_text);
					message_text.setText(content);
					message_text.setGravity(Gravity.CENTER);
					message_text.setTextColor(Color.BLACK);
					message_text.setBackgroundColor(Color.WHITE);
					message_text.setTextSize(AppManager.textSize(22));
					message_text.setPadding(10, 10, 10, 10);
					AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.homecontext,AlertDialog.THEME_HOLO_LIGHT);
					builder.setView(message).setPositiveButton(R.string.Retry, onYesClick).setNegativeButton(R.string.Abort, onNoClick).setCancelable(false);
					dialog[0] = builder.create();
					dialog[0].show();
					// BUTTON1 and BUTTON2 are the older names for the positive and negative
					// buttons. getButton must come after show(), because the buttons are created
					// when the dialog is shown.
					dialog[0].getButton(DialogInterface.BUTTON1).setTextSize(AppManager.textSize(22));
					dialog[0].getButton(DialogInterface.BUTTON2).setTextSize(AppManager.textSize(22));
				};
			});
			return dialog;
		}
	/**
	 * Requires the phone's IP to contain "192.168.43."; otherwise it shows Retry/Abort and
	 * returns. When the IP matches, it clears checkSN, starts connectionThread to read /info, and
	 * sends the two-byte UDP frame {0x72, 0} with position 0. The code is carried along for the
	 * later Wi-Fi frame.
	 */
	private void checkDeviceSNThenRun(final String sn , final byte code ){
		if(!AppManager.getIP(context).contains("192.168.43.")){
			MessageDialogWithRetryAbort(context,getResources().getString(R.string.Please_connect_the_device_and_press_Retry), new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					new checkDeviceSNThenRun().execute();
					checkDeviceSNThenRun("", code);
				}
			}, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					toast(getResources().getString(R.string.The_new_SSID_and_password_are_not_yet_effective));
				}
			});
			return;
		}
		// Cleared so that a serial from an earlier attempt cannot satisfy the match in
		// udpconnection or getData().
		checkSN="";
		new connectionThread().execute();
		byte[] data = {0x72,0x0};
		udpconnection(data, 0, 55551, code);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with request code 100 and RESULT_OK runs the same linkup request as the switch
		// path, posted to the UI thread.
		if(requestCode==100){
			if(resultCode == RESULT_OK){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgressBar();
						add_device_device_name_edt.setEnabled(false);
						add_device_SSID_edt.setEnabled(false);
						add_device_WIFI_Password_edt.setEnabled(false);
						requestDoLinkupDevice(sn, 
								add_device_device_name_edt.getText().toString(), 
								add_device_SSID_edt.getText().toString(), 
								add_device_WIFI_Password_edt.getText().toString());
					}});
			}
		}
	}

	/**
	 * Builds the form fields for the linkup request and posts makeRequest through a Handler on the
	 * calling thread's looper, so it runs after the current event. The result arrives in
	 * onDoLinkupDeviceCallBack or onError.
	 */
	private void requestDoLinkupDevice(String sn, String name, String SSID, String wifiPwd){
		final ArrayList<BasicNameValuePair> BasicNameValuePairs = new ArrayList<BasicNameValuePair>();
		try {
			BasicNameValuePairs.add(new BasicNameValuePair("username", AppManager.user.email));
			BasicNameValuePairs.add(new BasicNameValuePair("regoin", AppManager.user.region));
			BasicNameValuePairs.add(new BasicNameValuePair("device_sn", sn));
			BasicNameValuePairs.add(new BasicNameValuePair("device_name", name));
			BasicNameValuePairs.add(new BasicNameValuePair("ssid", SSID));
			BasicNameValuePairs.add(new BasicNameValuePair("wifipassword", wifiPwd));
		} catch (Exception e) {}
		
		final DoLinkupDevice doLinkupDevice = new DoLinkupDevice(context, BasicNameValuePairs);
		doLinkupDevice.setDoLinkupDeviceCallBack(this);
		doLinkupDevice.setOnHttpErrorListener(this);
		new Handler().post(new Runnable() {
			public void run() {
				HttpRequests.Requests.makeRequest(doLinkupDevice);
			}
		});
	}
	private void setAddDeviceLayout(){
		add_device_rl.setBackgroundColor(0xffd2d6d8);
		add_device_sn_text=AppManager.setTextView(context, 9, 2, 82, 6, 1*18, Gravity.LEFT,add_device_rl);
		add_device_sn_text.setText("SN:");
		add_device_sn_text.setTextColor(Color.BLACK);
		add_device_device_name_text=AppManager.setTextView(context, 9, 10, 82, 6, 1*14, Gravity.BOTTOM,add_device_rl);
		add_device_device_name_text.setText(getResources().getString(R.string.Device_Name));
		add_device_device_name_text.setTextColor(Color.BLACK);
		add_device_device_name_edt=AppManager.setEditText(context, 9, 18, 82, 6, 1*18, 19,InputType.TYPE_CLASS_TEXT, add_device_rl);
		add_device_device_name_edt.setBackgroundResource(R.drawable.cornered_black_border);
		add_device_SSID_text=AppManager.setTextView(context, 9, 26, 82, 6, 1*14, Gravity.BOTTOM,add_device_rl);
		add_device_SSID_text.setText("SSID");
		add_device_SSID_text.setTextColor(Color.BLACK);
		add_device_SSID_edt=AppManager.setEditText(context, 9, 34, 82, 6, 1*18, 19,InputType.TYPE_CLASS_TEXT, add_device_rl);
		// Only the SSID field gets a MyTextWatcher.
		add_device_SSID_edt.addTextChangedListener(new MyTextWatcher(context,add_device_SSID_edt));
		add_device_SSID_edt.setBackgroundResource(R.drawable.cornered_black_border);
		add_device_WIFI_Password_text=AppManager.setTextView(context, 9, 42, 82, 6, 1*14, Gravity.BOTTOM,add_device_rl);
		add_device_WIFI_Password_text.setText(getResources().getString(R.string.WIFI_Password));
		add_device_WIFI_Password_text.setTextColor(Color.BLACK);
		add_device_WIFI_Password_edt=AppManager.setEditText(context, 9, 50, 82, 6, 1*18, 19,InputType.TYPE_CLASS_TEXT, add_device_rl);
		add_device_WIFI_Password_edt.setBackgroundResource(R.drawable.cornered_black_border);
		primary_Text=AppManager.setTextView(context, 9, 60, 50, 6, 1*18, Gravity.LEFT,add_device_rl);
		primary_Text.setText(R.string.Primary_user);
		primary_switch=AppManager.setSwitch(context, 70, 60, 21, 6, 1*18, Gravity.CENTER, add_device_rl);
		add_device_Add_Device_text=AppManager.setTextView(context, 46, 70, 45, 5.4, 1*18, Gravity.CENTER,add_device_rl);
		add_device_Add_Device_text.setText(getResources().getString(R.string.Apply_Change));
		add_device_Add_Device_text.setTextColor(Color.WHITE);
		add_device_Add_Device_text.setBackgroundColor(getResources().getColor(R.color.title_bar));
		add_device_romove_Device_text=AppManager.setTextView(context, 46, 78, 45, 5.4, 1*18, Gravity.CENTER,add_device_rl);
		add_device_romove_Device_text.setTextColor(Color.WHITE);
		add_device_romove_Device_text.setBackgroundColor(Color.RED);
		add_device_romove_Device_text.setText(R.string.Remove_Device);
		
	}
	/**
	 * Listener of requestDoLinkupDevice
	 * @param response - return response from API
	 */
	@Override
	public void onDoLinkupDeviceCallBack(String response){
		// The server response does not change the path here: whatever getJSON returns, the device
		// check starts next with code 98.
		hideProgressBar();
		try {
			AppManager.getJSON(response);
		} catch (Exception e) {}

		new checkDeviceSNThenRun().execute();
		checkDeviceSNThenRun(sn, (byte)98);
	}
	/**
	 * Two-argument overload: port 55551 for both ends, a 15 s read timeout on the socket instead
	 * of a watchdog thread, and the reply parsed on the UI thread. Any failure, including a
	 * timeout, closes the socket without a message.
	 */
	public void udpconnection(final byte[] outbuf,final int position){
		new Thread(new Runnable() {
			   public void run() {
				   	Log.i("", "click3");
					try {
						InetAddress address = InetAddress.getByName(AppManager.getDeviceHost());
						final DatagramPacket packet = new DatagramPacket(outbuf, outbuf.length, address, 55551);
						DatagramSocket socket = null;
						try {
							socket = new DatagramSocket(55551);
						} catch (SocketException e) {
							Log.i("", "click4="+e);
						}
						try {
							socket.setSoTimeout(15000);
							socket.send(packet);
							byte[] buffer=new byte[256];
							final DatagramPacket datapkt=new DatagramPacket(buffer,buffer.length);
							socket.receive(datapkt);
							// getData may show a progress bar and start the restart wait, so it is
							// posted to the UI thread here.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getData(datapkt.getData());
								}
							});
							socket.close();
						}
						catch (Exception e) {
							if(socket!=null){
								socket.close();
							}
						}
					}
					catch (UnknownHostException e) {
						Log.i("", "click7");
					}
			   }
		}).start();
	}
	
	/**
	 * Reads /info from the device and stores it with ManagerGetNewDeviceDataList; onPostExecute
	 * then calls getData(). An IOException returns "error", which skips getData. A
	 * MalformedURLException is caught first and returns null, so getData still runs.
	 */
	private class connectionThread extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String response;
			try {
				HttpParams conn_params = new DefaultHttpClient().getParams();
				
				HttpClient client = new DefaultHttpClient(conn_params);
				HttpGet get = new HttpGet("http://" + AppManager.getDeviceHost() + ":8088/info");
				HttpResponse responseGET = client.execute(get);
				HttpEntity resEntity = responseGET.getEntity();
				response=EntityUtils.toString(resEntity, "UTF-8");
				System.out.println(response);
				AppManager.ManagerGetNewDeviceDataList(response);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				return "error";
			}
			return null;
		}
		@Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        if(!"error".equals(result)){
	        	getData();
	        }
	    }
	}
	/**
	 * Reads /info and, only when the serial it reports equals the field sn, POSTs the SSID and
	 * password from the form as query parameters to /setWifiAp, then stores the reply.
	 * onPostExecute does nothing, so the outcome reaches the user only through the UDP and getData
	 * paths.
	 */
	public class checkDeviceSNThenRun extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String response;
			try {
				HttpParams conn_params = new DefaultHttpClient().getParams();
				
				HttpClient client = new DefaultHttpClient(conn_params);
				// the new SSID and password go only to the device that is set up
				response=EntityUtils.toString(client.execute(new HttpGet("http://" + AppManager.getDeviceHost() + ":8088/info")).getEntity(), "UTF-8");
				AppManager.ManagerGetNewDeviceDataList(response);
				// getDeviceSN reads the list that ManagerGetNewDeviceDataList just filled in
				// AppManager, which connectionThread also writes while running at the same time.
				if(!AppManager.newDeviceDataArrayList.getDeviceSN().equals(sn)){
					return null;
				}
				// URLEncoder.encode with UTF-8 turns a space into + and & into %26, so values
				// containing them do not split the query string.
				HttpPost post = new HttpPost("http://" + AppManager.getDeviceHost() + ":8088/setWifiAp?ssid="+URLEncoder.encode(add_device_SSID_edt.getText().toString(), "UTF-8")+"&&password="+URLEncoder.encode(add_device_WIFI_Password_edt.getText().toString(), "UTF-8"));
				HttpResponse responsePOST = client.execute(post);
				HttpEntity resEntity = responsePOST.getEntity();
				response=EntityUtils.toString(resEntity, "UTF-8");
				System.out.println(response);
				AppManager.ManagerGetNewDeviceDataList(response);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
	    protected void onPostExecute(String result) {
	        
	    }
	}
	
	/**
	 * Runs after connectionThread has stored /info. It copies the device serial into checkSN and,
	 * only on a match with sn, shows the restarting progress and sleeps 30 s on a background
	 * thread. Back on the UI thread, an IP still containing "192.168.43." restarts the app at
	 * Loading; otherwise a success dialog appears whose confirm button finishes this screen.
	 */
	private void getData(){
			checkSN=AppManager.newDeviceDataArrayList.getDeviceSN();
			if(!checkSN.equals(sn)){
				return;
			}
			showProgressBar(getResources().getString(R.string.Restarting_device), false);
			new Thread(new Runnable() {
				   public void run() {
					   try {
							Thread.sleep(1000*30);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								dialog.dismiss();
		    					if(AppManager.getIP(context).contains("192.168.43.")){
		    				    	Intent i = new Intent(context , Loading.class);
		    				    	// NEW_TASK together with CLEAR_TASK makes Loading the only
		    				    	// activity in the task, dropping this screen and the rest of
		    				    	// the back stack.
		    				    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    				    	startActivity(i);
		    			    	}else{
		    			    		MessageDialogWithYes(getResources().getString(R.string.Success), getResources().getString(R.string.The_new_SSID_and_password_are_already_effective), getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
		    								@Override
		    								public void onClick(DialogInterface arg0, int arg1) {
		    									finish();
		    						}
		    					}, false);
		    				    }
								}
							});
					   } catch (InterruptedException e) {
						e.printStackTrace();
					}
				   
			   }
			}).start();
	}
	
	
	/**
	 * Parses a UDP reply: byte 0 is a code, byte 1 a length, then tag-length-value fields start at
	 * index 2. A 0xA1 value becomes checkSN and 0xA0 is only logged. Afterwards, code 0x63 or 0x65
	 * starts the same 30-second restart wait as getData().
	 */
	private void getData(byte[] data) {
		Log.i("", "getData.rawdata="+bytesToHex(data));
		int a=2;
		if(data.length>=2){
			int dataLength=data[1];
		}
		// fields after the two-byte header: tag, length, value
		while(data.length>a+1){
			int start=a+2;
			int end=data[a+1]+start;
			// Goes through hex and back, so each byte becomes the char with the same code from 0
			// to 255.
			String finaldata = hexToString(bytesToHex(getByteArray(data, start, end)));
			if(data[a]==(byte)0xA0){
				Log.i("", "getData.resultCode=success");
				Log.i("", "getData.resultCode=fail");
			}else if(data[a]==(byte)0xA1){
				checkSN=finaldata;
			}
			a=end;
		}
		// The reply code in data[0] is checked only after all fields are read, so checkSN is
		// already updated when the wait starts.
		if((data[0]==(byte)0x63)||(data[0]==(byte)0x65)){
			showProgressBar(getResources().getString(R.string.Restarting_device), false);
			new Thread(new Runnable() {
				   public void run() {
					   try {
							Thread.sleep(1000*30);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								dialog.dismiss();
		    					if(AppManager.getIP(context).contains("192.168.43.")){
		    				    	Intent i = new Intent(context , Loading.class);
		    				    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    				    	startActivity(i);
		    			    	}else{
		    			    		MessageDialogWithYes(getResources().getString(R.string.Success), getResources().getString(R.string.The_new_SSID_and_password_are_already_effective), getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
		    								@Override
		    								public void onClick(DialogInterface arg0, int arg1) {
		    									finish();
		    						}
		    					}, false);
		    				    }
								}
							});
					   } catch (InterruptedException e) {
						e.printStackTrace();
					}
				   
			   }
			}).start();
			
		}
	}
	/**
	 * Copies rawData[start, end). An end below start throws NegativeArraySizeException, and an end
	 * beyond rawData throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] getByteArray(byte[] rawData,int start,int end){
		byte[] list=new byte[end-start];
		for(int i=0;i<list.length;i++){
			list[i]=rawData[start+i];
		}
		return list;
	}
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Writes two uppercase hex digits per byte, high nibble first; for example {0x0A, 0xFF}
	 * becomes "0AFF". Masking with 0xFF keeps negative bytes in 0–255, and empty input returns "".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    int v;
	    for ( int j = 0; j < bytes.length; j++ ) {
	        v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    if(hexChars.length==0){
	    	return "";
	    }
	    return new String(hexChars);
	}
	/**
	 * Reverses bytesToHex: each pair of hex digits is parsed in base 16 into one char, so "4869"
	 * becomes "Hi". An odd-length string makes the last substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public String hexToString(String hex){
	       StringBuilder sb = new StringBuilder();
	       //49204c6f7665204a617661 split into two chars per loop
	       for( int i=0; i<hex.length(); i+=2 ){
	           //grab the hex in pairs
	           String output = hex.substring(i, (i + 2));
	           //convert hex to decimal
	           int decimal = Integer.parseInt(output, 16);
	           //convert the decimal to character
	           sb.append((char)decimal);
	       }
	       return sb.toString();
    }
	/**
	 * Sends username, region and serial to the unlink API; the result arrives in
	 * onDoUnLinkDeviceCallBack or onError.
	 */
	private void requestDoUnLinkDevice(String sn, String name, String SSID, String wifiPwd){
		final ArrayList<BasicNameValuePair> BasicNameValuePairs = new ArrayList<BasicNameValuePair>();
		try {
			BasicNameValuePairs.add(new BasicNameValuePair("username", AppManager.user.email));
			BasicNameValuePairs.add(new BasicNameValuePair("regoin", AppManager.user.region));
			BasicNameValuePairs.add(new BasicNameValuePair("device_sn", sn));
		} catch (Exception e) {}
		
		final DoUnLinkDevice doUnLinkDevice = new DoUnLinkDevice(context, BasicNameValuePairs);
		doUnLinkDevice.setDoUnLinkDeviceCallBack(this);
		doUnLinkDevice.setOnHttpErrorListener(this);
		new Handler().post(new Runnable() {
			public void run() {
				HttpRequests.Requests.makeRequest(doUnLinkDevice);
			}
		});
	}
	
	/**
	 * Listener of error handling
	 * @param url - request API url
	 * @param error_code - error code of HTTP
	 * @param error_msg - error message of HTTP
	 * @return false
	 */
	@Override
	public boolean onError(String url, int error_code, String error_msg) {
		// Only hides the progress bar. Inputs disabled before the request stay disabled, and the
		// screen stays open.
		hideProgressBar();
		return false;
	}

	@Override
	public void onDoUnLinkDeviceCallBack(String response) {
		// After an unlink the screen always closes, whatever the response holds; finish is posted
		// to the UI thread.
		hideProgressBar();
		try {
			AppManager.getJSON(response);
		} catch (Exception e) {}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
	@Override
	public void onGeneralAPICallBack(String response,String api_name) {
		hideProgressBar();
		try {
			AppManager.getJSON(response);
		} catch (Exception e) {}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
}
