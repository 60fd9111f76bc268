/*
 * Stands for the network route to VK: an AsyncHttpClient for Main.client that sends the app's calls to
 * https://api.vk.com to the VK replacement (VkServer, 127.0.0.1:8182) and every other call unchanged.
 * route() also maps the OAuth page (http(s)://oauth.vk.com/authorize) for whoever plays the WebView.
 */
package server;

import android.content.Context;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class VkRoutingClient extends AsyncHttpClient {

	public VkRoutingClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
		super(fixNoHttpResponseException, httpPort, httpsPort);
	}

	@Override
	public RequestHandle get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		return super.get(context, route(url), params, responseHandler);
	}

	@Override
	public RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		return super.post(context, route(url), params, responseHandler);
	}

	/**
	 * Unlike AsyncHttpClient, which sends each request to the URL it is given, this rewrites VK
	 * addresses: the API host is dropped in favour of VkServer.URL, and the OAuth authorize
	 * address keeps only its /authorize path and query.
	 */
	public static String route(String url) {
		for (String host : new String[] {"https://api.vk.com", "https://oauth.vk.com/authorize", "http://oauth.vk.com/authorize"})
			if (url.startsWith(host)) return VkServer.URL + url.substring(host.length() - (host.endsWith("/authorize") ? 10 : 0));
		return url;
	}
}
