/*
 * Splash screen that fades in its layout, measures the screen, then runs the startup requests in
 * order: app check first, then login by token. The app-check callback caches its raw reply and
 * either forces an update or starts the login. The login callback caches its reply and sets
 * isloaded. A separate watchdog thread waits 4 s, sets AppManager.isVideoEnd, then checks once on
 * the UI thread and up to six more times a second apart for isloaded or lost network, moving to
 * Home in each case. onError replays both cached replies through AppManager.getJSON and goes to
 * Home.
 */
package com.draneno.smilekonnect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.api.Appchecking;
import com.draneno.api.DoLoginByToken;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.classfile.ScreenSize;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Loading extends BaseActivity implements Appchecking.AppCheckingCallBack, HttpServiceListener.OnHttpErrorListener,DoLoginByToken.DoLoginByTokenCallBack {

	Context context;
	RelativeLayout loading_layout;
	private ListView lstNames;
	/**
	 * Written on the UI thread by the login callback and read by the watchdog thread, which is why
	 * it is volatile.
	 */
	volatile boolean isloaded = false;
	
	/**
	 * Returns true when write-storage permission is granted. Otherwise it toasts, asks for the
	 * permission through AppManager.verifyStoragePermissions and returns false, so the caller has
	 * to check again later.
	 */
	public boolean havePermissionToUpdate() {
		// Check if we have write permission
		int writePermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if (writePermission != PackageManager.PERMISSION_GRANTED) {
			
			toast(getResources().getString(R.string.permission_is_not_granted));
			AppManager.verifyStoragePermissions(this);
			return false;
		}
		return true;
	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);

		context = this;
		// The background thread below reads this view's height to compute AppManager.textratio.
		testing = (TextView) findViewById(R.id.testing);
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		TextView version =  (TextView) findViewById(R.id.textView1);
		context = this;
		
		 Log.i("abcdefg", "abcdefg=" + FirebaseInstanceId.getInstance().getToken());
		// The layout starts fully transparent; the fade thread then raises it in steps.
		loading_layout.setAlpha(0f);
		
		new Thread(new Runnable() {
			public void run() {
				// Six steps 100 ms apart set alpha to 0.5, 0.6, 0.7, 0.8, 0.9 and 1.0, so the
				// first step jumps straight from 0 to 0.5.
				for (int i = 0; i < 6; i++) {
					final int step = i;
					runOnUiThread(new Runnable() {
						public void run() {
							loading_layout.setAlpha((float) (0.5+step*0.1));
						}
					});
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		// A registration id is fetched only when AppManager.GCMtoken is still empty.
		if(AppManager.GCMtoken.equals("")){
			AppManager.getRegistrationId(context);
		}
		
		new Thread(new Runnable() {
			public void run() {
				
				AppManager.screenSize = new ScreenSize(context);
				
				try {
					// The sleep comes before testing.getHeight() is read; getHeight() returns 0
					// until the view has been laid out.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Scales the static ScreenSize.height by 0.97; for example 2000 becomes 1940.
				ScreenSize.height*=0.97;
				
				AppManager.textratio =0.0359375/testing.getHeight()*AppManager.screenSize.getScreenSizeY();
				
				
				Log.i("","requestAppChecking0");
				
				// requestAppChecking creates a Handler, which needs a Looper, so it is moved onto
				// the UI thread instead of running on this worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						
						requestAppChecking();
									
					}
				});
			}
		}).start();
		
		
		
		
		new Thread(new Runnable() {
			public void run() {
				try {
					// Home is not opened before this 4 s wait ends, even if login finishes sooner.
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Read by onDoLoginByTokenCallBack. Here it is set before the first isloaded
				// check.
				AppManager.isVideoEnd = true;
				runOnUiThread(new Runnable() {
					public void run() {
						Log.i("","thread2");
						// isFinishing() stops a second start of Home when onError or an earlier
						// check has already finished this activity.
						if (isFinishing()) { // Home was started already
							return;
						}
						if (isloaded) {
							
							
							Log.i("","thread2.1");
							
							Intent intent = new Intent(context, Home.class);
							startActivity(intent);
							finish();
							
							return;
						}
						
						if (!AppManager.checkNetwork(context)) { // no network connection
							Log.i("","thread2.2");
							toast(getResources().getString(R.string.no_internet_connection));
							
							Intent intent = new Intent(context, Home.class);
							startActivity(intent);
							finish();
							
							return;
						}
						
						
					}
				});
				
				
				// Polls up to six more times, one second apart, so the fallback below is reached
				// about 10 s after start.
				for (int i = 0; i < 6; i++) {
					try {
						Thread.sleep(1000);
						
						if (isFinishing()) { // Home was started already
							return;
						}
						
						if (isloaded) {
							Log.i("","thread2.1");
							Intent intent = new Intent(context, Home.class);
							startActivity(intent);
							finish();
							
							return;
						}
						
						if (!AppManager.checkNetwork(context)) { // no network connection
							Log.i("","thread2.2");
							toast(getResources().getString(R.string.no_internet_connection));
							
							Intent intent = new Intent(context, Home.class);
							startActivity(intent);
							finish();
							
							return;
						}
						
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Neither login nor lost network was seen within the polls, so the user is sent to
				// Home with a no-response message.
				toast(getResources().getString(R.string.No_Server_Response));
				Intent intent = new Intent(context, Home.class);
				startActivity(intent);
				finish();
				
			}
		}).start();
	}


	/**
	 * Sends the stored uuid, email and token. The empty catch means only the pairs added before a
	 * failure are sent.
	 */
	private void requestDoLoginByToken() {
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		try {
			nameValuePairs.add(new BasicNameValuePair("uuid", AppManager.uuid));
			nameValuePairs.add(new BasicNameValuePair("username", AppManager.user.email));
			nameValuePairs.add(new BasicNameValuePair("token", AppManager.user.token));
		} catch (Exception e) {

		}

		final DoLoginByToken doLoginByToken = new DoLoginByToken(context, nameValuePairs);
		doLoginByToken.setDoLoginByTokenCallBack(this);
		doLoginByToken.setOnHttpErrorListener(this);

		new Handler().post(new Runnable() {
			public void run() {
				HttpRequests.Requests.makeRequest(doLoginByToken);
			}
		});

	}

	/**
	 * The app check is sent with an empty parameter list, and its reply arrives in
	 * onAppCheckingCallBack.
	 */
	private void requestAppChecking() {
		Log.i("","requestAppChecking1");
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		Log.i("","requestAppChecking2");
		final Appchecking appChecking = new Appchecking(context, nameValuePairs);
		
		appChecking.setAppCheckingCallBack(this);
		appChecking.setOnHttpErrorListener(this);

		new Handler().post(new Runnable() {
			public void run() {
				Log.i("","requestAppChecking3");
				HttpRequests.Requests.makeRequest(appChecking);
			}
		});
	}
	
	/**
	 * Returns the stored id only if it is non-empty and was saved under the current versionCode.
	 * For example, an id stored under version 5 returns "" once the app reports version 6. A valid
	 * id is also copied into AppManager.GCMtoken.
	 */
	private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // A registration ID stored under another app version is not used.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        AppManager.GCMtoken = registrationId;
        return registrationId;
    }
	
	/**
	 * Preference key under which storeRegistrationId saves the versionCode next to the id.
	 */
	private static final String PROPERTY_APP_VERSION = "2";
    private SharedPreferences getGCMPreferences(Context context) {
        // The preferences file is named after this class's simple name, "Loading", in private
        // mode.
        return getSharedPreferences(Loading.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    String regid;
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
	 /**
     * Logs the current token and replaces it with {@code regid}.
     */
    private void sendRegistrationIdToBackend() {
    	Log.i("","AppManager.user.GCMtoken="+AppManager.GCMtoken);
    	AppManager.GCMtoken = regid;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // The id and version are written in one commit, so getRegistrationId always sees them as a
        // pair.
        editor.commit();
    }
	 
	 public static final String EXTRA_MESSAGE = "message";
	 public static final String PROPERTY_REG_ID = "registration_id";
	 private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	 String SENDER_ID = "YOUR_SENDER_ID"; 
	 
	 private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
	 TextView testing;

	/**
	 * Any API error, whichever request failed, replays the last cached app-check and login replies
	 * and then goes to Home. A missing cache or a parse failure is swallowed.
	 */
	@Override
	public boolean onError(String api, int error_code,
			String error_msg) {
		
		try {
			AppManager.getJSON(AppManager.AppCheckingResponse.getString("AppCheckingResponse", ""));
			AppManager.getJSON(AppManager.response.getString("response", ""));
		} catch (Exception e) {

		}
		 
		startActivity(new Intent(context, Home.class));
		finish();
		
		return false;
	}

	@Override
	public void onAppCheckingCallBack(String content) {

		try {
			
			
			// The raw reply is cached before parsing so that onError can replay it later.
			SharedPreferences.Editor editor = AppManager.AppCheckingResponse.edit();
			editor.putString("AppCheckingResponse", content);
			editor.commit();

			AppManager.getJSON(content);
			
			final JSONObject jsonObject = new JSONObject(content);

			// optString yields "" when a key is missing instead of throwing.
			AppManager.home_country_desc = jsonObject.optString("home_country_desc", "");
			Log.i("","home_country_desc="+AppManager.home_country_desc);
			
			AppManager.server_dt = jsonObject.optString("server_dt", "");
			
		} catch (Exception e) {

		}
		
		Log.i("", "onAppCheckingCallBack.response=" + content);
		runOnUiThread(new Runnable() {
			public void run() {
				// Read after getJSON(content) above. If an update is required, login is never
				// sent. The dialog button opens go_to_link and ends the process with
				// System.exit(1). While the dialog stays open, the watchdog thread still moves to
				// Home once its polls run out.
				if (AppManager.startUpMessage.must_update.equals("yes")) {
					Messagedialog(getResources().getString(R.string.you_must_update),
										new View.OnClickListener() {
											public void onClick(View v) {
												Uri uri = Uri.parse(AppManager.startUpMessage.go_to_link);
												startActivity(new Intent(Intent.ACTION_VIEW,uri));
												System.exit(1);
											}
										});

				}
				else {
					requestDoLoginByToken();
				}
			}
		});
	}

	@Override
	public void onDoLoginByTokenCallBack(String response) {
		Log.i("", "onDoLoginByTokenCallBack.1");
		try {
			// The login reply is cached under "response" for onError to replay.
			SharedPreferences.Editor editor = AppManager.response.edit();
			editor.putString("response", response);
			editor.commit();
			Log.i("", "onDoLoginByTokenCallBack.2");
			AppManager.getJSON(response);
			Log.i("", "onDoLoginByTokenCallBack.3");

		} catch (Exception e) {

		}

		runOnUiThread(new Runnable() {
			public void run() {
				Log.i("", "onDoLoginByTokenCallBack.4");
				
				// Only sets the flag; the watchdog thread starts Home at its next check. The
				// isVideoEnd test below only changes which log line is written.
				isloaded = true;
				
				if (!AppManager.isVideoEnd) {
					Log.i("", "onDoLoginByTokenCallBack.5");

					return;
				}
				Log.i("", "onDoLoginByTokenCallBack.6");
				
			}
		});

	}

}
