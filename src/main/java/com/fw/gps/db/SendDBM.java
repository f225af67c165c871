/*
 * Keeps a SQLite database, send.db at version 1, with one send table, and add writes each command
 * into it as a row. The id column is filled by AUTOINCREMENT. onUpgrade does nothing, so the
 * schema stays as onCreate made it.
 */
package com.fw.gps.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fw.gps.model.Send;

/**
 * The log of the commands sent to devices by SMS.
 */
public class SendDBM extends SQLiteOpenHelper {

	public SendDBM(Context context) {
		super(context, "send.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE send (id INTEGER PRIMARY KEY AUTOINCREMENT, imei TEXT, time TEXT,"
				+ " sendtype INTEGER, command TEXT, description TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void add(Send send) {
		ContentValues values = new ContentValues();
		values.put("imei", send.imei);
		values.put("time", send.time);
		values.put("sendtype", send.sendtype);
		values.put("command", send.command);
		values.put("description", send.description);
		// getWritableDatabase creates the file and runs onCreate on its first call.
		getWritableDatabase().insert("send", null, values);
	}
}
