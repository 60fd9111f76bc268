/*
 * Drives the News screen from Main's menu and checks how a row opens and closes. A tap on a row's
 * item loads the full text and shows it with its date block, and a second tap hides both. The
 * offline test relies on a row keeping its text after one load, so only rows never loaded need the
 * network.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static ru.fensatix.income.TestServers.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news list and a news item's full text. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
	@Test
	public void tapShowsTheFullTextAndASecondTapFoldsIt() throws Exception
	{
		News news = open(user("news"), R.id.menuNews, News.class);
		assertEquals(news.getString(R.string.menuNewsFull), text(news, R.id.header));
		ListView list = news.findViewById(R.id.list);
		View first = row(list, 0);
		// The "news" account is served exactly two items, and only the first row's contents are
		// checked.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Новые задания каждый день", text(first, R.id.title));
		first.findViewById(R.id.item).performClick();
		// The full text arrives asynchronously, so the test polls until it is visible before
		// reading it.
		waitFor(() -> first.findViewById(R.id.text).getVisibility() == View.VISIBLE);
		assertEquals("Мы добавили задания на посещение сайтов. Заходите чаще!", text(first, R.id.text).trim());
		assertEquals("01.03.2024", text(first, R.id.date));
		assertEquals(View.VISIBLE, first.findViewById(R.id.dateAll).getVisibility());
		first.findViewById(R.id.item).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.text).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.dateAll).getVisibility());
	}

	/** Offline, an item never opened shows errorInet, while one loaded before opens from what it holds. */
	@Test
	public void loadedItemReopensOffline() throws Exception
	{
		News news = open(user("news-offline"), R.id.menuNews, News.class);
		ListView list = news.findViewById(R.id.list);
		View first = row(list, 0), second = row(list, 1);
		first.findViewById(R.id.item).performClick();
		waitFor(() -> first.findViewById(R.id.text).getVisibility() == View.VISIBLE);
		// Folds the first row again while still online, so reopening it offline below can only use
		// the text it already holds.
		first.findViewById(R.id.item).performClick();
		offline();
		second.findViewById(R.id.item).performClick();
		assertEquals(news.getString(R.string.errorInet), toast());
		// A failed load leaves the second row closed rather than opening an empty body.
		assertEquals(View.GONE, second.findViewById(R.id.text).getVisibility());
		first.findViewById(R.id.item).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.text).getVisibility());
		assertEquals("01.03.2024", text(first, R.id.date));
	}
}
