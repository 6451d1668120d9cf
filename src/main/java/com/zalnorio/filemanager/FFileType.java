/*
 * Maps MIME types to a small set of file categories, and maps each category to a fixed integer
 * stored in the TYPE column. getFileType classifies a MIME string, value gives the integer to
 * store, and fromValue turns a stored integer back into a category.
 */
package com.zalnorio.filemanager;

/**
 * The category of a file, taken from its MIME type. The values are stored in the database.
 */
public enum FFileType {
	/**
	 * These numbers are written to the database, so changing one changes how existing rows read
	 * back.
	 */
	VIDEO(0), IMAGE(1), AUDIO(2), ARCHIVE(3), DOCUMENT(4), UNKNOWN(5);

	private final int value;

	FFileType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/**
	 * Any stored number that matches no category, such as 9, reads back as UNKNOWN rather than
	 * failing.
	 */
	static FFileType fromValue(int value) {
		for (FFileType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return UNKNOWN;
	}

	/**
	 * video/*, image/* and audio/* give their category; zip and the other archive types ARCHIVE;
	 * pdf, plain text and office documents DOCUMENT; null or anything else UNKNOWN. Parameters
	 * after ';' (charset...) are ignored.
	 */
	public static FFileType getFileType(String mime) {
		if (mime == null) {
			return UNKNOWN;
		}
		// For example, "Text/Plain; charset=UTF-8" becomes "text/plain" and so counts as DOCUMENT.
		String m = mime.split(";")[0].trim().toLowerCase();
		if (m.startsWith("video/")) {
			return VIDEO;
		}
		if (m.startsWith("image/")) {
			return IMAGE;
		}
		if (m.startsWith("audio/")) {
			return AUDIO;
		}
		if (m.equals("application/zip") || m.equals("application/x-zip-compressed")
				|| m.equals("application/x-rar-compressed") || m.equals("application/vnd.rar")
				|| m.equals("application/x-7z-compressed") || m.equals("application/x-tar")
				|| m.equals("application/gzip") || m.equals("application/x-gzip")
				|| m.equals("application/x-bzip2")) {
			return ARCHIVE;
		}
		if (m.equals("application/pdf") || m.equals("text/plain") || m.equals("application/rtf")
				|| m.equals("application/msword") || m.startsWith("application/vnd.ms-")
				|| m.startsWith("application/vnd.openxmlformats-officedocument.")
				|| m.startsWith("application/vnd.oasis.opendocument.")) {
			return DOCUMENT;
		}
		return UNKNOWN;
	}
}
