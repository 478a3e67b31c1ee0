/*
 * Declares the name-keyed storage operations that ChinaCrossDAO carries out on the phone's SQLite
 * database.
 */
package com.raltanix.ChinaCross.sqlite;

import java.util.List;

//主要用来进行对手机SQLite数据库进行操作
public interface IDAO {
	public boolean delByName(String name);
	
	public boolean save(Object ob);
	
	 public List<?> findAll();
	 
	 public Object findByName(String name);
	 
	 public boolean update(Object ob);

}
