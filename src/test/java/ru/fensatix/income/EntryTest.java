/*
 * Runs the entry path under Robolectric against the servers start brings up: first start,
 * permissions, sign-in, push token, menu, back, empty lists and Social. main() marks policy and
 * intro as seen in the default prefs before building Main, so those tests begin at the permission
 * steps. The steps come in the order Main requires: overlay permission with request 201, runtime
 * permissions with 200, Google sign-in with 202. Menu items then open screens with request codes
 * from 101 up. nextForResult consumes the started intent it checks, so each call sees the next
 * one. recordPosts replaces Main.client for the rest of a test.
 */
package ru.fensatix.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.TestServers.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import server.VkRoutingClient;

/**
 * Entry, sign-in, the menu, back and Social, run on Main as the user meets it.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest
{
	static SharedPreferences prefs()
	{
		// The app's own default prefs, where policy, intro, push and rate are read and written.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Main past policy and intro, before any permission is granted. */
	static Main main() throws Exception
	{
		start();
		prefs().edit().putBoolean("policy", true).putBoolean("intro", true).commit();
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static IntentForResult nextForResult(Activity activity, int requestCode)
	{
		// Consumes the next activity started for result; when none was started, started is null
		// and the next line throws.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	static void assertToast(int text)
	{
		assertEquals(RuntimeEnvironment.getApplication().getString(text), toast());
	}

	static void clickDialog(int button)
	{
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		// Runs the work the dialog button posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The layout's only Button (policy and intro carry one without an id). */
	static Button button(View view)
	{
		// Depth first, the first Button found wins; a layout without one gives null.
		if (view instanceof Button) return (Button) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			Button button = button(((ViewGroup) view).getChildAt(i));
			if (button != null) return button;
		}
		return null;
	}

	/** From here on Main.client notes every POST it sends, as url?params. */
	static List<String> recordPosts()
	{
		List<String> sent = new ArrayList<>();
		// The recording client still sends each POST through super.post, so the app receives its
		// replies as before; params is noted as RequestParams renders itself.
		Main.client = new VkRoutingClient(false, 80, 443)
		{
			@Override
			public RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface handler)
			{
				sent.add(url + "?" + params);
				return super.post(context, url, params, handler);
			}
		};
		return sent;
	}

	static int background(Activity activity, int id)
	{
		// Gives the drawable resource the view's background was made from, so the intro page
		// markers can be told apart.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstStartGoesThroughPolicyAndIntroToTheMenu() throws Exception
	{
		start();
		Main first = Robolectric.buildActivity(Main.class).setup().get();
		// Without the policy flag Main finishes at once and starts Policy.
		assertTrue(first.isFinishing());
		Policy policy = next(first, Policy.class);
		button(policy.findViewById(android.R.id.content)).performClick();
		assertTrue(prefs().getBoolean("policy", false));
		IntroStart intro = next(policy, IntroStart.class);
		ViewPager pager = intro.findViewById(R.id.pager);
		// Three intro pages; the marker of the shown page uses intro_active and the others
		// intro_default.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(R.drawable.intro_active, background(intro, R.id.intro0));
		pager.setCurrentItem(2);
		assertEquals(R.drawable.intro_default, background(intro, R.id.intro0));
		assertEquals(R.drawable.intro_active, background(intro, R.id.intro2));
		button(intro.findViewById(android.R.id.content)).performClick();
		assertTrue(prefs().contains("intro"));
		Main main = next(intro, Main.class);
		assertFalse(main.isFinishing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.menuOrders).getVisibility());
	}

	@Test
	public void signInAsksForPermissionsThenShowsTheAccountAndTheProfile() throws Exception
	{
		Main main = main();
		IntentForResult overlay = nextForResult(main, 201);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
		// Both replies are RESULT_CANCELED: the first gives error_permission_overlay while
		// overlays are not allowed. Once they are, the same reply moves on to the permission
		// request, so the overlay setting decides and not the result code.
		shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
		assertToast(R.string.error_permission_overlay);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
		assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
		// One denied permission out of four is enough for error_permissions.
		int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
		main.onRequestPermissionsResult(200, PERMISSIONS, denied);
		assertToast(R.string.error_permissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// new int[4] is all zeros, which is PERMISSION_GRANTED for each permission.
		main.onRequestPermissionsResult(200, PERMISSIONS, new int[4]);
		IntentForResult signIn = nextForResult(main, 202);
		shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account("p1-signin"));
		assertEquals("User p1-signin", text(main, R.id.txtName));
		waitFor(() -> main.profileLoaded && ((ImageView) main.findViewById(R.id.avatar)).getDrawable() != null);
		View root = main.getWindow().getDecorView();
		assertEquals(main.getString(R.string.money) + "0.00" + main.getString(R.string.rub), text(root, R.id.txtMoney));
		assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
		assertEquals("8", text(root, R.id.notifOrders));
		assertEquals(View.VISIBLE, main.findViewById(R.id.notifOrders).getVisibility());
		// Each badge is hidden when its text is "0" and shown otherwise.
		for (int badge : new int[] {R.id.notifActive, R.id.notifMoney, R.id.notifHistory, R.id.notifNews, R.id.notifReferrals, R.id.notifSupport})
			assertEquals(text(root, badge).equals("0") ? View.GONE : View.VISIBLE, main.findViewById(badge).getVisibility());
	}

	/** A cancelled sign-in, a refused login, a user refused by the staff and an invalid token. */
	@Test
	public void signInFailuresShowErrorAuthOrAskAgain() throws Exception
	{
		Main main = main();
		nextForResult(main, 201);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		main.onRequestPermissionsResult(200, PERMISSIONS, new int[4]);
		IntentForResult signIn = nextForResult(main, 202);
		// A cancelled sign-in shows errorAuth and leaves Main unauthorized.
		shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		assertToast(R.string.errorAuth);
		assertFalse(main.authorized);
		// Clears the earlier toast so the next wait can only match a new one.
		ShadowToast.reset();
		// login.php refuses an empty id_store with a plain-text answer
		shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account(""));
		waitFor(() -> main.getString(R.string.errorAuth).equals(toast()) && !main.progressDialog.isShowing());
		assertFalse(main.profileLoaded);
		// a refused user's login answers no_access: its text shows and the profile stays unloaded
		call("login", "id_store", "p1-blocked", "token", "t");
		// The staff block carries the text the app then shows as its toast.
		admin("block", "id_store=p1-blocked&text=Доступ закрыт");
		shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account("p1-blocked"));
		waitFor(() -> "Доступ закрыт".equals(toast()));
		assertFalse(main.profileLoaded);
		assertEquals(View.GONE, main.findViewById(R.id.header).getVisibility());
		// an empty ID token is answered with invalid_token: the token is cleared and sign-in asked again
		Intent noToken = account("p1-token");
		// Replaces the account extra with one whose ID token is empty.
		noToken.putExtra("googleSignInAccount", new com.google.android.gms.auth.api.signin.GoogleSignInAccount("p1-token", "", "t@example.com", "T", null));
		shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, noToken);
		// After invalid_token Main starts sign-in again by itself; the test waits for that start.
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		nextForResult(main, 202);
		assertFalse(main.authorized);
	}

	@Test
	public void pushTokenIsStoredAndSentWithTheNextLogin() throws Exception
	{
		Main main = signedIn("p1-push");
		// At sign-in the Firebase instance token is stored under "push".
		assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), prefs().getString("push", null));
		// A new token from the Firebase service replaces the stored one at once.
		Robolectric.setupService(Firebase.class).onNewToken("push-2");
		assertEquals("push-2", prefs().getString("push", null));
		List<String> sent = recordPosts();
		main.findViewById(R.id.menuNews).performClick();
		// Returning from News (request 105) makes Main log in again; the first POST recorded since
		// recordPosts is that login and carries the new token.
		shadowOf(main).receiveResult(nextForResult(main, 105).intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> main.profileLoaded);
		assertTrue(sent.get(0), sent.get(0).contains("/app/login.php?") && sent.get(0).contains("push=push-2"));
	}

	@Test
	public void menuOpensEachSectionOnceSignedIn() throws Exception
	{
		Main main = signedIn("p1-menu");
		int[] items = {R.id.menuOrders, R.id.menuActive, R.id.menuMoney, R.id.menuHistory, R.id.menuNews, R.id.menuReferrals, R.id.menuSocial, R.id.menuSupport, R.id.menuFaq};
		Class<?>[] screens = {Orders.class, Active.class, Money.class, History.class, News.class, Referrals.class, Social.class, Support.class, Faq.class};
		for (int i = 0; i < items.length; i++)
		{
			main.findViewById(items[i]).performClick();
			// Request codes follow the items' order, Orders 101 through Faq 109.
			IntentForResult started = nextForResult(main, 101 + i);
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			// A new user's balance is passed to Money as a float extra of 0.
			if (items[i] == R.id.menuMoney) assertEquals(0f, started.intent.getFloatExtra("money", -1), 0);
		}
	}

	/** A list's reply without items (nothing listed yet) leaves each list empty. */
	@Test
	public void replyWithoutItemsLeavesEachListEmpty() throws Exception
	{
		Main main = user("empty");
		// Each handler below gets a JSON object with no keys at all.
		JSONObject none = new JSONObject();
		Orders orders = open(main, R.id.menuOrders, Orders.class);
		new OrdersCallback(orders).onSuccess(200, null, none);
		assertEmpty(orders);
		Active active = open(main, R.id.menuActive, Active.class);
		new ActiveResponseHandler(active).onSuccess(200, null, none);
		assertEmpty(active);
		History history = open(main, R.id.menuHistory, History.class);
		new HistoryResponseHandler(history).onSuccess(200, null, none);
		assertEmpty(history);
		News news = open(main, R.id.menuNews, News.class);
		new NewsResponseHandler(news).onSuccess(200, null, none);
		assertEmpty(news);
		Support support = open(main, R.id.menuSupport, Support.class);
		new SupportResponseHandler(support).onSuccess(200, null, none);
		assertEmpty(support);
		Faq faq = open(main, R.id.menuFaq, Faq.class);
		new FaqLoadCallback(faq).onSuccess(200, null, none);
		assertEmpty(faq);
		Money money = open(main, R.id.menuMoney, Money.class);
		money.findViewById(R.id.btnHistory).performClick();
		MoneyHistory payouts = next(money, MoneyHistory.class);
		new MoneyHistoryCallback(payouts).onSuccess(200, null, none);
		assertEmpty(payouts);
		// Referrals is opened by the ReferralsTest helper, and its invitee list by its button.
		Referrals referrals = ReferralsTest.referrals(main);
		referrals.findViewById(R.id.btnReferrals).performClick();
		ReferralsList invitees = next(referrals, ReferralsList.class);
		new ReferralsResponse(invitees).onSuccess(200, null, none);
		assertEmpty(invitees);
		// The ticket screen is built directly with the two extras it needs, not opened from the
		// menu.
		SupportFull ticket = Robolectric.buildActivity(SupportFull.class, new Intent(main, SupportFull.class).putExtra("id_subject", "1").putExtra("title", "?")).setup().get();
		new SupportFullHandler(ticket).onSuccess(200, null, none);
		assertEmpty(ticket);
	}

	static void assertEmpty(Activity screen)
	{
		// The screen's class name is the failure message, naming the list that was not empty.
		assertEquals(screen.getClass().getName(), 0, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
	}

	/** FAQ and Social need no sign-in; the rest ask for it first, and offline only errorInet shows. */
	@Test
	public void menuGatesSignInAndConnection() throws Exception
	{
		Main main = main();
		// Before sign-in Faq (109) and Social (107) open anyway, while Orders goes back to asking
		// for overlay permission (201).
		nextForResult(main, 201);
		main.findViewById(R.id.menuFaq).performClick();
		assertEquals(Faq.class.getName(), nextForResult(main, 109).intent.getComponent().getClassName());
		main.findViewById(R.id.menuSocial).performClick();
		assertEquals(Social.class.getName(), nextForResult(main, 107).intent.getComponent().getClassName());
		main.findViewById(R.id.menuOrders).performClick();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextForResult(main, 201).intent.getAction());
		// Offline, Faq and Orders start nothing and errorInet shows; Social still opens, and
		// nothing else was started.
		offline();
		main.findViewById(R.id.menuFaq).performClick();
		main.findViewById(R.id.menuOrders).performClick();
		assertToast(R.string.errorInet);
		main.findViewById(R.id.menuSocial).performClick();
		assertEquals(Social.class.getName(), nextForResult(main, 107).intent.getComponent().getClassName());
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void backAsksForRatingThenSharingThenExitsOnSecondPress() throws Exception
	{
		Main first = main();
		// An unsigned user's first back asks for a rating; declining finishes Main without storing
		// "rate".
		first.onBackPressed();
		assertEquals(first.getString(R.string.rateText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		assertFalse(prefs().contains("rate"));
		Main second = Robolectric.buildActivity(Main.class).setup().get();
		second.onBackPressed();
		// Accepting stores "rate", opens the app's market page and finishes.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs().contains("rate"));
		assertEquals("market://details?id=ru.fensatix.income", shadowOf(second).getNextStartedActivity().getDataString());
		assertTrue(second.isFinishing());
		Main main = signedIn("p1-back");
		// With "rate" stored and a user signed in, back asks instead to share; accepting opens
		// Referrals (106).
		main.onBackPressed();
		assertEquals(main.getString(R.string.referralsShareDialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Referrals.class.getName(), nextForResult(main, 106).intent.getComponent().getClassName());
		// Next a back only shows the exit toast, and the back after it finishes Main.
		main.onBackPressed();
		assertToast(R.string.exit);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void socialVkButtonOpensTheGroup() throws Exception
	{
		Social social = Robolectric.buildActivity(Social.class).setup().get();
		social.findViewById(R.id.btnVk).performClick();
		Intent view = shadowOf(social).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The VK button opens the group page in a view intent.
		assertEquals("https://vk.com/example_group", view.getDataString());
		offline();
		social.findViewById(R.id.btnVk).performClick();
		// Offline the button shows errorInet and starts nothing.
		assertToast(R.string.errorInet);
		assertEquals(null, shadowOf(social).getNextStartedActivity());
		social.findViewById(R.id.header).performClick();
		assertTrue(social.isFinishing());
	}
}
