package ru.fensatix.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.Backend;

/** What the P4 tests share: the server calls of other screens, menus, rows and views as the user sees them. */
final class P4Flows
{
	static int users;
	static String store;

	/** A fresh user signed in on Main (each test gets its own account on the shared backend). */
	static Main user(String name) throws Exception
	{
		store = "p4-" + name + "-" + (++users) + "-" + System.nanoTime();
		return TestServers.signedIn(store);
	}

	/** The same user signs in again (the app started anew). */
	static Main again(String user) throws Exception
	{
		store = user;
		return TestServers.signedIn(user);
	}

	/** A signed call of the signed-in user, as the app's screens post it; fails on a server refusal. */
	static JSONObject call(String name, String... keyValues) throws Exception
	{
		HashMap params = new HashMap();
		for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
		JSONObject[] answer = new JSONObject[1];
		String[] refusal = new String[1];
		Main.client.post(RuntimeEnvironment.getApplication(), Backend.BASE + "/app/" + name + ".php", Main.buildSignedParams(params), new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int status, Header[] headers, JSONObject json) { answer[0] = json; }

			@Override
			public void onFailure(int status, Header[] headers, String text, Throwable error) { refusal[0] = text; }
		});
		TestServers.waitFor(() -> answer[0] != null || refusal[0] != null);
		assertNull(refusal[0]);
		return answer[0];
	}

	/** Takes and finishes a web order (the web screen's start and end calls); returns the job id. */
	static String finishWeb(String order) throws Exception
	{
		String id = call("order_web_start", "id_order", order).optString("id");
		call("order_web_end", "id_order", id);
		return id;
	}

	/** Takes a VK order and reports the repost, which finishes an order of one step. */
	static String finishVk(String order) throws Exception
	{
		String id = call("order_vk_start", "id_order", order).optString("id");
		call("order_vk_active", "id_order", id, "action", "open", "id_repost", "7");
		return id;
	}

	/** Takes an app order and does its steps (with days of 0 s the later days are due at once). */
	static String finishApp(String order, String... steps) throws Exception
	{
		String id = call("order_start", "id_order", order).optString("id");
		days(0);
		try
		{
			for (String step : steps) call("order_active", "id_order", id, "action", step);
		} finally
		{
			System.clearProperty("server.catalogue");
		}
		return id;
	}

	/** The backend's catalogue with days of the given length, until the property is cleared. */
	static void days(int seconds) throws Exception
	{
		Path fast = Files.createTempFile("catalogue", ".json");
		Files.writeString(fast, Files.readString(Paths.get("stubs/server/catalogue.json")).replaceFirst("\"day_seconds\": *\\d+", "\"day_seconds\": " + seconds));
		System.setProperty("server.catalogue", fast.toString());
	}

	/** The partner network reports the user's offer as done. */
	static void partnerDone(String order) throws Exception
	{
		assertEquals("ok", new String(new URL(Backend.BASE + "/app/postback.php?partner=" + order + "&id_store=" + store).openStream().readAllBytes()));
	}

	static ShadowActivity.IntentForResult request;

	/** Taps a Main menu entry and starts the screen it asked for, with its intent. */
	static <T extends Activity> T open(Main main, int menu, Class<T> screen) throws Exception
	{
		main.findViewById(menu).performClick();
		request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).clearNextStartedActivities();
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, request.intent).setup().get();
	}

	/** The screen opened last returns to Main, which reloads the profile; waits for the new balance. */
	static void back(Main main) throws Exception
	{
		CharSequence before = ((TextView) main.findViewById(R.id.txtMoney)).getText().toString();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		TestServers.waitFor(() -> !before.equals(((TextView) main.findViewById(R.id.txtMoney)).getText().toString()));
	}

	/** Starts the screen the activity asked for last. */
	static <T extends Activity> T next(Activity from, Class<T> screen)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The list's row at a position, laid out as on screen; waits until the list has it. */
	static View row(ListView list, int position) throws Exception
	{
		TestServers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a list row as the user does. */
	static void tap(ListView list, int position) throws Exception
	{
		list.performItemClick(row(list, position), position, position);
	}

	static String text(Activity screen, int id)
	{
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int image(Activity screen, int id)
	{
		return image(screen.getWindow().getDecorView(), id);
	}

	/** The drawable resource an image view shows (0 if none from a resource). */
	static int image(View root, int id)
	{
		Drawable drawable = ((ImageView) root.findViewById(id)).getDrawable();
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** Waits until an image view shows a downloaded picture. */
	static void waitForPicture(View root, int id) throws Exception
	{
		TestServers.waitFor(() -> ((ImageView) root.findViewById(id)).getDrawable() != null && root.findViewById(id).getVisibility() == View.VISIBLE);
	}

	static void offline()
	{
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
