/*
 * Creates and opens the SQLite database behind the virtual file tree. On first creation, onCreate
 * builds the files table and inserts the locked root row with the fixed id ROOT_ID and no parent.
 * It then hands the database to the optional IFFile callback to add starting entries, which can
 * refer to the root by ROOT_ID.
 */
package com.zalnorio.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of the virtual file tree. Its first row is the root (no parent); every other row
 * names its folder in PARENT.
 */
public class FFileDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ffiles.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE = "files";
	public static final String ID = "_id";
	public static final String PARENT = "parent";
	public static final String NAME = "name";
	public static final String MIME = "mime";
	public static final String IS_FILE = "isFile";
	public static final String TITLE = "title";
	public static final String ARTIST = "artist";
	public static final String ALBUM = "album";
	public static final String TYPE = "type";
	public static final String WEIGHT = "weight";
	public static final String LOCKED = "locked";

	/** The id of the root row, the first row onCreate inserts. */
	public static final int ROOT_ID = 1;

	private IFFile callback;

	public FFileDB(Context context, IFFile callback) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.callback = callback;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PARENT + " INTEGER, "
				+ NAME + " TEXT, "
				+ MIME + " TEXT, "
				+ IS_FILE + " INTEGER NOT NULL DEFAULT 0, "
				+ TITLE + " TEXT, "
				+ ARTIST + " TEXT, "
				+ ALBUM + " TEXT, "
				+ TYPE + " INTEGER NOT NULL DEFAULT " + FFileType.UNKNOWN.value() + ", "
				+ WEIGHT + " INTEGER NOT NULL DEFAULT 0, "
				+ LOCKED + " INTEGER NOT NULL DEFAULT 0)");

		ContentValues root = new ContentValues();
		// The id is set explicitly so the root always gets ROOT_ID, which FFile.create uses as the
		// default parent; later AUTOINCREMENT ids follow it.
		root.put(ID, ROOT_ID);
		root.putNull(PARENT);
		root.put(NAME, "/");
		root.put(IS_FILE, 0);
		root.put(LOCKED, 1);
		db.insert(TABLE, null, root);

		if (callback != null) {
			// SQLiteOpenHelper runs onCreate inside a transaction, so rows the callback inserts
			// are committed together with the table and root.
			callback.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
