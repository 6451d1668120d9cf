/*
 * Lists either a folder or an archive inside FolderFragment, which reads its target from the host
 * activity's "file" extra. A folder shows its children through FileManagerListAdapter and opens a
 * tapped item by its type: folders and archives in a new FileManagerActivity, images, videos and
 * audio in the app's viewers, anything else through an outside app. An archive shows rows of its
 * entries with their sizes.
 */
package com.zalnorio.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.utils.SessionFragmentActivity;
import com.zalnorio.utils.ToastUtils;
import com.zalnorio.utils.archive.Archive;
import com.zalnorio.utils.archive.Entry;
import com.zalnorio.viewers.AudioPlayerActivity;
import com.zalnorio.viewers.ImageViewerActivity;
import com.zalnorio.viewers.Song;
import com.zalnorio.viewers.VideoPlayerActivity;
import com.zalnorio.views.adapters.FileManagerListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Shows the "file" extra: a folder's children, or the entries of an archive file.
 */
public class FileManagerActivity extends SessionFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_activity);

		FFile file = (FFile) getIntent().getSerializableExtra("file");
		((TextView) findViewById(R.id.file_manager_title)).setText(file.getName());

		// Only on a first start; after a restart the fragment manager restores the fragment, and
		// adding another would stack two lists.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.file_manager_container, new FolderFragment()).commit();
		}
	}

	/**
	 * The list of the activity's "file" extra. A folder is listed again on every resume, so files
	 * that arrived meanwhile show up.
	 */
	public static class FolderFragment extends AbstractFilesFragment implements AdapterView.OnItemClickListener {

		private FFile file;
		private ListView list;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			FFile.Manager.getInstance(getActivity());
			file = (FFile) getActivity().getIntent().getSerializableExtra("file");
			list = new ListView(getActivity());

			// Anything that is not a directory is read as a zip archive; this screen itself opens
			// only folders and archives.
			if (!file.isDirectory()) {
				// Starts empty, so an unreadable archive still gets an adapter and shows an empty
				// list after the toast.
				ArrayList<Entry> entries = new ArrayList<Entry>();
				try {
					entries = new Archive(file.getFullPath()).getEntries();
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtils.displayShort(getActivity(), R.string.file_manager_archive_unreadable);
				}
				list.setAdapter(new ArrayAdapter<Entry>(getActivity(), R.layout.file_manager_list_item, R.id.file_name, entries) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// The superclass inflates or reuses the row, and its text is then
						// replaced: a directory shows only its name, a file its name, two spaces
						// and a short formatted size.
						View row = super.getView(position, convertView, parent);
						Entry entry = getItem(position);
						((TextView) row.findViewById(R.id.file_name)).setText(entry.isDirectory() ? entry.getName()
								: entry.getName() + "  " + Formatter.formatShortFileSize(getContext(), entry.getSize()));
						return row;
					}
				});
			}
			else {
				list.setOnItemClickListener(this);
			}
			return list;
		}

		@Override
		public void onResume() {
			super.onResume();
			if (file.isDirectory()) {
				// A new adapter over a fresh listing on every resume, given an empty selection
				// set.
				list.setAdapter(new FileManagerListAdapter(this, file.ls(false), new HashSet<FFile>()));
			}
		}

		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
			FFile f = (FFile) listView.getAdapter().getItem(position);
			if (f.isDirectory() || f.getType() == FFileType.ARCHIVE) {
				startActivity(new Intent(getActivity(), FileManagerActivity.class).putExtra("file", f));
			}
			else if (f.getType() == FFileType.IMAGE) {
				startActivity(new Intent(getActivity(), ImageViewerActivity.class).putExtra("file", f));
			}
			else if (f.getType() == FFileType.VIDEO) {
				startActivity(new Intent(getActivity(), VideoPlayerActivity.class).putExtra("file", f));
			}
			else if (f.getType() == FFileType.AUDIO) {
				// The playlist is the audio files of this folder, starting at the tapped one.
				ArrayList<Song> songs = new ArrayList<Song>();
				// Index of the tapped file within the filtered list, not within the folder; e.g.
				// with a subfolder, a.mp3, b.jpg and c.mp3 listed and c.mp3 tapped, songs holds a
				// and c and current is 1.
				int current = 0;
				for (int i = 0; i < listView.getCount(); i++) {
					FFile s = (FFile) listView.getAdapter().getItem(i);
					if (!s.isDirectory() && s.getType() == FFileType.AUDIO) {
						// Relies on FFile.equals to find the tapped file; if nothing matches,
						// playback starts at 0.
						if (s.equals(f)) {
							current = songs.size();
						}
						songs.add(new Song(s));
					}
				}
				startActivity(new Intent(getActivity(), AudioPlayerActivity.class).putExtra("songs", songs)
						.putExtra("current", current).putExtra("collectionName", file.getName()));
			}
			else {
				// The system picks an app by the file URI and MIME type; when none is installed, a
				// long toast says so instead of the screen crashing.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW)
							.setDataAndType(Uri.fromFile(new File(f.getFullPath())), f.getMime()));
				} catch (ActivityNotFoundException e) {
					ToastUtils.display(getActivity(), getResources().getString(R.string.external_app_to_open_not_found));
				}
			}
		}

		@Override
		public boolean isSelectionMode() {
			// No multi-selection on this screen, so the two update callbacks do nothing.
			return false;
		}

		@Override
		public void updateMultipleItemsSelection(FFile file) {
		}

		@Override
		public void updateMultipleItemsSelection(Archive archive, Entry entry) {
		}
	}
}
