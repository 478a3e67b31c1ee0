/*
 * Reads and writes rows of the chinacross SQLite table through the conn helper, mapping each row
 * to a ChinaCrossBean. Every method reopens the database into the shared db field before running
 * its statement. Rows are keyed by name rather than by id, so a delete or update affects every row
 * with that name. The write methods return false only when SQLite throws, so a delete or update
 * that matches no row still returns true.
 */
package com.raltanix.ChinaCross.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltanix.ChinaCross.bean.ChinaCrossBean;

import java.util.ArrayList;
import java.util.List;

public class ChinaCrossDAO implements IDAO{
	private SQLiteDatabase db;
	/**
	 * Creating the helper does not open the file; that happens at each getReadableDatabase call
	 * below.
	 */
	private conn conn;
	public ChinaCrossDAO(Context ctx){
		conn = new conn(ctx);
	}
	@Override
	public boolean delByName(String name) {
		boolean ok = true;
		String sql = "delete from chinacross where name=?";
		db = conn.getReadableDatabase();
		try {
			// Name is bound as an argument rather than concatenated, so quotes in a name do not
			// break the statement.
			db.execSQL(sql,new String[]{name});
			System.out.println("删除成功");
		} catch (SQLException e) {
			e.printStackTrace();
			ok=false;
		}

		return ok;
	}

	@Override
	public boolean save(Object ob) {
		boolean ok = true;
		db = conn.getReadableDatabase();
		System.out.println("save方法走了");

		String sql = "insert into chinacross(name,date,path,url,timelongs,specialid)values(?,?,?,?,?,?)";
		// An object other than a ChinaCrossBean throws ClassCastException here, which the catch
		// does not handle. The download column is not inserted, so it stays NULL until update sets
		// it.
		ChinaCrossBean cn = (ChinaCrossBean) ob;

		try {
			db.execSQL(sql,new String[]{
					cn.getName(),
					cn.getDate(),
					cn.getPath(),
					cn.getUrl(),
					cn.getTimelongs(),
					cn.getSpecialid()});
			System.out.println("保存成功");

		} catch (SQLException e) {
			e.printStackTrace();
			ok=false;
		}

		return ok;
	}

	@Override
	public List<?> findAll() {

		// Date is a varchar column, so DESC sorts the strings as text, not as parsed dates.
		String sql = "select * from chinacross order by date DESC";
		db = conn.getReadableDatabase();
		List<ChinaCrossBean> l = new ArrayList<ChinaCrossBean>();
		Cursor c = db.rawQuery(sql, null);
		while(c.moveToNext()){
			ChinaCrossBean bean = new ChinaCrossBean();
			// Rows built here get id but not download, while findByName does the reverse.
			bean.setId(c.getString(c.getColumnIndex("id")));
			bean.setName(c.getString(c.getColumnIndex("name")));
			bean.setDate(c.getString(c.getColumnIndex("date")));
			bean.setPath(c.getString(c.getColumnIndex("path")));
			bean.setUrl(c.getString(c.getColumnIndex("url")));
			bean.setTimelongs(c.getString(c.getColumnIndex("timelongs")));
			bean.setSpecialid(c.getString(c.getColumnIndex("specialid")));		
			l.add(bean);
			System.out.println("查找");
		}
		c.close();

		return l;
	}

	@Override
	public Object findByName(String name) {
		db = conn.getReadableDatabase();
		ChinaCrossBean bean = null;
		String sql = "select * from chinacross where name=?";
		Cursor c = db.rawQuery(sql,new String[]{name});
		try {
			
		
		// Only the first row with this name is read. An error while reading is caught and gives
		// null, the same result as no match.
		if(c.moveToNext()){
			bean= new ChinaCrossBean();
			bean.setName(c.getString(c.getColumnIndex("name")));
			bean.setDate(c.getString(c.getColumnIndex("date")));
			bean.setPath(c.getString(c.getColumnIndex("path")));
			bean.setUrl(c.getString(c.getColumnIndex("url")));
			bean.setTimelongs(c.getString(c.getColumnIndex("timelongs")));
			bean.setSpecialid(c.getString(c.getColumnIndex("specialid")));
			bean.setDownload(c.getString(c.getColumnIndex("download")));
		}
		return bean;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return null;
	}

	@Override
	public boolean update(Object ob) {
		boolean ok = true;
		db = conn.getReadableDatabase();


		ChinaCrossBean cn = (ChinaCrossBean) ob;

		try {
			// Name is only the match key and is never changed here, and every row sharing it gets
			// the same values.
			String sql = "update chinacross set date=?,path=?,url=?,timelongs=?,specialid=?,download=? where name=?";
			
			db.execSQL(sql, new String[]{
					cn.getDate(),
					cn.getPath(),
					cn.getUrl(),
					cn.getTimelongs(),
					cn.getSpecialid(),
					cn.getDownload(),
					cn.getName()
			});
			System.out.println("修改成功");
		} catch (SQLException e) {
			e.printStackTrace();
			ok=false;
		}

		return ok;
	}

}
