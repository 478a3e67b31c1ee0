/*
 * Builds lists of ChinaCrossBean either by scanning the chinaCross folder on external storage or
 * by reading the database through ChinaCrossDAO. The two methods report "nothing found"
 * differently: the folder scan returns an empty list, while fromdao returns null.
 */
package com.raltanix.ChinaCross.util;

import android.content.Context;
import android.os.Environment;

import com.raltanix.ChinaCross.bean.ChinaCrossBean;
import com.raltanix.ChinaCross.sqlite.ChinaCrossDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetFile {
     public static List<ChinaCrossBean> getSDcardFile(){
    	 	List<ChinaCrossBean> l = new ArrayList<ChinaCrossBean>();
    		ChinaCrossBean fi = null;
    		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/chinaCross";
    		File fpath = new File(filepath);
    		if(fpath!=null)
    		{
    		// ListFiles returns null when the folder is missing or unreadable, which leaves the
    		// list empty. Each entry, subfolders included, becomes a bean carrying only its path
    		// and name.
    		File[] fe = fpath.listFiles();
    			if(fe!=null)
    			{
    			
    			if(fe.length>0)
    			{			
    					for(File file:fe)
    					{
    							fi = new ChinaCrossBean();
    							fi.setPath(file.getAbsolutePath());
    							fi.setName(file.getName());							
    							 l.add(fi);
    					}
    				
    			}
    			}
    			
    		}
	   
		return l;
    	  
     }
     public static List<ChinaCrossBean> fromdao(Context ctx)
     {
 		ChinaCrossDAO dao = new ChinaCrossDAO(ctx);
 		List<ChinaCrossBean> getlist = (List<ChinaCrossBean>) dao.findAll();		
 		if(getlist==null||getlist.size()<=0)
 		{
 			getlist=null;
 		}
 		return getlist;
     }


}
