/*
 * Builds an activity screen entirely in code on one RelativeLayout: a title bar, a hidden
 * payment-history button, a menu icon, a stack of content panels that start hidden except home_rl,
 * and a top layer inflated from view_filpper that holds a ViewFlipper and the menu ListView.
 * Tapping the menu icon toggles the show flag and advances the ViewFlipper. onBackPressed, onStop
 * and closesidemenu all rely on show, so show must change together with every showNext call, or
 * the flag and the visible child fall out of step. Positions and sizes are fractions of the screen
 * height from AppManager.screenSize.
 */
package com.draneno.smilekonnect;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draneno.adapter.MenuAdapter;

public class MenuBaseActivity extends BaseActivity implements MenuAdapter.back{

	RelativeLayout    BaseLayout;

	RelativeLayout home_rl;

	RelativeLayout add_device_rl,my_device_rl,forgot_password_rl,register_rl,login_rl,my_package_rl,subscription_rl,contact_us_rl,setting_rl,tutorial_rl,news_rl,history_rl;


	/**
	 * True while the flipper shows the side menu. It is set in the icon click handler and cleared
	 * only there and in closesidemenu.
	 */
	boolean show = false;

	/**
	 * l2r becomes the flipper's in animation when the menu opens, and r2l its out animation when
	 * it closes. Once both are set they stay on the flipper for every later flip.
	 */
	Animation l2r;
	Animation r2l;

	ViewFlipper viewFlipper;

	TextView title_bar;

	TextView shopping_cart_number;
	TextView History,Scheduled;
	ImageView payment_history;

	ListView     menu_listView;
	MenuAdapter  MenuAdapter;

	boolean doubleBackToExitPressedOnce=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view is created from context, so BaseActivity must have set context before this
		// runs.
		BaseLayout = new RelativeLayout(context);
		setContentView(BaseLayout);

		title_bar = AppManager.setTextView(context,0,0,100,8, 22, Gravity.CENTER, BaseLayout);
		title_bar.setBackgroundColor(getResources().getColor(R.color.title_bar));
		title_bar.setTextColor(Color.WHITE);

		// right side
		history_rl = AppManager.setRelativeLayout(context, 85, 1, 15, 7, BaseLayout);
		// The image is a child of history_rl, so hiding history_rl on the next line hides the
		// image too.
		payment_history = AppManager.setImageView(context, 1, 0.5,  9,  5, ScaleType.FIT_CENTER, history_rl);
		history_rl.setVisibility(View.INVISIBLE);
		payment_history.setImageResource(R.drawable.btn_paymenthistory_android);
		AppManager.setImageText(context, payment_history, R.string.Paid, 14);

		// left side
		ImageView view = AppManager.setImageView(context, 2, 2.25, 15,  3.5, ScaleType.FIT_CENTER, BaseLayout);
		view.setImageResource(R.drawable.menuicon);
		AppManager.setImageText(context, view, R.string.Menu, 14);

		home_rl = new RelativeLayout(context);
		BaseLayout.addView(home_rl);
		// Panels sit just under the title strip. With a 2000 px screen height, y = 160 and height
		// = 1830, which ends at 1990 px.
		home_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		home_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		home_rl.setBackgroundColor(Color.WHITE);

		my_package_rl = new RelativeLayout(context);
		BaseLayout.addView(my_package_rl);
		// Unlike the other panels, this one covers the full height from the top, so when shown it
		// overlaps the title bar area.
		my_package_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, AppManager.screenSize.getScreenSizeY() * 1));
		my_package_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.0));
		my_package_rl.setBackgroundColor(0xffffff);
		my_package_rl.setVisibility(View.GONE);

		contact_us_rl = new RelativeLayout(context);
		BaseLayout.addView(contact_us_rl);
		contact_us_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		contact_us_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		contact_us_rl.setBackgroundColor(Color.WHITE);
		contact_us_rl.setVisibility(View.GONE);


		login_rl = new RelativeLayout(context);
		BaseLayout.addView(login_rl);
		login_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		login_rl.setY((int) (AppManager.screenSize.getScreenSizeY() * 0.08));
		login_rl.setBackgroundColor(Color.WHITE);
		login_rl.setVisibility(View.GONE);


		register_rl = new RelativeLayout(context);
		BaseLayout.addView(register_rl);
		register_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		register_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		register_rl.setBackgroundColor(Color.WHITE);
		register_rl.setVisibility(View.GONE);

		my_device_rl = new RelativeLayout(context);
		BaseLayout.addView(my_device_rl);
		my_device_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		my_device_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		my_device_rl.setBackgroundColor(Color.WHITE);
		my_device_rl.setVisibility(View.GONE);



		forgot_password_rl = new RelativeLayout(context);
		BaseLayout.addView(forgot_password_rl);
		forgot_password_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		forgot_password_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		forgot_password_rl.setBackgroundColor(Color.WHITE);
		forgot_password_rl.setVisibility(View.GONE);


		add_device_rl = new RelativeLayout(context);
		BaseLayout.addView(add_device_rl);
		add_device_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		add_device_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		add_device_rl.setBackgroundColor(Color.WHITE);
		add_device_rl.setVisibility(View.GONE);

		tutorial_rl = new RelativeLayout(context);
		BaseLayout.addView(tutorial_rl);
		tutorial_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		tutorial_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		tutorial_rl.setBackgroundColor(Color.WHITE);
		tutorial_rl.setVisibility(View.GONE);

		subscription_rl = new RelativeLayout(context);
		BaseLayout.addView(subscription_rl);
		subscription_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		subscription_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		subscription_rl.setBackgroundColor(Color.WHITE);
		subscription_rl.setVisibility(View.GONE);

		setting_rl = new RelativeLayout(context);
		BaseLayout.addView(setting_rl);
		setting_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		setting_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		setting_rl.setBackgroundColor(Color.WHITE);
		setting_rl.setVisibility(View.GONE);

		news_rl = new RelativeLayout(context);
		BaseLayout.addView(news_rl);
		news_rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		news_rl.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		news_rl.setBackgroundColor(Color.WHITE);
		news_rl.setVisibility(View.GONE);
		// flipper layer --------------------------------------------------------------------------------

		RelativeLayout flip_layout = new RelativeLayout(context);
		// Added after every panel, so this layer draws above them all and the menu appears over
		// whichever panel is visible.
		BaseLayout.addView(flip_layout);
		flip_layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(AppManager.screenSize.getScreenSizeY() * 0.915)));
		flip_layout.setY( (int)(AppManager.screenSize.getScreenSizeY() * 0.08));

		// Inflating into flip_layout attaches the inflated views to it, so the findViewById calls
		// below must come after this line.
		getLayoutInflater().inflate(R.layout.view_filpper, flip_layout);

		viewFlipper = (ViewFlipper) flip_layout.findViewById(R.id.viewFlipper);
		menu_listView = (ListView) flip_layout.findViewById(R.id.menu_listView);
		l2r = AnimationUtils.loadAnimation(this, R.anim.your_boxes_l2r);
		r2l = AnimationUtils.loadAnimation(this, R.anim.your_boxes_r2l);


		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opening sets only the in animation and closing sets only the out animation. The
				// flag is toggled before showNext, so it already describes the state the flip
				// leads to.
				if (show) {
					show = false;
					viewFlipper.setOutAnimation(r2l);


				} else {
					show = true;
					viewFlipper.setInAnimation(l2r);
				}
				// showNext moves to the following child and wraps around after the last one.
				viewFlipper.showNext();


			}
		});


		MenuAdapter = new MenuAdapter(context);
		menu_listView.setAdapter(MenuAdapter);
		menu_listView.setDivider(getResources().getDrawable(R.drawable.divider));
		menu_listView.setDividerHeight(1);
		// Registers this activity as the adapter's callback target for back(String).
		MenuAdapter.setCallBack(this);
	}

	/**
	 * Callback from MenuAdapter. The body here ignores the text it receives.
	 */
	@Override
	public void back(String text){


	}

	@Override
	public void onBackPressed() {


		// While the menu is open, Back closes it instead of leaving the activity. A second Back
		// then reaches the default handling.
		if(show) {
			closesidemenu();
		}

		else{
			super.onBackPressed();

		}

	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Closing the menu when the activity stops means it comes back with the menu closed and
		// show false.
		if(show)
		{
			closesidemenu();
			return;
		}
	}

	public void closesidemenu()
	{
		// The guard stops a call made while the menu is closed from flipping the menu open without
		// setting show.
		if (show) {
			show = false;
			viewFlipper.setOutAnimation(r2l);
			viewFlipper.showNext();
		}
	}

}
