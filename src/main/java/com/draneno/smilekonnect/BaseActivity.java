/*
 * Base activity that gives its subclasses ready-made loading dialogs, message and confirm dialogs,
 * toasts, and a hook for issuing general API requests. Every dialog is built in code on
 * AppManager.homecontext, which onCreate and onResume point at the current activity, and most
 * builders post their work through runOnUiThread so they can be called from background threads.
 * Most show methods store their dialog in the single dialog field, which hideProgressBar and
 * onDestroy dismiss; the methods that return an array or a dialog keep theirs out of that field
 * and hand it to the caller. requestGeneralAPI wires a GeneralAPI object to this activity's
 * callback, error and network-failure methods, which are empty here and can be overridden by
 * subclasses.
 */
package com.draneno.smilekonnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.adapter.MessageDialogListViewAdapter;
import com.draneno.api.GeneralAPI;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class BaseActivity extends FragmentActivity implements GeneralAPI.GeneralAPICallBack,
        HttpServiceListener.OnHttpErrorListener, HttpServiceListener.OnNetworkFailListener
{

    /**
     * Set to this activity in onCreate, and used as the context for the dividers in
     * MessageDialogWithEditTextTextViewList.
     */
    public Context                            context;
    /**
     * Helper created in onCreate; it pairs the progressbarshown flag with showing or hiding the
     * default Loading dialog.
     */
    pb                                        pb;
    /**
     * The one dialog slot shared by most show methods. Each new dialog overwrites it, so after two
     * showProgressBar calls only the second dialog can still be dismissed through hideProgressBar;
     * the first stays on screen.
     */
    AlertDialog                               dialog;
    /**
     * Written only by the pb helper: true after pb.show, false after pb.close. Calling
     * showProgressBar or hideProgressBar directly leaves it unchanged.
     */
    boolean                                   progressbarshown = false;

    public class pb
    {
        public void show()
        {
            // The flag is set before the dialog is posted, so it reads true even while the UI
            // thread has not yet shown the dialog.
            progressbarshown = true;
            showProgressBar();
        }

        public void close()
        {
            // The flag is cleared at once, although the dismissal itself runs later on the UI
            // thread.
            progressbarshown = false;
            hideProgressBar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first so the activity is fully set up before this activity is
        // published as the shared context.
        super.onCreate(savedInstanceState);
        context = this;
        // Every dialog and toast in this class uses AppManager.homecontext rather than this, so
        // they attach to whichever BaseActivity was most recently created or resumed.
        AppManager.homecontext = context;
        // A window feature has to be requested before any content view is set. A subclass that
        // calls super.onCreate before its own setContentView meets this rule.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must exist before anything calls pb.show or pb.close.
        pb = new pb();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resets the shared context when the user returns to this activity, so that dialogs opened
        // from here do not attach to another activity that was created later.
        AppManager.homecontext = BaseActivity.this;
    }

    /**
     * Shows a cancelable Loading dialog: a back press or a tap outside dismisses it. The dialog is
     * built on the UI thread, so any thread can call this.
     */
    public void showProgressBar()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // The inflated layout is attached to this fresh LinearLayout, which then becomes
                // the dialog's whole content view.
                LinearLayout tempmsg = new LinearLayout(AppManager.homecontext);

                LayoutInflater i = getLayoutInflater();
                i.inflate(R.layout.progressbar, tempmsg);

                tempmsg.setBackgroundColor(Color.WHITE);

                TextView temp = (TextView) tempmsg.findViewById(R.id.textView1);

                temp.setText(getResources().getString(R.string.Loading));
                // AppManager.textSize converts the nominal size 30 into the value passed to
                // setTextSize. The same scale is used across this class.
                temp.setTextSize(AppManager.textSize(30));
                temp.setTextColor(Color.BLACK);

                ProgressBar temp2 = (ProgressBar) tempmsg.findViewById(R.id.progressBar1);
                // The spinner side is textratio times 35 times the screen density, truncated to
                // int. For example, a textratio of 1.0 and a density of 2.0 give 35 * 1.0 * 2.0 =
                // 70 pixels square.
                temp2.setLayoutParams(new LinearLayout.LayoutParams(

                (int) (AppManager.textratio * 35 * AppManager.screenSize.getdensity()), (int) (AppManager.textratio
                        * 35 * AppManager.screenSize.getdensity())));

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT);
                alertDialogbuilder.setView(tempmsg).setCancelable(true);
                // Stored in the shared field so hideProgressBar can dismiss it later.
                dialog = alertDialogbuilder.create();
                dialog.show();

            }
        });
    }

    /**
     * Same layout as the Loading dialog, but it shows the update-in-progress text at the smaller
     * size 22. It is not cancelable, so only hideProgressBar or a later dialog-replacing flow
     * removes it.
     */
    public void showUpdateProgressBar()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                LinearLayout tempmsg = new LinearLayout(AppManager.homecontext);

                LayoutInflater i = getLayoutInflater();
                i.inflate(R.layout.progressbar, tempmsg);

                tempmsg.setBackgroundColor(Color.WHITE);

                TextView temp = (TextView) tempmsg.findViewById(R.id.textView1);
                temp.setText(getResources().getString(R.string.Update_in_progress));
                temp.setTextSize(AppManager.textSize(22));
                temp.setTextColor(Color.BLACK);

                ProgressBar temp2 = (ProgressBar) tempmsg.findViewById(R.id.progressBar1);
                temp2.setLayoutParams(new LinearLayout.LayoutParams(

                (int) (AppManager.textratio * 35 * AppManager.screenSize.getdensity()), (int) (AppManager.textratio
                        * 35 * AppManager.screenSize.getdensity())));

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT);
                alertDialogbuilder.setView(tempmsg).setCancelable(false);
                dialog = alertDialogbuilder.create();
                dialog.show();

            }
        });
    }

    /**
     * Builds a download dialog with a title bar and a large spinner, and returns its message
     * TextView so the caller can write progress text into it. The layout is inflated on the
     * calling thread, and only the styling and the show step are posted to the UI thread.
     */
    public TextView showProgressBarWithTextView()
    {
        final LinearLayout tempmsg = new LinearLayout(AppManager.homecontext);

        LayoutInflater i = getLayoutInflater();
        i.inflate(R.layout.progressbarwithtextview, tempmsg);

        tempmsg.setBackgroundColor(Color.WHITE);

        // Both views are looked up before posting because the Runnable needs them as final
        // captured references, and temp must also be available to return.
        final TextView temp = (TextView) tempmsg.findViewById(R.id.textView1);
        final TextView temp0 = (TextView) tempmsg.findViewById(R.id.tvtitle);
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                // The Loading text is set inside the posted block. Any text the caller writes into
                // the returned view before this block runs is therefore replaced.
                temp.setText(getResources().getString(R.string.Loading));
                temp.setTextSize(AppManager.textSize(30));
                temp.setTextColor(Color.BLACK);

                temp0.setBackgroundColor(getResources().getColor(R.color.title_bar));
                temp0.setTextColor(Color.WHITE);
                temp0.setTextSize(AppManager.textSize(30));
                // The leading space keeps the title text from touching the left edge of the
                // coloured bar.
                temp0.setText(" " + getResources().getString(R.string.downloading));

                ProgressBar temp2 = (ProgressBar) tempmsg.findViewById(R.id.progressBar1);
                // The spinner uses the factor 200 instead of 35. For example, a textratio of 1.0
                // and a density of 1.5 give 200 * 1.0 * 1.5 = 300 pixels square.
                temp2.setLayoutParams(new RelativeLayout.LayoutParams(

                (int) (AppManager.textratio * 200 * AppManager.screenSize.getdensity()), (int) (AppManager.textratio
                        * 200 * AppManager.screenSize.getdensity())));

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT);
                alertDialogbuilder.setView(tempmsg).setCancelable(false);
                dialog = alertDialogbuilder.create();
                dialog.show();

            }
        });
        // The view is returned at once, possibly before the dialog has appeared on screen.
        return temp;
    }

    /**
     * Variant of the Loading dialog that takes a caller-supplied message; b decides whether back
     * or an outside tap may dismiss it.
     */
    public void showProgressBar(final String message, final boolean b)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                LinearLayout tempmsg = new LinearLayout(AppManager.homecontext);

                LayoutInflater i = getLayoutInflater();
                i.inflate(R.layout.progressbar, tempmsg);

                tempmsg.setBackgroundColor(Color.WHITE);

                TextView temp = (TextView) tempmsg.findViewById(R.id.textView1);

                temp.setText(message);
                temp.setTextSize(AppManager.textSize(30));
                temp.setTextColor(Color.BLACK);

                ProgressBar temp2 = (ProgressBar) tempmsg.findViewById(R.id.progressBar1);
                temp2.setLayoutParams(new LinearLayout.LayoutParams(

                (int) (AppManager.textratio * 35 * AppManager.screenSize.getdensity()), (int) (AppManager.textratio
                        * 35 * AppManager.screenSize.getdensity())));

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT);
                // With b false, the dialog leaves only through hideProgressBar or by dismissing
                // the stored field.
                alertDialogbuilder.setView(tempmsg).setCancelable(b);
                dialog = alertDialogbuilder.create();
                dialog.show();

            }
        });
    }

    /**
     * Same Loading dialog as the no-argument version, but built non-cancelable.
     */
    public void showProgressBar(final boolean b)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                LinearLayout tempmsg = new LinearLayout(AppManager.homecontext);

                LayoutInflater i = getLayoutInflater();
                i.inflate(R.layout.progressbar, tempmsg);

                tempmsg.setBackgroundColor(Color.WHITE);

                TextView temp = (TextView) tempmsg.findViewById(R.id.textView1);

                temp.setText(getResources().getString(R.string.Loading));
                temp.setTextSize(AppManager.textSize(30));
                temp.setTextColor(Color.BLACK);

                ProgressBar temp2 = (ProgressBar) tempmsg.findViewById(R.id.progressBar1);
                temp2.setLayoutParams(new LinearLayout.LayoutParams(

                (int) (AppManager.textratio * 35 * AppManager.screenSize.getdensity()), (int) (AppManager.textratio
                        * 35 * AppManager.screenSize.getdensity())));

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT);
                alertDialogbuilder.setView(tempmsg).setCancelable(false);
                dialog = alertDialogbuilder.create();
                dialog.show();

            }
        });
    }

    /**
     * Dismisses only the dialog currently held in the shared field, and only if it is showing. The
     * null check covers calls made before any dialog was created; the isShowing check avoids
     * dismissing twice.
     */
    public void hideProgressBar()
    {

        try
        {
            // The dismissal is posted, so it happens after any show already queued on the UI
            // thread. A show followed by a hide from a background thread therefore still ends with
            // the dialog gone.
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if ((dialog != null) && dialog.isShowing())
                        dialog.dismiss();
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Dismissing before super.onDestroy avoids leaving a dialog attached to a window that is going
     * away.
     */
    @Override
    protected void onDestroy()
    {
        hideProgressBar();
        super.onDestroy();
    }

    /**
     * Shows plain centred text that closes itself when tapped. It has no buttons and stays
     * cancelable by back press.
     */
    public void Messagedialog(final String content)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // A one-element array lets the click listener, which is created before the dialog
                // exists, reach the dialog later. shown[0] is assigned before show, so it is set
                // before any tap can arrive.
                final AlertDialog[] shown = new AlertDialog[1];
                TextView tempmsg = new TextView(AppManager.homecontext);
                // The leading newline adds a blank line above the message.
                tempmsg.setText("\n" + content);
                tempmsg.setGravity(Gravity.CENTER);
                tempmsg.setTextColor(Color.BLACK);
                tempmsg.setTextSize(AppManager.textSize(25));
                tempmsg.setBackgroundColor(Color.WHITE);
                tempmsg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        shown[0].dismiss();
                    }
                });

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT).setView(tempmsg);
                dialog = shown[0] = alertDialogbuilder.create();
                dialog.show();

            }
        });
    }

    /**
     * Non-cancelable message whose tap behaviour is entirely up to the caller's listener. The
     * dialog does not dismiss itself, so the listener or hideProgressBar has to close it.
     */
    public void Messagedialog(final String content, final android.view.View.OnClickListener listener)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                TextView tempmsg = new TextView(AppManager.homecontext);
                // Newlines on both sides pad the text vertically. No text size is set here, unlike
                // the other message dialogs.
                tempmsg.setText("\n" + content + "\n");
                tempmsg.setGravity(Gravity.CENTER);
                tempmsg.setTextColor(Color.BLACK);
                tempmsg.setBackgroundColor(Color.WHITE);
                tempmsg.setOnClickListener(listener);

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT).setView(tempmsg).setCancelable(false);
                dialog = alertDialogbuilder.create();
                dialog.show();

            }
        });
    }

    /**
     * For long text: wrapping the TextView in a ScrollView lets content taller than the dialog
     * scroll. The padding of 20 is in raw pixels, not density-scaled.
     */
    public void MessagedialogForLongDescription(final String data, final android.view.View.OnClickListener listener)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                ScrollView sv = new ScrollView(AppManager.homecontext);
                sv.setPadding(20, 20, 20, 20);

                TextView tempmsg = new TextView(AppManager.homecontext);
                tempmsg.setText(data);
                tempmsg.setGravity(Gravity.LEFT);
                tempmsg.setTextColor(Color.BLACK);
                tempmsg.setPadding(20, 20, 20, 20);
                tempmsg.setBackgroundColor(Color.WHITE);
                tempmsg.setTextSize(AppManager.textSize(22));
                // A tap on the text runs the caller's listener. Back or an outside tap also closes
                // this dialog, since it is cancelable.
                tempmsg.setOnClickListener(listener);

                sv.addView(tempmsg);

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT).setView(sv).setCancelable(true);
                dialog = alertDialogbuilder.create();
                dialog.show();

            }
        });
    }

    /**
     * Shows a title line above a list of strings rendered by MessageDialogListViewAdapter. Taps on
     * list rows go to the caller's listener, which receives the row position and decides whether
     * to dismiss.
     */
    public void MessageDialogListView(final String content, final AdapterView.OnItemClickListener listener,
            final ArrayList<String> list)
    {

        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {

                LinearLayout linearLayout = new LinearLayout(AppManager.homecontext);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView tempmsg = new TextView(AppManager.homecontext);
                // The header height is 8% of the screen height, truncated. For example, a screen
                // height of 1920 gives 1920 * 0.08 = 153.6, which becomes 153 pixels.
                tempmsg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (AppManager.screenSize.getScreenSizeY() * 0.08)));
                tempmsg.setTextColor(Color.BLACK);
                tempmsg.setText(content);
                tempmsg.setTextSize(AppManager.textSize(25));
                tempmsg.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                linearLayout.addView(tempmsg);

                ListView listView = new ListView(AppManager.homecontext);

                MessageDialogListViewAdapter adapter = new MessageDialogListViewAdapter(AppManager.homecontext, list);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(listener);
                linearLayout.addView(listView);

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT).setView(linearLayout);
                dialog = alertDialogbuilder.create();
                dialog.show();
            }
        });
    }

    /**
     * Styles two caller-owned EditTexts and shows them under a title with confirm and cancel
     * buttons. The caller keeps the EditText references and reads their text inside its
     * positive-button listener.
     */
    public void MessageDialogWithTextViewTwoEditTextYesNo(final String title,
            final DialogInterface.OnClickListener listener, final EditText temp1, final EditText temp2,
            final String hint1, final String hint2)
    {
        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable()

        {
            @Override
            public void run()
            {

                LinearLayout linearLayout = new LinearLayout(AppManager.homecontext);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                temp1.setHint(hint1);
                temp1.setGravity(Gravity.LEFT);
                temp1.setTextColor(Color.BLACK);
                temp1.setBackgroundColor(Color.WHITE);
                temp1.setTextSize(AppManager.textSize(25));
                temp1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                temp2.setHint(hint2);
                temp2.setGravity(Gravity.LEFT);
                temp2.setTextColor(Color.BLACK);
                temp2.setBackgroundColor(Color.WHITE);
                temp2.setTextSize(AppManager.textSize(25));
                temp2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // An EditText that already has a parent cannot be added again, so each call needs
                // fresh EditText instances.
                linearLayout.addView(temp1);
                linearLayout.addView(temp2);

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT).setTitle(title).setView(linearLayout)
                        .setPositiveButton(R.string.confirm, listener).setNegativeButton(R.string.cancel, null)
                        .setCancelable(false);
                // Cancel passes a null listener, which simply closes the dialog. Confirm runs the
                // caller's listener, and the dialog then closes as well.
                dialog = alertDialogbuilder.create();
                dialog.show();

                // getButton returns the buttons only once the dialog has been shown, so the
                // resizing has to come after show.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));

            }
        });
    }

    /**
     * Single-input confirm dialog with a coloured header. Unlike most methods here, it builds and
     * shows the dialog directly on the calling thread, so it must be called on the UI thread.
     */
    public void MessageDialogWithEditTextYesNo(final String name, final DialogInterface.OnClickListener listener,
            final EditText temp)
    {

        LinearLayout ll = new LinearLayout(AppManager.homecontext);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tempmsg = new TextView(AppManager.homecontext);
        ll.addView(tempmsg);
        tempmsg.setTextSize(AppManager.textSize(25));
        tempmsg.setText(name);
        tempmsg.setGravity(Gravity.LEFT);
        tempmsg.setBackgroundColor(getResources().getColor(R.color.title_bar));
        tempmsg.setTextColor(Color.WHITE);
        tempmsg.setPadding(10, 10, 10, 10);
        // The shared params p give the header full width and wrap-content height.
        tempmsg.setLayoutParams(p);

        // The caller's EditText is added as-is; like the two-field version, it must not already
        // have a parent.
        ll.addView(temp);
        temp.setGravity(Gravity.LEFT);
        temp.setTextColor(Color.BLACK);
        temp.setTextSize(AppManager.textSize(25));
        temp.setPadding(10, 10, 10, 10);
        temp.setBackgroundResource(R.drawable.cornered_black_border);

        Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT)
                .setView(ll).setPositiveButton(R.string.confirm, listener).setNegativeButton(R.string.cancel, null)
                .setCancelable(false);
        dialog = alertDialogbuilder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));
    }

    /**
     * Builds an input field followed by the caller's TextViews, each preceded by a divider, in a
     * non-cancelable dialog with no buttons. It runs on the calling thread and returns the dialog,
     * so the caller must dismiss it, for example from click listeners on the list entries.
     */
    public AlertDialog MessageDialogWithEditTextTextViewList(final String name, final EditText temp,
            ArrayList<TextView> list)
    {
        LinearLayout ll = new LinearLayout(AppManager.homecontext);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tempmsg = new TextView(AppManager.homecontext);
        ll.addView(tempmsg);
        tempmsg.setTextSize(AppManager.textSize(25));
        tempmsg.setText(name);
        tempmsg.setGravity(Gravity.LEFT);
        tempmsg.setBackgroundColor(getResources().getColor(R.color.title_bar));
        tempmsg.setTextColor(Color.WHITE);
        tempmsg.setPadding(10, 10, 10, 10);

        ll.addView(temp);
        temp.setGravity(Gravity.LEFT);
        temp.setTextColor(Color.BLACK);
        temp.setTextSize(AppManager.textSize(25));
        temp.setPadding(10, 10, 10, 10);
        temp.setBackgroundResource(R.drawable.cornered_black_border);
        // The margins are set on p after the header has already received its params, so only the
        // EditText gets the 20-pixel margins.
        p.setMargins(20, 20, 20, 20);
        temp.setLayoutParams(p);

        // Each entry is preceded by a thin grey divider line
        for (TextView t : list)
        {
            TextView tvDiv = new TextView(context);
            // The divider is 2 pixels high at full width.
            tvDiv.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            tvDiv.setBackgroundColor(0xffAAAAAA);
            ll.addView(tvDiv);
            // The caller's TextViews are modified in place: padding is overwritten, and each one
            // must be free of any other parent.
            t.setPadding(20, 20, 20, 20);
            ll.addView(t);
        }

        Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT)
                .setView(ll).setCancelable(false);
        // This local variable hides the field, so hideProgressBar and onDestroy never dismiss this
        // dialog. The returned reference is the only handle to it.
        AlertDialog dialog = alertDialogbuilder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Centred yes/no confirm with no title. Confirm runs the caller's listener, and cancel just
     * closes the dialog.
     */
    public void MessageDialogWithYesNo(final String name, final DialogInterface.OnClickListener listener)
    {

        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable()

        {
            @Override
            public void run()
            {

                TextView tempmsg = new TextView(AppManager.homecontext);
                tempmsg.setText("\n" + name + "\n");
                tempmsg.setGravity(Gravity.CENTER);
                tempmsg.setTextColor(Color.BLACK);
                tempmsg.setBackgroundColor(Color.WHITE);
                tempmsg.setTextSize(AppManager.textSize(25));

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT).setView(tempmsg).setPositiveButton(R.string.confirm, listener)
                        .setNegativeButton(R.string.cancel, null).setCancelable(false);
                dialog = alertDialogbuilder.create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));

            }
        });

    }

    /**
     * One-button dialog with a title and a message. The button label comes from the string
     * argument, and isCancelable controls whether back or an outside tap closes it.
     */
    public void MessageDialogWithYes(final String title, final String msg, final String string,
            final DialogInterface.OnClickListener listener, final boolean isCancelable)
    {

        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable()

        {
            @Override
            public void run()
            {

                LinearLayout ll = new LinearLayout(AppManager.homecontext);
                ll.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView tvTitle = new TextView(AppManager.homecontext);
                TextView content = new TextView(AppManager.homecontext);
                tvTitle.setTextSize(AppManager.textSize(25));
                ll.addView(tvTitle);

                content.setLayoutParams(p);
                ll.addView(content);

                content.setText(msg);
                content.setGravity(Gravity.CENTER);

                content.setTextColor(Color.BLACK);
                content.setBackgroundColor(Color.WHITE);
                content.setTextSize(AppManager.textSize(25));

                tvTitle.setText(title);
                tvTitle.setGravity(Gravity.LEFT);

                // The title here is black on the default background, while the other titled
                // dialogs use white on the title_bar colour.
                tvTitle.setTextColor(Color.BLACK);

                content.setPadding(10, 10, 10, 10);
                tvTitle.setPadding(10, 10, 10, 10);

                tvTitle.setLayoutParams(p);

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT).setView(ll).setPositiveButton(string, listener)
                        .setCancelable(isCancelable);
                dialog = alertDialogbuilder.create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));

            }
        });

    }

    // The returned array is filled once the dialog has been created on the UI thread
    public AlertDialog[] MessageDialogWithTitleYesNo(final Context context, final String title, final String msg,
            final DialogInterface.OnClickListener listener, final boolean isCancelable)
    {
        final AlertDialog[] temp = new AlertDialog[1];
        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable()

        {
            @Override
            public void run()
            {

                LinearLayout ll = new LinearLayout(AppManager.homecontext);
                ll.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView tvTitle = new TextView(AppManager.homecontext);
                TextView content = new TextView(AppManager.homecontext);
                tvTitle.setTextSize(AppManager.textSize(25));
                ll.addView(tvTitle);

                content.setLayoutParams(p);
                ll.addView(content);

                content.setText(msg);
                content.setGravity(Gravity.CENTER);

                content.setTextColor(Color.BLACK);
                content.setBackgroundColor(Color.WHITE);
                content.setTextSize(AppManager.textSize(22));

                tvTitle.setText(title);
                tvTitle.setGravity(Gravity.LEFT);

                tvTitle.setBackgroundColor(getResources().getColor(R.color.title_bar));
                tvTitle.setTextColor(Color.WHITE);

                content.setPadding(10, 10, 10, 10);
                tvTitle.setPadding(10, 10, 10, 10);

                tvTitle.setLayoutParams(p);

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT).setView(ll).setPositiveButton(R.string.confirm, listener)

                .setNegativeButton(R.string.cancel, null).setCancelable(isCancelable);
                // The dialog goes into the returned array rather than the shared field, so
                // hideProgressBar does not close it.
                temp[0] = alertDialogbuilder.create();
                temp[0].show();
                temp[0].getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
                temp[0].getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));

            }
        });
        return temp;
    }

    /**
     * Titled message with no buttons, returned through a one-element array that is filled on the
     * UI thread. A non-cancelable one stays up until the caller dismisses temp[0].
     */
    public AlertDialog[] MessageDialogWithTitle(final String title, final String msg, final boolean isCancelable)
    {
        final AlertDialog[] temp = new AlertDialog[1];
        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable()

        {
            @Override
            public void run()
            {

                LinearLayout ll = new LinearLayout(AppManager.homecontext);
                ll.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView tvTitle = new TextView(AppManager.homecontext);
                TextView content = new TextView(AppManager.homecontext);
                tvTitle.setTextSize(AppManager.textSize(25));
                ll.addView(tvTitle);

                content.setLayoutParams(p);
                ll.addView(content);

                content.setText(msg);
                content.setGravity(Gravity.CENTER);

                content.setTextColor(Color.BLACK);
                content.setBackgroundColor(Color.WHITE);
                content.setTextSize(AppManager.textSize(22));

                tvTitle.setText(title);
                tvTitle.setGravity(Gravity.LEFT);

                tvTitle.setBackgroundColor(getResources().getColor(R.color.title_bar));
                tvTitle.setTextColor(Color.WHITE);

                content.setPadding(10, 10, 10, 10);
                tvTitle.setPadding(10, 10, 10, 10);

                tvTitle.setLayoutParams(p);

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT).setView(ll).setCancelable(isCancelable);
                temp[0] = alertDialogbuilder.create();
                temp[0].show();

            }
        });
        return temp;
    }

    /**
     * Same as the previous titled message, plus a click listener on the message body. The listener
     * must close temp[0] itself if tapping should dismiss the dialog.
     */
    public AlertDialog[] MessageDialogWithTitle(final String title, final String msg, final boolean isCancelable,
            final android.view.View.OnClickListener onclicklistener)
    {
        final AlertDialog[] temp = new AlertDialog[1];
        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable()

        {
            @Override
            public void run()
            {

                LinearLayout ll = new LinearLayout(AppManager.homecontext);
                ll.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView tvTitle = new TextView(AppManager.homecontext);
                TextView content = new TextView(AppManager.homecontext);
                tvTitle.setTextSize(AppManager.textSize(25));
                ll.addView(tvTitle);

                content.setLayoutParams(p);
                ll.addView(content);

                content.setText(msg);
                content.setGravity(Gravity.CENTER);

                content.setTextColor(Color.BLACK);
                content.setBackgroundColor(Color.WHITE);
                content.setTextSize(AppManager.textSize(22));
                content.setOnClickListener(onclicklistener);

                tvTitle.setText(title);
                tvTitle.setGravity(Gravity.LEFT);

                tvTitle.setBackgroundColor(getResources().getColor(R.color.title_bar));
                tvTitle.setTextColor(Color.WHITE);

                content.setPadding(10, 10, 10, 10);
                tvTitle.setPadding(10, 10, 10, 10);

                tvTitle.setLayoutParams(p);

                Builder alertDialogbuilder = new AlertDialog.Builder(AppManager.homecontext,
                        AlertDialog.THEME_HOLO_LIGHT).setView(ll).setCancelable(isCancelable);
                temp[0] = alertDialogbuilder.create();
                temp[0].show();

            }
        });
        return temp;
    }

    /**
     * Long toast posted to the UI thread, so any thread may call it; it is shown on the shared
     * context.
     */
    public void toast(final String msg)
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                Toast.makeText(AppManager.homecontext, msg, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Short-duration counterpart of toast.
     */
    public void shorttoast(final String msg)
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                Toast.makeText(AppManager.homecontext, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds a GeneralAPI request and routes its success, HTTP error and network-failure callbacks
     * to this activity. Those methods are empty here, so a subclass has to override them to see
     * results.
     */
    public void requestGeneralAPI(Context context, ArrayList<BasicNameValuePair> params, String url)
    {

        final GeneralAPI generalAPI = new GeneralAPI(context, params, url);
        generalAPI.setGeneralAPICallBack(this);
        generalAPI.setOnHttpErrorListener(this);
        generalAPI.setOnNetworkFailListener(this);

        // new Handler() binds to the calling thread's Looper, so this method needs a thread with a
        // Looper, such as the UI thread. Posting delays makeRequest until the current message
        // finishes, which means the request starts only after this method returns.
        new Handler().post(new Runnable() {

            @Override
            public void run()
            {
                HttpRequests.Requests.makeRequest(generalAPI);

            }
        });

    }

    /**
     * Default timeout handler that does nothing.
     */
    @Override
    public void onHttpTimeout(String message)
    {

    }

    /**
     * Default error handler that always returns false. Subclasses override it to react to failed
     * requests.
     */
    @Override
    public boolean onError(String api, int error_code, String error_msg)
    {

        return false;
    }

    /**
     * Default no-network handler that does nothing.
     */
    @Override
    public void onNoNetwork(String message)
    {

    }

    /**
     * Receives the response text and the API name for requests started by requestGeneralAPI. It is
     * empty by default.
     */
    @Override
    public void onGeneralAPICallBack(String response, String APIName)
    {

    }

}
