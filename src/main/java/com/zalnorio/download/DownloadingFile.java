/*
 * Holds one download's source address or stored path, its display name, MIME type, status and
 * percent progress, and carries it between Android components as a Parcelable. A new entry starts
 * waiting at 0 percent. The status and progress setters move it on, and setUrl swaps the source
 * address for the stored path once the file is kept.
 */
package com.zalnorio.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the download list. While it downloads, url is the address it comes from; once it is
 * stored, url is the path of the stored file, which ends in "/<id of its FFile>".
 */
public class DownloadingFile implements Parcelable {

	/**
	 * These are the status codes read by isActive and by the list adapter. No code 3 is defined
	 * here, and the adapter shows any value other than these four as cancelled.
	 */
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_DONE = 2;
	public static final int STATUS_FAILED = 4;

	private String url;
	private String name;
	private String mime;
	private int status;
	private int progress;

	public DownloadingFile(String url, String name, String mime) {
		this.url = url;
		this.name = name;
		this.mime = mime;
		this.status = STATUS_WAITING;
		this.progress = 0;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other mixes up the fields.
	 */
	private DownloadingFile(Parcel in) {
		url = in.readString();
		name = in.readString();
		mime = in.readString();
		status = in.readInt();
		progress = in.readInt();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getMime() {
		return mime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** Percent downloaded, 0 to 100. */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/** Waiting or running: not yet ended. */
	public boolean isActive() {
		return status == STATUS_WAITING || status == STATUS_RUNNING;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(name);
		dest.writeString(mime);
		dest.writeInt(status);
		dest.writeInt(progress);
	}

	public static final Parcelable.Creator<DownloadingFile> CREATOR = new Parcelable.Creator<DownloadingFile>() {
		@Override
		public DownloadingFile createFromParcel(Parcel in) {
			return new DownloadingFile(in);
		}

		@Override
		public DownloadingFile[] newArray(int size) {
			return new DownloadingFile[size];
		}
	};
}
