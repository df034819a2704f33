/*
 * Shows one news item from AppManager.news_list, picked by the "position" extra, and lets the user
 * answer it. onCreate fills in the title, date and content through AppManager.optlang, which is
 * given each text in three language variants. It then shows either up to four answer buttons or
 * the answer already on record, plus an image gallery that opens ViewPagerActivity. It ends by
 * sending the read-record request. An answer click shows a progress bar and sends
 * DoResponseNewsAnswer; its callback parses the reply and shows a thank-you dialog that closes the
 * screen, while onError only hides the bar.
 */
package com.draneno.smilekonnect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.adapter.NewsImagesAdapter;
import com.draneno.api.DoRecordReadNews;
import com.draneno.api.DoResponseNewsAnswer;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own listener for both server requests and for HTTP errors, so every reply comes back
 * into the methods at the end of this class.
 */
public class InboxDetail extends BaseActivity implements DoRecordReadNews.DoRecordReadNewsCallBack,HttpServiceListener.OnHttpErrorListener,DoResponseNewsAnswer.DoResponseNewsAnswerCallBack {
    Context context;
	/**
	 * Index into AppManager.news_list, set from the "position" extra (default 0). Every lookup,
	 * both requests and the gallery click read it, so it must be valid before they run.
	 */
	int position=0;
    PullToRefreshListView latest_promotion_pull_to_refresh_listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// The white RelativeLayout is set as the content view first, and inbox_detail is inflated
		// into it, so the findViewById calls below find the inflated views.
		RelativeLayout layout = new RelativeLayout(context);
		setContentView(layout);
		layout.setBackgroundColor(Color.WHITE);
		
		getLayoutInflater().inflate(R.layout.inbox_detail, layout);
		
		final TextView setting_title = (TextView)findViewById(R.id.setting_title);
		final TextView title = (TextView)findViewById(R.id.title);
		final TextView date= (TextView)findViewById(R.id.date);
		final TextView content = (TextView)findViewById(R.id.content);
		final TextView answer = (TextView)findViewById(R.id.answer);
		final Gallery gallery = (Gallery)findViewById(R.id.gallery1);
		final Button button1= (Button) findViewById(R.id.button1);
		final Button button2= (Button) findViewById(R.id.button2);
		final Button button3= (Button) findViewById(R.id.button3);
		final Button button4= (Button) findViewById(R.id.button4);
		Bundle extras = getIntent().getExtras();
		position = extras.getInt("position",0);
		
		
		title.setPadding(30, 10, 30, 10);
		date.setPadding(30, 10, 30, 10);
		content.setPadding(30, 10, 30, 10);
		
		setting_title.setTextSize(AppManager.textSize(22));
		
		
		// The three variants are always passed in the order cht, chs, eng; AppManager.optlang
		// decides which one is shown.
		title.setText(AppManager.optlang(AppManager.news_list.get(position).title_cht,AppManager.news_list.get(position).title_chs,AppManager.news_list.get(position).title_eng));
		date.setText(AppManager.news_list.get(position).create_dt);
		content.setText(AppManager.optlang(AppManager.news_list.get(position).content_cht,AppManager.news_list.get(position).content_chs,AppManager.news_list.get(position).content_eng));
		
		// The answer controls are only touched when user_response is "yes". For any other value,
		// this method changes neither the buttons nor the answer text.
		if(AppManager.news_list.get(position).user_response.equals("yes")){
			// An empty response_answer means nothing has been answered yet, so the choices are
			// offered. Each button is shown only if its English text is non-empty; an item with
			// only answer_1_eng and answer_2_eng filled shows button1 and button2.
			if(AppManager.news_list.get(position).response_answer.equals("")){
				
				if(!AppManager.news_list.get(position).answer_1_eng.equals("")){
					// The label is the chosen-language answer text with ">" appended, and the
					// click goes to buttonClickListener, which maps the button id back to an
					// answer key.
					button1.setText(AppManager.optlang(AppManager.news_list.get(position).answer_1_cht,AppManager.news_list.get(position).answer_1_chs,AppManager.news_list.get(position).answer_1_eng)+">");
					button1.setVisibility(View.VISIBLE);
					button1.setOnClickListener(buttonClickListener);
				}
				
				if(!AppManager.news_list.get(position).answer_2_eng.equals("")){
					button2.setText(AppManager.optlang(AppManager.news_list.get(position).answer_2_cht,AppManager.news_list.get(position).answer_2_chs,AppManager.news_list.get(position).answer_2_eng)+">");
					button2.setVisibility(View.VISIBLE);
					button2.setOnClickListener(buttonClickListener);
				}
		
				if(!AppManager.news_list.get(position).answer_3_eng.equals("")){
					button3.setText(AppManager.optlang(AppManager.news_list.get(position).answer_3_cht,AppManager.news_list.get(position).answer_3_chs,AppManager.news_list.get(position).answer_3_eng)+">");
					button3.setVisibility(View.VISIBLE);
					button3.setOnClickListener(buttonClickListener);
				}
		
				if(!AppManager.news_list.get(position).answer_4_eng.equals("")){
					button4.setText(AppManager.optlang(AppManager.news_list.get(position).answer_4_cht,AppManager.news_list.get(position).answer_4_chs,AppManager.news_list.get(position).answer_4_eng)+">");
					button4.setVisibility(View.VISIBLE);
					button4.setOnClickListener(buttonClickListener);
				}
				
				
			}
			else{
				// When an answer is already recorded, the label is the You_have_replied string
				// plus a space, followed by the text of the matching answer. For example
				// "answer_3" appends answer 3's text; an unrecognised key leaves only the prefix.
				answer.setText(context.getResources().getString(R.string.You_have_replied)+" ");
				
				if(AppManager.news_list.get(position).response_answer.equals("answer_1")){
					answer.append(AppManager.optlang(AppManager.news_list.get(position).answer_1_cht,AppManager.news_list.get(position).answer_1_chs,AppManager.news_list.get(position).answer_1_eng));
				}
				else if(AppManager.news_list.get(position).response_answer.equals("answer_2")){
					answer.append(AppManager.optlang(AppManager.news_list.get(position).answer_2_cht,AppManager.news_list.get(position).answer_2_chs,AppManager.news_list.get(position).answer_2_eng));
				}
				else if(AppManager.news_list.get(position).response_answer.equals("answer_3")){
					answer.append(AppManager.optlang(AppManager.news_list.get(position).answer_3_cht,AppManager.news_list.get(position).answer_3_chs,AppManager.news_list.get(position).answer_3_eng));
				}
				else if(AppManager.news_list.get(position).response_answer.equals("answer_4")){
					answer.append(AppManager.optlang(AppManager.news_list.get(position).answer_4_cht,AppManager.news_list.get(position).answer_4_chs,AppManager.news_list.get(position).answer_4_eng));
				}
				
				answer.setVisibility(View.VISIBLE);
			}
		}
		
		
		// The gallery is set up only when the item has at least one image.
		if(AppManager.news_list.get(position).img_list.size()!=0){
			// The adapter gets the news index and 500, the same 500 used for the gallery height
			// below.
			gallery.setAdapter(new NewsImagesAdapter(context,position,500));
			gallery.setVisibility(View.VISIBLE);
			gallery.setSpacing(10);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,500 );
			// The left margin is negative: the screen width minus the 500 item width minus the 10
			// spacing. On a 1080-wide screen that is -(1080-500-10) = -570.
			params1.setMargins(  -(AppManager.screenSize.getScreenSizeX()-500-10),
					5, 5, 5  );
			gallery.setLayoutParams(params1);
		
			 gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position2, long id) {
						
						Intent intent = new Intent();
			            intent.setClass(context,ViewPagerActivity.class);
			            // Both indexes are handed on: position1 is the news item and position2 is
			            // the tapped image. The parameter is called position2 so that it does not
			            // hide the field.
			            intent.putExtra("position1", position);
			            intent.putExtra("position2", position2);
			            context.startActivity(intent);
					}
					
				});
		 }

			// The read record is sent on every creation of this screen, without a progress bar;
			// its callback only logs.
			requestDoRecordReadNews();
	}
	
	/**
	 * Maps the four button ids to the keys "answer_1" through "answer_4", the same keys compared
	 * in the already-answered branch of onCreate.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if(v.getId()==R.id.button1){
        		requestDoResponseNewsAnswer("answer_1");
        	}
        	else if(v.getId()==R.id.button2){
        		requestDoResponseNewsAnswer("answer_2");
        	}
        	else if(v.getId()==R.id.button3){
        		requestDoResponseNewsAnswer("answer_3");
        	}
        	else if(v.getId()==R.id.button4){
        		requestDoResponseNewsAnswer("answer_4");
        	}   
        }
        
	};
	
	private void requestDoResponseNewsAnswer(String response_answer) {
		// The bar shown here is hidden either by onDoResponseNewsAnswerCallBack or by onError.
		showProgressBar();

		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		// The catch is empty, so if a lookup throws, only the pairs added before it are sent.
		try {
			nameValuePairs.add(new BasicNameValuePair("username", AppManager.user.email));
			nameValuePairs.add(new BasicNameValuePair("lang", AppManager.user.lang));
			nameValuePairs.add(new BasicNameValuePair("news_id", AppManager.news_list.get(position).news_id));
			nameValuePairs.add(new BasicNameValuePair("response_answer", response_answer));
		} catch (Exception e) {

		}

		final DoResponseNewsAnswer doResponseNewsAnswer = new DoResponseNewsAnswer(this, nameValuePairs);
		doResponseNewsAnswer.setDoResponseNewsAnswerCallBack(this);
		doResponseNewsAnswer.setOnHttpErrorListener(this);

		// Handler() binds to the calling thread's Looper, so this must be called from the UI
		// thread. The request then runs after the current click handling returns.
		new Handler().post(new Runnable() {
			public void run() {
				HttpRequests.Requests.makeRequest(doResponseNewsAnswer);
			}
		});
		

	}
	
	private void requestDoRecordReadNews() {
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		try {
			nameValuePairs.add(new BasicNameValuePair("username", AppManager.user.email));
			nameValuePairs.add(new BasicNameValuePair("lang", AppManager.user.lang));
			// Same parameters as the answer request, minus response_answer. A failed lookup again
			// sends only the pairs added before it.
			nameValuePairs.add(new BasicNameValuePair("news_id", AppManager.news_list.get(position).news_id));
		} catch (Exception e) {

		}

		final DoRecordReadNews doRecordReadNews = new DoRecordReadNews(this, nameValuePairs);
		doRecordReadNews.setDoRecordReadNewsCallBack(this);
		doRecordReadNews.setOnHttpErrorListener(this);

		new Handler().post(new Runnable() {
			public void run() {
				HttpRequests.Requests.makeRequest(doRecordReadNews);
			}
		});
		

	}

	/**
	 * Only hides the bar and stays on the screen, so the answer buttons remain available to tap
	 * again. Exceptions from hideProgressBar are swallowed.
	 */
	@Override
	public boolean onError(String api, int error_code,
			String error_msg) {
		try {
			hideProgressBar();

		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public void onDoRecordReadNewsCallBack(String response) {
		// The read-record reply is ignored apart from this log line.
		Log.i("","DoRecordReadNews.onDoRecordReadNewsCallBack");
		
	}

	@Override
	public void onDoResponseNewsAnswerCallBack(String response) {
		hideProgressBar();
		
		try {
			// Parse failures are ignored, so the thank-you dialog below appears whatever the
			// response contains.
			AppManager.getJSON(response);
		} catch (Exception e) {

		}

		runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is built inside runOnUiThread, and its button click closes this
				// activity.
				Messagedialog(context.getResources().getString(R.string.Thank_you),new View.OnClickListener()
		        {
		            public void onClick(View v)
		            {
		            	finish();
		            }
		        });
			}
		});
		
	}


	
}
