/*
 * Declares the three callbacks a files fragment must provide, with the selection update overloaded
 * for a plain FFile and for an entry of an Archive. Subclasses without selection, such as
 * FolderFragment, answer false and ignore both updates.
 */
package com.zalnorio.views;

import android.support.v4.app.Fragment;

import com.zalnorio.filemanager.FFile;
import com.zalnorio.utils.archive.Archive;
import com.zalnorio.utils.archive.Entry;

/**
 * A fragment that lists files. Its list adapters ask it whether items are being selected and
 * hand it the items whose selection is toggled.
 */
public abstract class AbstractFilesFragment extends Fragment {

	public abstract boolean isSelectionMode();

	public abstract void updateMultipleItemsSelection(FFile file);

	public abstract void updateMultipleItemsSelection(Archive archive, Entry entry);
}
