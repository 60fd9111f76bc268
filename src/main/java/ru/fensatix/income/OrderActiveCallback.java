package ru.fensatix.income;

import b.c.a.a.i;

// Re-renders the order once the request is done, whatever its outcome
class OrderActiveCallback extends i
{
	final OrderActive active;


	OrderActiveCallback(OrderActive orderactive)
	{
		super();
		active = orderactive;
	}

	// Request failed
	@Override
	public void s(int i, c.a.a.a.e headers[], byte body[], Throwable throwable)
	{
		active.renderOrder();
	}

	// Request succeeded
	@Override
	public void u(int i, c.a.a.a.e headers[], byte body[])
	{
		active.renderOrder();
	}
}
