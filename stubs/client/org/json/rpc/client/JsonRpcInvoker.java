package org.json.rpc.client;

import com.googlecode.jsonrpc4j.JsonRpcHttpClient;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the json-rpc client library, which Maven Central does not serve: a proxy of T that
 * hands each call on to jsonrpc4j as the method "handle.method" at the transport's URL.
 */
public class JsonRpcInvoker {

	@SuppressWarnings("unchecked")
	public <T> T get(HttpJsonRpcClientTransport transport, String handle, Class<T> cl) {
		JsonRpcHttpClient client = new JsonRpcHttpClient(transport.url);
		return (T) Proxy.newProxyInstance(cl.getClassLoader(), new Class<?>[] { cl },
				(proxy, method, args) -> client.invoke(handle + "." + method.getName(), args,
						method.getGenericReturnType()));
	}
}
