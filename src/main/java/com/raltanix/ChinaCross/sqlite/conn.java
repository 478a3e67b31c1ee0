/*
 * Opens the ChinaCross database file and builds or rebuilds its one chinacross table, as
 * SQLiteOpenHelper calls onCreate on first use and onUpgrade when version rises.
 */
package com.raltanix.ChinaCross.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class conn extends SQLiteOpenHelper{
	

	//数据文件
	private static String dbname = "ChinaCross";
	//数据库的版本
	private static int version = 2;
	
	public conn(Context ctx) {
		super(ctx, dbname, null, version);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqla = "create table chinacross(id Integer primary key autoincrement,name varchar(50),date varchar(50),path varchar(50),url varchar(100),timelongs varchar(20),specialid varchar(20),download varchar(20))";
		//表的创建失败的话是不能对表进行操作的
		try {
			db.execSQL(sqla);
			System.out.println("表创建成功");
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
		

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		

		try {
			String sql = "drop table chinacross";
			db.execSQL(sql);
			System.out.println("表删除成功");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// This runs even if the drop failed, so a missing table is still recreated.
		this.onCreate(db);

	}

}
