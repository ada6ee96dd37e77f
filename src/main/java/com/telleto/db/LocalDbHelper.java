/*
 * Opens localHelper.db at schema version 4 and creates its four tables both on first creation and
 * on upgrade. Every statement uses IF NOT EXISTS, so an upgrade only adds missing tables; tables
 * that already exist keep their old columns.
 */
package com.telleto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDbHelper extends SQLiteOpenHelper {

	public LocalDbHelper(Context ctx) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade on the next open.
		super(ctx, "localHelper.db", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}

	/**
	 * 新增表的建表语句。
	 * 
	 * @param db
	 */
	private void createTables(SQLiteDatabase db) {
		// Every column except _id is TEXT; VehicleDao's insert and loadAll use these column names,
		// so renaming one means changing both.
		db.execSQL("CREATE table IF NOT EXISTS vehicleDB"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "gpsID TEXT, gpsTime TEXT,"
				+ "asName TEXT, license TEXT, contact TEXT, tel TEXT,"
				+ "lat TEXT, lng TEXT, direct TEXT, speed TEXT, mil TEXT, alarm TEXT, status TEXT,"
				+ "oil TEXT, pos_temp1 TEXT,"
				+ "pos_temp2 TEXT, pos_lockerIsOpen TEXT, pos_lockerIsSnap TEXT, pos_lockerIsCom TEXT, pos_lockerIsExist TEXT,"
				+ "pos_mgtIsOpen TEXT, address TEXT)");

		db.execSQL("CREATE table IF NOT EXISTS tgpsInfoDB"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " + "asName TEXT, csName TEXT, SN TEXT,"
				+ " containerID TEXT, tempDevID TEXT, lastDataTime TEXT,license TEXT,"
				+ " elec TEXT, lat TEXT, lng TEXT, speed TEXT, alarm TEXT)");

		db.execSQL("CREATE table IF NOT EXISTS UserDB"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " + "account TEXT, psd TEXT, csId TEXT, role TEXT,"
				+ " login_id TEXT, csName TEXT, login_attchId TEXT, permission TEXT)");

		// Read and written by AddressCache.
		db.execSQL("CREATE table IF NOT EXISTS AddressDb"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,  " + "lat TEXT, lng TEXT, address TEXT)");
	}

}
