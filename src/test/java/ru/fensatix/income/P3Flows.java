package ru.fensatix.income;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.VkRoutingClient;

/** What the P3 tests share: a user with taken orders, the Active list, the order screens, the browser's part. */
final class P3Flows
{
	static final String APP = "Установите «Погода рядом»", WEB = "Посетите интернет-магазин", VK = "Репост записи сообщества", HOME = "com.android.launcher3";
	static int users;
	static String store;
	static Main main;
	static Intent list;

	/** A fresh user signed in on Main, on a device with a launcher, against a catalogue whose web visits last three seconds. */
	static Main user() throws Exception
	{
		day(86400);
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = HOME;
		home.activityInfo.name = HOME + ".Launcher";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		store = "p3-" + (++users) + "-" + System.nanoTime();
		return main = TestServers.signedIn(store);
	}

	/** The backend's day from now on: later steps of a test's order come due within the test. */
	static void day(int seconds) throws Exception
	{
		Path fast = Files.createTempFile("p3-catalogue", ".json");
		fast.toFile().deleteOnExit();
		Files.writeString(fast, Files.readString(Paths.get("stubs/server/catalogue.json")).replaceFirst("\"day_seconds\": *\\d+", "\"day_seconds\": " + seconds).replaceAll("\"time\": \"\\d+\"", "\"time\": \"3\""));
		System.setProperty("server.catalogue", fast.toString());
	}

	/** The package, with a launcher activity, as the store installs it. */
	static void install(String pkg)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	/** A signed call of the signed-in user, as the new-order screens post it. */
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

	/** Takes a catalogue order (order_start, order_web_start or order_vk_start); returns the active id. */
	static String take(String start, String order) throws Exception
	{
		return call(start, "id_order", order).getString("id");
	}

	/** Main's menu opens the Active list; waits until it shows these titles. */
	static Active active(String... titles) throws Exception
	{
		main.findViewById(R.id.menuActive).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(102, started.requestCode);
		Active active = Robolectric.buildActivity(Active.class, list = started.intent).setup().get();
		shows(active, titles);
		return active;
	}

	static void shows(Active active, String... titles) throws Exception
	{
		TestServers.waitFor(() -> String.join("|", titles(active)).equals(String.join("|", titles)));
	}

	static String[] titles(Active active)
	{
		ListView list = active.findViewById(R.id.list);
		String[] titles = new String[list.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) titles[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtTitle)).getText().toString();
		return titles;
	}

	/** Taps the row with this title; returns the intent it started with request code 100. */
	static Intent tap(Active active, String title)
	{
		ListView list = active.findViewById(R.id.list);
		String[] titles = titles(active);
		for (int i = 0; i < titles.length; i++)
			if (titles[i].equals(title)) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		ShadowActivity.IntentForResult started = shadowOf(active).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		return started.intent;
	}

	/** The screen the intent opens, once its order call has answered. */
	static <T extends Activity> T screen(Class<T> type, Intent intent) throws Exception
	{
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestServers.waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.txtTitle) != null);
		return activity;
	}

	/** A screen opened from the Active list, as ActiveItemClickListener builds its intent. */
	static <T extends Activity> T screen(Class<T> type, String id) throws Exception
	{
		return screen(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id_order", id));
	}

	/** Runs the main looper until the condition holds, for timers that count real seconds. */
	static void waitFor(int seconds, BooleanSupplier condition) throws Exception
	{
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		TestServers.waitFor(condition);
	}

	static boolean shown(Activity activity, int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean done(Activity activity, int id)
	{
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.check_done;
	}

	static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(Activity activity, int text) throws Exception
	{
		TestServers.waitFor(() -> activity.getString(text).equals(toast()));
	}

	/** The browser shows a page: it navigates (unless the app just loaded it) and reports start and end. */
	static void visit(WebView web, String url)
	{
		if (!url.equals(shadowOf(web).getLastLoadedUrl())) web.loadUrl(url);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void console(WebView web, String message)
	{
		shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "", 0, ConsoleMessage.MessageLevel.LOG));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The browser's request, through the route to VK; returns the redirect target or the page. */
	static String browse(String url, String cookie, String form) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL(VkRoutingClient.route(url)).openConnection();
		http.setInstanceFollowRedirects(false);
		if (cookie != null) http.setRequestProperty("Cookie", cookie);
		if (form != null)
		{
			http.setDoOutput(true);
			http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		String location = http.getHeaderField("Location");
		return location != null ? location : new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
