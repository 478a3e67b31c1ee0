package com.iring.entity;

/**
 * Stand-in for the music server's client API: one item of the catalogue. order is its duration in
 * ms.
 */
public class Music {
	private int id;
	private String name;
	private String url;
	private int specialid;
	private int order;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSpecialid() {
		return specialid;
	}

	public void setSpecialid(int specialid) {
		this.specialid = specialid;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
