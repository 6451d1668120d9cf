/*
 * Turns a list of DownloadingFile entries into list rows, each showing the name, a progress bar
 * and a localized status line. getView reuses a recycled row when the list offers one, and
 * getStatusText picks the status string from the entry's status code. A row therefore shows
 * whatever state its entry holds when the list next redraws.
 */
package com.zalnorio.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnorio.R;

import java.util.List;

/** Rows of the download list: name, progress and status of each download. */
public class DownloadingFileAdapter extends ArrayAdapter<DownloadingFile> {

	private final int layout;
	private final LayoutInflater inflater;

	public DownloadingFileAdapter(Context context, int layout, List<DownloadingFile> files) {
		super(context, layout, files);
		this.layout = layout;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still shows another entry's values; every field is set again below, so
		// nothing stale remains.
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(layout, parent, false);
		}
		DownloadingFile file = getItem(position);

		TextView name = (TextView) row.findViewById(R.id.download_name);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.download_progress);
		TextView status = (TextView) row.findViewById(R.id.download_status);

		name.setText(file.getName());
		progress.setProgress(file.getProgress());
		status.setText(getStatusText(file));
		return row;
	}

	private String getStatusText(DownloadingFile file) {
		Context context = getContext();
		switch (file.getStatus()) {
			case DownloadingFile.STATUS_WAITING:
				return context.getString(R.string.download_status_waiting);
			case DownloadingFile.STATUS_RUNNING:
				// The running string takes the progress as its format argument, so a download at
				// 40 percent passes 40 into the resource.
				return context.getString(R.string.download_status_running, file.getProgress());
			case DownloadingFile.STATUS_DONE:
				return context.getString(R.string.download_status_done);
			case DownloadingFile.STATUS_FAILED:
				return context.getString(R.string.download_status_failed);
			default:
				return context.getString(R.string.download_status_cancelled);
		}
	}
}
