/*
 * Shows a web page at AppManager.getHost() plus the "url" extra, under a title bar set from the
 * "title" extra.
 */
package com.draneno.smilekonnect;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class WebviewActivity extends NoMenuBaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
		
		String title = b.getString("title","");
		String url = b.getString("url","");
		
        title_bar.setText(title);
		
		WebView wv=new WebView(context);
		BaseLayout.addView(wv);
		// The WebView takes 92% of the screen height and is shifted down by 8%.
		wv.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
				 (int) (AppManager.screenSize.getScreenSizeY()*.92)));
		 wv.setY((int) (AppManager.screenSize.getScreenSizeY()*.08));
		wv.loadUrl(AppManager.getHost()+url);

	}
	
}
