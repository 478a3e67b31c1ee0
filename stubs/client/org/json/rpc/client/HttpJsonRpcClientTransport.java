package org.json.rpc.client;

import java.net.URL;

/**
 * Stand-in for the json-rpc client library, which Maven Central does not serve: the address that
 * JsonRpcInvoker's proxies call.
 */
public class HttpJsonRpcClientTransport {
	final URL url;

	public HttpJsonRpcClientTransport(URL url) {
		this.url = url;
	}
}
