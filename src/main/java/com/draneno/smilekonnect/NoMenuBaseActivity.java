/*
 * Base activity that sets a bare RelativeLayout as the content view and adds a title bar TextView
 * with white text on the title_bar colour; subclasses fill both after calling super.onCreate.
 */
package com.draneno.smilekonnect;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NoMenuBaseActivity extends BaseActivity  {
	TextView title_bar;
	RelativeLayout BaseLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseLayout = new RelativeLayout(context);
		setContentView(BaseLayout);
		
		title_bar = AppManager.setTextView(context, 0, 0, 100, 8, 22, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, BaseLayout);
		
		title_bar.setBackgroundColor(getResources().getColor(R.color.title_bar));
		title_bar.setTextColor(Color.WHITE);
		
	}
}
