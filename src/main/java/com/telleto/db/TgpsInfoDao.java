/*
 * Stores TgpsInfo lists in tgpsInfoDB; replaceAll deletes every row and then inserts the new list,
 * with each step opening and closing the database.
 */
package com.telleto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telleto.model.TgpsInfo;

import java.util.List;

/**
 * 车辆tgpsinfo
 */
public class TgpsInfoDao {
	private LocalDbHelper dbHelper;

	public TgpsInfoDao(Context context) {
		dbHelper = new LocalDbHelper(context);
	}

	/**
	 * One insert per item with no explicit transaction; the twelve values follow the order of the
	 * column list.
	 */
	public void insertAll(List<TgpsInfo> data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (TgpsInfo vehicle : data) {
			db.execSQL(
					"insert into tgpsInfoDB(asName, csName,"
							+ "SN, containerID, tempDevID, lastDataTime, license, elec, lat, lng, speed, alarm)"
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { vehicle.getAsName(), vehicle.getCsName(), vehicle.getSN(), vehicle.getContainerID(),
							vehicle.getTempDevID(), vehicle.getLastDataTime(), vehicle.getLicense(), vehicle.getElec(),
							vehicle.getLat(), vehicle.getLng(), vehicle.getSpeed(), vehicle.getAlarm() });
		}
		db.close();
	}

	public void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from tgpsInfoDB");
		db.close();
	}

	public void replaceAll(List<TgpsInfo> data) {
		// An empty list leaves the stored rows untouched instead of clearing them.
		if (data.size() > 0) {
			// 删除所有数据
			clear();
			// 插入新数据
			insertAll(data);
		}
	}

}
