/*
 * Supplies one pager fragment per image of a news item, where the item is given by its index in
 * AppManager.news_list. Each fragment receives only the item index and its page index, not an
 * image. setImageList must run before the pager calls getCount, because getCount reads image_list
 * directly.
 */
package com.draneno.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draneno.classfile.Image;
import com.draneno.fragment.viewpagerfragment;
import com.draneno.smilekonnect.AppManager;

import java.util.ArrayList;

/**
 * One page for each picture of the news item at position1
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	Context context;
	int position1 = 0;
	ArrayList<Image> image_list;

	public ViewPagerAdapter(FragmentManager fm, int position1) {
		super(fm);
		this.position1 = position1;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setImageList(ArrayList<Image> image_list) {
		if (image_list == null) {
			// A null argument falls back to the images of news item position1; if position1 is
			// past the end of news_list, get throws.
			image_list = AppManager.news_list.get(position1).img_list;
		}
		this.image_list = image_list;
	}

	@Override
	public Fragment getItem(int i) {
		viewpagerfragment fragment = new viewpagerfragment();
		fragment.setPosition(position1, i);
		return fragment;
	}

	@Override
	public int getCount() {
		return image_list.size();
	}
}
