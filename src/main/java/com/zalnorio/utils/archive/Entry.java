/*
 * A value holding what Archive copies out of each ZipEntry; its fields are set only by the
 * constructor and have no setters.
 */
package com.zalnorio.utils.archive;

/**
 * One entry of an Archive: its path inside the archive, its size in bytes (-1 when the archive
 * does not say) and whether it is a directory.
 */
public class Entry {

	private String name;
	private long size;
	private boolean directory;

	public Entry(String name, long size, boolean directory) {
		this.name = name;
		this.size = size;
		this.directory = directory;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public boolean isDirectory() {
		return directory;
	}
}
