package com.iring.dao;

import com.iring.rpc.MusicRpc;

/**
 * Stand-in for the music server's client API: the remote service "musicDao".
 */
public interface MusicDao {

	/** One page (page 0 first) of pageSize items of the author specialId. */
	MusicRpc pageBySpecial(int specialId, int pageSize, int page);
}
