/*
 * Renders news rows from the latest_promotion_item layout: a title, a date and body text, plus a
 * horizontal image gallery when the item has images. Tapping an image opens ViewPagerActivity with
 * the news and image indexes, and tapping the row opens InboxDetail with the news index. Both
 * screens receive only positions, and the gallery reads its images from AppManager.news_list.
 * These positions therefore line up only while news_list and AppManager.news_list hold the same
 * items in the same order.
 */
package com.draneno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.classfile.News;
import com.draneno.smilekonnect.AppManager;
import com.draneno.smilekonnect.InboxDetail;
import com.draneno.smilekonnect.R;
import com.draneno.smilekonnect.ViewPagerActivity;

import java.util.ArrayList;

public class NewsAdapter extends MyBaseAdapter {

	ArrayList<News> news_list; 
	
	public interface NewsAdapterCallBack{
		public void NewsAdapterCallBack(String content, String title, String date);
	}
	
	NewsAdapterCallBack NewsAdapterCallBack;
	public void setNewsAdapterCallBack(NewsAdapterCallBack NewsAdapterCallBack){
		
		this.NewsAdapterCallBack = NewsAdapterCallBack;
	}
	
	public NewsAdapter(Context context, ArrayList<News> news_list){
		this.context = context;
		this.news_list = news_list;
		
		count = news_list.size();
	}
	
	/**
	 * Replaces the list and the row count together, then notifies the list so that visible rows
	 * are redrawn.
	 */
	public void update(ArrayList<News> inbox_list){
		
		this.news_list = inbox_list;
		count = inbox_list.size();
		
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		RelativeLayout view = new RelativeLayout(context);
		Gallery gallery;
		((Activity) context).getLayoutInflater().inflate(R.layout.latest_promotion_item, view);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView text1 = (TextView) view.findViewById(R.id.date);
		TextView content = (TextView) view.findViewById(R.id.content);
		gallery = (Gallery) view.findViewById(R.id.gallery1);

		// optlang chooses among the three language variants of the title here and of the content
		// below.
		title.setText(AppManager.optlang(news_list.get(position).title_cht, news_list.get(position).title_chs, news_list.get(position).title_eng));

		text1.setText(news_list.get(position).create_dt);

		content.setText(AppManager.optlang(news_list.get(position).content_cht, news_list.get(position).content_chs, news_list.get(position).content_eng));

		title.setPadding(30, 10, 30, 10);
		text1.setPadding(30, 10, 30, 10);
		content.setPadding(30, 10, 30, 10);
		
		
		// Without images the body may use five lines. With images it is cut to two lines and the
		// gallery is made visible.
		if (news_list.get(position).img_list.size()==0) {
			content.setMaxLines(5);
		}
		else {
			content.setMaxLines(2);
			gallery.setAdapter(new NewsImagesAdapter(context,position));
			gallery.setVisibility(View.VISIBLE);
			gallery.setSpacing(10);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300);
			// The negative left margin is the screen width minus 310 px. On a 1080 px wide screen,
			// for example, it is -770.
			lp.setMargins(-(AppManager.screenSize.getScreenSizeX()-310), 5, 5, 5);
			gallery.setLayoutParams(lp);

			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView, int imagePosition, long id) {
					
					Intent intent = new Intent();
					intent.setClass(context, ViewPagerActivity.class);
					intent.putExtra("position1", position);
					intent.putExtra("position2", imagePosition);
					context.startActivity(intent);
				}
			});
		}
		
		// A tap on the row goes to InboxDetail, while image taps are handled by the gallery
		// listener above.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, InboxDetail.class);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});

		return view;
	}

}
