/*
 * Shows a full-screen pager built from a ViewPagerAdapter for the position1 extra, opened at the
 * page given by position2. Both default to 0, and the try blocks also leave them at 0 when the
 * intent has no extras. The activity and pager are kept in static fields.
 */
package com.draneno.smilekonnect;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.Window;

import com.draneno.adapter.ViewPagerAdapter;
import com.draneno.classfile.MyViewPager;

public class ViewPagerActivity extends FragmentActivity{
	public static Context context;
   public static MyViewPager viewpager;
   int position1=0;
   int position2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView for the title removal to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;

		Bundle b = getIntent().getExtras();


		try {
			position1 = getIntent().getExtras().getInt("position1",0);
		} catch (Exception e) {
		}

		try {
			position2 = getIntent().getExtras().getInt("position2",0);
		} catch (Exception e) {
		}


	    ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager(),position1);
		adapter.setContext(context);
		adapter.setImageList(null);


		setContentView(R.layout.viewpager);
		viewpager=(MyViewPager) this.findViewById(R.id.viewpager);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(position2);

	}

}
