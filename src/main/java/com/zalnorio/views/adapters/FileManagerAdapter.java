/*
 * Base for the file lists: holds the files list that subclasses bind rows from, counts a null list
 * as empty, and uses the row position as the id.
 */
package com.zalnorio.views.adapters;

import android.widget.BaseAdapter;

import com.zalnorio.filemanager.FFile;

import java.util.ArrayList;

/**
 * An adapter over a list of files; getItem gives the FFile of a row.
 */
public abstract class FileManagerAdapter extends BaseAdapter {

	protected ArrayList<FFile> files;

	public FileManagerAdapter(ArrayList<FFile> files) {
		this.files = files;
	}

	public int getCount() {
		return files != null ? files.size() : 0;
	}

	public Object getItem(int position) {
		return files.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
