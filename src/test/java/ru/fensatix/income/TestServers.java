/*
 * Test helpers for the app's Robolectric tests: they start the in-process backend and VK servers,
 * point Main.client at them, and act as the device, the user and the browser around them. A test
 * usually calls user() first. That registers a launcher, makes a unique store id and goes through
 * signedIn(): servers up, preferences and permissions set, Main built, the sign-in request
 * answered and the profile awaited. Later helpers post signed calls, read and tap lists, drive
 * dialogs and WebView callbacks, or send raw HTTP through VkRoutingClient.route, and every
 * asynchronous step is awaited with waitFor. The static fields carry state between calls: open()
 * records the request that back() answers, and user() keeps the store id and Main it made.
 */
package ru.fensatix.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.VkRoutingClient;
import server.VkServer;

/**
 * The host's side of the tests: the backend and VK replacements on this machine, Main.client's VK
 * host routed to them, the device's part in sign-in, and what the user and the browser do.
 */
final class TestServers
{
	/**
	 * Package of the home activity that user() registers, so an ACTION_MAIN intent with
	 * CATEGORY_HOME resolves to a launcher on the shadow package manager.
	 */
	static final String HOME = "com.android.launcher3";
	/**
	 * Granted to the application in signedIn before Main is built, so checks for these permissions
	 * already pass when Main starts.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
	/**
	 * Counts user() calls; joined with System.nanoTime, it keeps two users made in one test, or in
	 * different tests on the same backend, from sharing a store id.
	 */
	static int users;
	static String store;
	static Main main;
	/**
	 * The start-for-result that open() took from Main; back() answers it, so back() needs an
	 * open() before it or it fails on null.
	 */
	static ShadowActivity.IntentForResult request;

	/**
	 * Called by every signedIn; Backend.start returns the backend already running in this class
	 * loader, so only the first call creates one. Main.client is replaced only after both servers
	 * are up.
	 */
	static void start() throws Exception
	{
		Backend.start();
		VkServer.start();
		Main.client = new VkRoutingClient(false, 80, 443);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Wall-clock deadline: the ten seconds include looper idling and sleeps, not only server
		// time.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			// The condition is tested before anything runs, so one that already holds returns at
			// once; past the deadline the assertion fails with "timed out" instead of looping on.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Runs what other threads have posted to the main looper, such as HTTP response
			// callbacks; without it those callbacks never run and the condition cannot turn true.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The account the user picks in Google's sign-in screen. */
	static Intent account(String id)
	{
		return new Intent().putExtra("googleSignInAccount", new GoogleSignInAccount(id, "token-" + id, id + "@example.com", "User " + id, Uri.parse(Backend.BASE + "/img/336699.png")));
	}

	static Main signedIn(String id) throws Exception
	{
		// Opens Main with a bare intent; callers that need extras use the two-argument form.
		return signedIn(id, new Intent(RuntimeEnvironment.getApplication(), Main.class));
	}

	/**
	 * Starts Main (with the intent that opens it) past the policy and intro, grants what sign-in asks for,
	 * picks the account and waits until login.php has loaded the profile.
	 */
	static Main signedIn(String id, Intent intent) throws Exception
	{
		start();
		// commit writes both flags synchronously, so Main already reads them as true when it is
		// created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("policy", true).putBoolean("intro", true).commit();
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// setup() takes Main through create, start, resume and visible, so whatever Main starts on
		// launch is queued by the time it returns.
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
		// 202 is the request code of the sign-in request; any other first start-for-result fails
		// here.
		assertEquals(202, signIn.requestCode);
		// Answers that request as Google's screen would: RESULT_OK with the account under
		// "googleSignInAccount", delivered to Main's onActivityResult.
		shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account(id));
		waitFor(() -> main.profileLoaded);
		return main;
	}

	/** A fresh user (each test its own account on the shared backend) signed in on Main, on a device with a launcher. */
	static Main user(String name) throws Exception
	{
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = HOME;
		home.activityInfo.name = HOME + ".Launcher";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// Example: user("orders") as the third user gives "orders-3-" followed by the current
		// nanoTime.
		store = name + "-" + (++users) + "-" + System.nanoTime();
		// Keeps the Main in the static field as well as returning it.
		return main = signedIn(store);
	}

	/** The backend's catalogue with days of these seconds (and, given a time, web visits of it), until the property is cleared. */
	static void catalogue(int day, String time) throws Exception
	{
		// A new temporary file for each call, removed when the JVM exits, so the catalogue file in
		// the tree stays unchanged.
		Path copy = Files.createTempFile("catalogue", ".json");
		copy.toFile().deleteOnExit();
		// Read relative to the working directory; only the first day_seconds changes, and any
		// spaces may follow the colon. Example: day 2 turns "day_seconds": 86400 into
		// "day_seconds": 2, Backend.day() then gives a 2000 ms day, and rate and dayN steps come
		// due within seconds.
		String json = Files.readString(Paths.get("stubs/server/catalogue.json")).replaceFirst("\"day_seconds\": *\\d+", "\"day_seconds\": " + day);
		// With a time, every "time": "<digits>" entry is replaced, so all web orders share it;
		// postback_start.php's page waits that many seconds before posting back, so "0" posts back
		// at once.
		Files.writeString(copy, time == null ? json : json.replaceAll("\"time\": \"\\d+\"", "\"time\": \"" + time + "\""));
		// Backend.catalogue() reads the file this property names and re-reads it when its
		// modification time or size changes.
		System.setProperty("server.catalogue", copy.toString());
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
		// Only the launcher query limited to pkg resolves to pkg.Main, so a launch intent for this
		// package can be found.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	/** A signed call of the signed-in user, as the app's screens post it; fails on a server refusal. */
	static JSONObject call(String name, String... keyValues) throws Exception
	{
		// keyValues are key, value pairs in order; an odd count throws
		// ArrayIndexOutOfBoundsException. Example: call("orders", "type", "0") posts type=0 plus
		// the hash to /app/orders.php.
		HashMap params = new HashMap();
		for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
		// One-element arrays hold the outcome because the anonymous handler can write to captured
		// arrays but not to local variables.
		JSONObject[] answer = new JSONObject[1];
		String[] refusal = new String[1];
		// buildSignedParams adds the hash that Backend.checkHash recomputes; a bad hash, a missing
		// session or any other backend Fail comes back as plain text.
		Main.client.post(RuntimeEnvironment.getApplication(), Backend.BASE + "/app/" + name + ".php", Main.buildSignedParams(params), new JsonHttpResponseHandler()
		{
			// Only a JSON object answer is caught; a JSON array goes to another onSuccess overload
			// left to the library, so neither holder is set and waitFor times out.
			@Override
			public void onSuccess(int status, Header[] headers, JSONObject json) { answer[0] = json; }

			// Plain-text refusals such as "bad hash" arrive here with their text; a failure with
			// no text leaves refusal null and also ends in a timeout.
			@Override
			public void onFailure(int status, Header[] headers, String text, Throwable error) { refusal[0] = text; }
		});
		waitFor(() -> answer[0] != null || refusal[0] != null);
		assertNull(refusal[0]);
		return answer[0];
	}

	/** The staff's desk (support_answer, block): a form posted to /admin/, no hash or session. */
	static void admin(String name, String form) throws Exception
	{
		// No cookie is sent, and the form becomes a POST body that Backend.read parses as
		// url-encoded fields. Example: admin("support_answer", "id_subject=1&text=Done&close=1")
		// replies to ticket 1 and closes it.
		browse(Backend.BASE + "/admin/" + name + ".php", null, form);
	}

	static String toast()
	{
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(Activity activity, int text) throws Exception
	{
		// Only the latest toast is compared, so a matching toast shown before the action satisfies
		// the wait at once.
		waitFor(() -> activity.getString(text).equals(toast()));
	}

	static void offline()
	{
		// From here on, a request for the active network gets null.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static String text(Activity screen, int id)
	{
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id)
	{
		// A missing id throws NullPointerException; a view that is not a TextView throws
		// ClassCastException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list's row at a position, laid out as on screen; waits until the list has it. */
	static View row(ListView list, int position) throws Exception
	{
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// A ListView makes no child views until it is measured and laid out; a fixed 480 by 4000
		// px gives room for many rows at once.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Children are numbered from the first visible row; a row that did not fit in 4000 px
		// gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The titles of an order list (Orders' tab, Active). */
	static String[] titles(Activity screen)
	{
		ListView list = screen.findViewById(R.id.list);
		String[] titles = new String[list.getAdapter().getCount()];
		// getView with a null convertView builds a fresh row from the adapter instead of reading
		// an on-screen child, so no layout is needed.
		for (int i = 0; i < titles.length; i++) titles[i] = text(list.getAdapter().getView(i, null, list), R.id.txtTitle);
		return titles;
	}

	/** Waits until the order list shows these titles. */
	static void shows(Activity screen, String... titles) throws Exception
	{
		// Both sides are joined with "|", so order counts: shows(screen, "A", "B") waits for
		// exactly the two rows A then B.
		waitFor(() -> String.join("|", titles(screen)).equals(String.join("|", titles)));
	}

	/** Taps the order list's row with this title; returns the screen it opened, with request code 100 (null if none). */
	static Intent tap(Activity screen, String title)
	{
		ListView list = screen.findViewById(R.id.list);
		String[] titles = titles(screen);
		for (int i = 0; i < titles.length; i++)
			if (titles[i].equals(title)) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		if (started == null) return null;
		// A start for result is also recorded as a plain start; taking it here keeps started() and
		// next() from returning this screen later.
		shadowOf(screen).getNextStartedActivity();
		assertEquals(100, started.requestCode);
		return started.intent;
	}

	/** Taps the row with this title, which opens the order's screen of its type. */
	static Intent opens(Activity screen, String title, Class<?> type, String id)
	{
		Intent intent = tap(screen, title);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id_order"));
		return intent;
	}

	/** A claim from the order screen's dialog: blank text is refused, a text goes to add_claim.php; once sent, the dialog and the button go. */
	static void claim(Activity screen, String answer) throws Exception
	{
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnClaim).getVisibility());
		screen.findViewById(R.id.btnClaim).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtClaim)).setText("  ");
		// Sent with two spaces first; the errorClaim toast is checked straight after, with no
		// waiting, so the refusal must come without a server round trip.
		dialog.findViewById(R.id.btnSend).performClick();
		assertEquals(screen.getString(R.string.errorClaim), toast());
		((EditText) dialog.findViewById(R.id.txtClaim)).setText("Страница не открывается");
		dialog.findViewById(R.id.btnSend).performClick();
		waitFor(() -> answer.equals(toast()));
		// Only the claimSended toast counts as sent: then the dialog must be closed and the button
		// gone, while any other answer leaves both in place.
		boolean sent = answer.equals(screen.getString(R.string.claimSended));
		assertEquals(!sent, dialog.isShowing());
		assertEquals(sent ? View.GONE : View.VISIBLE, screen.findViewById(R.id.btnClaim).getVisibility());
	}

	/** An SSL error on an order page names the error and offers no way on: its one button cancels the load. */
	static void sslCancels(WebView web) throws Exception
	{
		StringBuilder answer = new StringBuilder();
		// Records which of proceed or cancel the page's handling calls.
		SslErrorHandler handler = new SslErrorHandler()
		{
			@Override
			public void proceed() { answer.append("proceed"); }

			@Override
			public void cancel() { answer.append("cancel"); }
		};
		// The WebViewClient is called directly with SSL_UNTRUSTED for a certificate issued to
		// CN=site by CN=ca.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=site", "CN=ca", new Date(), new Date())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(dialog::isShowing);
		assertEquals(web.getContext().getString(R.string.errorSsl1), shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Waits for the handler call, then requires that it was cancel and never proceed.
		waitFor(() -> answer.length() > 0);
		assertEquals("cancel", answer.toString());
	}

	/** Taps a Main menu entry and starts the screen it asked for, with its intent. */
	static <T extends Activity> T open(Main main, int menu, Class<T> screen) throws Exception
	{
		main.findViewById(menu).performClick();
		request = shadowOf(main).getNextStartedActivityForResult();
		// Drops the plain-start copy of the same start, so started() and next() do not return this
		// screen later.
		shadowOf(main).clearNextStartedActivities();
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, request.intent).setup().get();
	}

	/** The screen opened last returns to Main, which reloads the profile; waits for the new balance. */
	static void back(Main main) throws Exception
	{
		// back() waits for this text to change, so it only suits a screen whose closing leads to a
		// new balance; otherwise it times out.
		String before = text(main, R.id.txtMoney);
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> !before.equals(text(main, R.id.txtMoney)));
	}

	/** The intent of the screen the activity started last. */
	static Intent started(Activity from, Class<?> screen)
	{
		// Consumes the next started intent; when none is left, the component check throws
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the screen the activity asked for last. */
	static <T extends Activity> T next(Activity from, Class<T> screen)
	{
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** The browser shows a page: it navigates (unless the app just loaded it) and reports start and end. */
	static void visit(WebView web, String url)
	{
		// Skips loadUrl when the app just loaded this URL, so the shadow records no second load.
		if (!url.equals(shadowOf(web).getLastLoadedUrl())) web.loadUrl(url);
		// Start and finish are fired here, in that order, then the main looper runs what they
		// posted.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void console(WebView web, String message)
	{
		// Delivers a LOG-level message as page JavaScript would. Example: "boostapp order end" is
		// what postback_start.php's page logs once its postback answers ok.
		shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "", 0, ConsoleMessage.MessageLevel.LOG));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The browser's request, through the route to VK; returns the redirect target or the page. */
	static String browse(String url, String cookie, String form) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL(VkRoutingClient.route(url)).openConnection();
		// Redirects are not followed, so a Location header reaches the caller.
		http.setInstanceFollowRedirects(false);
		// cookie is a whole header value, such as sid=<hex> from login.php; null sends none.
		if (cookie != null) http.setRequestProperty("Cookie", cookie);
		if (form != null)
		{
			// setDoOutput makes the request a POST, with the form string as its UTF-8 body.
			http.setDoOutput(true);
			http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the header sends the request. Without a Location header the body is returned; an
		// error status makes getInputStream throw IOException, so a refusal fails the caller.
		String location = http.getHeaderField("Location");
		return location != null ? location : new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** VK's login page answers the sign-in (or the refusal) with a redirect; returns where it points. */
	static String vkLogin(String url, String answer) throws Exception
	{
		// answer is appended to the routed URL as it stands.
		HttpURLConnection login = (HttpURLConnection) new URL(VkRoutingClient.route(url) + answer).openConnection();
		login.setInstanceFollowRedirects(false);
		assertEquals(302, login.getResponseCode());
		return login.getHeaderField("Location");
	}
}
