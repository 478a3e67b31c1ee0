/*
 * Holds one saved item, with every field kept as a string: id, name, the time it was saved as
 * text, file path, url, duration as m:ss, the author id and a download mark. NetAdapter fills one
 * after each download, and ChinaCrossDAO saves, finds, updates and deletes these items by name.
 */
package com.raltanix.ChinaCross.bean;

/**
 * One saved item: a row of the table chinacross.
 */
public class ChinaCrossBean {
	private String id;
	private String name;
	private String date;
	private String path;
	private String url;
	private String timelongs;
	private String specialid;
	private String download;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTimelongs() {
		return timelongs;
	}

	public void setTimelongs(String timelongs) {
		this.timelongs = timelongs;
	}

	public String getSpecialid() {
		return specialid;
	}

	public void setSpecialid(String specialid) {
		this.specialid = specialid;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}
}
