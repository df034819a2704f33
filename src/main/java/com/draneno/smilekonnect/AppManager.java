/*
 * Builds the app-wide state when the process starts. It opens several preference stores, creates
 * empty model objects, loads the last cached server JSON through getJSON into static fields and
 * lists, sets up the image loader, and copies the bundled assets to external storage. Other code
 * then uses its static helpers: views placed by percentage of screen size, per-section JSON
 * parsers, data-size formatting, download tracking, a date-picker dialog, and writing or comparing
 * a config file with mcc lines appended. onCreate must run before any of these helpers, since they
 * read screenSize, user and the preference stores it sets up. Parsing user_info rewrites the temp
 * config file, so the order inside getJSON matters.
 */
package com.draneno.smilekonnect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.draneno.adapter.GridViewAdapter;
import com.draneno.classfile.Config;
import com.draneno.classfile.Device;
import com.draneno.classfile.Image;
import com.draneno.classfile.Invoice;
import com.draneno.classfile.NewDeviceData;
import com.draneno.classfile.NewPackage;
import com.draneno.classfile.News;
import com.draneno.classfile.Package;
import com.draneno.classfile.PassOverActivityObject;
import com.draneno.classfile.PurchaseRecord;
import com.draneno.classfile.ScreenSize;
import com.draneno.classfile.Sim;
import com.draneno.classfile.StartUpMessage;
import com.draneno.classfile.Subscription;
import com.draneno.classfile.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are static and live as long as the process does, so every activity reads and writes
 * the same values.
 */
public class AppManager extends Application {

	
	/**
	 * Holds the raw server JSON under the key "response"; onCreate parses it so the model is
	 * filled before any network call.
	 */
	static SharedPreferences response;
	
	static SharedPreferences AppCheckingResponse;
	/**
	 * Store whose only shown key is "uuid", read by getuuid and written by setuuid.
	 */
	public static SharedPreferences spuuid;
	/**
	 * Loaded from spuuid at startup and replaced whenever a response carries app_user_info.
	 */
	public static  String uuid = "";
	public static String host = "";
	/**
	 * The "USER" store; the token is saved here, and clearUser wipes every key in it.
	 */
	static SharedPreferences userinfo;
	public static SharedPreferences config_record;
	public static SharedPreferences date_info;
	public static SharedPreferences recentdevice;
	public static Context homecontext;
	public static StartUpMessage startUpMessage;
	public static Invoice invoice;
	public static User user;
	public static ScreenSize screenSize;
	public static ImageLoader imageloader;
	public static DisplayImageOptions options;

	/**
	 * These three paths are rebuilt from getHost by setPath, which onCreate calls.
	 */
	public static String news_image_path = "";
	/**
	 * Most list parsers below replace these lists with new ones only when their key is present, so
	 * a response without a key keeps the earlier list.
	 */
	public static ArrayList<News> news_list = new ArrayList<News>();
	public static ArrayList<Device> device_list = new ArrayList<Device>();
	public static ArrayList<Subscription> subscription_list = new ArrayList<Subscription>();
	public static ArrayList<NewPackage> product_list = new ArrayList<NewPackage>();
	public static ArrayList<Package> used_package = new ArrayList<Package>();
	public static ArrayList<Package> activated_package = new ArrayList<Package>();
	/**
	 * Unlike the other lists, ManagerGetConfigFiles adds to this list and never replaces it, so
	 * each parsed response appends its entries after the earlier ones.
	 */
	public static ArrayList<Config> config_files = new ArrayList<Config>();
	public static String serverLink = "";
	public static String fileLink = "";
	
	/**
	 * Replaced with a fresh NewDeviceData at the start of every ManagerGetNewDeviceDataList call,
	 * before parsing begins.
	 */
	public static NewDeviceData newDeviceDataArrayList = new NewDeviceData();

	// return code
	public static String total_data = "";
	/**
	 * Formatted by ManagerGetGrandTotal from the "used_data" value, e.g. "1.95 GB".
	 */
	public static String data_grand_total = "";
	/**
	 * These two keep the raw strings from the response; an empty or missing key leaves the old
	 * value.
	 */
	public static String used_data = "";
	public static String server_dt =  "";


	public static String stall_id =  "";
	public static String productid = ",";

	/**
	 * Fallback mcc values written into the temp config when the user has no mcc pair of their own;
	 * a non-empty server key replaces each one.
	 */
	public static String default_mcc_origin = "454";
	public static String default_full_proxy_mcc = "460";
	/**
	 * Taken from a string resource in onCreate.
	 */
	public static String home_country_desc = "";


 	/**
 	 * id/object pairs for handing objects between activities; getPOAO looks one up by id and
 	 * RemoveIdFromPOAO deletes every entry with that id.
 	 */
 	public static ArrayList<PassOverActivityObject> POAO = new ArrayList<PassOverActivityObject>();
	/**
	 * Request code passed with the storage permission request; the activity's permission result
	 * callback receives this same value.
	 */
	private  static final int REQUEST_EXTERNAL_STORAGE=1;


	static double textadjustration =0.80;
 	/**
 	 * Multiplier for font sizes in the view helpers; 1.0 leaves sizes unchanged.
 	 */
 	public static double textratio = 1.0;
	/**
	 * Set by getRegistrationId only when a stored id exists.
	 */
	public static String GCMtoken ="";
	/**
	 * Replaced on each ManagerGetNewDeviceDataList call and also passed into the NewDeviceData it
	 * builds.
	 */
	public static Sim sim1 =new Sim();
	public static Sim sim2 =new Sim();

	public static ArrayList<PurchaseRecord> purchase_record = new  ArrayList<PurchaseRecord>();
	/**
	 * Parallel lists: the title at index i belongs to the file at the same index in videoList.
	 */
	public static ArrayList<String> videoName =  new  ArrayList<String>();
	public static ArrayList<String> videoList =  new  ArrayList<String>();
	public static boolean isVideoEnd;
	/**
	 * Set to 2^7 = 128 in onCreate.
	 */
	public  static int lengthLimit;

	Context context;

	/**
	 * Steps run in dependency order: empty model objects first so parsers have something to write
	 * into, preference stores before getuuid and getJSON read them, and ImageLoader.init before
	 * getInstance is stored. When no response has been cached yet, the stored string is "", new
	 * JSONObject("") throws, and the catch leaves the model at its defaults.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		context = this;

		/*** initialize  ****/
		screenSize = new ScreenSize(context);
		// Placeholders made of empty strings, so readers find objects with blank fields before any
		// response is parsed.
		startUpMessage = new StartUpMessage("", "", "", "");
		invoice = new Invoice("", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		user = new User();

		// Opened before getJSON runs, because ManagerGetappuserinfo writes to userinfo and spuuid
		// during parsing.
		response = getSharedPreferences("response", Context.MODE_PRIVATE);

		AppCheckingResponse = getSharedPreferences("AppCheckingResponse",Context.MODE_PRIVATE);

		lengthLimit = (int) Math.pow(2,7);

		userinfo = getSharedPreferences("USER", Context.MODE_PRIVATE);

		spuuid = getSharedPreferences("uuid",Context.MODE_PRIVATE);

		config_record = getSharedPreferences("config_record", Context.MODE_PRIVATE);

		date_info = getSharedPreferences("date_info", Context.MODE_PRIVATE);

		recentdevice = getSharedPreferences("recentdevice", Context.MODE_PRIVATE);

		home_country_desc = context.getResources().getString(R.string.home_country_desc);



		// tutorial video titles and files
		videoName.add("RoamBox basic operation");
		videoName.add("How to connect RoamBox i1");
		videoName.add("How to buy package");
		// Add titles and files in step so the indexes of the two lists stay paired.
		videoList.add("on_off_reset.3gp");
		videoList.add("connect_wifi.3gp");
		videoList.add("buy_package.3gp");

		// Must follow the spuuid setup above, or getuuid would hit a null store.
		getuuid();
		setPath();

		// Copies every top-level asset on each launch, overwriting the copies from earlier
		// launches.
		copyAssets();

		/** FOR imageloader **/
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3).threadPriority(
				Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.memoryCacheSize(4* 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(500)
				.build();
		// Three loader threads at priority NORM_PRIORITY - 2 = 3, a 4 MB LRU memory cache, and a
		// disk cache of at most 50 MB or 500 files named by MD5 of the URL.
		ImageLoader.getInstance().init(config);

		// Images shown with these options are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		imageloader = ImageLoader.getInstance();

		try {
			// Any parse failure is only printed, so a corrupt cached response never stops startup.
			getJSON(response.getString("response", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		 try
		    {
		    	// Stays null if the package info lookup fails.
		    	AppsVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		    }
		    catch (NameNotFoundException e) {
		    }
	}

	/**
	 * Hashes the whole array and returns 32 lowercase hex digits, or null if MD5 is unavailable.
	 * BigInteger with sign 1 treats the digest as positive, and toString(16) drops leading zeros,
	 * so the loop below pads them back; a digest whose first byte is 0x0a gives 31 digits and gets
	 * one "0".
	 */
	public static String convertToMd5(byte[] input) {

		MessageDigest digest = null;
		String convertToMd5 = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(input, 0, input.length);
			String md5 = new BigInteger(1, digest.digest()).toString(16);
			// Pads to the fixed 32-digit width, so equal hashes always compare equal as strings.
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
			convertToMd5 = md5;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return convertToMd5;
	}

	/**
	 * Same as the byte version, but hashes the string's bytes in the platform default charset.
	 */
	public static String convertToMd5(String input) {

		MessageDigest digest = null;
		String convertToMd5 = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			String md5 = new BigInteger(1, digest.digest()).toString(16);
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
			convertToMd5 = md5;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return convertToMd5;
	}

	/**
	 * Resets the startup message and wipes the saved user; static lists such as device_list are
	 * left as they are.
	 */
	public static void clearinfo() {
		startUpMessage = new StartUpMessage("", "", "", "");
		clearUser();
	}

	/**
	 * getHost is read here once; if its system property changes later, these links keep the old
	 * host until setPath runs again.
	 */
	public static void setPath() {

		serverLink = getHost() + "/api/interface.php";
		fileLink = getHost() + "/api/conf";
		news_image_path = getHost() + "/news_image/";
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service, a null info array
	 * or no connected network all give false.
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Takes raw pixel values: the margins go into the layout params, and x and y are applied
	 * through setX/setY on top of them.
	 */
	public static TextView setTextView(Context context, int x, int y, int w,
			int h, int mg_l, int mg_t, int mg_r, int mg_bt, RelativeLayout rl) {
		TextView tv = new TextView(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
		rlp.setMargins(mg_l, mg_t, mg_r, mg_bt);
		tv.setLayoutParams(rlp);
		tv.setX(x);
		tv.setY(y);

		rl.addView(tv);
		return tv;
	}

	/**
	 * Scales a size by textratio, e.g. 14 at a ratio of 0.8 gives 11.2.
	 */
	public static float textSize(int originaltextSize)
	{
		return (float)(originaltextSize * textratio);
	}

	/**
	 * sx, sy, sw and sh are percentages of the screen, e.g. sx = 10 on a 1080 px wide screen
	 * places the view at x = 108. MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through as they
	 * are, so a size of exactly -1 or -2 percent cannot be expressed.
	 */
	public static TextView setTextView(Context context, double sx, double sy,
			double sw, double sh, int sts, int gravity, RelativeLayout rl) {
		int x = (int) (screenSize.getScreenSizeX() * sx * 0.01);
		int y = (int) (screenSize.getScreenSizeY() * sy * 0.01);

		double w = sw;
		if (w != LinearLayout.LayoutParams.MATCH_PARENT && w != LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = w * screenSize.getScreenSizeX() * 0.01;
		}

		double h = sh;
		if (h != LinearLayout.LayoutParams.MATCH_PARENT && h != LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = h * screenSize.getScreenSizeY() * 0.01;
		}
		// sts is an int, so the compound assignment truncates: 15 at a ratio of 0.85 gives 12.75,
		// stored as 12.
		sts *= textratio; // adjust font size
		TextView tv = new TextView(context);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				(int) w, (int) h);

		tv.setLayoutParams(rlp);
		tv.setX((float) x);
		tv.setY((float) y);
		tv.setTextSize(sts);
		tv.setGravity(gravity);
		rl.addView(tv);

		return tv;
	}

	/**
	 * Same percentage scheme as setTextView, but with int inputs; each scaled size is cut to an
	 * int, e.g. 33 percent of 1080 gives 356.
	 */
	public static EditText setEditText(Context context, int sx, int sy, int sw,
			int sh, int sts, int gravity, int inputType, RelativeLayout rl) {
		int x = (int) (sx * screenSize.getScreenSizeX() * 0.01);
		int y = (int) (sy * screenSize.getScreenSizeY() * 0.01);

		int w = sw;
		int h = sh;
		if (w != LinearLayout.LayoutParams.MATCH_PARENT && w != LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = (int) (w * screenSize.getScreenSizeX() * 0.01);
		}
		if (h != LinearLayout.LayoutParams.MATCH_PARENT && h != LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = (int) (h * screenSize.getScreenSizeY() * 0.01);
		}
		sts *= textratio; // adjust font size
		EditText et = new EditText(context);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);

		et.setLayoutParams(rlp);
		et.setX(x);
		et.setY(y);
		et.setTextSize(sts);
		et.setGravity(gravity);
		et.setInputType(inputType);

		rl.addView(et);

		return et;
	}

	/**
	 * Returns the new child layout so callers can nest further views in it using the same
	 * percentage scheme.
	 */
	public static RelativeLayout setRelativeLayout(Context context, double sx,
			double sy, double sw, double sh, RelativeLayout rl) {
		double x = screenSize.getScreenSizeX() * sx * 0.01;
		double y = screenSize.getScreenSizeY() * sy * 0.01;

		double w = sw;
		if (w != LinearLayout.LayoutParams.MATCH_PARENT && w != LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = w * screenSize.getScreenSizeX() * 0.01;
		}

		double h = sh;
		if (h != LinearLayout.LayoutParams.MATCH_PARENT && h != LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = h * screenSize.getScreenSizeY() * 0.01;
		}
		RelativeLayout crl = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) w, (int) h);
		crl.setLayoutParams(rlp);
		crl.setX((float) x);
		crl.setY((float) y);
		rl.addView(crl);
		return crl;
	}

	/**
	 * Same placement as setRelativeLayout; scaleType decides how the bitmap fits the computed box.
	 */
	public static ImageView setImageView(Context context, double sx, double sy,
			double sw, double sh, ScaleType imageScale, RelativeLayout rl) {
		double x = screenSize.getScreenSizeX() * sx * 0.01;
		double y = screenSize.getScreenSizeY() * sy * 0.01;

		double w = sw;
		if (w != LinearLayout.LayoutParams.MATCH_PARENT && w != LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = w * screenSize.getScreenSizeX() * 0.01;
		}

		double h = sh;
		if (h != LinearLayout.LayoutParams.MATCH_PARENT && h != LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = h * screenSize.getScreenSizeY() * 0.01;
		}
		ImageView iv = new ImageView(context);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) w, (int) h);

		iv.setLayoutParams(rlp);
		iv.setX((float) x);
		iv.setY((float) y);
		iv.setScaleType(imageScale);
		rl.addView(iv);
		return iv;
	}

	/** Lays a word over an image that shows as a button by its image alone. */
	public static TextView setImageText(Context context, ImageView iv, int text, int sts) {
		// iv must already sit in a RelativeLayout, or the cast throws. The zero position and size
		// given here are replaced right after by the image's own params and coordinates, so the
		// text covers the same box. text is a string resource id.
		TextView tv = setTextView(context, 0, 0, 0, 0, sts, Gravity.CENTER, (RelativeLayout) iv.getParent());
		tv.setLayoutParams(new RelativeLayout.LayoutParams(iv.getLayoutParams()));
		tv.setX(iv.getX());
		tv.setY(iv.getY());
		tv.setTextColor(Color.BLACK);
		tv.setText(text);
		return tv;
	}

	/**
	 * Percentage placement as in setEditText; the font size goes through the same int truncation
	 * by textratio.
	 */
	public static Button setButton(Context context, int sx, int sy, int sw, int sh, int sts, int gravity, RelativeLayout rl) {
		int x = (int) (sx * screenSize.getScreenSizeX() * 0.01);
		int y = (int) (sy * screenSize.getScreenSizeY() * 0.01);

		int w = sw;
		int h = sh;
		if (w != LinearLayout.LayoutParams.MATCH_PARENT && w != LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = (int) (w * screenSize.getScreenSizeX() * 0.01);
		}
		if (h != LinearLayout.LayoutParams.MATCH_PARENT && h != LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = (int) (h * screenSize.getScreenSizeY() * 0.01);
		}
		sts *= textratio; // adjust font size
		Button btn = new Button(context);


		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);

		btn.setLayoutParams(rlp);
		btn.setX(x);
		btn.setY(y);
		btn.setTextSize(sts);
		btn.setGravity(gravity);
		rl.addView(btn);


		return btn;
	}
	
	/**
	 * Same scheme as setButton, applied to a Switch.
	 */
	public static Switch setSwitch(Context context, int sx, int sy, int sw, int sh, int sts, int gravity, RelativeLayout rl) {
		int x = (int) (sx * screenSize.getScreenSizeX() * 0.01);
		int y = (int) (sy * screenSize.getScreenSizeY() * 0.01);

		int w = sw;
		int h = sh;
		if (w != LinearLayout.LayoutParams.MATCH_PARENT && w != LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = (int) (w * screenSize.getScreenSizeX() * 0.01);
		}
		if (h != LinearLayout.LayoutParams.MATCH_PARENT && h != LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = (int) (h * screenSize.getScreenSizeY() * 0.01);
		}
		sts *= textratio; // adjust font size
		Switch s = new Switch(context);


		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);

		s.setLayoutParams(rlp);
		s.setX(x);
		s.setY(y);
		s.setTextSize(sts);
		s.setGravity(gravity);
		rl.addView(s);


		return s;
	}

	/**
	 * Percentage placement with no text size, since the spinner's text comes from its adapter.
	 */
	public static Spinner setSpinner(Context context, int sx, int sy, int sw,
			int sh, int gravity, RelativeLayout rl) {
		int x = (int) (sx * screenSize.getScreenSizeX() * 0.01);
		int y = (int) (sy * screenSize.getScreenSizeY() * 0.01);

		int w = sw;
		int h = sh;
		if (w != LinearLayout.LayoutParams.MATCH_PARENT && w != LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = (int) (w * screenSize.getScreenSizeX() * 0.01);
		}
		if (h != LinearLayout.LayoutParams.MATCH_PARENT && h != LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = (int) (h * screenSize.getScreenSizeY() * 0.01);
		}

		Spinner s = new Spinner(context);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);

		s.setLayoutParams(rlp);
		s.setX(x);
		s.setY(y);
		s.setGravity(gravity);
		rl.addView(s);
		return s;
	}

	/**
	 * Percentage placement; the caller adds the single child that ScrollView allows.
	 */
	public static ScrollView setScrollView(Context context, int sx, int sy,
			int sw, int sh, RelativeLayout rl) {
		int x = (int) (sx * screenSize.getScreenSizeX() * 0.01);
		int y = (int) (sy * screenSize.getScreenSizeY() * 0.01);

		int w = sw;
		int h = sh;
		if (w != LinearLayout.LayoutParams.MATCH_PARENT && w != LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = (int) (w * screenSize.getScreenSizeX() * 0.01);
		}
		if (h != LinearLayout.LayoutParams.MATCH_PARENT && h != LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = (int) (h * screenSize.getScreenSizeY() * 0.01);
		}
		ScrollView sv = new ScrollView(context);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
		sv.setLayoutParams(rlp);
		sv.setX(x);
		sv.setY(y);
		rl.addView(sv);
		return sv;
	}

	/**
	 * Takes double sizes, but each scaled size is cut to an int before it is used, so fractional
	 * percentages lose their pixel remainder.
	 */
	public static ListView setListView(Context context, int sx, int sy, double sw,
			double sh, RelativeLayout rl) {
		int x = (int) (sx * screenSize.getScreenSizeX() * 0.01);
		int y = (int) (sy * screenSize.getScreenSizeY() * 0.01);

		double w = sw;
		if (w != LinearLayout.LayoutParams.MATCH_PARENT && w != LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = (int) (w * screenSize.getScreenSizeX() * 0.01);
		}

		double h = sh;
		if (h != LinearLayout.LayoutParams.MATCH_PARENT && h != LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = (int) (h * screenSize.getScreenSizeY() * 0.01);
		}
		ListView lv = new ListView(context);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)w, (int)h);
		lv.setLayoutParams(rlp);
		lv.setX(x);
		lv.setY(y);
		rl.addView(lv);
		return lv;
	}
	
	/**
	 * Same placement as setScrollView, for the pull-to-refresh list from the library.
	 */
	public static PullToRefreshListView setPullToRefreshListView(Context context, int sx, int sy, int sw,
			int sh, RelativeLayout rl){
		int x = (int) (sx * screenSize.getScreenSizeX() * 0.01);
		int y = (int) (sy * screenSize.getScreenSizeY() * 0.01);

		int w = sw;
		int h = sh;
		if (w != LinearLayout.LayoutParams.MATCH_PARENT && w != LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = (int) (w * screenSize.getScreenSizeX() * 0.01);
		}
		if (h != LinearLayout.LayoutParams.MATCH_PARENT && h != LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = (int) (h * screenSize.getScreenSizeY() * 0.01);
		}
		PullToRefreshListView lv = new PullToRefreshListView(context);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
		lv.setLayoutParams(rlp);
		lv.setX(x);
		lv.setY(y);
		rl.addView(lv);
		return lv;
	}

	/**
	 * Clears every key in the "USER" store, including the token, then installs a fresh User. Code
	 * still holding the old User reference keeps its old values.
	 */
	static void clearUser() {
		Editor ed = userinfo.edit();
		ed.clear();
		ed.commit();
		user = null;
		user = new User();
	}


	/**
	 * Leaves uuid as "" when nothing has been saved yet.
	 */
	private void getuuid() {
        uuid = spuuid.getString("uuid", "");
    }


    /**
     * commit writes synchronously, so the new uuid is on disk before parsing continues.
     */
    private static void setuuid() {
	Editor ed = spuuid.edit();
	ed.putString("uuid",uuid);
	ed.commit();
    }


	/** get all json **/
	public static void getJSON(String data) throws Exception {
		JSONObject jObj = new JSONObject(data);
		

		ManagerGetMCC(jObj);
		
		ManagerGetstartUpMessage(jObj);
		
		Log.i("", "ManagerGetappuserinfo0");
		ManagerGetConfigFiles(jObj);
		
		/*** INVOICE DETAIL ***/
		ManagerGetInvoice(jObj);
		
		ManagerGetappuserinfo(jObj);
		ManagerGetuserinfo(jObj);
		
		ManagerGetNewsList(jObj);
		ManagerGetDeviceList(jObj);
		
		ManagerGetSubscriptionList(jObj, "subscription_list");
		ManagerGetProductList(jObj, "product_list");
		ManagerGetPurchaseRecord(jObj, "purchase_record");
		
		
		ManagerGetUsedData(jObj);
		ManagerGetUsedPackage(jObj);
		ManagerGetActivatedPackage(jObj);
		ManagerGetGrandTotal(jObj);
	}
	
	/**
	 * Set in onCreate from the package's versionName.
	 */
	public static String  AppsVersion;
	
	/**
	 * The server key for the origin is "default_mcc_origin_new"; a missing or empty value keeps
	 * the current default.
	 */
	public static void ManagerGetMCC(JSONObject jObj) {
		if(!jObj.optString("default_mcc_origin_new", "").equals(""))
		{
			default_mcc_origin = jObj.optString("default_mcc_origin_new", "");
		}
		
		if(!jObj.optString("default_full_proxy_mcc", "").equals(""))
		{
			default_full_proxy_mcc = jObj.optString("default_full_proxy_mcc", "");		}
		
	}
 
	/**
	 * Formats the value with data_and_unit_conversion and keeps only the first two letters of the
	 * unit. E.g. "2048000" KB is divided by 1024 twice to 1.953125, giving "1.95 GB". A value that
	 * is not numeric comes back as "0 MB".
	 */
	private static void ManagerGetGrandTotal(JSONObject Obj) {
		try
		{
			
			String  temp = Obj.optString("used_data", "");
			if(!temp.equals(""))
			{
 
				data_grand_total = data_and_unit_conversion(temp)[0] + " "+data_and_unit_conversion(temp)[1].substring(0, 2);
			}
						
		}catch(Exception e){}
	}
	
	
	private static void ManagerGetHomeCountryDes(JSONObject Obj) {
		try
		{
			home_country_desc = Obj.optString("home_country_desc");
		}catch(Exception e){}
	}
	

	/**
	 * A missing key keeps the old list. If an element is not an object, the cast throws and the
	 * catch keeps only the packages added before it, since the list was already replaced.
	 */
	private static void ManagerGetActivatedPackage(JSONObject jObj) {
		try
		{
			JSONArray jarr = jObj.optJSONArray("activated_package");
			if(jarr == null)
			{
				return;
			}
			
			activated_package = new ArrayList<Package>();
			
			for(int i=0;i<jarr.length();i++)
			{
				JSONObject eachpkg = (JSONObject) jarr.get(i);
				
				activated_package.add(new Package(
						eachpkg.optString("begin_date", ""),
						eachpkg.optString("end_date", ""),
						eachpkg.optString("order_time", ""),
						eachpkg.optString("package_name", ""),
						eachpkg.optString("used_data", ""),
						eachpkg.optString("plan_name_eng", "")));
				
			}
			
			Log.i("", "ManagerGetActivatedPackage="+activated_package.size());
		}catch(Exception e){}				
	}

	/**
	 * Same rules as ManagerGetActivatedPackage, applied to "used_package".
	 */
	private static void ManagerGetUsedPackage(JSONObject jObj) {
		try
		{
			JSONArray jarr = jObj.optJSONArray("used_package");
			if(jarr == null)
			{
				return;
			}
			
			used_package = new ArrayList<Package>();
			
			for(int i=0;i<jarr.length();i++)
			{
				JSONObject eachpkg = (JSONObject) jarr.get(i);
				
				used_package.add(new Package(
						eachpkg.optString("begin_date", ""),
						eachpkg.optString("end_date", ""),
						eachpkg.optString("order_time", ""),
						eachpkg.optString("package_name", ""),
						eachpkg.optString("used_data", ""),
						eachpkg.optString("plan_name_eng", "")));
				
			}
		}catch(Exception e){}				
	}

	/**
	 * Each value is copied only when non-empty, so a response without them keeps the previous
	 * figures.
	 */
	private static void ManagerGetUsedData(JSONObject jObj) {
		
		String temp = jObj.optString("used_data","");
		String temp2 = jObj.optString("total_data","");
		if(!temp.equals(""))
		{
			used_data = temp;
		}
		
		if(!temp2.equals(""))
		{
			total_data = temp2;
		}
	}

	/**
	 * Writes into the existing user object rather than creating a new one. Missing keys become ""
	 * except lang ("eng"), region and home_country ("HK"). It then rewrites the temp config so the
	 * file reflects the new mcc pair; any failure there is swallowed by this catch.
	 */
	private static void ManagerGetuserinfo(JSONObject jObj) {
		try
		{
			JSONObject user_info = jObj.optJSONObject("user_info");
			if(user_info==null)
			{
				return;
			}
			
			Log.i("", "user_info="+user_info);
			user.token = user_info.optString("token","");
			user.user_info_id = user_info.optString("user_info_id","");
			user.display_name = user_info.optString("display_name","");
			user.user_no = user_info.optString("user_no","");	
			user.first_name = user_info.optString("first_name","");
			user.last_name = user_info.optString("last_name","");
			user.is_mobile_verified = user_info.optString("is_mobile_verified","");
			user.profile_pic = user_info.optString("profile_pic","");
			user.status = user_info.optString("status","");
			user.lang = user_info.optString("lang","eng");
			user.region = user_info.optString("region","HK");
			user.home_country = user_info.optString("home_country","HK");
			user.country_code = user_info.optString("country_code","");	
			user.email = user_info.optString("email","");
			user.mobile = user_info.optString("mobile","");
			
			
			user.staff_id = user_info.optString("staff_id","");
			user.is_working = user_info.optString("is_working","");
			user.mcc = user_info.optString("mcc","");
			user.full_proxy_mcc = user_info.optString("full_proxy_mcc","");

			saveTempNUUConf();
		}catch(Exception e){}
	}

	/**
	 * optString without a default turns a missing token or uuid into "". Both values are written
	 * to disk at once: the token to the "USER" store and the uuid through setuuid.
	 */
	private static void ManagerGetappuserinfo(JSONObject jObj) {
		try
		{
			JSONObject app_user_info = jObj.optJSONObject("app_user_info");
			if(app_user_info==null )
			{
				return;
			}
			Log.i("" ,"ManagerGetappuserinfo1");
			user.token = app_user_info.optString("token");
			userinfo.edit().putString("token",user.token).commit();
			uuid = app_user_info.optString("uuid");
			Log.i("", "ManagerGetappuserinfo2");
			setuuid();
		}catch(Exception e){
			Log.i("", "ManagerGetappuserinfo3");
		}
	}

	/**
	 * A missing block keeps the current message; a present block replaces it whole.
	 */
	private static void ManagerGetstartUpMessage(JSONObject jObj) {
		try
		{
			JSONObject startup = jObj.optJSONObject("startupMessage");
			if(startup ==null)
			{
				return;
			}
			
			startUpMessage = new StartUpMessage(
							  startup.optString("title", ""),
							  startup.optString("message",""),	
							  startup.optString("must_update",""),	
							  startup.optString("go_to_link",""));
			
		}catch(Exception e){}
	}

	/**
	 * The 26 values are passed by position, so their order must match the Invoice constructor.
	 */
	private static void ManagerGetInvoice(JSONObject jObj) {
		try
		{
			JSONObject invoice_detail = jObj.optJSONObject("invoice_detail");
			if(invoice_detail==null)
			{
				return;
			}
			
			
			invoice = new Invoice(invoice_detail.optString("invoice_id", ""),
					invoice_detail.optString("invoice_no",""),
					invoice_detail.optString("user_info_id",""),
					invoice_detail.optString("region",""),
					invoice_detail.optString("receipent_name",""),
					invoice_detail.optString("receipent_contact",""),
					invoice_detail.optString("address",""),
					invoice_detail.optString("address_change_dt",""),
					invoice_detail.optString("delivery_date",""),
					invoice_detail.optString("discount_code",""),
					invoice_detail.optString("discount_code_id",""),
					invoice_detail.optString("discount_amount",""),
					invoice_detail.optString("currency",""),
					invoice_detail.optString("amount",""),
					invoice_detail.optString("payment_method",""),
					invoice_detail.optString("payment_installment_period", ""),
					invoice_detail.optString("payment_status",""),
					invoice_detail.optString("payment_gateway_ref_no",""),
					invoice_detail.optString("payment_gateway_return",""),
					invoice_detail.optString("create_dt",""),
					invoice_detail.optString("payment_success_dt",""),
					invoice_detail.optString("payment_fail_dt",""),
					invoice_detail.optString("payment_cancel_dt",""),
					invoice_detail.optString("lastupdate_dt",""),
					invoice_detail.optString("lang",""),
					invoice_detail.optString("is_skip_paypal","")
							
					);
			
			
		}catch(Exception e){}
	}

	/**
	 * Each element is read by key, so a missing key becomes "" rather than an error.
	 */
	private static void ManagerGetConfigFiles(JSONObject jObj) {
		try
		{
			JSONArray config_files_array =jObj.optJSONArray("config_files"); 
			if(config_files_array==null)
			{
				return;
			}
			
			for(int i=0;i<config_files_array.length();i++)
			{
				JSONObject	temp_config_files_array=	(JSONObject) config_files_array.get(i);
					config_files.add(new Config(
							temp_config_files_array.optString("filename", ""),
							temp_config_files_array.optString("filesize", ""),
							temp_config_files_array.optString("filemtime", ""),
							temp_config_files_array.optString("filemd5", ""),
							temp_config_files_array.optString("filepath", ""),
							temp_config_files_array.optString("filechmod", ""),
							temp_config_files_array.optString("fileversion", "")
							));
	
			}
			
		}catch(Exception e){}
	}

	/**
	 * Key is the JSON array name, "subscription_list" from getJSON; the 22 values are passed by
	 * position into Subscription.
	 */
	private static void ManagerGetSubscriptionList(JSONObject jObj,
			String Key) {
		try{
			JSONArray subscription_array = jObj.optJSONArray(Key);
			if(subscription_array == null)
			{
				return;
			}
			
			subscription_list = new ArrayList<Subscription>();
			
			for(int i=0;i<subscription_array.length();i++)
			{
				JSONObject each_sub = (JSONObject) subscription_array.get(i);
				
				 subscription_list.add(new Subscription(
						 each_sub.optString("roaming_plan_subscribe_record_id",""),
						 each_sub.optString("roaming_plan_id",""),	
						 each_sub.optString("invoice_id",""),
						 each_sub.optString("effective_start_dt",""),
						 each_sub.optString("effective_end_dt",""),
						 each_sub.optString("activate_dt",""),
						 each_sub.optString("start_date",""),
						 each_sub.optString("end_date",""),
						 each_sub.optString("data_used",""),
						 each_sub.optString("data_total",""),
						 each_sub.optString("device_sn",""),
						 each_sub.optString("create_dt",""),
						 each_sub.optString("plan_name_eng",""),
						 each_sub.optString("plan_name_cht",""),
						 each_sub.optString("plan_detail_eng",""),
						 each_sub.optString("plan_detail_cht",""),
						 each_sub.optString("price",""),
						 each_sub.optString("currency",""),
						 each_sub.optString("package_id",""),
						 each_sub.optString("effective_month",""),
						 each_sub.optString("status",""),
						 each_sub.optString("lastupdate_dt","")
						 ));
				 
			}
		}catch(Exception e){}
	}

	/**
	 * Replaces purchase_record only when the array is present; its five values are passed by
	 * position.
	 */
	private static void ManagerGetPurchaseRecord(JSONObject jObj,
			String Key) {
		try{
			JSONArray purchase_array = jObj.optJSONArray(Key);
			if(purchase_array == null)
			{
				return;
			}
			Log.i("", "ManagerGetPurchaseRecord="+purchase_array);
			
			purchase_record = new ArrayList<PurchaseRecord>();
			
			for(int i=0;i<purchase_array.length();i++)
			{
				JSONObject each_record = (JSONObject) purchase_array.get(i);
				
				purchase_record.add(new PurchaseRecord(
						each_record.optString("device_sn", ""),
						each_record.optString("roaming_plan_subscribe_record_id", ""),
						each_record.optString("plan_name_eng", ""),
						each_record.optString("end_date", ""),
						each_record.optString("start_date", "")
						));
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * Each product becomes a NewPackage with nine string values, taken in constructor order.
	 */
	private static void ManagerGetProductList(JSONObject jObj, String Key) {
		try{
			JSONArray Product_array = jObj.optJSONArray(Key);
			if(Product_array == null)
			{
				return;
			}
			
			product_list = new ArrayList<NewPackage>();
			
			for(int i=0;i<Product_array.length();i++)
			{
				JSONObject each_product = (JSONObject) Product_array.get(i);
				
				product_list.add(new NewPackage(
						each_product.optString("package_id", ""),
						each_product.optString("currency", ""),
						each_product.optString("cost", ""),
						each_product.optString("cycle_time_type", ""),
						each_product.optString("cycle_time", ""),
						each_product.optString("data", ""),
						each_product.optString("time_zone", ""),
						each_product.optString("package_name", ""),
						each_product.optString("remark", "")
						));
			}
			
			
		}catch(Exception e){}


	}

	/**
	 * Resets sim1, sim2 and the device data first, so malformed JSON leaves all three empty rather
	 * than stale. A missing string key becomes "" and a missing number becomes 0; a missing sim
	 * block keeps that Sim empty.
	 */
	public static  void ManagerGetNewDeviceDataList(String json_string) {
		newDeviceDataArrayList = new NewDeviceData();
		sim1 = new Sim();
		sim2 = new Sim();
		try {

			JSONObject rootObject = new JSONObject(json_string);
			JSONObject sim1Obj = rootObject.optJSONObject("sim1");
			JSONObject sim2Obj = rootObject.optJSONObject("sim2");
			if (sim1Obj != null) sim1 = new Sim(sim1Obj.optString("imsi"),
					sim1Obj.optString("plmn"),sim1Obj.optInt("signal"),
					sim1Obj.optInt("lac"),sim1Obj.optInt("ci"),sim1Obj.optInt("psc"),sim1Obj.optInt("netMode"));
			if (sim2Obj != null) sim2 = new Sim(sim2Obj.optString("imsi"),
					sim2Obj.optString("plmn"),sim2Obj.optInt("signal"),
					sim2Obj.optInt("lac"),sim2Obj.optInt("ci"),sim2Obj.optInt("psc"),sim2Obj.optInt("netMode"));


			newDeviceDataArrayList = new NewDeviceData(
					rootObject.optString("deviceSN"),
					rootObject.optString("deviceId"),
								rootObject.optInt("unixTime"),
								rootObject.optString("ip"),
								rootObject.optString("mac"),
								sim1,sim2,
								rootObject.optInt("pow"),
								rootObject.optInt("charge"),
								rootObject.optInt("netStatus"),
								rootObject.optInt("hotPoint"),
								rootObject.optInt("adb"),
								rootObject.optInt("hotAmount"),
								rootObject.optInt("netBrock")
								);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//device list
	public static  void ManagerGetDeviceList(JSONObject jObj) {
		try{
			JSONArray device_list_array =jObj.optJSONArray("device_list"); 
			if(device_list_array==null)
			{
				return;
			}
			AppManager.device_list = new ArrayList<Device>();
			
			for(int i=0;i<device_list_array.length();i++)
			{
				JSONObject temp_device_list =	(JSONObject) device_list_array.get(i);
				AppManager.device_list.add(new Device(
						temp_device_list.optString("user_device_id", ""),
						temp_device_list.optString("device_sn", ""),
						temp_device_list.optString("device_name", ""),
						temp_device_list.optString("create_dt", "")
						));
			}
		}catch(Exception e){}	
	}
	
	
	/**
	 * Each item gets its own image list from ManagerGetImageList before the News object is built.
	 */
	private static void ManagerGetNewsList(JSONObject jObj) {
		try{
		JSONArray news_array = jObj.optJSONArray("news_list");
		if(news_array == null)
		{
			return;
		}
		
		news_list = new ArrayList<News>();
		
		
		for(int i=0;i<news_array.length();i++)
		{
			JSONObject each_news = (JSONObject) news_array.get(i);
			ArrayList<Image> image_list = ManagerGetImageList(each_news);
			news_list.add(new News(
					each_news.optString("news_id", ""),
					each_news.optString("news_type", ""),
					each_news.optString("message_type", ""),
					each_news.optString("send_to", ""),
					each_news.optString("title_cht", ""),
					each_news.optString("title_chs", ""),
					each_news.optString("title_eng", ""),
					each_news.optString("content_cht", ""),
					each_news.optString("content_chs", ""),
					each_news.optString("content_eng", ""),
					each_news.optString("create_dt", ""),
					each_news.optString("user_response", ""),
					each_news.optString("answer_1_cht", ""),
					each_news.optString("answer_1_chs", ""),
					each_news.optString("answer_1_eng", ""),
					each_news.optString("answer_2_cht", ""),
					each_news.optString("answer_2_chs", ""),
					each_news.optString("answer_2_eng", ""),
					each_news.optString("answer_3_cht", ""),
					each_news.optString("answer_3_chs", ""),
					each_news.optString("answer_3_eng", ""),
					each_news.optString("answer_4_cht", ""),
					each_news.optString("answer_4_chs", ""),
					each_news.optString("answer_4_eng", ""),
					each_news.optString("response_answer", ""),
					each_news.optString("start_date", ""),
					each_news.optString("end_date", ""),
					image_list
					));
		}
		}catch(Exception e){}
	}

	/**
	 * Never returns null: a missing "images" array gives an empty list, and a bad element ends the
	 * loop with the images read so far.
	 */
	private static ArrayList<Image> ManagerGetImageList(JSONObject each_news) {
		ArrayList<Image> image_list = new ArrayList<Image>();
		JSONArray image_array = each_news.optJSONArray("images");
		if(image_array == null)
		{
			return image_list;
		}
		try{
		for(int i=0; i<image_array.length();i++)
		{
			JSONObject each_img = (JSONObject) image_array.get(i);
			image_list.add(new Image(
					each_img.optString("image", ""), each_img.optString("thumbnail", "")));
		}
		}catch(org.json.JSONException e){}
		return image_list;
	}
	
	
	public static String getIP(Context context)
	{
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return Formatter.formatIpAddress(info.getIpAddress());
	}

	
	/**
	 * Each CountryCodes entry is "dialCode,ISO"; the SIM's ISO code, in upper case, is matched
	 * against the part after the comma. With no match the result stays "852". Every entry must
	 * contain a comma, or g[1] throws.
	 */
	public static  String GetCountryZipCode(Context context){
		String CountryID="";
		String CountryZipCode="852";

		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		CountryID= manager.getSimCountryIso().toUpperCase();
		String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
		for(int i=0;i<countryCodes.length;i++){
			String[] g = countryCodes[i].split(",");
			if(g[1].trim().equals(CountryID.trim())){
				CountryZipCode=g[0];
				break;
			}
		}
		return CountryZipCode;
	}
	
	
	/**
	 * Input is in KB. Each step over 1000 divides by 1024 and moves up one unit, and the result is
	 * rounded to 3 significant digits. E.g. "1500" becomes 1.46484375, giving {"1.46", "MB used"};
	 * "500" stays {"500", "KB used"}; a non-numeric or empty value gives {"0", "MB used"}.
	 */
	public static String[] data_and_unit_conversion(String data)
	{

		String unit = "KB used";
		try{
			double convert_data = Double.valueOf(data);

			if(convert_data > 1000)
			{
				convert_data = convert_data / 1024;
				unit = "MB used";
			}

			if(convert_data > 1000)
			{
				convert_data = convert_data / 1024;
				unit = "GB used";
			}

			if(convert_data > 1000)
			{
				convert_data = convert_data / 1024;
				unit = "TB used";
			}

			if(convert_data > 1000)
			{
				convert_data = convert_data / 1024;
				unit = "PB used";
			}
			data = new BigDecimal(convert_data).round(new MathContext(3)).toString();
			Log.i("","data_and_unit_conversion="+data);

	}catch(Exception e){
				data = "0";
				unit = "MB used";

			}

		return new String[]{data,unit};
	}

	
	/**
	 * The whole string must match the platform's email pattern; a null address throws rather than
	 * returning false.
	 */
	public static boolean checkEmail(String address) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Matcher matcher = emailPattern.matcher(address);
		if (matcher.matches()) {
			// Return true if the e-mail format is correct
			return true;
		} else {
			// Return false if the e-mail format isn't correct
			return false;
		}
	}
	
	/**
	 * Any lang other than "cht" or "chs" falls back to the English text.
	 */
	public static String optlang(String cht, String chs, String eng)
	{
		if(user.lang.equals("cht"))
		{
			return cht;
		}else if(user.lang.equals("chs")){
			return chs;
		}else{
			return eng;
		}
	}

	/**
	 * Root for nuu.conf, its temp copy and the downloads.
	 */
	public static String getLocalFilePath(){
		return Environment.getExternalStorageDirectory() +"/Konnect";
	}
	/**
	 * Requests read and write together whenever write is missing; the answer reaches the
	 * activity's permission callback with request code 1.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (writePermission != PackageManager.PERMISSION_GRANTED ) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions( activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE );
		}

	}

	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Creates the local folder and deletes any earlier file of the same name under
	 * getLocalFilePath. The request itself saves into the public external directory named by path.
	 * Roaming is not allowed. The returned id is what checkBytesDownloaded expects.
	 */
	public static long downloadFile(final Context context, String url, final String path, final String filename, final DownloadManager downloadManager) {

		File file_dir = new File(getLocalFilePath());
		if(!file_dir.exists())
		{
			file_dir.mkdirs();
		}

		File file_path = new File(getLocalFilePath(),filename);
		if(file_path.exists())
		{
			file_path.delete();
		}

		DownloadManager.Request request;
		request = new DownloadManager.Request(Uri.parse(url));


		request.setAllowedNetworkTypes(
				DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false).setTitle("Konnect Downloading")
				.setDescription("").setDestinationInExternalPublicDir(path, filename);


		return  downloadManager.enqueue(request);
	}

	/**
	 * Adds up the bytes received so far for each id. An id with no matching row adds nothing, and
	 * each cursor is closed before the next query.
	 */
	public static int checkBytesDownloaded(DownloadManager downloadManager, ArrayList<Long> download_ids)
	{
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor c;

		int bytes_downloaded = 0;

		for(long download_id : download_ids)
		{
			query.setFilterById(download_id);
			c = downloadManager.query(query);
			if (c.moveToFirst()) {
				bytes_downloaded += c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			}

			c.close();
		}
		return bytes_downloaded;
	}


	//Pass Over A Activity Object
	public static void RemoveIdFromPOAO(String removeid)
	{
		for(int i=0; i<POAO.size(); i++)
		{
			if(POAO.get(i).id.equals(removeid))
			{
				POAO.remove(i--);
			}
		}
	}
	
	/**
	 * Returns the first matching object without removing it, or null when no entry has that id.
	 */
	public static Object  getPOAO(String id)
	{
		for(int i=0; i<POAO.size(); i++)
		{
			if(POAO.get(i).id.equals(id))
			{
				return POAO.get(i).object;
			}
		}
		return null;
	}



	/**
	 * Fills a grid from date_gap_before days ago to date_gap_after days ahead, today included. The
	 * first localtion slots stay null so the first date falls in its weekday column. The 7 extra
	 * slots cover the largest offset of 6: for before = 3 and after = 10 the array has 21 slots,
	 * and at most index 19 is used.
	 */
	public static void show_calendar(final Context context,final int date_gap_before, final int date_gap_after)
	{
		View v = LayoutInflater.from(context).inflate(R.layout.calendar_grid, null);
		
		GridView calendar_grid = (GridView) v.findViewById(R.id.calendar_grid);
		String [] dates = new String[date_gap_before+date_gap_after+1+7];
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		 
		int localtion = 0;
		if(date_gap_before >= 0)
		{
			cal.add(Calendar.DAY_OF_MONTH, (0-date_gap_before));
			// DAY_OF_WEEK is 1 for Sunday, so Sunday gives offset 0 and Saturday gives offset 6.
			localtion = cal.get(Calendar.DAY_OF_WEEK)-1;
			for(int i = localtion; i <= localtion + date_gap_before; i++)
			{
				dates[i] = (cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DATE));
				if(cal.get(Calendar.MONTH)+1 < 10)
				{
					// Turns year-M-d into year-MM-d by inserting "0" after the four-digit year and
					// dash; once the month has two digits, the day starts at index 8 for the next
					// pad.
					dates[i] = dates[i].substring(0, 5) + "0" + dates[i].substring(5); 
				}
				if(cal.get(Calendar.DATE) < 10)
				{
					dates[i] = dates[i].substring(0, 8) + "0" + dates[i].substring(8);
				}
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		
		// With a negative date_gap_before the first block is skipped and localtion stays 0, so
		// this loop starts right after it.
		if(date_gap_after > 0)
		{
			for(int i = localtion + date_gap_before + 1; i < localtion + date_gap_before + date_gap_after+1; i++)
			{
				dates[i] = (cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));
				if(cal.get(Calendar.MONTH)+1 < 10)
				{
					dates[i] = dates[i].substring(0, 5) + "0" + dates[i].substring(5); 
				}
				if(cal.get(Calendar.DATE) < 10)
				{
					dates[i] = dates[i].substring(0, 8) + "0" + dates[i].substring(8);
				}
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		
		calendar_grid.setAdapter(new GridViewAdapter(context, R.layout.calendar_grid_item, dates,
				 localtion,date_gap_before, localtion+1+date_gap_before+date_gap_after));
		
		
		// A one-element array lets the anonymous listener change a value it captures. A tap on a
		// padding cell, or no tap at all while localtion is above 0, sends null to the callback.
		int[] date_position={0};
		calendar_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				Calendar now = Calendar.getInstance();	
				date_position[0] = position;
			}
			
		});

		// Not cancelable, so the dialog closes only through the OK button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setView(v)
		.setCancelable(false);
		
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the single static listener; if none is set, the chosen date is dropped.
				if(CalendarCallBack != null)
				{
					CalendarCallBack.onCalendarCallBack(dates[date_position[0]]);
				}
				
				
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/**
	 * Receives the chosen date string as built above, or null for a padding cell.
	 */
	public interface CalendarCallBack
	{
		void onCalendarCallBack(String date);
	}
	
	/**
	 * Only one listener is kept; each setCalendarCallBack call replaces the last, and the static
	 * field keeps it reachable.
	 */
	static CalendarCallBack CalendarCallBack;
	public static void setCalendarCallBack(CalendarCallBack cc)
	{
		CalendarCallBack = cc;
	}
	
	/**
	 * Only "nuu.conf" is checked; any other name returns true. It rebuilds what saveTempNUUConf
	 * would write now (nuu.conf minus its mcc lines, plus the current mcc pair) and compares that
	 * by MD5 with the whole saved temp file. readLine drops line endings and the loop adds '\n'
	 * after each line, so both sides end every line with '\n'. A missing file reads as empty text.
	 */
	public static boolean checkIsSameTempNUUConf(String filename)
	{
	 		Boolean issamefile = false;
		if(filename.equals("nuu.conf"))
		{

			File file = new File(AppManager.getLocalFilePath() + "/nuu.conf");
			File temp_file = new File(AppManager.getLocalFilePath() + "/temp/"+"nuu.conf");

			StringBuilder text = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;

				while ((line = br.readLine()) != null) {

					/*** remove"mcc_origin", "full_proxy_mcc" before check ***/
					if(line.contains("mcc_origin") || line.contains("full_proxy_mcc"))
						continue;

					text.append(line);
					text.append('\n');
				}
				br.close();
			} catch (IOException e) {
			}

			StringBuilder temp_text = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(temp_file));
				String line;

				while ((line = br.readLine()) != null) {
   					temp_text.append(line);
					temp_text.append('\n');
				}
				br.close();
			} catch (IOException e) {
			}

 	  		byte[] additional;
 			// Both user values must be non-empty to be used; otherwise both defaults are written,
 			// e.g. mcc_origin="454" and full_proxy_mcc="460".
 			if(!user.mcc.equals("")  && !user.full_proxy_mcc.equals(""))
			{
				String additional_string= "\nmcc_origin=\""+user.mcc+"\"\nfull_proxy_mcc=\""+user.full_proxy_mcc+"\"\n";
				Log.i("","additional_string="+additional_string);
				additional =additional_string.getBytes();
			}else{
				String additional_string= "\nmcc_origin=\""+default_mcc_origin+"\"\nfull_proxy_mcc=\""+default_full_proxy_mcc+"\"\n";
				Log.i("","additional_string="+additional_string);
				additional =additional_string.getBytes();
 			}

 			ArrayList<byte[]> concat_byte = new ArrayList<>();
 			concat_byte.add(text.toString().getBytes());
			concat_byte.add(additional);
			byte[] tempadd = joinByte(concat_byte);
			byte[] temp_text_byte = temp_text.toString().getBytes();


			Log.i("","checkIsSameTempNUUConf.check.new="+convertToMd5(tempadd).toUpperCase());
			Log.i("","checkIsSameTempNUUConf.check.original="+convertToMd5(temp_text_byte).toUpperCase());

			if(convertToMd5(tempadd).toUpperCase().equals(convertToMd5(temp_text_byte).toUpperCase()))
			{
				issamefile = true;
			}

			return issamefile;
		}//end of check file is "nuu.conf"
		else{
			return true;
		}


	}



	/**
	 * Writes temp/nuu.conf as nuu.conf with its mcc_origin and full_proxy_mcc lines removed,
	 * followed by the current pair from user or the defaults. The checksum logged at the end skips
	 * the mcc lines when rereading, so it does not match the checksum logged before saving.
	 */
	public static void saveTempNUUConf()
	{
		File file = new File(AppManager.getLocalFilePath() + "/nuu.conf");
		byte[]  original = new byte[(int) file.length()];


		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;

			while ((line = br.readLine()) != null) {

				/*** remove"mcc_origin", "full_proxy_mcc" before check ***/
				if(line.contains("mcc_origin") || line.contains("full_proxy_mcc"))
					continue;

				text.append(line);
				text.append('\n');
			}
			br.close();
		} catch (IOException e) {
		}



		try {
			//convert file into array of bytes
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(file));
			bis.read(original, 0, original.length);
			bis.close();
		} catch (IOException e) {
		}

		// The temp folder is created first and any old copy is deleted, so the write below always
		// starts a fresh file.
		File d1 = new File(AppManager.getLocalFilePath() + "/temp");
		if (!d1.exists())
			d1.mkdirs();

		File temp_file = new File(AppManager.getLocalFilePath() +"/temp" , "nuu.conf");
		if (temp_file.exists()) {
			temp_file.delete();
		}

		byte[] additional;
		// Same choice of mcc pair as in checkIsSameTempNUUConf; the two must stay in step or the
		// comparison never matches.
		if(!user.mcc.equals("")  && !user.full_proxy_mcc.equals(""))
		{
			String additional_string= "\nmcc_origin=\""+user.mcc+"\"\nfull_proxy_mcc=\""+user.full_proxy_mcc+"\"\n";
			Log.i("","additional_string="+additional_string);
			additional =additional_string.getBytes();
		}else{
			String additional_string= "\nmcc_origin=\""+default_mcc_origin+"\"\nfull_proxy_mcc=\""+default_full_proxy_mcc+"\"\n";
			Log.i("","additional_string="+additional_string);
			additional =additional_string.getBytes();
		}

		ArrayList<byte[]> concat_byte = new ArrayList<>();
		concat_byte.add(text.toString().getBytes());
		concat_byte.add(additional);
		byte[] tempadd = joinByte(concat_byte);

		Log.i("", "checkIsSameTempNUUConf.beforesave=" + convertToMd5(tempadd).toUpperCase());

		try {
			FileOutputStream fos = new FileOutputStream(temp_file);
			fos.write(tempadd);
			fos.close();


		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}




		// re-read the saved temp file and log its checksum
		File temp_file2 = new File(AppManager.getLocalFilePath() + "/temp/"+"nuu.conf");

		StringBuilder temp_text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(temp_file2));
			String line;

			while ((line = br.readLine()) != null) {

				/*** remove"mcc_origin", "full_proxy_mcc" before check ***/
				if(line.contains("mcc_origin") || line.contains("full_proxy_mcc"))
					continue;


				temp_text.append(line);
				temp_text.append('\n');
			}
			br.close();
		} catch (IOException e) {
		}

		Log.i("","checkIsSameTempNUUConf.saved="+convertToMd5(temp_text.toString().getBytes()).toUpperCase());

	}

	// Concat byte[] --------------------------------------
	private static byte[] joinByte(ArrayList<byte[]> arrays) {
		int length = 0;
		for (byte[] array : arrays)
			length += array.length;

		byte[] result = new byte[length];
		int pos = 0;
		int i = 0;
		for (byte[] array : arrays) {
			for(byte par: arrays.get(i)){
				result[pos] = par;
				pos++;
			}
			i++;
		}
		return result;
	}

	/**
	 * The store is named after the Loading class, so any code using the same name shares these
	 * keys.
	 */
	private static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(Loading.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously before returning.
	 */
	public static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
 		editor.commit();
	}

	/**
	 * Returns "" and leaves GCMtoken unchanged when nothing is stored.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			return "";
		}
		GCMtoken =  registrationId;
		return registrationId;
	}


	/**
	 * Lists only top-level asset names. An entry that cannot be opened as a file is logged and
	 * skipped, and both streams are closed in finally whatever happens.
	 */
	private void copyAssets() {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		if (files != null) for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(filename);
				File outFile = new File(getExternalFilesDir(null), filename);
				out = new FileOutputStream(outFile);
				copyFile(in, out);
			} catch(IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			}
			finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// NOOP
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// NOOP
					}
				}
			}
		}
	}
	/**
	 * Copies in 1 KB chunks until read returns -1; closing the streams is left to the caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
	
	/**
	 * A system property can override the default base host; it is read on each call.
	 */
	public static String getHost(){
		return System.getProperty("smilekonnect.host", "https://app.roamlink.example/portal");
	}

	/**
	 * Device address, overridable the same way as getHost.
	 */
	public static String getDeviceHost(){
		return System.getProperty("smilekonnect.device", "192.168.43.1");
	}

	/**
	 * Computed once when the class loads, so unlike the links built by setPath it never picks up a
	 * later host change.
	 */
	public static String tutorial_path = getHost() +"/tutorial.html";



}
