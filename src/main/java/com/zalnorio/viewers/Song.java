/*
 * Serializable so that a list of songs can travel as an intent extra to AudioPlayerActivity. The
 * constructor copies its three values from the FFile once, so later changes to that file object
 * are not seen here.
 */
package com.zalnorio.viewers;

import com.zalnorio.filemanager.FFile;

import java.io.Serializable;

/**
 * What AudioPlayerActivity needs of an audio FFile: the title to show (the file's title tag, else
 * its name), the path of its contents and its artist, if any.
 */
public class Song implements Serializable {

	private String title;
	private String path;
	private String artist;

	public Song(FFile file) {
		title = file.title != null ? file.title : file.getName();
		path = file.getFullPath();
		artist = file.artist;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public String getArtist() {
		return artist;
	}
}
