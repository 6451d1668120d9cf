/*
 * Lets a caller add starting rows to the file database when it is first created.
 */
package com.zalnorio.filemanager;

import android.database.sqlite.SQLiteDatabase;

/**
 * Seeds a newly created file database (FFile.Manager.getInstance(Context, IFFile)).
 */
public interface IFFile {
	void onCreate(SQLiteDatabase db);
}
