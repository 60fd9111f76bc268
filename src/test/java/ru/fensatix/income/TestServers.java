package ru.fensatix.income;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import server.Backend;
import server.VkRoutingClient;
import server.VkServer;

/**
 * The host's side of the tests: the backend and VK replacements on this machine, Main.client's VK
 * host routed to them, and the device's part in sign-in.
 */
final class TestServers
{
	static void start() throws Exception
	{
		Backend.start();
		VkServer.start();
		Main.client = new VkRoutingClient(false, 80, 443);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The account the user picks in Google's sign-in screen. */
	static Intent account(String id)
	{
		return new Intent().putExtra("googleSignInAccount", new GoogleSignInAccount(id, "token-" + id, id + "@example.com", "User " + id, Uri.parse(Backend.BASE + "/img/336699.png")));
	}

	/**
	 * Starts Main past the policy and intro, grants what sign-in asks for, picks the account and
	 * waits until login.php has loaded the profile.
	 */
	static Main signedIn(String id) throws Exception
	{
		start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("policy", true).putBoolean("intro", true).commit();
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account(id));
		waitFor(() -> main.profileLoaded);
		return main;
	}
}
