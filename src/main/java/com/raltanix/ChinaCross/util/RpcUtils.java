/*
 * Creates a client proxy of interface cl that sends its calls as JSON-RPC over HTTP to the fixed
 * url under the name dname. Any failure is printed and the method returns null.
 */
package com.raltanix.ChinaCross.util;

import java.net.URL;

import org.json.rpc.client.HttpJsonRpcClientTransport;
import org.json.rpc.client.JsonRpcInvoker;

public class RpcUtils {
public static final String url = "http://www.rpc.example:8081/tangshi/v4";

public static <T> T getDao(String dname, Class<T> cl) {
	T dao = null;
	try {
		HttpJsonRpcClientTransport rpc = new HttpJsonRpcClientTransport(
				new URL(url));
		JsonRpcInvoker jr = new JsonRpcInvoker();

		dao = jr.get(rpc, dname, cl);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return dao;
}
}
