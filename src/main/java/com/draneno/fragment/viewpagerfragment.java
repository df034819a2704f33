/*
 * Shows one image of a news item as a pager page: the item index and image index come from the
 * fragment arguments, the image loads into a zoomable GestureImageView added to the inflated
 * layout, and touches on that view switch the activity's pager swiping on or off.
 */
package com.draneno.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draneno.classfile.Image;
import com.draneno.smilekonnect.AppManager;
import com.draneno.smilekonnect.R;
import com.draneno.smilekonnect.ViewPagerActivity;
import com.polites.android.GestureImageView;

public class viewpagerfragment extends Fragment {
	GestureImageView view;
	Image image;
	int position=0,position2=0;
	/**
	 * Scale seen at the first touch, used as the unzoomed baseline; 0 means no baseline has been
	 * recorded yet.
	 */
	float initialscale =0f;
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Reads the indices from the arguments rather than the fields, so setPosition must have
		// been called before the view is created.
		position = getArguments().getInt("position");
		position2 = getArguments().getInt("position2");
		ViewGroup rootView =  (ViewGroup) inflater.inflate(R.layout.activity_image, container, false);
		TextView Activity_Image_Caption = (TextView) rootView.findViewById(R.id.Activity_Image_Caption);
		Activity_Image_Caption.setTextColor(Color.WHITE);
		Activity_Image_Caption.setText("");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			view = new GestureImageView(ViewPagerActivity.context);
			AppManager.imageloader.displayImage(AppManager.news_image_path+AppManager.news_list.get(position).img_list.get(position2).image,view);
			view.setLayoutParams(params);
			ViewGroup Image_image = (ViewGroup) rootView.findViewById(R.id.Image_image);
			view.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.i("","MyViewPager.GestureImageView.onTouch");
					Log.i("","MyViewPager.view.getScale()="+view.getScale()); 
					if(initialscale == 0)
						initialscale = view.getScale();
					// Paging stays on up to 1.3 times the baseline. With a baseline of 1.0, a
					// scale of 1.2 keeps swiping on, and 1.5 turns it off so a drag pans the
					// zoomed image instead of changing page.
					if(view.getScale() <= initialscale *1.3){
						ViewPagerActivity.viewpager.setPagingEnabled(true);
					}
					else{
						ViewPagerActivity.viewpager.setPagingEnabled(false);
					}
					// Returning false leaves the event unconsumed, so the image view still handles
					// its own pinch and drag.
					return false;
				}});
			Image_image.addView(view);
		return rootView;
	}
	/**
	 * Keeps the indices in the arguments Bundle, which the framework restores when it recreates
	 * the fragment; the plain fields would not survive that.
	 */
	public void setPosition(int position ,int position2){
		this.position = position;
		this.position2 = position2;
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		arguments.putInt("position2", position2);
		setArguments(arguments);
	}
}
