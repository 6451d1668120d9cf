/*
 * Models the entries of a virtual file tree stored as rows of one SQLite table, with each file's
 * contents kept in app storage under a name equal to its row id. The nested Manager is a
 * process-wide singleton that opens the database, remembers the storage folder and the root row,
 * and answers every lookup by turning cursor rows into FFile objects. FFile methods such as
 * getParent and ls reach Manager through its static instance, so getInstance must have run first.
 * A new FFile gets its id only when create inserts it, and setWeight and setLocked write straight
 * to the stored row.
 */
package com.zalnorio.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A file or folder of the virtual file tree kept in FFileDB. A file's contents live in app storage
 * at getFullPath(). Two FFiles are equal when they have the same id.
 */
public class FFile implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Sort { ASC, DESC }

	private int id;
	/**
	 * Null on the root row; a new entry built with null keeps it until create turns it into
	 * ROOT_ID.
	 */
	private Integer parentId;
	public String name;
	private String mime;
	private boolean isFile;
	public String title;
	public String artist;
	public String album;
	private FFileType type;
	// The storage folder travels with the object, so getFullPath works wherever it is received.
	private String storagePath;

	/**
	 * A new entry of the folder parentId; null places it at the top, under the root. Folders pass
	 * isFile false. It is stored by create(db).
	 */
	public FFile(Integer parentId, String name, String mime, boolean isFile, String artist,
			String album, FFileType type) {
		this.parentId = parentId;
		this.name = name;
		this.mime = mime;
		this.isFile = isFile;
		this.artist = artist;
		this.album = album;
		this.type = type;
	}

	private FFile(Cursor c) {
		id = c.getInt(c.getColumnIndex(FFileDB.ID));
		// Checked with isNull first, so the root's missing parent stays null, which isRoot relies
		// on.
		parentId = c.isNull(c.getColumnIndex(FFileDB.PARENT)) ? null : c.getInt(c.getColumnIndex(FFileDB.PARENT));
		name = c.getString(c.getColumnIndex(FFileDB.NAME));
		mime = c.getString(c.getColumnIndex(FFileDB.MIME));
		isFile = c.getInt(c.getColumnIndex(FFileDB.IS_FILE)) == 1;
		title = c.getString(c.getColumnIndex(FFileDB.TITLE));
		artist = c.getString(c.getColumnIndex(FFileDB.ARTIST));
		album = c.getString(c.getColumnIndex(FFileDB.ALBUM));
		type = FFileType.fromValue(c.getInt(c.getColumnIndex(FFileDB.TYPE)));
		// Copies the static storage folder that the Manager constructor sets, so Manager must
		// exist before any row is read.
		storagePath = Manager.storage;
	}

	/**
	 * Inserts this entry, sets its id and returns it.
	 */
	public FFile create(SQLiteDatabase db) {
		if (parentId == null) {
			parentId = FFileDB.ROOT_ID;
		}
		ContentValues values = new ContentValues();
		values.put(FFileDB.PARENT, parentId);
		values.put(FFileDB.NAME, name);
		values.put(FFileDB.MIME, mime);
		values.put(FFileDB.IS_FILE, isFile ? 1 : 0);
		values.put(FFileDB.TITLE, title);
		values.put(FFileDB.ARTIST, artist);
		values.put(FFileDB.ALBUM, album);
		values.put(FFileDB.TYPE, type.value());
		// insert returns the new row id, or -1 if the insert fails, and that value becomes this
		// entry's id.
		id = (int) db.insert(FFileDB.TABLE, null, values);
		storagePath = Manager.storage;
		return this;
	}

	public void setWeight(int weight, SQLiteDatabase db) {
		update(FFileDB.WEIGHT, weight, db);
	}

	public void setLocked(boolean locked, SQLiteDatabase db) {
		update(FFileDB.LOCKED, locked ? 1 : 0, db);
	}

	/**
	 * Writes one integer column of this entry's row, matched by id, so it must follow create.
	 */
	private void update(String column, int value, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		db.update(FFileDB.TABLE, values, FFileDB.ID + " = ?", new String[]{String.valueOf(id)});
	}

	public int getId() {
		return id;
	}

	public FFileType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getMime() {
		return mime;
	}

	/** The absolute path of this entry's contents: the storage folder, then its id. */
	public String getFullPath() {
		// For example, with storage ".../files/ffiles" and id 12, the path is
		// ".../files/ffiles/12".
		return storagePath + "/" + id;
	}

	public boolean isRoot() {
		return parentId == null;
	}

	public boolean isDirectory() {
		return !isFile;
	}

	/** The folder holding this entry; null for the root. */
	public FFile getParent() {
		// Each call runs one database query, so walking up the tree costs one query per level.
		return isRoot() ? null : Manager.instance.findFileById(parentId);
	}

	/** 0 for the root, 1 for its folders, and so on. */
	public int depth() {
		int depth = 0;
		// Counts the steps up to the row with no parent: an entry inside a folder of the root has
		// depth 2.
		for (FFile f = this; !f.isRoot(); f = f.getParent()) {
			depth++;
		}
		return depth;
	}

	/*
	 * Every ls form lists the direct children of this folder; the flags are taken as the callers
	 * pass them (always false) and give no other listing.
	 */

	/** Folders first, then by name. */
	public ArrayList<FFile> ls(boolean recursive) {
		// Sorting on IS_FILE first puts folders (0) before files (1), then names in
		// case-insensitive order, so "b" and "B" sort together.
		return Manager.instance.children(id, FFileDB.IS_FILE + ", " + FFileDB.NAME + " COLLATE NOCASE");
	}

	public ArrayList<FFile> ls(boolean recursive, boolean foldersOnly) {
		return ls(recursive);
	}

	/** Sorted on one column of FFileDB. */
	public ArrayList<FFile> ls(boolean recursive, String column, Sort order) {
		// The column name is joined into the ORDER BY text as given, so it must be one of the
		// FFileDB column names.
		return Manager.instance.children(id, column + " " + order.name());
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash use only the id, so two entries not yet created, both with id 0,
		// compare equal.
		return o instanceof FFile && ((FFile) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The one file database of the app, and the folder of its contents.
	 */
	public static class Manager {
		private static Manager instance;
		private static String storage;

		private SQLiteDatabase database;
		private FFile root;

		private Manager(Context context, IFFile callback) {
			// Set before the database opens: a new database is seeded with FFiles that read it.
			File dir = new File(context.getFilesDir(), "ffiles");
			dir.mkdirs();
			storage = dir.getAbsolutePath();
			database = new FFileDB(context.getApplicationContext(), callback).getWritableDatabase();
			// Loaded after the database is open and seeded, so the root row that FFileDB.onCreate
			// inserts is there.
			root = findFileById(FFileDB.ROOT_ID);
		}

		public static Manager getInstance(Context context) {
			return getInstance(context, null);
		}

		/**
		 * The callback seeds the database when it is new. If the database was created earlier
		 * without one (its root is still empty), this callback seeds it now.
		 */
		public static synchronized Manager getInstance(Context context, IFFile callback) {
			// Only the first call builds the Manager. A later call with a callback seeds again
			// only when the root has no children.
			if (instance == null) {
				instance = new Manager(context, callback);
			}
			else if (callback != null && instance.root.ls(false).isEmpty()) {
				callback.onCreate(instance.database);
			}
			return instance;
		}

		/** The root folder. */
		public FFile current() {
			return root;
		}

		public ArrayList<FFile> getAll() {
			return query(null, null, null);
		}

		/** The entry with this id, or null. */
		public FFile findFileById(int id) {
			// A query on the primary key gives at most one row.
			ArrayList<FFile> files = query(FFileDB.ID + " = ?", new String[]{String.valueOf(id)}, null);
			return files.isEmpty() ? null : files.get(0);
		}

		public SQLiteDatabase getDatabase() {
			return database;
		}

		private ArrayList<FFile> children(int parentId, String orderBy) {
			return query(FFileDB.PARENT + " = ?", new String[]{String.valueOf(parentId)}, orderBy);
		}

		/**
		 * Runs one query on the files table with all columns and wraps each row. The cursor is
		 * closed in finally even if reading a row throws.
		 */
		private ArrayList<FFile> query(String selection, String[] selectionArgs, String orderBy) {
			ArrayList<FFile> files = new ArrayList<FFile>();
			Cursor c = database.query(FFileDB.TABLE, null, selection, selectionArgs, null, null, orderBy);
			try {
				while (c.moveToNext()) {
					files.add(new FFile(c));
				}
			}
			finally {
				c.close();
			}
			return files;
		}
	}
}
