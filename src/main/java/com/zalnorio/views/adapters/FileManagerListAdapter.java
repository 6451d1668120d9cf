/*
 * Binds one file per row and keeps the row's views in a ViewHolder stored as the view's tag, so
 * recycled rows skip the lookups. Each bind reads the fragment's selection mode and the shared
 * selection set, which this adapter only reads. The checkbox forwards taps to the fragment, which
 * decides what the selection becomes.
 */
package com.zalnorio.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.views.AbstractFilesFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One row per file with its name. While the fragment is in selection mode each row also shows
 * whether it is in the selection, and tapping that mark hands the file to the fragment.
 */
public class FileManagerListAdapter extends FileManagerAdapter {

	private AbstractFilesFragment fragment;
	private HashSet<FFile> selection;

	public FileManagerListAdapter(AbstractFilesFragment fragment, ArrayList<FFile> files, HashSet<FFile> selection) {
		super(files);
		this.fragment = fragment;
		this.selection = selection;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final FFile file = files.get(position);
		ViewHolder vh;

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_manager_list_item, parent, false);
			vh.name = (TextView) convertView.findViewById(R.id.file_name);
			vh.check = (CheckBox) convertView.findViewById(R.id.file_check);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.name.setText(file.getName());
		vh.check.setVisibility(fragment.isSelectionMode() ? View.VISIBLE : View.GONE);
		vh.check.setChecked(selection.contains(file));
		// The listener is set again on every bind; otherwise a recycled row's checkbox would still
		// report the file it showed before.
		vh.check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fragment.updateMultipleItemsSelection(file);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView name;
		CheckBox check;
	}
}
