/*
 * Feeds the News activity's JSON array, reached through the response handler, into a list of rows
 * that show each title. getView inflates a new row on every call, ignoring convertView. It tags
 * the clickable item with its position, which News.onClick uses to find the news id.
 */
package ru.fensatix.income;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class NewsAdapter extends BaseAdapter {
	final NewsResponseHandler handler;

	NewsAdapter(NewsResponseHandler newsResponseHandler)
	{
		super();
		handler = newsResponseHandler;
	}

	@Override
	public int getCount()
	{
		return handler.newsActivity.news.length();
	}

	@Override
	public Object getItem(int i)
	{
		return handler.newsActivity.news.optJSONObject(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = handler.newsActivity.getLayoutInflater().inflate(R.layout.item_news, parent, false);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(handler.newsActivity.news.optJSONObject(position).optString("title"));
		view.findViewById(R.id.item).setTag(position);
		return view;
	}
}
