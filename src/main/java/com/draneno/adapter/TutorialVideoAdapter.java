/*
 * Lists tutorial video titles from the shared AppManager.videoName in a RecyclerView and, on a
 * tap, plays the file named at the same index of AppManager.videoList from the app's external
 * files folder. Rows are plain TextViews built in code, and the item count comes from videoName,
 * so videoList needs an entry for every title index. Playback runs in a dialog whose VideoView
 * dismisses it when the video completes.
 */
package com.draneno.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.draneno.smilekonnect.AppManager;

import java.io.File;

public class TutorialVideoAdapter extends RecyclerView.Adapter<TutorialVideoAdapter.ViewHolder> {

	Context context;

	public TutorialVideoAdapter(Context context) {
		this.context = context;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView title;

		public ViewHolder(TextView title) {
			super(title);
			this.title = title;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView title = new TextView(context);
		// Each row is a tenth of the screen height, e.g. 192 px on a 1920 px tall screen.
		title.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
				(int) (AppManager.screenSize.getScreenSizeY() * 0.1)));
		title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Padding is in raw pixels, not dp, so it looks smaller on denser screens.
		title.setPadding(30, 0, 30, 0);
		title.setTextColor(Color.BLACK);
		title.setTextSize(AppManager.textSize(20));
		title.setBackgroundColor(Color.WHITE);
		return new ViewHolder(title);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		holder.title.setText(AppManager.videoName.get(position));
		// A recycled row gets a new listener on every bind, so a tap always plays the video for
		// the position last bound to that row.
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo(new File(context.getExternalFilesDir(null), AppManager.videoList.get(position)));
			}
		});
	}

	@Override
	public int getItemCount() {
		return AppManager.videoName.size();
	}

	private void playVideo(File file) {
		final VideoView videoView = new VideoView(context);
		videoView.setVideoPath(file.getAbsolutePath());
		// The dialog is built before the completion listener is attached, because the listener
		// needs it in order to dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(videoView).create();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				dialog.dismiss();
			}
		});
		dialog.show();
		videoView.start();
	}
}
