/*
 * Runs the app's main screen: one activity that builds its panels in code (home gauges, packages,
 * login, registration, devices, news, top-up, tutorials, settings, contact) and shows one at a
 * time by calling hideAllLayout and then a show method. Device status comes from
 * connectionThread's local HTTP request. If that request fails, udpconnection sends resultByte,
 * with position and port steering its reply chain, so all three are set right before each execute.
 * Server requests are built by the request helpers and answered by the implemented callbacks,
 * which parse into AppManager's shared lists and redraw on the UI thread. Updates run
 * checkForUpdate, then checkForUpdate2 once deviceName is known.
 */
package com.draneno.smilekonnect;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.adapter.MyDeviceAdapter;
import com.draneno.adapter.MyPackageAdapter;
import com.draneno.adapter.NewsAdapter;
import com.draneno.adapter.SubscriptionAdapter;
import com.draneno.adapter.TutorialVideoAdapter;
import com.draneno.api.DoCheckDataUsage;
import com.draneno.api.DoForgotPassword;
import com.draneno.api.DoGetDeviceList;
import com.draneno.api.DoGetUserPackageDetail;
import com.draneno.api.DoLinkupDevice;
import com.draneno.api.DoLogin;
import com.draneno.api.DoUnLinkDevice;
import com.draneno.api.GetNewsList;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.api.MemberRegistration;
import com.draneno.classfile.Config;
import com.draneno.classfile.PassOverActivityObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interface of each server request it issues, so every request helper can
 * register this activity as its listener. The two MyTCPServer callbacks let the TCP server thread
 * started in onCreate announce an update and report when one finishes. Most callbacks hand their
 * view work to runOnUiThread, so the views are touched on the UI thread whichever thread calls
 * them.
 */
public class Home extends MenuBaseActivity implements DoCheckDataUsage.DoCheckDataUsageCallBack,
        HttpServiceListener.OnHttpErrorListener, DoGetUserPackageDetail.DoGetUserPackageDetailCallBack,
        MemberRegistration.MemberRegistrationCallBack, DoLogin.DoLoginCallBack,
        DoForgotPassword.DoForgotPasswordCallBack, MyDeviceAdapter.MyDeviceAdapterCallBack,
        DoLinkupDevice.DoLinkupDeviceCallBack, DoUnLinkDevice.DoUnLinkDeviceCallBack,
        DoGetDeviceList.DoGetDeviceListCallBack, GetNewsList.GetNewsListCallBack, NewsAdapter.NewsAdapterCallBack,
        MyTCPServer.TCPServerThread.updateAlertCallBack, MyTCPServer.TCPServerThread.updateFinishCallBack
{
    /**
     * Server thread returned by MyTCPServer.start in onCreate. checkForUpdate2 sets its
     * request-update flag before each update attempt, and it calls onUpdateAlertCallBack and
     * onUpdateFinishCallBack on this activity.
     */
    MyTCPServer.TCPServerThread t;
    WebView tutorial_wb;
    /**
     * Index into R.array.CountryCodes of the home country picked in the registration form. It
     * stays -1 until a choice is made, and the submit button refuses to send while it is -1.
     */
    int country_position = -1;
    /**
     * Pull-to-refresh lists for the news, device and package panels. Each is created by its
     * set...Layout method during onCreate, and onHttpTimeout checks each for null before ending
     * its refresh animation.
     */
    PullToRefreshListView NewsListView;
    PullToRefreshListView MyDeviceListView;
    PullToRefreshListView MyPackageListView;

    /**
     * Request code sent with the storage permission request. onRequestPermissionsResult only acts
     * on the two scanner codes, so answering this request starts nothing further.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asks for storage access when write access is not yet granted, then returns at once. A helper
     * thread waits about 500 ms and then posts requestPermissions to the UI thread. Callers such
     * as havePermissionToUpdate therefore cannot see the user's answer on return and must check
     * again on a later call.
     */
    public void verifyStoragePermissions(final Activity activity) {

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(
                                    activity,
                                    PERMISSIONS_STORAGE,
                                    REQUEST_EXTERNAL_STORAGE
                            );
                        }
                    });
                }
            });
            t.start();
        }
    }

    /**
     * Shows a message dialog whose only button is Retry, and returns a one-element array that the
     * UI-thread runnable fills with the created dialog. The array is used because the runnable
     * cannot assign a local variable. When called off the UI thread the slot can still be null on
     * return, so callers should read it later. Back presses and outside touches do not close it,
     * so the Retry listener is the only way to react.
     */
    public AlertDialog[] MessageDialogWithRetry(Context context,final String content, final DialogInterface.OnClickListener onClickListener) {
        final AlertDialog[] dialog = new AlertDialog[1];

        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

            LinearLayout linearLayout = new LinearLayout(AppManager.homecontext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams LayoutParamsFW = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

            TextView MessageTextView = new TextView(AppManager.homecontext);
            MessageTextView.setLayoutParams(LayoutParamsFW);


            linearLayout.addView(MessageTextView);
            MessageTextView.setText(content);
            MessageTextView.setGravity(Gravity.CENTER);


            MessageTextView.setTextColor(Color.BLACK);
            MessageTextView.setBackgroundColor(Color.WHITE);
            MessageTextView.setTextSize(AppManager.textSize(22));
            int p=10;
            MessageTextView.setPadding(p,p,p,p);

            AlertDialog.Builder ad = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT)
                    .setView(linearLayout)
                    .setPositiveButton(R.string.Retry, onClickListener)
                    .setCancelable(false);

            dialog[0] = ad.create();
            dialog[0].show();
            dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
            dialog[0].getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));
            }
        });
        return dialog;
    }

    SubscriptionAdapter SubscriptionAdapter;

    EditText password_edt;
    TextView password_text;
    EditText register_password_edt;
    EditText register_retype_edt;
    TextView register_password_text;
    TextView register_retype_text;
    ListView subscription_ListView;
    TextView forgot_password_text;



    RecyclerView tutorial_RV;


    NewsAdapter NewsAdapter;
    /**
     * Counts requests for update permission. havePermissionToUpdate treats zero as the first
     * attempt, and askForUpdate adds an extra increment after a successful check.
     */
    int noOfAskForUpdate=0;

    /**
     * Decides whether an update may go ahead as far as storage permission is concerned. On the
     * first call (counter 0) it only starts a permission request, raises the counter to 1 and
     * returns true without checking. Later calls check WRITE_EXTERNAL_STORAGE and, if it is
     * denied, show a toast, ask again and return false without raising the counter. Example: first
     * call returns true and the counter becomes 1; a second call while denied returns false and
     * the counter stays 1; once granted it returns true and the counter becomes 2.
     */
    public boolean havePermissionToUpdate(){
        if (noOfAskForUpdate>0){

            int permission = ActivityCompat.checkSelfPermission(Home.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Log.i("","before.permission");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Log.i("","not.permission");
                toast(getResources().getString(R.string.permission_is_not_granted));
                verifyStoragePermissions(Home.this);
                return false;
            }
        }else {
            verifyStoragePermissions(Home.this);
        }
        noOfAskForUpdate++;
        return true;
    }


    /**
     * Entry point for an update the user asks for. After the permission gate passes, it raises
     * noOfAskForUpdate once more, so the next havePermissionToUpdate call does a real permission
     * check. It then shows a yes/no question whose confirm button calls checkForUpdate(true).
     */
    public void askForUpdate(){
        Log.i("","askForUpdate.before.havePermissionToUpdate");
        if(!havePermissionToUpdate()){
            Log.i("","askForUpdate.havePermissionToUpdate");
            return;
        }
        noOfAskForUpdate++;

        MessageDialogWithTitleYesNo(context, getResources().getString(R.string.download_new_updates),
        getResources().getString(R.string.Do_you_want_to_download),
        new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkForUpdate(true);

            }
        },false);

    }

    /**
     * Compares every file listed in AppManager.config_files with its copy under
     * getLocalFilePath(). A file counts as stale when it is missing, when the uppercase MD5 of its
     * bytes differs from config.filemd5, or when checkIsSameTempNUUConf returns false for its
     * name. With request_update false, the first stale file makes it return true at once, before
     * any thread starts. With true, each stale file is queued in DownloadManager and its filesize
     * is added to the expected total. The return value tells whether any download was queued.
     */
    public boolean checkForUpdate(final boolean request_update){

        // Only an update the user asked for is gated on storage permission. The passive check from
        // onCreate reads local files without asking.
        if (request_update) {
            if (!havePermissionToUpdate()) {
                return false;
            }
        }

        boolean doneWork=false;

        final DownloadManager mgr=(DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        // Slot 0 holds the bytes downloaded so far and slot 1 the expected total. Arrays are used
        // so the polling runnables can change values captured from this method.
        final int[] file_size={0,0};
        // Set when a queued file matches the name tested below. After all downloads finish, the
        // poller then calls AppManager.saveTempNUUConf.
        final boolean[] is_nuuconf_download={false};
        // IDs returned by AppManager.downloadFile. They are passed to checkBytesDownloaded so that
        // progress is summed over every queued download.
        final ArrayList<Long> download_id = new ArrayList<Long>();
        for (Config config: AppManager.config_files){
            // Each config file is expected directly under getLocalFilePath(), named exactly as in
            // the config list.
            File file=new File(AppManager.getLocalFilePath() + "/" +config.filename);
            File temp_file=new File(AppManager.getLocalFilePath() + "/temp/" +config.filename);
                if (!file.exists()) {
                    Log.i("", "file not exist:" + config.filename);
                    if (request_update) {
                        // Downloads AppManager.fileLink plus the file name into the "/Konnect"
                        // location. The checksum-mismatch branch below makes the same call.
                        long thisid = AppManager.downloadFile(context, AppManager.fileLink + "/" + config.filename, "/Konnect", config.filename, mgr);
                        download_id.add(thisid);

                        if (config.filename.equals("")) {
                            is_nuuconf_download[0] = true;
                        }
                        // config.filesize must be a decimal integer string, because
                        // Integer.valueOf throws NumberFormatException otherwise and that ends the
                        // whole check. Example: stale files of 300 and 700 bytes give file_size[1]
                        // = 1000.
                        file_size[1] = file_size[1] + Integer.valueOf(config.filesize);
                    } else {
                        // In passive mode one stale file is enough to answer, so the method
                        // returns true before looking at the remaining entries.
                        return true;
                    }
                    doneWork = true;
                } else {
                    // The whole file is loaded into a byte array of its own length for hashing, so
                    // every checked file must fit in memory.
                    byte[] temp = new byte[(int) file.length()];
                    try {
                        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                        in.read(temp, 0, temp.length);
                        in.close();
                    } catch (IOException e) {
                    }

                    // Uppercased because the equality test against config.filemd5 is
                    // case-sensitive, and the expected checksum is compared in uppercase hex form.
                    String temp_md5 = AppManager.convertToMd5(temp).toUpperCase();
                    // A file whose checksum matches is still downloaded again when
                    // checkIsSameTempNUUConf reports false for its name.
                    if (!config.filemd5.equals(temp_md5) || AppManager.checkIsSameTempNUUConf(config.filename)==false) {
                        Log.i("", config.filename + "" + AppManager.convertToMd5(temp).toUpperCase());
                        if (request_update) {
                            long thisid = AppManager.downloadFile(context, AppManager.fileLink + "/" + config.filename, "/Konnect", config.filename, mgr);
                            download_id.add(thisid);

                            if (config.filename.equals("")) {
                                is_nuuconf_download[0] = true;
                            }
                            file_size[1] = file_size[1] + Integer.valueOf(config.filesize);
                        } else {
                            return true;
                        }
                        doneWork = true;
                    }
                }
        }



        // Runs even when nothing was queued. The total then stays 0, the poll loop below is
        // skipped, and control goes straight to dismissing the dialog and waiting for a device
        // name.
        final TextView progesss = showProgressBarWithTextView();
        progesss.setText("");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls once per second until the bytes reported for all queued downloads reach
                // the expected total. With nothing queued, 0 < 0 is false and the loop never runs.
                while (file_size[0] < file_size[1]) {

                    try {
                        Thread.sleep(1000);

                        // Assigned only after the sleep completes. An interrupt skips this read
                        // and the loop simply tries again on the next pass.
                        file_size[0] = AppManager.checkBytesDownloaded(mgr,download_id);

                    } catch (InterruptedException e) {

                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Integer percentage of the expected total: 450 of 1000 bytes shows
                            // "45%". file_size[1] is fixed before the thread starts, and the loop
                            // is only entered when it is greater than zero, so the division has a
                            // nonzero divisor.
                            progesss.setText(file_size[0] * 100 / file_size[1] + "%");
                        }
                    });


                }
                // The downloaded config is saved in its temp form only after every queued download
                // has finished.
                if (is_nuuconf_download[0]){
                    AppManager.saveTempNUUConf();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // file_size always has two elements, so this always dismisses the
                        // activity's current dialog before the device step begins.
                        if (file_size.length > 0) {
                            dialog.dismiss();
                        }

                        // wait until a device is known, then ask it about updates
                        final Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Checks deviceName every 500 ms; getData fills it after a
                                // successful device read. On a pass that sees a name, it posts
                                // checkForUpdate2 to the UI thread, and the loop ends when the
                                // name is still set as the condition is tested.
                                do {
                                    Log.i("", "no need download.deviceName=" + deviceName);
                                    try {
                                        Thread.sleep(500);
                                        if (!deviceName.equals("")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    checkForUpdate2(request_update);
                                                }
                                            });
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }while (deviceName.equals("")) ;
                            }
                        });
                        t.start();
                    }
                });
            }
        });

        t.start();

        return doneWork;
    }

    /**
     * Asks the connected device about updates. It tells the TCP server thread whether the user
     * requested this and, if so, shows the update progress view. It then builds a packet holding
     * deviceName and hands it to connectionThread with position -2 and port 55552. The packet is
     * only sent if the device's HTTP request fails, and position -2 matches no step in
     * udpconnection's switch, so no follow-up packets are chained.
     */
    public void checkForUpdate2(boolean request_update){
        t.setRequestUpdate(request_update);
    	if (request_update) {
            showUpdateProgressBar();
        }
        // The name bytes use the platform default charset of String.getBytes().
        byte[] temp = deviceName.getBytes();
        // Layout: seven header bytes, then the n name bytes. Byte 1 holds 5 + n and byte 6 holds
        // n. Example: a 6-byte name gives a 13-byte array with byte 1 = 11 and byte 6 = 6. The
        // length byte holds 5 + n exactly only while n is at most 250; beyond that the cast wraps.
        byte[] result = new byte[7 + temp.length];
        result[0] = 0x52;
        result[1] = (byte) (4 + 1 + temp.length);
        result[2] = (byte) 0x0f4;
        result[3] = (byte) 0x01;

        result[4] = (byte)(0);
        result[5] = (byte)(0xa1);
        result[6] = (byte) temp.length;
        for (int i = 7; i < temp.length + 7; i++) {
            result[i] = temp[i - 7];
        }
    Log.i("","checkForUpdate2.call 0x52");
        resultByte = result;
        position = -2;
        port = 55552;
        new connectionThread().execute();
    }

    /**
     * Refresh button on the home panel. Its image also shows connection state, because
     * checkConnection switches it between the on and off drawables.
     */
    ImageView home_refresh;

    /**
     * Add button placed in the shared BaseLayout header. It is kept invisible until
     * showMyDeviceLayout, and hideAllLayout hides it again.
     */
    ImageView my_device_plus;
    RelativeLayout my_device_plus_rl;
    EditText register_display_name_edt;
    TextView register_display_name_text;
    EditText register_email_edt;
    TextView register_email_text;
    EditText register_contact_edt;
    TextView register_contact_text;
    TextView register_contact_prefix_text;
    TextView register_home_country_text;
    TextView register_home_country_choose_text;
    TextView register_submit;
    ImageView subscription_input_your_device_sn_imv;
    EditText subscription_input_your_device_sn_edt;

    RelativeLayout buy_package_rl;


    TextView add_device_sn_text;
    TextView add_device_device_name_text;
    TextView add_device_SSID_text;
    TextView add_device_WIFI_Password_text;
    EditText add_device_device_name_edt;
    EditText add_device_SSID_edt;
    EditText add_device_WIFI_Password_edt;
    TextView add_device_Add_Device_text;
    TextView add_device_romove_Device_text;

    EditText forgot_password_forgot_password_edt;
    TextView forgot_password_forgot_password_text;
    TextView forgot_password_submit;

    TextView forgot_email_text;

    TextView percentage;
    TextView data;
    TextView data_used;



    TextView connection;
    ImageView wifi;
    TextView my_package_no_record_text;

    TextView SettingProfileText;
    TextView SettingChangePasswordText;
    TextView SettingLogoutText;

    TextView SoftWareUpdateText;
    TextView SoftWareUpdateTimeText;

    /**
     * Pixel bounds of the two ring gauges. They are computed once in setHomeLayout and reused
     * whenever setHomeVariableData or setDataUsedView replaces a gauge view.
     */
    int left_canvas_left;
    int left_canvas_right;
    int right_canvas_left;
    int right_canvas_right;
    int top; // same for both
    int bottom; // same for both

    TextView MyDeviceNoDeviceText;
    TextView NewsNoNewsText;
    TextView login_text;
    TextView register_text;

    EditText email_edt;
    TextView email_text;

    /**
     * Ring gauge views on the home panel. Each redraw removes them and creates new ones with fresh
     * bounds and percentages, instead of updating them in place.
     */
    SampleView SampleView_left;
    SampleView SampleView_right;

    MyDeviceAdapter MyDeviceAdapter;


    /**
     * Request codes for the two camera scans. onRequestPermissionsResult matches them against the
     * request code, while onActivityResult matches them against the result code.
     */
    final int subscription_scanner_code = 1234;
    final int my_device_scanner_code = 1235;

    /**
     * Packet, reply-chain step and UDP port used by connectionThread's fallback. Every caller sets
     * all three just before execute, so a later caller overwrites them even while an earlier task
     * is still running.
     */
    private byte[] resultByte;
    private int position;
    private int port;

    /**
     * Status of the connected device as last read by getData. checkConnection's offline branch
     * resets all of these to the defaults shown here. dataSignal "5" is the value getData uses for
     * no signal bars.
     */
    String resultCode = "";
    String deviceName = "";
    String dumpEnergy = "0";
    String Connection = "false";
    String dataSignal = "5";
    String network = "";
    String connectionNum = "0";
    String phoneNbr = "";
    String NetworkSubtype = "";
    String dataflow = "";
    String location = "";
    String sys_ssid = "";
    String sys_pwd = "";
    String frameware_version = "";
    String SSID = "";
    String wifiPwd = "";
    DatagramSocket[] sockets = new DatagramSocket[4];
    String uploadwifiPwd = "";
    String uploadSSID = "";
    /**
     * Address used by the Contact Us panel's mail link. It is read when setContactUsLayout builds
     * the row and again when the link is tapped.
     */
    String konnect_email_address = "";

    /**
     * Selected package tab: "Scheduled", "History" or "Pending". It stays empty until a tab is
     * clicked, and resetMyPackageLayout and the refresh listener do nothing for any other value.
     */
    String my_package_division = "";
    /**
     * Dismissed in onUpdateAlertCallBack before the update prompt appears, whenever it is
     * non-null.
     */
    AlertDialog dialog2;

    /**
     * Builds every panel before setHomeVariableData and setHomeClickListener run, because both
     * dereference views that those builders create. The TCP server thread is started first, so its
     * update callbacks are registered before any update check. When a UUID is stored, it probes
     * the device and runs a passive update check. onResume then fires the refresh button as well,
     * so a first launch issues two device probes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




            // The context field used by all view builders below is pointed at
            // AppManager.homecontext.
            context = AppManager.homecontext;
            t = new MyTCPServer(context).start(false);
            t.setUpdateAlertCallBack(this);
            t.setUpdateFinishCallBack(this);


                title_bar.setText(context.getResources().getString(R.string.Home));
                setHomeLayout();
                setMyPackageLayout();
                setLoginLayout();
                setContactUsLayout();
                setMyDeviceLayout();
                setNewsLayout();
                setSubscriptionLayout();
                setTutorialLayout();
                setSettingLayout();
                setHomeVariableData();
                setHomeClickListener();
                if (haveUUID()) {
                    checkAndStartConnection();
                    checkForUpdate(false);
                }



        }


    /**
     * Reports whether AppManager.uuid holds a value; an empty string counts as missing.
     */
    private boolean haveUUID(){
        if (AppManager.uuid.equals("")){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Sends the first two-byte status probe through connectionThread when checkConnection passes.
     * Position 0 makes the UDP fallback walk its whole chain of steps 0 to 4 on port 55551.
     */
    public void checkAndStartConnection(){
        if (checkConnection()==true){
            byte[] result;
            result = new byte[2];
            result[0] = (byte) 0x68;
            result[1] = (byte) 0;
            resultByte = result;
            position = 0;
            port = 55551;
            new connectionThread().execute();
        }
    }



    /**
     * Updates the refresh icon for the current network state and returns whether a device
     * connection is possible. The offline branch also clears every device status field and the
     * AppManager usage totals, and redraws both home gauges. On the UI thread it then rebuilds the
     * device and package lists and stops the package refresh animation, so earlier readings are
     * cleared from the screen.
     */
    public boolean checkConnection(){
        if (AppManager.getIP(context).contains("")) {
            home_refresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
            return true;
        } else {
            home_refresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh_off));
            wifi.setImageDrawable(getResources().getDrawable(R.drawable.signal_0));

            resultCode = "";
            deviceName = "";
            dumpEnergy = "0";
            Connection = "false";
            dataSignal = "5";
            network = "";
            connectionNum = "0";
            phoneNbr = "";
            NetworkSubtype = "";
            dataflow = "";
            location = "";
            sys_ssid = "";
            sys_pwd = "";
            frameware_version = "";
            AppManager.used_data="0";
            AppManager.total_data="0";
            SSID = "";
            wifiPwd = "";
            setHomeVariableData();
            setDataUsedView();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    refreshMyDeviceLayout();
                    resetMyPackageLayout();
                    MyPackageListView.onRefreshComplete();
                }
            });
            return false;
        }
    }

    public void setHomeClickListener() {



        // Refresh handler. When online, it switches the icon off and starts a helper that re-runs
        // checkConnection on the UI thread after 500 ms, which turns the icon back on. It then
        // sends the same two-byte probe used by checkAndStartConnection.
        home_refresh.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("","home_refresh.clicking");
                if (checkConnection()) {
                    home_refresh.setImageDrawable(getResources()
                            .getDrawable(R.drawable.btn_refresh_off));
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {

                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkConnection();
                                }
                            });
                        }
                    });
                    t.start();
                    byte[] result;
                    result = new byte[2];
                    result[0] = (byte) 0x68;
                    result[1] = (byte) 0;
                    resultByte = result;
                    position = 0;
                    port = 55551;
                    new connectionThread().execute();
                } else {
                    home_refresh.setImageDrawable(getResources()
                            .getDrawable(R.drawable.btn_refresh_off));
                }
            }
        });
        // Scheduled tab: swaps the tab styling, records the division and shows
        // AppManager.activated_package. The no-record text is shown when that list is empty.
        Scheduled.setOnClickListener(new TextView.OnClickListener() {

            @Override
            public void onClick(View v) {
                History.setTextColor(Color.WHITE);
                Scheduled.setTextColor(getResources().getColor(R.color.title_bar));

                History.setBackground(getResources().getDrawable(R.drawable.rounded_border));
                Scheduled.setBackgroundColor(Color.WHITE);
                my_package_division = "Scheduled";
                MyPackageListView.setAdapter(new MyPackageAdapter(context, "Scheduled", AppManager.activated_package, null, deviceName));

                if (AppManager.activated_package.size() == 0) {
                    my_package_no_record_text.setVisibility(View.VISIBLE);
                } else {
                    my_package_no_record_text.setVisibility(View.GONE);
                }

            }
        });
        // History tab: works like Scheduled but shows AppManager.used_package.
        History.setOnClickListener(new TextView.OnClickListener() {

            @Override
            public void onClick(View v) {
                History.setTextColor(getResources().getColor(R.color.title_bar));
                Scheduled.setTextColor(Color.WHITE);

                History.setBackgroundColor(Color.WHITE);
                Scheduled.setBackground(getResources().getDrawable(R.drawable.rounded_border));
                my_package_division = "History";
                MyPackageListView.setAdapter(new MyPackageAdapter(context, "History", AppManager.used_package, null, deviceName));

                if (AppManager.used_package.size() == 0) {
                    my_package_no_record_text.setVisibility(View.VISIBLE);
                } else {
                    my_package_no_record_text.setVisibility(View.GONE);
                }


            }
        });
    }


    /**
     * Rebuilds the package list for the tab in my_package_division and passes the current
     * deviceName to each adapter. "Pending" passes subscription_list as the fourth argument with a
     * null package list. Any other division, including the empty initial value, leaves the list
     * untouched.
     */
    public void resetMyPackageLayout(){
        Log.i("","MyPackageAdapter.resetMyPackageLayout");

        if (my_package_division.equals("Scheduled")) {

            MyPackageListView.setAdapter(new MyPackageAdapter(context, "Scheduled", AppManager.activated_package, null, deviceName));

            if (AppManager.activated_package.size() == 0) {
                my_package_no_record_text.setVisibility(View.VISIBLE);
            } else {
                my_package_no_record_text.setVisibility(View.GONE);
            }


        } else if (my_package_division.equals("History")) {
            MyPackageListView.setAdapter(new MyPackageAdapter(context, "History", AppManager.used_package, null, deviceName));

            if (AppManager.used_package.size() == 0) {
                my_package_no_record_text.setVisibility(View.VISIBLE);
            } else {
                my_package_no_record_text.setVisibility(View.GONE);
            }
        } else if (my_package_division.equals("Pending")) {
            Log.i("","MyPackageAdapter.Pending.AppManager.subscription_list.size()="+AppManager.subscription_list.size());

            MyPackageListView.setAdapter(new MyPackageAdapter(context, "Pending", null, AppManager.subscription_list, deviceName));
            if (AppManager.subscription_list.size() == 0) {
                my_package_no_record_text.setVisibility(View.VISIBLE);
            } else {
                my_package_no_record_text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Digits used by bytesToHex, indexed by a nibble value from 0 to 15.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Sends outbuf as one UDP datagram to port on a new thread, from a socket bound to that same
     * port, and waits for a single reply. The reply's bytes are not read here; its arrival
     * triggers a home redraw and the next step chosen by position. Step 0 goes to 1. Step 1
     * refreshes the device list, data usage and package detail, then goes to 2. Step 2 goes to 3
     * and step 3 goes to 4; 4 or any other value stops. Follow-up steps send empty datagrams on
     * port 55551.
     */
    void udpconnection(final byte[] outbuf, final int position,final int port) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket=null;
                try {
                    InetAddress addr;
                    addr = InetAddress.getByName("");
                    DatagramPacket pack = new DatagramPacket(outbuf, outbuf.length, addr, port);
                    try {
                        // Binding the local port can throw SocketException when the port is
                        // already in use. That is logged below and the chain stops there.
                        socket = new DatagramSocket(port);
                        try {
                            socket.send(pack);

                            // get response
                            byte[] message = new byte[256];

                            final DatagramPacket packet1 = new DatagramPacket(message,
                                    message.length);
                            // The socket is copied into a final variable so the watchdog thread
                            // below can close it after 15 s. A blocked receive then throws, and
                            // the catch closes the socket, so a silent device ends the chain. The
                            // watchdog also fires after a successful reply; closing an already
                            // closed DatagramSocket has no effect.
                            final DatagramSocket finalSocket = socket;
                            // give up waiting for a reply after 15 seconds
                            (new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(15000);
                                        if (finalSocket != null) {
                                            finalSocket.close();
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            })).start();


                                // Blocks until one datagram of up to 256 bytes arrives or the
                                // watchdog closes the socket.
                                socket.receive(packet1);

                                Log.i("","udp.receieve.position="+position);
                                final int i=position;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setHomeVariableData();

                                    }
                                });

                                // Closed before the next step starts, because that step binds the
                                // same port 55551 again.
                                socket.close();

                                switch (i) {
                                    case 0:

                                        udpconnection(new byte[]{}, 1, 55551);

                                        break;


                                    case 1:

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshMyDeviceLayout();
                                                // The device-dependent server requests start only at
                                                // step 1, after the device has answered two
                                                // datagrams.
                                                requestDoCheckDataUsage();
                                                requestDoGetUserPackageDetail();

                                            }
                                        });


                                        udpconnection(new byte[]{}, 2, 55551);

                                        break;


                                    case 2:

                                        udpconnection(new byte[]{}, 3, 55551);
                                        break;


                                    case 3:

                                        udpconnection(new byte[]{}, 4, 55551);
                                        break;

                                }

                            }catch(Exception e){
                                int ignored=1;
                                socket.close();
                            }



                        } catch (final SocketException e) {
                            Log.i("","position="+position+",click4="+e);
                        }

                    } catch (UnknownHostException e) {
                    Log.i("","click7");
                }


            }
        });
        t.start();

    }

    /**
     * Builds the package panel. The no-record text and the list share the same area, and the text
     * is toggled by visibility. The Scheduled and History tabs sit above them. Pull-to-refresh
     * needs a connected device: Scheduled and History both reload the package detail, Pending
     * reloads the subscription list through the general API, and with no tab chosen nothing is
     * requested.
     */
    private void setMyPackageLayout() {

        my_package_no_record_text = AppManager.setTextView(context, 0, 8, 100, 90, 20, Gravity.CENTER, my_package_rl);
        my_package_no_record_text.setText(R.string.No_records_found);

        MyPackageListView = AppManager.setPullToRefreshListView(context, 0, 8, 100, 90, my_package_rl);

        // With o the small width-based offset, Scheduled spans 20 + o to 57.5 + o and History
        // spans 57.5 − o to 95 − o. The two 37.5-wide tabs therefore meet around the 57.5 mark,
        // overlapping by 2o.
        Scheduled = AppManager.setTextView(context, 20 + (200.1 / AppManager.screenSize.getScreenSizeX()), 1, 37.5, 7, 16, Gravity.CENTER, my_package_rl);
        History = AppManager.setTextView(context, 57.5 - (200.1 / AppManager.screenSize.getScreenSizeX()), 1, 37.5, 7, 16, Gravity.CENTER, my_package_rl);

        Scheduled.setBackground(getResources().getDrawable(R.drawable.rounded_border));
        History.setBackground(getResources().getDrawable(R.drawable.rounded_border));
        Scheduled.setText(R.string.Scheduled);
        History.setText(R.string.History);

        MyPackageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Package data is keyed by the device serial number. Refreshing without a
                // connected device only shows a prompt and ends the refresh animation.
                if (deviceName.equals("")) {
                    toast(getResources().getString(R.string.Please_connect_to_a_device));
                    MyPackageListView.onRefreshComplete();
                    return;
                }else {
                    if (my_package_division.equals("Scheduled")) {
                        requestDoGetUserPackageDetail();
                    } else if (my_package_division.equals("Pending")) {
                        requestGeneralAPI(context, new ArrayList<BasicNameValuePair>(), "getSubscriptionList.php");
                    } else if (my_package_division.equals("History")) {
                        requestDoGetUserPackageDetail();
                    }
                }
            }
        });



    }

    /**
     * Builds the registration form inside a scroll view so every row stays reachable on short
     * screens. Each row is 8 percent of screen height. The contact row splits into a tappable
     * dialing-code label 25 percent wide and a phone field 65 percent wide.
     */
    private void setRegisterLayout(){
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ScrollView scrollView = new ScrollView(context);
        register_rl.addView(scrollView);
        scrollView.setLayoutParams(params);

        LinearLayout linearLayout = new LinearLayout(context);
        FrameLayout.LayoutParams LayoutParamsFF = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView.addView(linearLayout);
        linearLayout.setLayoutParams(LayoutParamsFF);
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        LinearLayout.LayoutParams LayoutParamsFW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY()*0.08));
        LinearLayout.LayoutParams LayoutParamsWW = new LinearLayout.LayoutParams((int)(AppManager.screenSize.getScreenSizeX()*0.25), (int)(AppManager.screenSize.getScreenSizeY()*0.08));
        LinearLayout.LayoutParams LayoutParamsWW2 = new LinearLayout.LayoutParams((int)(AppManager.screenSize.getScreenSizeX()*0.65), (int)(AppManager.screenSize.getScreenSizeY()*0.08));

        // The margins are set on the params object already attached to the inner layout, so they
        // take effect at the next layout pass.
        LayoutParamsFF.setMargins((int)(AppManager.screenSize.getScreenSizeX()*0.05), 0, (int)(AppManager.screenSize.getScreenSizeX()*0.05), 0);

        register_display_name_text = new TextView(context);
        linearLayout.addView(register_display_name_text);
        register_display_name_text.setLayoutParams(LayoutParamsFW);
        register_display_name_text.setText(R.string.Display_Name_star);
        register_display_name_text.setTextColor(Color.BLACK);
        register_display_name_text.setTextSize(AppManager.textSize(25));


        register_display_name_edt = new EditText(context);
        linearLayout.addView(register_display_name_edt);
        register_display_name_edt.setLayoutParams(LayoutParamsFW);
        register_display_name_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_display_name_edt.setTextSize(AppManager.textSize(25));



        register_email_text = new TextView(context);
        linearLayout.addView(register_email_text);
        register_email_text.setLayoutParams(LayoutParamsFW);
        register_email_text.setText(R.string.Email_star);
        register_email_text.setTextColor(Color.BLACK);
        register_email_text.setTextSize(AppManager.textSize(25));

        register_email_edt = new EditText(context);
        linearLayout.addView(register_email_edt);
        register_email_edt.setLayoutParams(LayoutParamsFW);
        register_email_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_email_edt.setTextSize(AppManager.textSize(25));
        register_email_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);


        register_contact_text = new TextView(context);
        linearLayout.addView(register_contact_text);
        register_contact_text.setLayoutParams(LayoutParamsFW);
        register_contact_text.setText(R.string.Contact);
        register_contact_text.setTextColor(Color.BLACK);
        register_contact_text.setTextSize(AppManager.textSize(25));

        LinearLayout register_contact_ll = new LinearLayout(context);
        linearLayout.addView(register_contact_ll);

        register_contact_prefix_text = new TextView(context);
        register_contact_ll.addView(register_contact_prefix_text);
        register_contact_prefix_text.setLayoutParams(LayoutParamsWW);
        // When no dialing code is found, the label is just "+", so "+1" is used instead.
        register_contact_prefix_text.setText("+" + AppManager.GetCountryZipCode(context));

        if (register_contact_prefix_text.getText().toString().equals("+")){
            register_contact_prefix_text.setText("+1");
        }
        register_contact_prefix_text.setTextColor(Color.WHITE);
        register_contact_prefix_text.setTextSize(AppManager.textSize(25));

        register_contact_prefix_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each CountryCodes entry is split on its comma into a dialing code and a region
                // code. The shown list reads like "(+60)Malaysia", with the country name taken
                // from Locale for that region in the device language.
                final ArrayList<String> rl = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)));

                for (int i=0; i< rl.size(); i++){

                    String[] temp = rl.get(i).split(",");

                    Locale loc = new Locale("",temp[1]);

                    rl.set(i, "(+"+temp[0]+")"+loc.getDisplayCountry());
                }

                MessageDialogListView(getResources().getString(R.string.Please_Select),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialog.dismiss();

                                // Turns the chosen text back into a code. "(+60)Malaysia" becomes
                                // "(+60,Malaysia"; the part before the comma is "(+60"; dropping
                                // its first character leaves "+60" on the label.
                                rl.set(position,rl.get(position).replace(")", ","));
                                String[] temp = rl.get(position).split(",");
                                register_contact_prefix_text.setText(temp[0].substring(1));
                            }
                        },rl);
            }

        });

        register_contact_edt = new EditText(context);
        register_contact_ll.addView(register_contact_edt);
        register_contact_edt.setLayoutParams(LayoutParamsWW2);
        register_contact_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_contact_edt.setTextSize(AppManager.textSize(25));
        register_contact_edt.setInputType(InputType.TYPE_CLASS_PHONE);


        register_home_country_text = new TextView(context);
        linearLayout.addView(register_home_country_text);
        register_home_country_text.setLayoutParams(LayoutParamsFW);
        register_home_country_text.setText(R.string.Home_Country_star);
        register_home_country_text.setTextColor(Color.BLACK);
        register_home_country_text.setTextSize(AppManager.textSize(25));



        register_home_country_choose_text = new TextView(context);
        linearLayout.addView(register_home_country_choose_text);
        register_home_country_choose_text.setLayoutParams(LayoutParamsFW);
        register_home_country_choose_text.setText(R.string.Choose_star);
        register_home_country_choose_text.setTextColor(Color.WHITE);
        register_home_country_choose_text.setTextSize(AppManager.textSize(25));
        register_home_country_choose_text.setGravity(Gravity.CENTER);
        register_home_country_choose_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows country names only, in the same order as CountryCodes, so the chosen
                // position can index that array again at submit time. The position is stored in
                // country_position.
                final ArrayList<String> rl = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)));

                for (int i=0; i< rl.size(); i++){

                    String[] temp = rl.get(i).split(",");

                    Locale loc = new Locale("",temp[1]);

                    rl.set(i, loc.getDisplayCountry());
                }

                MessageDialogListView(getResources().getString(R.string.Please_Select),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialog.dismiss();
                                register_home_country_choose_text.setText(rl.get(position));
                                country_position = position;
                            }
                        },rl);
            }

        });



        register_password_text = new TextView(context);
        linearLayout.addView(register_password_text);
        register_password_text.setLayoutParams(LayoutParamsFW);
        register_password_text.setText(R.string.Password_star);
        register_password_text.setTextColor(Color.BLACK);
        register_password_text.setTextSize(AppManager.textSize(25));

        register_password_edt = new EditText(context);
        linearLayout.addView(register_password_edt);
        register_password_edt.setLayoutParams(LayoutParamsFW);
        register_password_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_password_edt.setTextSize(AppManager.textSize(25));
        register_password_edt.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);


        register_retype_text = new TextView(context);
        linearLayout.addView(register_retype_text);
        register_retype_text.setLayoutParams(LayoutParamsFW);
        register_retype_text.setText(R.string.Re_H_type_star);
        register_retype_text.setTextColor(Color.BLACK);
        register_retype_text.setTextSize(AppManager.textSize(25));

        register_retype_edt = new EditText(context);
        linearLayout.addView(register_retype_edt);
        register_retype_edt.setLayoutParams(LayoutParamsFW);
        register_retype_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        register_retype_edt.setTextSize(AppManager.textSize(25));
        register_retype_edt.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);

        TextView seperator = new TextView(context);
        linearLayout.addView(seperator);
        seperator.setLayoutParams(LayoutParamsFW);
        seperator.setTextSize(AppManager.textSize(25));

        register_submit = new TextView(context);
        linearLayout.addView(register_submit);
        register_submit.setLayoutParams(LayoutParamsFW);
        register_submit.setText(R.string.Submit);
        register_submit.setTextColor(Color.WHITE);
        register_submit.setGravity(Gravity.CENTER);
        register_submit.setTextSize(AppManager.textSize(25));
        register_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
        register_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: required fields first (display name, email, both
                // passwords, country), then password match, then email format. Only the first
                // failure is reported. The contact number is optional.
                if (register_display_name_edt.getText().toString().equals("") ||
                        register_email_edt.getText().toString().equals("") ||
                        register_password_edt.getText().toString().equals("") ||
                        register_retype_edt.getText().toString().equals("") ||
                        country_position==-1){
                    toast(getResources().getString(R.string.Please_fill_in_the_necessary_information));
                }else if (!register_password_edt.getText().toString().equals(register_retype_edt.getText().toString())){
                    toast(getResources().getString(R.string.Passwords_do_not_match));
                }else if(!AppManager.checkEmail(register_email_edt.getText().toString())){
                    Toast.makeText(context, getResources().getString(R.string.Please_fill_in_correct),Toast.LENGTH_LONG).show();
                }else{
                    // Re-reads CountryCodes at the saved index to send its region code, and strips
                    // the "+" from the dialing label. Example: entry "60,MY" with label "+60"
                    // sends region "MY" and countryCode "60".
                    ArrayList<String> rl = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)));
                    String[] temp = rl.get(country_position).split(",");
                    showProgressBar();
                    requestMemberRegistration(register_display_name_edt.getText().toString(),temp[1],register_contact_prefix_text.getText().toString().substring(1), register_contact_edt.getText().toString(), register_password_edt.getText().toString(), register_email_edt.getText().toString());
                }

            }
        });

        TextView seperator2 = new TextView(context);
        linearLayout.addView(seperator2);
        seperator2.setLayoutParams(LayoutParamsFW);
        seperator2.setTextSize(AppManager.textSize(25));

        register_rl.setBackgroundColor(0xffd2d6d8);
    }


    /**
     * Fetches news for the signed-in user. The try block stops a missing user from aborting the
     * call: any exception leaves only the parameters added so far. The reply arrives in
     * onGetNewsListCallBack; failures go to the error and network-fail listeners set here.
     */
    private void requestGetNewsList(){
        ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        try {
            data.add(new BasicNameValuePair("username", AppManager.user.email));
            data.add(new BasicNameValuePair("lang", AppManager.user.lang ));
            data.add(new BasicNameValuePair("region", AppManager.user.region ));
        } catch (Exception e) {
        }
        final GetNewsList GetNewsList=new GetNewsList(this,data);
        GetNewsList.setGetNewsListCallBack(this);
        GetNewsList.setOnHttpErrorListener(this);
        GetNewsList.setOnNetworkFailListener(this);
        // The Handler is bound to the calling thread's Looper, so that thread must have one. The
        // request is started after the current message finishes.
        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                HttpRequests.Requests.makeRequest(GetNewsList);
            }
        });
    }

    /**
     * Same pattern for the device list. The reply is handled by onDoGetDeviceListCallBack, which
     * rebinds the list.
     */
    private void requestDoGetDeviceList(){
        ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        try {
            data.add(new BasicNameValuePair("username", AppManager.user.email));
            data.add(new BasicNameValuePair("region", AppManager.user.region));
            data.add(new BasicNameValuePair("lang", AppManager.user.lang));
        } catch (Exception e) {
        }
        final DoGetDeviceList DoGetDeviceList=new DoGetDeviceList(context,data);
        DoGetDeviceList.setDoGetDeviceListCallBack(this);
        DoGetDeviceList.setOnHttpErrorListener(this);
        DoGetDeviceList.setOnNetworkFailListener(this);
        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                HttpRequests.Requests.makeRequest(DoGetDeviceList);
            }
        });
    }

    /**
     * Sends the registration fields. The reply goes to onMemberRegistrationCallBack, which can
     * also resume a pending add-device flow.
     */
    private void requestMemberRegistration(String name,String region,String countryCode,String mobile,String password,String email){
        ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        try {
            data.add(new BasicNameValuePair("region", region));
            data.add(new BasicNameValuePair("name", name));
            data.add(new BasicNameValuePair("countryCode", countryCode));
            data.add(new BasicNameValuePair("mobile", mobile));
            data.add(new BasicNameValuePair("password", password));
            data.add(new BasicNameValuePair("email", email));
        } catch (Exception e) {
        }
        final MemberRegistration MemberRegistration=new MemberRegistration(context,data);
        MemberRegistration.setMemberRegistrationCallBack(this);
        MemberRegistration.setOnHttpErrorListener(this);
        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                Log.i("","requestAppChecking3");
                HttpRequests.Requests.makeRequest(MemberRegistration);

            }
        });
    }


    /**
     * Contact Us panel. The email row opens a mail chooser addressed to konnect_email_address with
     * a fixed subject, and the address row shows a string resource.
     */
    private void setContactUsLayout() {
        TextView contact_us_header_TextView = AppManager.setTextView(context, 5, 2, 95, 8, 20, Gravity.LEFT, contact_us_rl);
        contact_us_header_TextView.setText(R.string.Contact);
        contact_us_header_TextView.setTextColor(getResources().getColor(R.color.title_bar));

        TextView contact_us_detail_TextView = AppManager.setTextView(context, 5, 10, 95, 8, 20, Gravity.LEFT, contact_us_rl);
        contact_us_detail_TextView.setText(konnect_email_address);
        contact_us_detail_TextView.setTextColor(Color.BLACK);
        contact_us_detail_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",konnect_email_address, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Inquiry");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });

        contact_us_header_TextView = AppManager.setTextView(context, 5, 18, 95, 8, 20, Gravity.LEFT, contact_us_rl);
        contact_us_header_TextView.setTextColor(getResources().getColor(R.color.title_bar));
        contact_us_header_TextView.setText(R.string.correspondence_address);

        contact_us_detail_TextView = AppManager.setTextView(context, 5, 26, 95, 8, 20, Gravity.LEFT, contact_us_rl);
        contact_us_detail_TextView.setTextColor(Color.BLACK);
        contact_us_detail_TextView.setText(R.string.correspondence_address_detail);


    }


    /**
     * Simulates a refresh tap each time the activity comes to the foreground, so the device status
     * is read again after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        home_refresh.performClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebinds the device list with the current deviceName. It can only hide the no-device text;
     * setMyDeviceAdapter is the variant that can also show it.
     */
    private void refreshMyDeviceLayout(){
        MyDeviceAdapter=  new MyDeviceAdapter(context, AppManager.device_list, deviceName);
        MyDeviceAdapter.setMyDeviceAdapterCallBack(this);
        MyDeviceListView.setAdapter(MyDeviceAdapter);
        if (AppManager.device_list.size()!=0 || AppManager.getIP(context).contains("")){
            MyDeviceNoDeviceText.setVisibility(View.GONE);
        }
    }

    /**
     * Top-up panel. A serial number typed into the field is sent to
     * doGetAvailablePackageForDevice.php, and onGeneralAPICallBack opens SubscriptionActivity from
     * the reply. The "Or" text, scan text and QR image are created hidden but keep their click
     * handler.
     */
    private void setSubscriptionLayout(){
        subscription_rl.setBackgroundColor(0xffd2d6d8);

        history_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The purchase records are placed in AppManager.POAO under a key made from the
                // current time in milliseconds. Only that key travels in the intent, and
                // PurchaseRecordActivity uses it for the lookup.
                String keyString=System.currentTimeMillis()+"";
                AppManager.POAO.add(new PassOverActivityObject(keyString,AppManager.purchase_record));
                Intent intent = new Intent(context, PurchaseRecordActivity.class);
                intent.putExtra("",keyString);
                startActivity(intent);
            }
        });



        TextView TopupTextView = AppManager.setTextView(context, 9, 4, 82, 15, 18,Gravity.CENTER, subscription_rl);
        TopupTextView.setText(R.string.To_top_up);

        TextView SubscriptionTextView = AppManager.setTextView(context, 9, 24, 82, 4, 18,Gravity.CENTER, subscription_rl);
        SubscriptionTextView.setText(R.string.Input_Your_Device_SN);

        subscription_input_your_device_sn_edt= AppManager.setEditText(context, 9, 30, 72, 5, 18, Gravity.CENTER_VERTICAL | Gravity.LEFT, InputType.TYPE_CLASS_TEXT, subscription_rl);
        subscription_input_your_device_sn_edt.setBackgroundResource(R.drawable.cornered_black_border);

        subscription_input_your_device_sn_imv = AppManager.setImageView(context, 82, 30, 9, 5, ImageView.ScaleType.FIT_CENTER,subscription_rl);
        subscription_input_your_device_sn_imv.setImageResource(R.drawable.btn_search_sn);
        AppManager.setImageText(context, subscription_input_your_device_sn_imv, R.string.Search, 10);




        TextView SnTextView = AppManager.setTextView(context, 9, 38, 82, 5, 24,Gravity.CENTER, subscription_rl);
        SnTextView.setTypeface(null, Typeface.BOLD);
        SnTextView.setText(R.string.Or);
        SnTextView.setVisibility(View.GONE);

        TextView ScanTextView = AppManager.setTextView(context, 9, 46, 82, 5, 18,Gravity.CENTER, subscription_rl);
        ScanTextView.setText(R.string.Scan_your_QR_code);
        ScanTextView.setVisibility(View.GONE);

        ImageView QRImageView = AppManager.setImageView(context, 9, 54, 82, 16, ImageView.ScaleType.FIT_CENTER,subscription_rl);
        QRImageView.setImageResource(R.drawable.btn_scan_sn);
        QRImageView.setVisibility(View.GONE);



        subscription_input_your_device_sn_imv.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty serial number is ignored without any message.
                if (subscription_input_your_device_sn_edt.getText().toString().equals("")){
                    return;
                }

                final ArrayList<BasicNameValuePair> temp = new ArrayList<BasicNameValuePair>();
                temp.add(new BasicNameValuePair("device_sn",subscription_input_your_device_sn_edt.getText().toString()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressBar();
                        requestGeneralAPI(context, temp, "doGetAvailablePackageForDevice.php");
                    }
                });
            }
        });

        QRImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Without camera permission it asks for it using the scanner code.
                // onRequestPermissionsResult then opens the camera activity with that same code.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{Manifest.permission.CAMERA},
                            subscription_scanner_code);
                }else{
                    Intent intent = new Intent(context, CameraActivity.class);
                    intent.putExtra("scanner_code",subscription_scanner_code);
                    startActivityForResult(intent,subscription_scanner_code);
                }


            }
        });
    }



    /**
     * Opens CameraActivity for either scanner request code as soon as the permission dialog
     * returns, without reading grantResults. The same code is passed as extra and request code, so
     * onActivityResult can tell the two scans apart.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        if (requestCode==subscription_scanner_code || requestCode==my_device_scanner_code){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, CameraActivity.class);
                    intent.putExtra("scanner_code",requestCode);
                    startActivityForResult(intent,requestCode);
                }
            });
            }
    }

    /**
     * Routes results from returning activities. Request and result code 1000 switch to the login
     * panel with a prompt. Result code 2000 rebuilds the package list. Result codes equal to a
     * scanner code carry the scanned text in the "code" extra. Inside this method the resultCode
     * parameter hides the status field of the same name.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        Log.i("","onActivityResult.resultCode="+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestCode == 1000) {
                    if (resultCode == 1000) {
                        hideAllLayout();
                        showLoginLayout();
                        closesidemenu();
                        toast(getResources().getString(R.string.Please_login_first));
                    }
                }else if (resultCode ==2000){
                    resetMyPackageLayout();
                }else if (resultCode == subscription_scanner_code) {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String code = data.getExtras().getString("code");
                            subscription_input_your_device_sn_edt.setText(code);
                            // Fills the field and reuses the search button's handler, so a scan
                            // follows the same path as typing the serial number.
                            subscription_input_your_device_sn_imv.performClick();
                        }
                    });
                }else if (resultCode == my_device_scanner_code) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String code = data.getExtras().getString("code");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("","my_device_scanner_code.code="+code);
                                    showProgressBar();
                                    ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
                                    data.add(new BasicNameValuePair("device_sn", code));
                                    // A scanned serial is checked with doCheckDeviceSN.php, the
                                    // same request the add dialog makes for a typed serial.
                                    requestGeneralAPI(context, data, "doCheckDeviceSN.php");
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * News panel. The list is bound to AppManager.news_list, and pull-to-refresh requests the news
     * again. onGetNewsListCallBack then updates the adapter and the empty text.
     */
    private void setNewsLayout(){
        NewsNoNewsText = AppManager.setTextView(context, 0, 0, 100, 92, 20, Gravity.CENTER, news_rl);
        NewsNoNewsText.setText(R.string.No_news_found);
        NewsListView = AppManager.setPullToRefreshListView(context, 0, 0, 100, 92, news_rl);
        NewsAdapter = new NewsAdapter(context, AppManager.news_list);
        NewsAdapter.setNewsAdapterCallBack(this);
        NewsListView.setAdapter(NewsAdapter);

        if (AppManager.news_list.size()==0){
            NewsNoNewsText.setVisibility(View.VISIBLE);
        }else {
            NewsNoNewsText.setVisibility(View.GONE);
        }

        NewsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestGetNewsList();
            }
        });

    }

    /**
     * Rebinds the device list and installs its refresh listener. It is called from
     * setMyDeviceLayout and from getData after each successful device read, so the list follows
     * the latest deviceName.
     */
    private void setMyDeviceAdapter(){
        MyDeviceAdapter=  new MyDeviceAdapter(context, AppManager.device_list, deviceName);
        MyDeviceAdapter.setMyDeviceAdapterCallBack(this);
        MyDeviceListView.setAdapter(MyDeviceAdapter);
        if (AppManager.device_list.size()==0 && AppManager.getIP(context).contains("")){
            MyDeviceNoDeviceText.setVisibility(View.VISIBLE);
        }else{
            MyDeviceNoDeviceText.setVisibility(View.GONE);
        }

        MyDeviceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestDoGetDeviceList();
            }
        });
    }

    /**
     * Device panel with an Add button in the shared header. Tapping Add opens a dialog with a
     * serial field and three rows. Add Device checks the serial with doCheckDeviceSN.php, the scan
     * row opens the camera after asking for permission if needed, and Cancel closes the dialog.
     */
    public void setMyDeviceLayout(){
        MyDeviceNoDeviceText = AppManager.setTextView(context, 0, 0, 100, 91, 20, Gravity.CENTER, my_device_rl);
        MyDeviceNoDeviceText.setText(R.string.No_devices_found);
        MyDeviceNoDeviceText.setVisibility(View.GONE);
        MyDeviceListView =AppManager.setPullToRefreshListView(context, 0, 0, 100, 91, my_device_rl);

        my_device_plus_rl = AppManager.setRelativeLayout(context, 85, 1, 15, 7, BaseLayout);


        my_device_plus = AppManager.setImageView(context, 1, 0.5, 9, 5, ImageView.ScaleType.FIT_CENTER,my_device_plus_rl);
        my_device_plus_rl.setVisibility(View.INVISIBLE);
        my_device_plus.setImageResource(R.drawable.btn_plus);
        AppManager.setImageText(context, my_device_plus, R.string.Add, 14);
        my_device_plus_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditText temp=new EditText(context);

                ArrayList<TextView> arraylist=new ArrayList<TextView>();

                TextView t1=new TextView(context);
                TextView t2=new TextView(context);
                TextView t3=new TextView(context);
                arraylist.add(t1);
                arraylist.add(t2);
                arraylist.add(t3);
                temp.setHint(R.string.Device_SN);
                t1.setText(R.string.Add_Device);
                t2.setText(R.string.Scan_your_QR_code);
                t3.setText(R.string.Cancel);

                t1.setGravity(Gravity.CENTER);
                t2.setGravity(Gravity.CENTER);
                t3.setGravity(Gravity.CENTER);

                t1.setTextSize(AppManager.textSize(25));
                t2.setTextSize(AppManager.textSize(25));
                t3.setTextSize(AppManager.textSize(25));

                t1.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        // An empty serial keeps the dialog open and shows a prompt.
                        if (temp.getText().toString().equals("")){
                            toast(getResources().getString(R.string.please_fill_in_necessary_information));
                            return;
                        }
                        dialog.dismiss();
                        showProgressBar();
                        ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
                        data.add(new BasicNameValuePair("device_sn", temp.getText().toString()));
                        requestGeneralAPI(context, data, "doCheckDeviceSN.php");

                    }
                });
                t3.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                t2.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();


                        if (ContextCompat.checkSelfPermission(context,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions((Activity)context,
                                    new String[]{Manifest.permission.CAMERA},
                                    my_device_scanner_code);
                        }else{
                            Intent intent = new Intent(context, CameraActivity.class);
                            intent.putExtra("scanner_code",my_device_scanner_code);
                            startActivityForResult(intent,my_device_scanner_code);
                        }
                    }
                });

                // The row handlers dismiss whatever the dialog field holds when tapped. That is
                // this dialog, because it is assigned here before any tap can happen.
                dialog=MessageDialogWithEditTextTextViewList(getResources().getString(R.string.Please_enter_your_Device_SN_c),
                        temp,arraylist);
            }
        });




        setMyDeviceAdapter();
    }

    /**
     * Add-device form: serial label, name, SSID and Wi-Fi password fields, plus add and remove
     * buttons whose visibility and handlers showAddDeviceLayout sets. When user_info_id is empty
     * the add button reads "Next", because its handler shows registration before linking.
     */
    private void setAddDeviceLayout(){

        add_device_rl.setBackgroundColor(0xffd2d6d8);
        add_device_sn_text = AppManager.setTextView(context, 5, 2, 90, 8, 25,Gravity.LEFT, add_device_rl);
        add_device_sn_text.setText("");
        add_device_sn_text.setTextColor(Color.BLACK);

        add_device_device_name_text = AppManager.setTextView(context, 5, 10, 90, 8, 25,Gravity.LEFT, add_device_rl);
        add_device_device_name_text.setText(getResources().getString(R.string.Device_Name));
        add_device_device_name_text.setTextColor(Color.BLACK);

        add_device_device_name_edt = AppManager.setEditText(context, 5, 18, 90, 8, 25, Gravity.CENTER_VERTICAL | Gravity.LEFT, InputType.TYPE_CLASS_TEXT, add_device_rl);
        add_device_device_name_edt.setBackgroundResource(R.drawable.cornered_black_border);

        add_device_SSID_text= AppManager.setTextView(context, 5, 26, 90, 8, 25,Gravity.LEFT, add_device_rl);
        add_device_SSID_text.setText("SSID");
        add_device_SSID_text.setTextColor(Color.BLACK);

        add_device_SSID_edt = AppManager.setEditText(context, 5, 34, 90, 8, 25, Gravity.CENTER_VERTICAL | Gravity.LEFT, InputType.TYPE_CLASS_TEXT, add_device_rl);
        add_device_SSID_edt.setBackgroundResource(R.drawable.cornered_black_border);

        add_device_WIFI_Password_text= AppManager.setTextView(context, 5, 42, 90, 8, 25,Gravity.LEFT, add_device_rl);
        add_device_WIFI_Password_text.setText(getResources().getString(R.string.WIFI_Password));
        add_device_WIFI_Password_text.setTextColor(Color.BLACK);

        add_device_WIFI_Password_edt= AppManager.setEditText(context, 5, 50, 90, 8, 25, Gravity.CENTER_VERTICAL | Gravity.LEFT, InputType.TYPE_CLASS_TEXT, add_device_rl);
        add_device_WIFI_Password_edt.setBackgroundResource(R.drawable.cornered_black_border);


        add_device_Add_Device_text = AppManager.setTextView(context, 5, 62, 90, 8, 25,Gravity.CENTER, add_device_rl);
        if (AppManager.user.user_info_id.equals("")){
            add_device_Add_Device_text.setText(getResources().getString(R.string.Next));
        }else{
            add_device_Add_Device_text.setText(getResources().getString(R.string.Add_Device));
        }
        add_device_Add_Device_text.setTextColor(Color.WHITE);
        add_device_Add_Device_text.setBackgroundColor(getResources().getColor(R.color.title_bar));

        add_device_romove_Device_text= AppManager.setTextView(context, 5, 70, 90, 8, 25,Gravity.CENTER, add_device_rl);
        add_device_romove_Device_text.setTextColor(Color.WHITE);
        add_device_romove_Device_text.setBackgroundColor(Color.RED);
        add_device_romove_Device_text.setText(R.string.Remove_Device);

    }


    /**
     * Settings panel: three white rows (profile, change password, logout) with arrow icons and a
     * left padding of 6 percent of screen width. Profile reuses the Register activity with the
     * extra "from" set to "Profile".
     */
    private void setSettingLayout(){
        setting_rl.setBackgroundColor(0xffdddddd);
        SettingProfileText = AppManager.setTextView(context, 0, 7 * 0.9, 100, 9, 18, Gravity.CENTER_VERTICAL | Gravity.LEFT, setting_rl);
        SettingChangePasswordText = AppManager.setTextView(context, 0, 15.4, 100, 9, 18, Gravity.CENTER_VERTICAL | Gravity.LEFT, setting_rl);
        SettingLogoutText = AppManager.setTextView(context, 0, 24.5, 100, 9, 18, Gravity.CENTER_VERTICAL | Gravity.LEFT, setting_rl);

        ImageView arrow1 = AppManager.setImageView(context, 88, 9*0.9, 7.6, 5.4, ImageView.ScaleType.FIT_CENTER,setting_rl);
        ImageView arrow2 = AppManager.setImageView(context, 88, 17.2, 7.6, 5.4, ImageView.ScaleType.FIT_CENTER,setting_rl);
        ImageView arrow3 = AppManager.setImageView(context, 88, 26.3, 7.6, 5.4, ImageView.ScaleType.FIT_CENTER,setting_rl);

        arrow1.setImageResource(R.drawable.arrow);
        arrow2.setImageResource(R.drawable.arrow);
        arrow3.setImageResource(R.drawable.arrow);

        SettingLogoutText.setTextColor(Color.BLACK);
        SettingProfileText.setTextColor(Color.BLACK);
        SettingChangePasswordText.setTextColor(Color.BLACK);

        SettingLogoutText.setBackgroundColor(Color.WHITE);
        SettingProfileText.setBackgroundColor(Color.WHITE);
        SettingChangePasswordText.setBackgroundColor(Color.WHITE);

        int p=(int)(AppManager.screenSize.getScreenSizeX()*0.06);
        SettingLogoutText.setPadding(p,0,0,0);
        SettingProfileText.setPadding(p,0,0,0);
        SettingChangePasswordText.setPadding(p,0,0,0);

        SettingLogoutText.setText(R.string.Logout);
        SettingProfileText.setText(R.string.Profile);
        SettingChangePasswordText.setText(R.string.Change_Password);

        SettingLogoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        SettingChangePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        SettingProfileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, Register.class);
                intent.putExtra("from", "Profile");
                startActivity(intent);
            }
        });


    }

    /**
     * Tutorial panel: a full-size RecyclerView whose items come from TutorialVideoAdapter.
     */
    private void setTutorialLayout(){

        tutorial_rl.setBackgroundColor(0xffd2d6d8);


        tutorial_RV = new RecyclerView(context);
        RelativeLayout.LayoutParams LayoutParamsFF = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tutorial_RV.setLayoutParams(LayoutParamsFF);

        tutorial_RV.setLayoutManager(new LinearLayoutManager(context));
        tutorial_RV.setAdapter(new TutorialVideoAdapter(context));
        tutorial_rl.addView(tutorial_RV);
    }
    /**
     * Prepares a WebView: JavaScript, plugins, DOM storage, database and app cache, file access,
     * wide viewport with overview mode and narrow-column layout. Universal access from file URLs
     * is only set above Jelly Bean, and zoom controls only above Honeycomb, each guarded by a
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Enable Javascript
        settings.setJavaScriptEnabled(true);

        // Use WideViewport and Zoom out if there is no viewport defined
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);

        // The database path points at the app-private "databases" directory.
        String databasePath = webView.getContext().getDir("databases", Context.MODE_PRIVATE)
                .getPath();
        settings.setDatabasePath(databasePath);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }



        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(true);
        }



    }

    /**
     * Forgot-password panel. Submit checks the address with AppManager.checkEmail before sending,
     * and onDoForgotPasswordCallBack returns the user to the login panel.
     */
    private void setForgotPasswordLayout(){
        forgot_password_rl.setBackgroundColor(0xffd2d6d8);

        forgot_password_forgot_password_text= AppManager.setTextView(context, 5, 2, 90, 8, 25,Gravity.LEFT, forgot_password_rl);
        forgot_password_forgot_password_text.setText(getResources().getString(R.string.Your_email));

        forgot_password_forgot_password_edt= AppManager.setEditText(context, 5, 10, 90, 8, 25, Gravity.LEFT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, forgot_password_rl);
        forgot_password_forgot_password_edt.setBackgroundResource(R.drawable.cornered_black_border);


        forgot_password_submit = AppManager.setTextView(context, 5, 22, 90, 8, 25,Gravity.CENTER, forgot_password_rl);
        forgot_password_submit.setText(R.string.Submit);
        forgot_password_submit.setTextColor(Color.WHITE);
        forgot_password_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));

        forgot_password_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (AppManager.checkEmail(forgot_password_forgot_password_edt.getText().toString())){
                        showProgressBar();
                        requestDoForgotPassword(forgot_password_forgot_password_edt.getText().toString());
                    }else{
                        toast(getResources().getString(R.string.Please_fill_in_correct));
                    }
            }
        });



    }


    /**
     * Login panel laid out in screen percentages: fields on the upper half, the Login button at
     * the right, and the lost-password and lost-email links below it.
     */
    private void setLoginLayout(){
        email_text = AppManager.setTextView(context, 9, 8, 82, 4, 14, Gravity.LEFT, login_rl);
        email_text.setText(R.string.Email_address_or_Username);

        email_edt= AppManager.setEditText(context, 9, 12, 82, 6, 18, Gravity.LEFT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, login_rl);


        password_text = AppManager.setTextView(context, 9, 22, 82, 4, 14, Gravity.LEFT, login_rl);
        password_text.setText(R.string.Password);


        password_edt= AppManager.setEditText(context, 9, 26, 82, 6, 20, Gravity.LEFT, InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD, login_rl);


        login_text = AppManager.setTextView(context, 52.7, 39.3, 37.2, 5.4, 18,Gravity.CENTER, login_rl);
        login_text.setText(R.string.Login);

        forgot_password_text = AppManager.setTextView(context, 9, 46, 82, 5.4, 18,Gravity.LEFT,  login_rl);
        forgot_password_text.setText(R.string.Lost_your_password_q);

        forgot_email_text = AppManager.setTextView(context, 9, 52, 82, 5.4, 18,Gravity.LEFT,  login_rl);
        forgot_email_text.setText(R.string.Lost_your_email_q);

        // Unlabeled gradient frame behind the Register button. It spans 14 to 86 percent across
        // and 62.3 to 71.3 percent down, while the button spans 15.5 to 84.5 and 63.2 to 70.4. The
        // frame is added first, so the button draws over it.
        TextView opacity = AppManager.setTextView(context, 14, 62.3, 72, 9, 18, Gravity.CENTER,  login_rl);


        register_text = AppManager.setTextView(context, 15.5, 63.2, 69, 7.2, 18, Gravity.CENTER,  login_rl);
        register_text.setText(R.string.Register);

        // set background
        email_edt.setBackgroundResource(R.drawable.cornered_black_border);
        password_edt.setBackgroundResource(R.drawable.cornered_black_border);
        opacity.setBackgroundResource(R.drawable.rounded_gradient);
        register_text.setBackgroundResource(R.drawable.register_rounded_corner);



        login_rl.setBackgroundColor(0xffd2d6d8);

        forgot_password_text.setTextColor(getResources().getColor(R.color.meun_bar));
        forgot_email_text.setTextColor(getResources().getColor(R.color.meun_bar));
        login_text.setTextColor(Color.WHITE);
        register_text.setTextColor(Color.BLACK);
        login_text.setBackgroundColor(getResources().getColor(R.color.meun_bar));





        register_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this.context, Register.class);
                startActivity(intent);
            }
        });
        forgot_password_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForgotPassword.class);
                startActivity(intent);
            }
        });

        forgot_email_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForgotEmail.class);
                startActivity(intent);
            }
        });

        // Both fields must be non-empty. The progress view stays up until onDoLoginCallBack or
        // onError hides it.
        login_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (email_edt.getText().toString().equals("") || password_edt.getText().toString().equals(""))
                {
                    toast(getResources().getString(R.string.Please_fill_in_the_necessary_information));
                }else{
                    showProgressBar();
                    requestDoLogin(email_edt.getText().toString(), password_edt.getText().toString());
                }
            }
        });

    }

    /**
     * Redraws the home readings from the status fields: battery text and left ring from
     * dumpEnergy, connected count from connectionNum, and the signal icon from dataSignal.
     * dumpEnergy must hold a decimal integer, because Integer.valueOf parses it.
     */
    private void setHomeVariableData(){
        percentage.setText(dumpEnergy + "%");

        // The previous gauge view is removed and a fresh one added on every call.
        home_rl.removeView(SampleView_left);
        SampleView_left =new SampleView(context);
        home_rl.addView(SampleView_left);
        SampleView_left.setParams(left_canvas_left, top, left_canvas_right, bottom, Integer.valueOf(dumpEnergy));
        SampleView_left.draw(new Canvas());


        connection.setText(getResources().getString(R.string.Device_c)+connectionNum+getResources().getString(R.string.Connected));

        // Values "1" to "4" show that many bars and "5" shows none. Any other value leaves the
        // icon as it was.
        if(dataSignal.equals("4")) {
            wifi.setImageResource(R.drawable.signal_4);
        }else if(dataSignal.equals("3")) {
            wifi.setImageResource(R.drawable.signal_3);
        }else if(dataSignal.equals("2")) {
            wifi.setImageResource(R.drawable.signal_2);
        }else if(dataSignal.equals("1")) {
            wifi.setImageResource(R.drawable.signal_1);
        }else if(dataSignal.equals("5")) {
            wifi.setImageResource(R.drawable.signal_0);
        }

        if (connection.equals("false")) {
            wifi.setImageResource(R.drawable.signal_0);
        }



    }

    /**
     * Copies the newest device reading, parsed by connectionThread, into the status fields. The
     * serial becomes deviceName and is also added to the recent-device list before the device list
     * is rebound with it. The battery level goes to dumpEnergy and getHotAmount to connectionNum.
     */
    private void getData(){
        deviceName = AppManager.newDeviceDataArrayList.getDeviceSN();

        Log.i("","getData.deviceName="+deviceName);
        record_to_recentdevice();

        setMyDeviceAdapter();
        dumpEnergy = String.valueOf(AppManager.newDeviceDataArrayList.getPow());
        // Worked thresholds for the mapping below: −79 and above gives "4", −89 to −80 gives "3",
        // −99 to −90 gives "2", −109 to −100 gives "1". For example, −85 gives "3" and −110 gives
        // "5".
        int signal = AppManager.newDeviceDataArrayList.getSim1().getSignal();
        // map signal strength in dBm to 1..4 bars, 5 meaning no signal
        dataSignal = signal >= -79 ? "4" : signal >= -89 && signal <= -80 ? "3" : signal >= -99 && signal <= -90 ? "2" : signal >= -109 && signal <= -100 ? "1" : "5";
        connectionNum = String.valueOf(AppManager.newDeviceDataArrayList.getHotAmount());

    }

    /**
     * Keeps a comma-separated list of device serials in the recentdevice preferences and appends
     * deviceName when it is absent. Example: stored "A,B" with device "C" gives "A,B,C", while
     * device "B" leaves the list unchanged. commit writes synchronously before returning.
     */
    private void record_to_recentdevice(){
        String list="";
        list = AppManager.recentdevice.getString("recentdevice","");
        Log.i("","recentdevice.list="+list);
        if (list.length()!=0) {
            String[] temp = (list + ",").split(",");

            boolean is_in_list=false;
            for (String aTemp : temp) {
                if (aTemp.equals(deviceName)) {
                    is_in_list=true;
                    break;
                }
            }
            if (!is_in_list){
                list=list+","+deviceName;
            }
        }else{
            list=deviceName;
        }
        SharedPreferences.Editor editor = AppManager.recentdevice.edit();
        editor.putString("recentdevice", list);
        editor.commit();
    }


    /**
     * Copies result[from, to) into a new array of length to − from, so from 2 to 5 gives three
     * bytes. Indexes outside result throw ArrayIndexOutOfBoundsException, and to < from throws
     * NegativeArraySizeException.
     */
    private byte[] getByteArray(byte[] result, int from, int to) {
        byte[] temp = new byte[to - from];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = result[from + i];
        }

        return temp;
    }

    /**
     * Turns bytes into uppercase hex, two digits per byte. Masking with 0xFF removes sign
     * extension, so (byte) 0xFF becomes "FF" instead of giving a negative index. Example: {0x0A,
     * (byte) 0xFF} gives "0AFF", and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        if (hexChars.length == 0) {
            return "";
        }
        return new String(hexChars);
    }

    /**
     * Reverse of bytesToHex for single-byte characters: "4142" becomes "AB". The input must have
     * even length and contain only hex digits; otherwise substring or parseInt throws.
     */
    public static String hexToString(String result) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<result.length(); i = i+2) {
            sb.append((char) Integer.parseInt(result.substring(i, i+2), 16));
        }
        return sb.toString();
    }


    /**
     * Each show method only reveals its own panel and sets the title, so callers run hideAllLayout
     * first, as back() does.
     */
    public void showTutorialLayout(){
        title_bar.setText(R.string.Tutorial);
        tutorial_rl.setVisibility(View.VISIBLE);
    }

    /**
     * After the IP check passes, it fills the serial field with the current deviceName and
     * triggers the search, so opening top-up immediately asks for that device's packages.
     */
    public void showSubscriptionLayout(){
        title_bar.setText(R.string.SN_Login);
        subscription_rl.setVisibility(View.VISIBLE);
        history_rl.setVisibility(View.VISIBLE);

        if (AppManager.getIP(context).contains("")) {
            subscription_input_your_device_sn_edt.setText(deviceName);
            subscription_input_your_device_sn_imv.performClick();
        }
    }

    public void showSettingLayout(){
        title_bar.setText(R.string.Setting);
        setting_rl.setVisibility(View.VISIBLE);
    }

    public void showNewsLayout(){
        title_bar.setText(R.string.News);

        news_rl.setVisibility(View.VISIBLE);
    }


    /**
     * Hides every panel and both header buttons, clears the title and the top-up serial field, and
     * cancels any pending non-member add-device flow.
     */
    public void hideAllLayout(){
        is_non_member_add_device=false;
        home_rl.setVisibility(View.GONE);
        my_package_rl.setVisibility(View.GONE);
        login_rl.setVisibility(View.GONE);
        register_rl.setVisibility(View.GONE);
        contact_us_rl.setVisibility(View.GONE);
        my_device_rl.setVisibility(View.GONE);
        forgot_password_rl.setVisibility(View.GONE);
        add_device_rl.setVisibility(View.GONE);
        tutorial_rl.setVisibility(View.GONE);
        news_rl.setVisibility(View.GONE);
        setting_rl.setVisibility(View.GONE);
        subscription_rl.setVisibility(View.GONE);
        history_rl.setVisibility(View.GONE);

        subscription_input_your_device_sn_edt.setText("");

        my_device_plus_rl.setVisibility(View.GONE);
        title_bar.setText("");

        buy_package_rl.setVisibility(View.GONE);

    }
    public void showForgotPasswordLayout(){
        forgot_password_rl.setVisibility(View.VISIBLE);
        title_bar.setText(R.string.Forgot_password);
    }
    /**
     * Add-device values saved while a user who is not logged in registers.
     * onMemberRegistrationCallBack reads them back to reopen the form and submit it.
     */
    boolean is_non_member_add_device=false;
    String temp_sn = "";
    String temp_device_name  = "";
    String temp_SSID = "";
    String temp_wifiPwd = "";
    /**
     * Fills the add-device form and picks its mode. "linkup" shows only the add button, "setting"
     * shows only the remove button, and any other type leaves both buttons as they were. The click
     * handlers are replaced on each call so they capture this sn.
     */
    public void showAddDeviceLayout(final String sn, String deviceName, String SSID, String wifiPassword,String type){

        add_device_device_name_edt.setEnabled(true);
        add_device_SSID_edt.setEnabled(true);
        add_device_WIFI_Password_edt.setEnabled(true);
        add_device_rl.setVisibility(View.VISIBLE);
        title_bar.setText(R.string.My_Device_Add_device);
        add_device_sn_text.setText(sn+"");
        add_device_device_name_edt.setText(deviceName);
        add_device_SSID_edt.setText(SSID);
        add_device_WIFI_Password_edt.setText(wifiPassword);

        if (type.equals("linkup")){
            add_device_romove_Device_text.setVisibility(View.GONE);
            add_device_Add_Device_text.setVisibility(View.VISIBLE);
        }else if (type.equals("setting")) {
            add_device_Add_Device_text.setVisibility(View.GONE);
            add_device_romove_Device_text.setVisibility(View.VISIBLE);
        }

        add_device_romove_Device_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressBar();
                add_device_device_name_edt.setEnabled(false);
                add_device_SSID_edt.setEnabled(false);
                add_device_WIFI_Password_edt.setEnabled(false);
                requestDoUnLinkDevice(sn, add_device_device_name_edt.getText().toString(), add_device_SSID_edt.getText().toString(), add_device_WIFI_Password_edt.getText().toString());

            }
        });

        add_device_Add_Device_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a logged-in user, the entered values are saved and the registration
                // panel is shown instead. After registration, onMemberRegistrationCallBack reopens
                // this form and clicks add again.
                if (AppManager.user.user_info_id.equals("")){
                    hideAllLayout();
                    is_non_member_add_device=true;
                    temp_sn = sn;
                    temp_device_name  = add_device_device_name_edt.getText().toString();
                    temp_SSID = add_device_SSID_edt.getText().toString();
                    temp_wifiPwd = add_device_WIFI_Password_edt.getText().toString();

                    showRegisterLayout();
                }else{
                    showProgressBar();
                    add_device_device_name_edt.setEnabled(false);
                    add_device_SSID_edt.setEnabled(false);
                    add_device_WIFI_Password_edt.setEnabled(false);
                    requestDoLinkupDevice(sn, add_device_device_name_edt.getText().toString(), add_device_SSID_edt.getText().toString(), add_device_WIFI_Password_edt.getText().toString());
                }

            }
        });
    }

    /**
     * Also reveals the Buy button in the shared header, which hideAllLayout hides.
     */
    public void showHomeLayout(){
        home_rl.setVisibility(View.VISIBLE);

        buy_package_rl.setVisibility(View.VISIBLE);
        title_bar.setText(R.string.Home);
    }

    public void showContactUsLayout(){

        contact_us_rl.setVisibility(View.VISIBLE);
        title_bar.setText(R.string.Contact_Us);
    }
    /**
     * Shows the device panel with an adapter rebuilt for the current deviceName, and reveals the
     * header Add button.
     */
    public void showMyDeviceLayout(){

        my_device_rl.setVisibility(View.VISIBLE);

        MyDeviceAdapter = new MyDeviceAdapter(context, AppManager.device_list, deviceName);
        MyDeviceAdapter.setMyDeviceAdapterCallBack(this);
        if (AppManager.device_list.size()!=0 || AppManager.getIP(context).contains("")) {
            MyDeviceNoDeviceText.setVisibility(View.GONE);
        }
        MyDeviceListView.setAdapter(MyDeviceAdapter);

        title_bar.setText(R.string.My_Device);
        my_device_plus_rl.setVisibility(View.VISIBLE);
    }
    public void showLoginLayout(){
        login_rl.setVisibility(View.VISIBLE);
        title_bar.setText(R.string.Login);
    }

    public void showRegisterLayout(){
        register_rl.setVisibility(View.VISIBLE);
        title_bar.setText(R.string.Register);
    }

    /**
     * Clicking Scheduled makes it the default tab and reloads its list each time the panel opens.
     */
    public void showMyPackageLayout(){

        my_package_rl.setVisibility(View.VISIBLE);

        Scheduled.performClick();

    }

    /**
     * Builds the home dashboard as four tinted quadrants. Battery ring and level sit top-left,
     * usage ring and amount top-right, signal icon and network status bottom-left, connection icon
     * and count bottom-right. It also adds the Buy button to the shared header and the round
     * refresh button in the middle.
     */
    public void setHomeLayout(){
        buy_package_rl = AppManager.setRelativeLayout(context, 85, 1, 15, 7, BaseLayout);

        ImageView buy_package_imv = AppManager.setImageView(context, 1, 0.5, 9, 5, ImageView.ScaleType.FIT_CENTER,buy_package_rl);
        buy_package_imv.setImageResource(R.drawable.btn_buy_org);
        AppManager.setImageText(context, buy_package_imv, R.string.Buy, 14);
        buy_package_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllLayout();
                showSubscriptionLayout();
                closesidemenu();
            }
        });


        TextView upper_left = AppManager.setTextView(context, 0, 0, 49.5, 45.25, 0,Gravity.CENTER,  home_rl);
        upper_left.setBackgroundColor(0xffd2d6d8);


        TextView upper_right = AppManager.setTextView(context, 50.5, 0, 49.5, 45.25, 0,Gravity.CENTER,  home_rl);
        upper_right.setBackgroundColor(0xffd2d6d8);


        TextView down_left = AppManager.setTextView(context, 0, 45.75, 49.5, 46.0, 0,Gravity.CENTER,  home_rl);
        down_left.setBackgroundColor(0xffe6e6e6);


        TextView down_right = AppManager.setTextView(context, 50.5, 45.75, 49.5, 46.0, 0,Gravity.CENTER,  home_rl);
        down_right.setBackgroundColor(0xffe6e6e6);

        ImageView download_img = AppManager.setImageView(context, 88, 38.5, 8, 7, ImageView.ScaleType.CENTER_INSIDE,home_rl);

        // Pixel sizes are converted to percentages, so the button is a square 20 percent of screen
        // height on a side, centred horizontally. On 1080×1920: x = (540 − 192) × 100 / 1080 ≈
        // 32.2 and width = 384 × 100 / 1080 ≈ 35.6. With y = 35.5 and height 20, that is 384 px
        // each way.
        home_refresh = AppManager.setImageView(context, (AppManager.screenSize.getScreenSizeX()*0.5- AppManager.screenSize.getScreenSizeY()*0.1)*100.0/ AppManager.screenSize.getScreenSizeX(), AppManager.screenSize.getScreenSizeY()*0.355*100.0/ AppManager.screenSize.getScreenSizeY(), AppManager.screenSize.getScreenSizeY()*0.2*100.0/ AppManager.screenSize.getScreenSizeX(), AppManager.screenSize.getScreenSizeY()*0.2*100.0/ AppManager.screenSize.getScreenSizeY(), ImageView.ScaleType.FIT_CENTER,home_rl);
        AppManager.setImageText(context, home_refresh, R.string.Refresh, 16);
        // The icon is 12 percent of screen height wide and centred on a quarter of the width. On
        // 1080×1920, x ≈ 14.3 and width ≈ 21.3, so its centre falls at 25.
        wifi = AppManager.setImageView(context,  (AppManager.screenSize.getScreenSizeX()*0.5- AppManager.screenSize.getScreenSizeY()*0.12)*50.0/ AppManager.screenSize.getScreenSizeX(), 58.25, AppManager.screenSize.getScreenSizeY()*0.12*100.0/ AppManager.screenSize.getScreenSizeX(), 12, ImageView.ScaleType.FIT_CENTER,home_rl);
        TextView network_status = AppManager.setTextView(context, 0, 72, 49.5, 5, 23, Gravity.CENTER,home_rl);
        network_status.setText(R.string.Network_Status);
        network_status.setTypeface(null, Typeface.BOLD);

        // Same sizing as the signal icon, but using 1.5 × width to centre it at 75 percent. On
        // 1080×1920, x ≈ 64.3.
        ImageView connection_icon = AppManager.setImageView(context, (AppManager.screenSize.getScreenSizeX()*1.5- AppManager.screenSize.getScreenSizeY()*0.12)*50.0/ AppManager.screenSize.getScreenSizeX(), 58.25, AppManager.screenSize.getScreenSizeY()*0.12*100.0/ AppManager.screenSize.getScreenSizeX(), 12, ImageView.ScaleType.FIT_CENTER,home_rl);
        connection_icon.setImageDrawable(getResources().getDrawable(R.drawable.connection_icon));



        connection = AppManager.setTextView(context, 50.5, 72, 49.5, 10, 23, Gravity.CENTER,home_rl);
        connection.setTypeface(null, Typeface.BOLD);

        percentage = AppManager.setTextView(context, 0, 0, 49.5, 45.75, 48, Gravity.CENTER, home_rl);
        percentage.setTypeface(null, Typeface.BOLD);
        TextView power_level = AppManager.setTextView(context, 0, 3.33, 49.5, 5, 23, Gravity.CENTER,home_rl);
        power_level.setText(R.string.Power_level);
        power_level.setTypeface(null, Typeface.BOLD);

        SampleView_left =new SampleView(context);
        home_rl.addView(SampleView_left);
        // Left ring box: a square 0.22 × screen height on a side, centred on 24.75 percent of the
        // width, the middle of the left quadrant. On 1080×1920 it runs from x 56 to 478 and from y
        // 228 to 650.
        left_canvas_left = (int) (AppManager.screenSize.getScreenSizeX()*0.2475- AppManager.screenSize.getScreenSizeY()*0.11);
        top = (int) (AppManager.screenSize.getScreenSizeY()*0.11875);
        left_canvas_right = (int)  (AppManager.screenSize.getScreenSizeX()*0.2475+ AppManager.screenSize.getScreenSizeY()*0.11);
        bottom = (int) (AppManager.screenSize.getScreenSizeY()*0.33875);
        SampleView_left.setParams(left_canvas_left, top, left_canvas_right, bottom, 0);
        SampleView_left.draw(new Canvas());

        TextView data_usage = AppManager.setTextView(context, 50.5, 3.33, 49.5, 5, 23, Gravity.CENTER,home_rl);
        data_usage.setText(R.string.Usage);
        data_usage.setTypeface(null, Typeface.BOLD);

        SampleView_right =new SampleView(context);
        home_rl.addView(SampleView_right);
        // The right ring has the same size, centred on 75.25 percent of the width. On 1080×1920, x
        // runs from 601 to 1023.
        right_canvas_left = (int) (AppManager.screenSize.getScreenSizeX()*0.7525- AppManager.screenSize.getScreenSizeY()*0.11);
        right_canvas_right = (int) (AppManager.screenSize.getScreenSizeX()*0.7525+ AppManager.screenSize.getScreenSizeY()*0.11);
        SampleView_right.setParams(right_canvas_left, top, right_canvas_right, bottom, 0);
        SampleView_right.draw(new Canvas());

        data = AppManager.setTextView(context, 50.5, 0, 49.5,   42, 45, Gravity.CENTER,home_rl);
        data.setTypeface(null, Typeface.BOLD);

        data_used = AppManager.setTextView(context, 50.5, 0, 49.5,   55, 20,Gravity.CENTER,  home_rl);
        data_used.setTypeface(null, Typeface.BOLD);

        data.setText("0");
        data_used.setText("MB used");

        data.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Tapping the usage number shows the detail text from the last usage reply
                // followed by the grand total. With neither available, it asks the user to
                // reconnect instead.
                if (AppManager.data_grand_total.equals("") && data_detail.equals("")){
                    MessageDialogWithTitle(getResources().getString(R.string.Usage_Detail), getResources().getString(R.string.Please_connect_to_the_internet_and_reload_the_apps),true);
                    return;
                }
                String temp="";

                if (!data_detail.equals("")){
                    temp=temp+data_detail;
                }

                if (!AppManager.data_grand_total.equals("") ) {

                    temp=temp+getResources().getString(R.string.Grand_total_c)+" "+AppManager.data_grand_total;
                }

                MessageDialogWithTitle(getResources().getString(R.string.Usage_Detail), temp,true);

            }

        });
    }

    /**
     * Stores the raw reply under "response" in AppManager.response and parses it with
     * AppManager.getJSON, ignoring any failure. If registration was started from the add-device
     * form, the saved values are restored and the add button clicked. Otherwise the app restarts
     * through Loading in a fresh task.
     */
    @Override
    public void onMemberRegistrationCallBack(String response) {
        hideProgressBar();
        try {
            SharedPreferences.Editor editor = AppManager.response.edit();
            editor.putString("response", response);
            editor.commit();
            AppManager.getJSON(response);
        } catch (Exception e) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is_non_member_add_device==true){
                    hideAllLayout();
                    showAddDeviceLayout(temp_sn, temp_device_name, temp_SSID, temp_wifiPwd,"linkup");
                    add_device_Add_Device_text.performClick();
                }else{
                    Intent intent = new Intent(Home.this.context, Loading.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Stores and parses the reply like registration does, then restarts through Loading with the
     * task cleared, so every screen reloads under the new login.
     */
    @Override
    public void onDoLoginCallBack(String response) {
        hideProgressBar();
        try {
            SharedPreferences.Editor editor = AppManager.response.edit();
            editor.putString("response", response);
            editor.commit();
            AppManager.getJSON(response);
        } catch (Exception e) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Home.this.context, Loading.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDoForgotPasswordCallBack(String response){
        hideProgressBar();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(getResources().getString(R.string.An_email_is_sent_to_your_email_address));
                hideAllLayout();
                showLoginLayout();
            }
        });



    }


    /**
     * Row actions from the device list. "device" opens AddDevice with the row's serial, name,
     * owner and link flags, but with this activity's own SSID and wifiPwd fields. "subscription"
     * requests the packages available for that serial. Other types do nothing.
     */
    @Override
    public void MyDeviceAdapterCallBack(String sn, String deviceName,String is_owner,String is_linkup,String type) {
        if (type.equals("device")){
            Intent intent = new Intent(context, AddDevice.class);
            intent.putExtra("sn",sn);
            intent.putExtra("device_name",deviceName);
            intent.putExtra("SSID",SSID);
            intent.putExtra("wifiPwd",wifiPwd);
            intent.putExtra("is_owner", is_owner);
            intent.putExtra("is_connected", is_linkup);
            startActivity(intent);

        }else if (type.equals("subscription")){

            final ArrayList<BasicNameValuePair> temp = new ArrayList<BasicNameValuePair>();
            temp.add(new BasicNameValuePair("device_sn",sn));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressBar();
                    requestGeneralAPI(context, temp, "doGetAvailablePackageForDevice.php");
                }
            });
        }
    }

    /**
     * Runs after the server accepts the link-up. The packet is built from the form fields as they
     * are now. It is only sent if connectionThread's HTTP request fails, and position -1 stops
     * udpconnection after one reply.
     */
    @Override
    public void onDoLinkupDeviceCallBack(String response) {
        // send the SSID and Wi-Fi password to the device in a 0x64 packet
        hideProgressBar();
        try {
            AppManager.getJSON(response);
        } catch (Exception e) {
        }
        byte SSID[] = add_device_SSID_edt.getText().toString().getBytes();
        byte wifiPassword[] = add_device_WIFI_Password_edt.getText().toString().getBytes();

        // Layout: two header bytes; then a tag byte, the SSID length and the SSID; then a tag
        // byte, the password length and the password. Byte 1 counts everything after the header.
        // Example: SSID "Home" (4 bytes) and password "abcdefgh" (8 bytes) give 18 bytes, with
        // byte 1 = 16, the SSID at 4..7 and the password at 10..17. Each length must stay below
        // 256 to fit its byte.
        byte[] result = new byte[SSID.length + 2 + 2 + wifiPassword.length + 2];
        result[0] = 0x64;
        result[1] = (byte) (SSID.length + 2 + wifiPassword.length + 2);

        result[2] = (byte) (0xAA);
        result[3] = (byte) SSID.length;

        for (int i = 4; i < SSID.length + 4; i++) {
            result[i] = SSID[i - 4];
        }

        result[SSID.length + 4] = (byte) (0xAC);
        result[SSID.length + 5] = (byte) wifiPassword.length;

        for (int i = SSID.length + 6; i < SSID.length + 6 + wifiPassword.length; i++) {
            result[i] = wifiPassword[i - SSID.length - 6];
        }

        resultByte = result;
        position = -1;
        port = 55551;
        new connectionThread().execute();
    }

    /**
     * After unlinking, it goes back to the device panel, which rebuilds its list from
     * AppManager.device_list.
     */
    @Override
    public void onDoUnLinkDeviceCallBack(String response) {
        hideProgressBar();
        try {
            AppManager.getJSON(response);
        } catch (Exception e) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAllLayout();
                showMyDeviceLayout();
            }
        });
    }

    /**
     * The adapter is built on the calling thread and attached on the UI thread, after the refresh
     * animation ends.
     */
    @Override
    public void onDoGetDeviceListCallBack(String response) {
        hideProgressBar();
        try {
            AppManager.getJSON(response);
        } catch (Exception e) {
        }
        MyDeviceAdapter = new MyDeviceAdapter(context, AppManager.device_list, deviceName);
        MyDeviceAdapter.setMyDeviceAdapterCallBack(this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyDeviceListView.onRefreshComplete();
                MyDeviceListView.setAdapter(MyDeviceAdapter);
                if (AppManager.device_list.size()!=0 || AppManager.getIP(context).contains("")) {
                    MyDeviceNoDeviceText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Ends the pull-to-refresh and pushes the new AppManager.news_list into the existing adapter
     * instead of creating a new one.
     */
    @Override
    public void onGetNewsListCallBack(String response) {
        hideProgressBar();
        try {
            AppManager.getJSON(response);
        } catch (Exception e) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewsListView.onRefreshComplete();
                NewsAdapter.update(AppManager.news_list);
                if (AppManager.news_list.size()==0){
                    NewsNoNewsText.setVisibility(View.VISIBLE);
                }else {
                    NewsNoNewsText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void NewsAdapterCallBack(String newsTitle, String news_content, String image) {

    }

    /**
     * Ring gauge drawn as two arcs inside a given box: a white track and a dark green part
     * proportional to percentage.
     */
    private static class SampleView extends View {
        int left;
        int right;
        int top; // same for both
        int bottom; // same for both
        int percentage; // 0 - 100

        public SampleView(Context context) {
            super(context);
            setFocusable(true);
        }



        public void setParams(int left, int top, int right, int bottom, int percentage) {

            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
            this.percentage = percentage;

        }

        public void setPercentage(int percentage){
            this.percentage = percentage;
        }

        /**
         * The white arc is drawn first so the green one lies over it. The green arc starts at −90
         * degrees (12 o'clock) and sweeps percentage × 3.6 degrees clockwise; 25 gives 90 degrees,
         * a quarter ring ending at 3 o'clock. The stroke width scales with AppManager.textratio.
         */
        @Override protected void onDraw(Canvas canvas) {
            Log.i("","onDraw");
            float width = (float) (AppManager.textratio*35.0);

            RectF rect = new RectF(left, top, right, bottom);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setColor(Color.WHITE);
            canvas.drawArc(rect,  (int)(percentage*3.6), 360, false, paint);

            paint.setColor(getResources().getColor(R.color.dark_green));
            canvas.drawArc(rect, -90, (int)(percentage*3.6) , false, paint );



        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Yes/no dialog with a title. It uses the same array technique as MessageDialogWithRetry, so
     * the slot can be null until the runnable has run. Cancel only closes the dialog; confirm
     * calls onclicklistener.
     */
    public AlertDialog[] HomeMessageDialogWithTitleYesNo(Context context,final String title, final String content, final DialogInterface.OnClickListener onclicklistener,boolean cancelable) {
        final AlertDialog[] dialog = new AlertDialog[1];

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder ad = new AlertDialog.Builder(Home.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(R.string.confirm, onclicklistener)
                        .setNegativeButton(R.string.cancel, null)
                        .setCancelable(cancelable);

                dialog[0] = ad.create();
                dialog[0].show();
                dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).setTextSize((float) (AppManager.textratio*22.0));
                dialog[0].getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize((float) (AppManager.textratio*22.0));
            }
        });
        return dialog;
    }

    /**
     * Reached through the TCP server thread's update-alert callback. The prompt is posted to the
     * UI thread, and confirming calls checkForUpdate2 as a user request.
     */
    @Override
    public void onUpdateAlertCallBack() {
        Log.i("","onUpdateAlertCallBack.onUpdateAlertCallBack");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog2!=null){
                    dialog2.dismiss();
                }
                MessageDialogWithTitleYesNo(AppManager.homecontext,getResources().getString(R.string.update_found), getResources().getString(R.string.update_content), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkForUpdate2(true);
                    }
                }, false);


            }
        });

    }

    /**
     * Hides the update progress view. Only a successful update produces a toast.
     */
    @Override
    public void onUpdateFinishCallBack(final boolean success) {

        hideProgressBar();
        if (success) {
            toast(getResources().getString(R.string.update_success));
        }
    }

    /**
     * Unlink request with the username, the region under the key "regoin", and the serial. The
     * reply goes to onDoUnLinkDeviceCallBack.
     */
    private void requestDoUnLinkDevice(String sn, String device_name, String SSID, String wifiPassword) {
        ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        try {
            data.add(new BasicNameValuePair("username", AppManager.user.email));
            data.add(new BasicNameValuePair("regoin", AppManager.user.region));
            data.add(new BasicNameValuePair("device_sn", sn));
        } catch (Exception e) {
        }
        final DoUnLinkDevice DoUnLinkDevice = new DoUnLinkDevice(context, data);
        DoUnLinkDevice.setDoUnLinkDeviceCallBack(this);
        DoUnLinkDevice.setOnHttpErrorListener(this);
        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                HttpRequests.Requests.makeRequest(DoUnLinkDevice);
            }
        });
    }

    /**
     * Link-up request carrying the form values. The reply goes to onDoLinkupDeviceCallBack, which
     * then sends the Wi-Fi details to the device.
     */
    private void requestDoLinkupDevice(String sn, String device_name, String SSID, String wifiPassword) {
        ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        try {
            data.add(new BasicNameValuePair("username", AppManager.user.email));
            data.add(new BasicNameValuePair("regoin", AppManager.user.region));
            data.add(new BasicNameValuePair("device_sn", sn));
            data.add(new BasicNameValuePair("device_name", device_name));
            data.add(new BasicNameValuePair("ssid", SSID));
            data.add(new BasicNameValuePair("wifipassword", wifiPassword));
        } catch (Exception e) {
        }
        final DoLinkupDevice DoLinkupDevice = new DoLinkupDevice(context, data);
        DoLinkupDevice.setDoLinkupDeviceCallBack(this);
        DoLinkupDevice.setOnHttpErrorListener(this);
        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                HttpRequests.Requests.makeRequest(DoLinkupDevice);
            }
        });
    }

    /**
     * The reply goes to onDoForgotPasswordCallBack, which shows a notice and returns to the login
     * panel.
     */
    private void requestDoForgotPassword(String email){
        ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        try {
            data.add(new BasicNameValuePair("email", email));
        } catch (Exception e) {
        }
        final DoForgotPassword DoForgotPassword = new DoForgotPassword(context, data);
        DoForgotPassword.setDoForgotPasswordCallBack(this);
        DoForgotPassword.setOnHttpErrorListener(this);
        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                HttpRequests.Requests.makeRequest(DoForgotPassword);
            }
        });
    }

    /**
     * The reply arrives in onDoLoginCallBack. A failure reaches onError, which hides the progress
     * view and rechecks the connection.
     */
    private void requestDoLogin(String email, String password) {
        ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        try {
            data.add(new BasicNameValuePair("username", email));
            data.add(new BasicNameValuePair("password", password));
            data.add(new BasicNameValuePair("lang", ""));
            data.add(new BasicNameValuePair("region", ""));
        } catch (Exception e) {
        }
        final DoLogin DoLogin = new DoLogin(context, data);
        DoLogin.setDoLoginCallBack(this);
        DoLogin.setOnHttpErrorListener(this);
        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                HttpRequests.Requests.makeRequest(DoLogin);
            }
        });

    }
    /**
     * Package detail for the current device serial. It is requested after each successful device
     * read and by the Scheduled and History pull-to-refresh.
     */
    private void requestDoGetUserPackageDetail(){


        ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        try {
            data.add(new BasicNameValuePair("device_sn", deviceName));

        } catch (Exception e) {
        }
        final DoGetUserPackageDetail DoGetUserPackageDetail = new DoGetUserPackageDetail(context, data);
        DoGetUserPackageDetail.setDoGetUserPackageDetailCallBack(this);
        DoGetUserPackageDetail.setOnHttpErrorListener(this);
        DoGetUserPackageDetail.setOnNetworkFailListener(this);
        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                Log.i("","requestAppChecking3");
                HttpRequests.Requests.makeRequest(DoGetUserPackageDetail);

            }
        });

    }

    /**
     * Usage query for the current device serial. Its reply sets data_detail and redraws the usage
     * ring.
     */
    private void requestDoCheckDataUsage(){


        ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        try {
            data.add(new BasicNameValuePair("device_sn", deviceName));

        } catch (Exception e) {
        }
        final DoCheckDataUsage DoCheckDataUsage = new DoCheckDataUsage(context, data);
        DoCheckDataUsage.setDoCheckDataUsageCallBack(this);
        DoCheckDataUsage.setOnHttpErrorListener(this);
        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                Log.i("","requestAppChecking3");
                HttpRequests.Requests.makeRequest(DoCheckDataUsage);

            }
        });

    }




    /**
     * Parses the reply and, when the package list exists, ends its refresh and rebinds the
     * Scheduled or History tab. The Pending tab is not touched here; it refreshes through
     * getSubscriptionList.php.
     */
    @Override
    public void onDoGetUserPackageDetailCallBack(String response) {
        hideProgressBar();
        try {
            AppManager.getJSON(response);
        } catch (Exception e) {
        }


        if (MyPackageListView!=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    MyPackageListView.onRefreshComplete();
                    if (my_package_division.equals("Scheduled")) {
                        MyPackageListView.setAdapter(new MyPackageAdapter(context, "Scheduled", AppManager.activated_package, null, deviceName));

                        if (AppManager.activated_package.size() == 0) {
                            my_package_no_record_text.setVisibility(View.VISIBLE);
                        } else {
                            my_package_no_record_text.setVisibility(View.GONE);
                        }
                    } else if (my_package_division.equals("History")) {
                        MyPackageListView.setAdapter(new MyPackageAdapter(context, "History", AppManager.used_package, null, deviceName));

                        if (AppManager.used_package.size() == 0) {
                            my_package_no_record_text.setVisibility(View.VISIBLE);
                        } else {
                            my_package_no_record_text.setVisibility(View.GONE);
                        }
                    }


                }
            });
        }


    }


    /**
     * Detail text from the last usage reply, read by the usage number's click handler. It becomes
     * empty when a reply lacks data_detail, and stays unchanged when the reply is not valid JSON.
     */
    String data_detail="";
    @Override
    public void onDoCheckDataUsageCallBack(String response) {
        hideProgressBar();

        try {
            AppManager.getJSON(response);
        } catch (Exception e) {
        }

        try {

            JSONObject mainObject=new JSONObject(response);
            Log.i("","onDoCheckDataUsageCallBack="+response);
            data_detail=mainObject.optString("data_detail","");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setDataUsedView();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    /**
     * Recreates the usage ring from AppManager.used_data and total_data, and shows the used amount
     * split by data_and_unit_conversion into number and unit.
     */
    public void setDataUsedView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                home_rl.removeView(SampleView_right);
                int percentage=0;

                try {
                    if (!AppManager.used_data.equals("") && !AppManager.total_data.equals("")) {
                        // Integer percentage: 750 used of 3000 gives 25. A zero or non-numeric
                        // total throws inside the try and leaves 0. used × 100 stays within int
                        // range only while used_data is at most 21474836.
                        percentage = (Integer.valueOf(AppManager.used_data)*100) / Integer.valueOf(AppManager.total_data);
                    }
                }catch (Exception e){
                }

                SampleView_right =new SampleView(context);
                home_rl.addView(SampleView_right);
                SampleView_right.setParams(right_canvas_left, top, right_canvas_right, bottom, percentage);
                SampleView_right.draw(new Canvas());
                String[] temp1 = AppManager.data_and_unit_conversion(AppManager.used_data);
                data.setText(temp1[0]);
                data_used.setText(temp1[1]);
            }
        });
    }



    /**
     * Shared failure handler for every request that registered this activity. It hides the
     * progress view, rechecks the connection on the UI thread (which may reset the device fields)
     * and returns false.
     */
    @Override
    public boolean onError(String apiType, int errorCode, String errorMessage) {
        try {
            hideProgressBar();
        }catch(Exception e){

        }



        Log.i("","onError");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkConnection();
            }
        });

        return false;
    }


    /**
     * Menu dispatch. Each known name hides all panels, shows one and closes the side menu.
     * "Logout" first asks for confirmation, then clears the user, the stored response and the
     * device list, and restarts through Loading. Unknown names do nothing beyond the base
     * handling.
     */
    @Override
    public void back(String param) {
        super.back(param);
        if (param.equals("My_Package")){
            hideAllLayout();
            showMyPackageLayout();
            closesidemenu();
        }else if (param.equals("Home")){
            hideAllLayout();
            showHomeLayout();
            closesidemenu();


        }else if (param.equals("Login")){
            hideAllLayout();
            showLoginLayout();
            closesidemenu();
        }else if (param.equals("Tutorial")){
            hideAllLayout();
            showTutorialLayout();
            closesidemenu();
        }else if (param.equals("News")){
            hideAllLayout();
            showNewsLayout();
            closesidemenu();
        }else if (param.equals("Setting")){
            hideAllLayout();
            showSettingLayout();
            closesidemenu();
        }else if (param.equals("Logout")){
            MessageDialogWithYesNo(getResources().getString(R.string.Do_you_want_to_logout), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppManager.clearUser();
                    try {
                        SharedPreferences.Editor editor = AppManager.response.edit();
                        editor.putString("response", "");
                        editor.commit();
                        AppManager.device_list = new ArrayList<>();
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(Home.this.context, Loading.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

        }else if (param.equals("Contact_Us")){
            hideAllLayout();
            showContactUsLayout();
            closesidemenu();
        }else if (param.equals("My_Device")){
            hideAllLayout();
            showMyDeviceLayout();
            closesidemenu();
        }else if (param.equals("Subscription")){
            hideAllLayout();
            showSubscriptionLayout();
            closesidemenu();
        }
    }

    /**
     * Logout from the settings panel. On confirmation it clears the user, the stored response, the
     * device list and the subscription list, then restarts through Loading with the task cleared.
     */
    public void logout(){
        MessageDialogWithYesNo(getResources().getString(R.string.Do_you_want_to_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppManager.clearUser();
                try {
                    SharedPreferences.Editor editor = AppManager.response.edit();
                    editor.putString("response", "");
                    editor.commit();
                    AppManager.device_list = new ArrayList<>();
                    AppManager.subscription_list = new ArrayList<>();
                } catch (Exception e) {
                }
                Intent intent = new Intent(Home.this.context, Loading.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
    }

    /**
     * Two back presses within 2000 ms end the app. The first press only sets this flag, shows a
     * hint and schedules the reset. When the side menu is open, the press closes it instead.
     */
    boolean doubleBackToExitPressedOnce=false;
    @Override
    public void onBackPressed() {
        if (show == true) {
            closesidemenu();
        } else if (doubleBackToExitPressedOnce){

            // Ends the process with exit status 1.
            System.exit(1);
            super.onBackPressed();

        }else{
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.please_click_back), Toast.LENGTH_LONG).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Handles requestGeneralAPI replies by endpoint name, on the UI thread. For
     * doCheckDeviceSN.php, an active serial opens AddDevice: in "setting" mode with is_owner "yes"
     * when it is already in AppManager.device_list, otherwise in "linkup" mode with an empty
     * is_owner. An inactive serial shows Incorrect SN. getSubscriptionList.php refreshes the
     * Pending list, and doGetAvailablePackageForDevice.php opens SubscriptionActivity for the
     * returned serial.
     */
    @Override
    public void onGeneralAPICallBack(final String response, final String apiType) {
        Log.i("","onGeneralAPICallBack1");
        hideProgressBar();
        Log.i("","onGeneralAPICallBack2");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("","onGeneralAPICallBack3");

                if (apiType.equals("doCheckDeviceSN.php")) {
                    String is_linkup = "";
                    String is_active = "";
                    String device_sn = "";
                    try {
                        JSONObject mainObject = new JSONObject(response);
                        is_linkup = mainObject.optString("is_linkup", "");
                        is_active = mainObject.optString("is_active", "");
                        device_sn = mainObject.optString("device_sn", "");
                        Log.i("", "onGeneralAPICallBack.is_active=" + is_active);

                        if (is_active.equals("yes")) {

                            Intent intent = new Intent(context, AddDevice.class);
                            String type="";
                            for (int i=0;i<AppManager.device_list.size();i++){
                                if (AppManager.device_list.get(i).device_sn.equals(device_sn)){
                                    type="setting";
                                    break;
                                }
                            }

                            if (type.equals("")){
                                type="linkup";
                            }

                            intent.putExtra("type", type);
                            intent.putExtra("is_linkup", is_linkup);

                            // The serial also fills the device name, so a new device starts out
                            // named after its serial.
                            intent.putExtra("device_name", device_sn);
                            intent.putExtra("sn", device_sn);

                            String is_owner="";
                            for (int i=0;i<AppManager.device_list.size();i++){
                                if (AppManager.device_list.get(i).device_sn.equals(device_sn)){
                                    is_owner="yes";
                                    break;
                                }
                            }

                            Log.i("","is_owner="+is_owner);
                            intent.putExtra("is_owner", is_owner);
                            startActivity(intent);

                        } else {
                            toast(getResources().getString(R.string.Incorrect_SN));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }  else if (apiType.equals("getSubscriptionList.php")) {
                    // The refresh animation is ended before parsing, so it stops even if getJSON
                    // throws.
                    MyPackageListView.onRefreshComplete();
                    try {
                        AppManager.getJSON(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setMyPackageAdapter();
                }else if (apiType.equals("doGetAvailablePackageForDevice.php")) {
                    try {
                        AppManager.getJSON(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.i("","onGeneralAPICallBack5");
                    Intent intent = new Intent(context, SubscriptionActivity.class);
                    try {
                        JSONObject mainObject = new JSONObject(response);
                        // The serial comes from the reply, not the field; a reply without
                        // device_sn passes an empty string.
                        intent.putExtra("device_sn",mainObject.optString("device_sn",""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i("","onGeneralAPICallBack6");

                    startActivity(intent);
                }


            }
        });

    }

    /**
     * Delegates to resetMyPackageLayout, which rebinds whichever tab is selected.
     */
    public void setMyPackageAdapter(){
        resetMyPackageLayout();
    }

    /**
     * Stops the refresh animation on all three lists whichever request timed out, checking each
     * list for null first.
     */
    @Override
    public void onHttpTimeout(String apiType) {
        Log.i("","onHttpTimeout(String apiType)=" + apiType);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MyPackageListView!=null) {
                    MyPackageListView.onRefreshComplete();
                }
                if (NewsListView!=null) {
                    NewsListView.onRefreshComplete();
                }
                if (MyDeviceListView!=null) {
                    MyDeviceListView.onRefreshComplete();
                }
            }
        });


    }


    /**
     * Reads device status over HTTP on a background thread, then decides in onPostExecute how to
     * continue.
     */
    private class connectionThread extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... aurl) {
            try {
                HttpParams my_httpParams = new DefaultHttpClient().getParams();

                HttpClient myClient = new DefaultHttpClient(my_httpParams);
                // Sends a GET to the device host on port 8088 at /info. The body is parsed by
                // AppManager.ManagerGetNewDeviceDataList, and getData reads the result afterwards.
                HttpGet myConnection = new HttpGet("http://" + AppManager.getDeviceHost() + ":8088/info");
                HttpResponse response = myClient.execute(myConnection);
                String s = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                System.out.println(s);
                AppManager.ManagerGetNewDeviceDataList(s);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
                // Only an IOException yields "error". Every other path returns an empty string and
                // is treated as success.
                return "error";
            }

            return "";
        }

        /**
         * Runs on the UI thread. On success it reads the parsed data into the status fields,
         * redraws the home panel and requests usage and package detail for the new serial. The UDP
         * path reads resultByte, position and port as they are now, not as they were when execute
         * was called.
         */
        @Override
        protected void onPostExecute(String result) {
            // fall back to UDP when the device's HTTP endpoint is unreachable
            if (result.equals("error")){
                udpconnection(resultByte, position, port);
            }else {
                getData();
                setHomeVariableData();
                requestDoCheckDataUsage();
                requestDoGetUserPackageDetail();
            }
        }
    }

}
