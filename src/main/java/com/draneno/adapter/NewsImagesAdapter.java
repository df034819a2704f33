/*
 * Supplies square, center-cropped thumbnails for the images of one news item in
 * AppManager.news_list, loaded through AppManager.imageloader.
 */
package com.draneno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draneno.smilekonnect.AppManager;

public class NewsImagesAdapter extends BaseAdapter {

	Context context;
	/**
	 * Index of the news item in AppManager.news_list. getView's own position parameter is the
	 * image index instead.
	 */
	int position = 0;
	int count = 0;
	/**
	 * Side of each square thumbnail in pixels, overridden by the three-argument constructor.
	 */
	int size = 300;
	
	public NewsImagesAdapter(Context context, int position){
		this.context = context;
		this.position = position;
		// The image count is read once, so images added to the item later are not shown.
		count = AppManager.news_list.get(position).img_list.size();
	}
	
	public NewsImagesAdapter(Context context, int position, int size){
		this.context = context;
		this.position = position;
		this.size = size;
		count = AppManager.news_list.get(position).img_list.size();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout view = new RelativeLayout(context);
		ImageView image = new ImageView(context);
		image.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The image address is news_image_path followed by the image's name.
		AppManager.imageloader.displayImage(AppManager.news_image_path+ AppManager.news_list.get(this.position).img_list.get(position).image, image, AppManager.options);

		view.addView(image);
		
		return view;
	}

}
