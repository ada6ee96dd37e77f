/*
 * Caches geocoded addresses in the AddressDb table, keyed by a point's latitude and longitude;
 * each call opens and closes the database itself.
 */
package com.telleto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.mapapi.model.LatLng;

/**
 * 存放reversefencode的结果
 *
 */
public class AddressCache {
	private LocalDbHelper dbHelper;

	public AddressCache(Context context) {
		dbHelper = new LocalDbHelper(context);
	}
	
	/**
	 * 获取locaion所指向的位置的具体地址
	 * @param point
	 * @return 地址，没有记录时为null
	 */
	public String getAddress(LatLng point) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String result = null;
		// Matches lat and lng as the strings produced by Java's double-to-string concatenation; if
		// a point was saved twice, the first row returned wins.
		Cursor cursor = db.rawQuery(
				"select * from AddressDb where lat = ? and lng = ? ",
				new String[] { point.latitude+"", point.longitude+"" });
		if (cursor.moveToFirst()) {
			result = cursor.getString(cursor.getColumnIndex("address"));
		}
		cursor.close();
		db.close();
		return result;
	}
	
	/**
	 * 存入具体地址到数据库
	 * @param point
	 * @param address
	 */
	public void saveAddress(LatLng point, String address){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// AddressDB and AddressDb name the same table, because SQLite table names ignore case.
		db.execSQL(
				"insert into AddressDB(lat, lng, address) values(?,?,?)",
				new Object[] { point.latitude, point.longitude, address });
		db.close();
	}
}
