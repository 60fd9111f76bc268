/*
 * Completion handler for a request made from an OrderActive screen. It ignores the status and
 * body, and on both failure and success it asks that screen to render the order again.
 */
package ru.fensatix.income;

import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

// Re-renders the order once the request is done, whatever its outcome
class OrderActiveCallback extends AsyncHttpResponseHandler
{
	final OrderActive active;


	OrderActiveCallback(OrderActive orderactive)
	{
		super();
		active = orderactive;
	}

	// Request failed
	@Override
	public void onFailure(int i, Header headers[], byte body[], Throwable throwable)
	{
		active.renderOrder();
	}

	// Request succeeded
	@Override
	public void onSuccess(int i, Header headers[], byte body[])
	{
		active.renderOrder();
	}
}
