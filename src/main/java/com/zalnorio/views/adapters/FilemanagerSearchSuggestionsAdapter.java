/*
 * Shows the files a search found, bolding each whitespace-separated word of the pattern inside the
 * file name. Names and terms are both compared in lower case. Unlike the browser suggestions, only
 * the first occurrence of each term is bolded.
 */
package com.zalnorio.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;

import java.util.ArrayList;

/**
 * The files found by the search box: one row per file with its name, the searched words in bold.
 */
public class FilemanagerSearchSuggestionsAdapter extends FileManagerAdapter {

	private Context context;
	private String pattern = "";

	public FilemanagerSearchSuggestionsAdapter(Context context, ArrayList<FFile> files) {
		super(files);
		this.context = context;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setItems(ArrayList<FFile> files) {
		this.files = files;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.file_manager_list_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.file_name);

		String text = files.get(position).getName();
		SpannableString span = new SpannableString(text);
		String lower = text.toLowerCase();
		for (String term : pattern.toLowerCase().split("\\s+")) {
			// An empty term, from a blank pattern or leading whitespace, gets -1, so nothing is
			// bolded for it. For pattern "Pho 2" and name "Photo 2023.jpg", "pho" bolds [0,3) and
			// "2" bolds only [6,7).
			int start = term.length() > 0 ? lower.indexOf(term) : -1;
			if (start >= 0) {
				span.setSpan(new StyleSpan(Typeface.BOLD), start, start + term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		name.setText(span);

		return convertView;
	}
}
