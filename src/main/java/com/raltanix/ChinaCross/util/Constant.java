package com.raltanix.ChinaCross.util;

//用来进行一个路径
public class Constant {
//图片的路径
	public static final String PIC_PATH ="http://iring.example:9900";
//需要播放的pianID路径
	public static final String PLAYID_PATH= "http://iring.example:9900";
}
