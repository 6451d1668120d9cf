/*
 * Plays a list of Song objects with a single MediaPlayer. onCreate reads the intent extras, wires
 * the play/pause button and the completion listener, then calls play on the start index. play
 * resets the player, prepares the song synchronously and starts it, and playNext moves one index
 * on, so both completion and failure advance through the list until its end. current always holds
 * the index of the song last handed to play.
 */
package com.zalnorio.viewers;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.utils.SessionFragmentActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the "songs" extra from the "current" index on, one after the other, and stops after the
 * last one. Shows the "collectionName" extra and the playing song.
 */
public class AudioPlayerActivity extends SessionFragmentActivity {

	private ArrayList<Song> songs;
	private int current;
	private MediaPlayer player;

	private TextView songTitle;
	private TextView songArtist;
	private Button playPause;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_player);

		songs = (ArrayList<Song>)getIntent().getSerializableExtra("songs");
		current = getIntent().getIntExtra("current", 0);

		((TextView)findViewById(R.id.audio_player_collection)).setText(getIntent().getStringExtra("collectionName"));
		songTitle = (TextView)findViewById(R.id.audio_player_title);
		songArtist = (TextView)findViewById(R.id.audio_player_artist);
		playPause = (Button)findViewById(R.id.audio_player_play_pause);

		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
					playPause.setText(R.string.viewers_play);
				}
				else {
					player.start();
					playPause.setText(R.string.viewers_pause);
				}
			}
		});

		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playNext();
			}
		});

		play(current);
	}

	private void play(int index) {
		current = index;
		Song song = songs.get(current);
		songTitle.setText(song.getTitle());
		songArtist.setText(song.getArtist());

		// The button only works on a song that was prepared.
		playPause.setEnabled(false);
		// Reset returns the player to its idle state, so a new data source can be set after the
		// previous song.
		player.reset();
		try {
			player.setDataSource(song.getPath());
			player.prepare();
			player.start();
			playPause.setEnabled(true);
			playPause.setText(R.string.viewers_pause);
		} catch (IOException e) {
			// An entry that cannot be played (a folder, a missing file) is skipped.
			Log.e("AudioPlayerActivity", "cannot play " + song.getPath(), e);
			playNext();
		}
	}

	private void playNext() {
		// At the last index nothing more is played and the button shows play; e.g. with 3 songs
		// and current 2, the test 3 < 3 fails.
		if (current + 1 < songs.size()) {
			play(current + 1);
		}
		else {
			playPause.setText(R.string.viewers_play);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The native player is freed when the screen goes away.
		player.release();
	}
}
