/*
 * Maps VehicleModel objects to rows of vehicleDB. loadAll reads every row into a new model;
 * insertAll writes one row per model; replaceAll clears the table and inserts a new list when that
 * list is not empty. Each method opens the database and closes it before returning, and
 * replaceAll's delete and insert run as two separate sessions.
 */
package com.telleto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telleto.model.VehicleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆vehicle表
 */
public class VehicleDao {
	private LocalDbHelper dbHelper;

	public VehicleDao(Context context) {
		dbHelper = new LocalDbHelper(context);
	}

	public List<VehicleModel> loadAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<VehicleModel> result = new ArrayList<VehicleModel>();
		// Columns are looked up by name, so the order of the setters below need not match the
		// table's column order; an empty table yields an empty list.
		Cursor cursor = db.rawQuery("select * from vehicleDB", null);
		while (cursor.moveToNext()) {
			VehicleModel vehicle = new VehicleModel();
			// Columns are TEXT, so typed getters such as getInt and getDouble rely on SQLite
			// converting the stored text back to numbers.
			vehicle.setGpsID(cursor.getInt(cursor.getColumnIndex("gpsID")));
			vehicle.setGpsTime(cursor.getString(cursor.getColumnIndex("gpsTime")));
			vehicle.setAsName(cursor.getString(cursor.getColumnIndex("asName")));
			vehicle.setLicense(cursor.getString(cursor.getColumnIndex("license")));
			vehicle.setContact(cursor.getString(cursor.getColumnIndex("contact")));
			vehicle.setTel(cursor.getString(cursor.getColumnIndex("tel")));
			vehicle.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
			vehicle.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
			vehicle.setDirect(cursor.getInt(cursor.getColumnIndex("direct")));
			vehicle.setSpeed(cursor.getDouble(cursor.getColumnIndex("speed")));
			vehicle.setMil(cursor.getDouble(cursor.getColumnIndex("mil")));
			vehicle.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")));
			vehicle.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			vehicle.setOil(cursor.getInt(cursor.getColumnIndex("oil")));
			vehicle.setPos_temp1(cursor.getInt(cursor.getColumnIndex("pos_temp1")));
			vehicle.setPos_temp2(cursor.getInt(cursor.getColumnIndex("pos_temp2")));
			vehicle.setPos_lockerIsOpen(cursor.getInt(cursor.getColumnIndex("pos_lockerIsOpen")));
			vehicle.setPos_lockerIsCom(cursor.getInt(cursor.getColumnIndex("pos_lockerIsCom")));
			vehicle.setPos_lockerIsExist(cursor.getInt(cursor.getColumnIndex("pos_lockerIsExist")));
			vehicle.setPos_lockerIsSnap(cursor.getInt(cursor.getColumnIndex("pos_lockerIsSnap")));
			vehicle.setPos_mgtIsOpen(cursor.getInt(cursor.getColumnIndex("pos_mgtIsOpen")));
			vehicle.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			result.add(vehicle);
		}
		Log.e("vehicledb", "数据有了吗");
		// The cursor is closed before the database that owns it.
		cursor.close();
		db.close();
		return result;
	}

	public void insertAll(List<VehicleModel> data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (VehicleModel vehicle : data) {
			// Each value in the array fills the column at the same position in the list; for
			// example, pos_lockerIsSnap comes before pos_lockerIsCom in both.
			db.execSQL(
					"insert into vehicleDB(gpsID, gpsTime, "
							+ "asName, license, contact, tel, lat, lng, direct, speed, mil, alarm, status, oil,"
							+ "pos_temp1, pos_temp2, pos_lockerIsOpen, pos_lockerIsSnap, pos_lockerIsCom, pos_lockerIsExist, pos_mgtIsOpen, address) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { vehicle.getGpsID(), vehicle.getGpsTime(), vehicle.getAsName(), vehicle.getLicense(),
							vehicle.getContact(), vehicle.getTel(), vehicle.getLat(), vehicle.getLng(),
							vehicle.getDirect(), vehicle.getSpeed(), vehicle.getMil(), vehicle.getAlarm(),
							vehicle.getStatus(), vehicle.getOil(), vehicle.getPos_temp1(), vehicle.getPos_temp2(),
							vehicle.getPos_lockerIsOpen(), vehicle.getPos_lockerIsSnap(), vehicle.getPos_lockerIsCom(),
							vehicle.getPos_lockerIsExist(), vehicle.getPos_mgtIsOpen(), vehicle.getAddress() });
		}
		db.close();
	}

	/**
	 * Deletes every row but keeps the table.
	 */
	public void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from vehicleDB");
		db.close();
	}

	public void replaceAll(List<VehicleModel> data) {
		// An empty list keeps the existing rows; a non-empty one replaces all of them.
		if (data.size() > 0) {
			// 删除所有数据
			clear();
			// 插入新数据
			insertAll(data);
		}
	}
}
