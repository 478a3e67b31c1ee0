package com.iring.rpc;

import com.iring.entity.Music;

import java.util.List;

/**
 * Stand-in for the music server's client API: the answer to a page request.
 */
public class MusicRpc {
	private List<Music> datas;

	public List<Music> getDatas() {
		return datas;
	}

	public void setDatas(List<Music> datas) {
		this.datas = datas;
	}
}
