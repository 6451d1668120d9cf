/*
 * Shows a VideoView with the standard media controls. Playback starts only from the prepared
 * callback, because the source loads asynchronously after the path or URI is set.
 */
package com.zalnorio.viewers;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalnorio.R;
import com.zalnorio.utils.SessionFragmentActivity;
import com.zalnorio.filemanager.FFile;

/**
 * Plays the "file" extra (an FFile), or else the stream at the "remoteUrl" extra.
 */
public class VideoPlayerActivity extends SessionFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_player);

		final VideoView video = (VideoView)findViewById(R.id.video_player_video);
		video.setMediaController(new MediaController(this));
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				video.start();
			}
		});

		FFile file = (FFile)getIntent().getSerializableExtra("file");
		// The "remoteUrl" extra is read only when there is no "file" extra, so an intent carrying
		// both plays the file.
		if (file != null) {
			video.setVideoPath(file.getFullPath());
		}
		else {
			video.setVideoURI(Uri.parse(getIntent().getStringExtra("remoteUrl")));
		}
	}
}
