/*
 * Reads a zip file's table of contents into Entry objects in the constructor and closes the file
 * before returning, even when reading fails, so the object holds only names, sizes and directory
 * flags, never an open file.
 */
package com.zalnorio.utils.archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The entries of a zip archive, read once when it is opened.
 */
public class Archive {

	private ArrayList<Entry> entries = new ArrayList<Entry>();

	/**
	 * Throws IOException when the file cannot be read as a zip archive.
	 */
	public Archive(String path) throws IOException {
		ZipFile zip = new ZipFile(path);
		try {
			Enumeration<? extends ZipEntry> e = zip.entries();
			while (e.hasMoreElements()) {
				ZipEntry z = e.nextElement();
				entries.add(new Entry(z.getName(), z.getSize(), z.isDirectory()));
			}
		}
		finally {
			zip.close();
		}
	}

	public ArrayList<Entry> getEntries() {
		// Returns the list itself, not a copy.
		return entries;
	}
}
