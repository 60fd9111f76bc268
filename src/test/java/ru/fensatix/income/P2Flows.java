package ru.fensatix.income;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** What the P2 tests share: a user on Main, the order list from Main's menu, an order's screen from the list. */
final class P2Flows
{
	static final String HOME = "com.android.launcher3";
	static int users;
	static Main main;

	/** A fresh user signed in on Main, on a device with a launcher. */
	static Main user() throws Exception
	{
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = HOME;
		home.activityInfo.name = HOME + ".Launcher";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		return main = TestServers.signedIn("p2-" + (++users) + "-" + System.nanoTime());
	}

	static void install(String pkg)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Main's menu opens the list; waits until the tab shows the given titles. */
	static Orders orders(String... titles) throws Exception
	{
		main.findViewById(R.id.menuOrders).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).getNextStartedActivity();
		assertEquals(101, started.requestCode);
		Orders orders = Robolectric.buildActivity(Orders.class, started.intent).setup().get();
		shows(orders, titles);
		return orders;
	}

	static void shows(Orders orders, String... titles) throws Exception
	{
		TestServers.waitFor(() -> String.join("|", titles(orders)).equals(String.join("|", titles)));
	}

	static String[] titles(Orders orders)
	{
		ListView list = orders.findViewById(R.id.list);
		String[] titles = new String[list.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) titles[i] = text(row(list, i), R.id.txtTitle);
		return titles;
	}

	static View row(ListView list, int position)
	{
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the row with this title; returns the screen it opened, with request code 100. */
	static Intent tap(Orders orders, String title)
	{
		ListView list = orders.findViewById(R.id.list);
		String[] titles = titles(orders);
		for (int i = 0; i < titles.length; i++)
			if (titles[i].equals(title)) list.performItemClick(row(list, i), i, i);
		ShadowActivity.IntentForResult started = shadowOf(orders).getNextStartedActivityForResult();
		if (started == null) return null;
		shadowOf(orders).getNextStartedActivity();
		assertEquals(100, started.requestCode);
		return started.intent;
	}

	/** The order screen the tap opened, once order_new.php has filled it. */
	static <T extends Activity> ActivityController<T> screen(Orders orders, String title, Class<T> type) throws Exception
	{
		Intent intent = tap(orders, title);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		T activity = screen.get();
		while (shadowOf(activity).getNextStartedActivity() != null);
		TestServers.waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.txtTitle) != null);
		return screen;
	}

	static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(Activity activity, int text) throws Exception
	{
		TestServers.waitFor(() -> activity.getString(text).equals(toast()));
	}

	/** A signed call of the signed-in user, as another screen would send it. */
	static JSONObject call(String name, String... keyValues) throws Exception
	{
		HashMap params = new HashMap();
		for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
		JSONObject[] answer = new JSONObject[1];
		Main.client.post(RuntimeEnvironment.getApplication(), Backend.BASE + "/app/" + name + ".php", Main.buildSignedParams(params), new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int status, Header[] headers, JSONObject json) { answer[0] = json; }
		});
		TestServers.waitFor(() -> answer[0] != null);
		return answer[0];
	}
}
