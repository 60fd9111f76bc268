/*
 * Covers the referral screen opened from Main's menu: the own code and earnings, entering an
 * inviter's code, sharing through VK and mail, and the invitee list. The static inviter, code and
 * invitee fields carry accounts and the code from the helpers to the assertions. Each test
 * therefore sets code before shareText reads it. The VK tests log in through the screen's WebView
 * against VkServer and check what lands in prefs and on the wall.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.HistoryTest.*;
import static ru.fensatix.income.TestServers.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.VkServer;

/** The referral program, its shares and the list of invitees. */
@RunWith(RobolectricTestRunner.class)
public class ReferralsTest
{
	/**
	 * Store names of the two accounts and the inviter's code, read later by shareText and the list
	 * checks.
	 */
	static String inviter, code, invitee;

	/** An inviter whose invitee entered the code and finished a 1.50 order (10 % and the 5.00 activation). */
	static Main invited() throws Exception
	{
		user("inviter");
		// Saved before the next user call, since store then names the invitee.
		inviter = store;
		code = call("referrals").optString("code");
		user("invitee");
		invitee = store;
		call("add_referral", "code", code);
		// The invitee completes web order 4, priced 1.50, which earns the inviter its share and
		// the activation bonus.
		finishWeb("4");
		return again(inviter);
	}

	static Referrals referrals(Main main) throws Exception
	{
		Referrals referrals = open(main, R.id.menuReferrals, Referrals.class);
		// txtCodeMy appearing marks that the screen's data has loaded.
		waitFor(() -> referrals.findViewById(R.id.txtCodeMy) != null);
		return referrals;
	}

	/** Enters a code in the inviter dialog. */
	static Dialog enter(Referrals referrals, String code)
	{
		referrals.findViewById(R.id.btnCode).performClick();
		// The code dialog is taken as the latest dialog shown, so no other dialog may open between
		// the tap and this call.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtCode)).setText(code);
		dialog.findViewById(R.id.btnSend).performClick();
		return dialog;
	}

	static String shareText(Referrals referrals)
	{
		// Must match, piece by piece, the text the screen posts or mails: the activation bonus,
		// the current code and the package name, placed between three string resources.
		return referrals.getString(R.string.referralsShareText1) + referrals.activationBonus + referrals.getString(R.string.referralsShareText2) + code + referrals.getString(R.string.referralsShareText3) + referrals.getPackageName();
	}

	@Test
	public void ownCodeAndEarningsShowAndTheCodeCopies() throws Exception
	{
		Referrals referrals = referrals(invited());
		String rub = referrals.getString(R.string.rub);
		assertEquals(referrals.getString(R.string.referralsCodeMy) + code, text(referrals, R.id.txtCodeMy));
		assertEquals(referrals.getString(R.string.referralsText1) + "10" + referrals.getString(R.string.referralsText2) + "5.00" + rub, text(referrals, R.id.txtReferrals));
		// 10 % of the 1.50 order is 0.15; adding the 5.00 activation gives 5.15, both today and in
		// total.
		assertEquals("5.15" + rub, text(referrals, R.id.txtMoneyToday));
		assertEquals("5.15" + rub, text(referrals, R.id.txtMoneyTotal));
		assertEquals("1", text(referrals, R.id.txtTotal));
		referrals.findViewById(R.id.txtCodeMy).performClick();
		assertEquals(code, ((ClipboardManager) referrals.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(referrals.getString(R.string.bufferCopied), toast());
	}

	@Test
	public void inviterCodeIsSentOnceAndHidesTheButton() throws Exception
	{
		user("code-owner");
		code = call("referrals").optString("code");
		Main main = user("code-user");
		Referrals referrals = referrals(main);
		// A user with no invitees gets no button for the invitee list.
		assertEquals(View.GONE, referrals.findViewById(R.id.btnReferrals).getVisibility());
		// The code is sent in lower case and still accepted, so it is matched without regard to
		// case.
		Dialog dialog = enter(referrals, code.toLowerCase());
		waitToast(referrals, R.string.referralsSaved);
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, referrals.findViewById(R.id.btnCode).getVisibility());
		// A freshly opened screen also hides the button, so the saved inviter outlives the first
		// screen.
		assertEquals(View.GONE, referrals(main).findViewById(R.id.btnCode).getVisibility());
	}

	/** Empty and own codes stop before the request; a code the server does not know fails there. */
	@Test
	public void wrongCodesShowTheirErrors() throws Exception
	{
		Referrals referrals = referrals(user("code-errors"));
		String own = call("referrals").optString("code");
		// Each case pairs an input with its expected toast: a blank code, the user's own code in
		// lower case, and a code the server rejects.
		String[][] cases = {{" ", referrals.getString(R.string.errorCodeNo)}, {own.toLowerCase(), referrals.getString(R.string.errorCodeWrong)}, {"NOSUCH", referrals.getString(R.string.errorCodeSave)}};
		for (String[] c : cases)
		{
			// Toasts are cleared for each case, so the wait below sees only this case's message.
			ShadowToast.reset();
			Dialog dialog = enter(referrals, c[0]);
			waitFor(() -> toast() != null);
			assertEquals(c[1], toast());
			// An error leaves the dialog open for another try; it is dismissed by hand before the
			// next case.
			assertTrue(dialog.isShowing());
			dialog.dismiss();
		}
		// None of the cases saved an inviter, so the account has no parent and the button stays.
		assertFalse(call("referrals").has("parent"));
		assertEquals(View.VISIBLE, referrals.findViewById(R.id.btnCode).getVisibility());
	}

	@Test
	public void vkShareLogsInAndPostsOnTheWall() throws Exception
	{
		Main main = user("vk");
		code = call("referrals").optString("code");
		Referrals referrals = referrals(main);
		referrals.findViewById(R.id.btnShareVK).performClick();
		WebView web = referrals.findViewById(R.id.web);
		String authorize = shadowOf(web).getLastLoadedUrl();
		// With no stored token, the first share loads the VK authorize page with the app id and
		// wall scope.
		assertTrue(authorize, authorize.startsWith("http://oauth.vk.com/authorize?client_id=" + referrals.getString(R.string.vkAppId) + "&scope=wall"));
		visit(web, authorize);
		assertEquals(View.VISIBLE, web.getVisibility());
		// Logs in with a name made unique by nanoTime. The screen then stores the token and id,
		// posts, and marks share in prefs.
		visit(web, vkLogin(authorize, "&login=Anna" + System.nanoTime()));
		waitFor(() -> referrals.prefs.contains("share"));
		// Reads post 1 of the user's wall back from VkServer with the stored id and token.
		JSONObject wall = new JSONObject(new String(new URL(VkServer.URL + "/method/wall.getById?posts=" + referrals.prefs.getInt("idVk", 0) + "_1&access_token=" + referrals.prefs.getString("tokenVk", "")).openStream().readAllBytes(), "UTF-8"));
		assertEquals(shareText(referrals), wall.getJSONArray("response").getJSONObject(0).getString("text"));
		// With rate set, the back press on Main only toasts exit.
		main.prefs.edit().putBoolean("rate", true).commit();
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit), toast());
	}

	/** A token stored before is used at once; a refused one is dropped; a refused login or a page error shows its message. */
	@Test
	public void vkShareWithStoredTokenAndItsErrors() throws Exception
	{
		Referrals referrals = referrals(user("vk-rules"));
		WebView web = referrals.findViewById(R.id.web);
		referrals.findViewById(R.id.btnShareVK).performClick();
		String authorize = shadowOf(web).getLastLoadedUrl();
		// deny=1 makes the login refuse, which the screen reports as errorAuthVk.
		visit(web, vkLogin(authorize, "&deny=1"));
		assertEquals(referrals.getString(R.string.errorAuthVk), toast());
		// Calls the WebView client as a failed page load would; the screen answers with errorAuth.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", authorize);
		waitToast(referrals, R.string.errorAuth);
		visit(web, vkLogin(authorize, "&login=Boris" + System.nanoTime()));
		waitFor(() -> referrals.prefs.contains("share"));

		referrals.prefs.edit().remove("share").commit();
		// The blank page marks the WebView, so the check below proves that a stored token shares
		// without loading the authorize page again.
		web.loadUrl("about:blank");
		referrals.findViewById(R.id.btnShareVK).performClick();
		waitFor(() -> referrals.prefs.contains("share"));
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

		// A token VkServer refuses makes the share fail with errorServerVk and drops the token,
		// id, expiry and share flag.
		referrals.prefs.edit().remove("share").putString("tokenVk", "revoked").commit();
		referrals.findViewById(R.id.btnShareVK).performClick();
		waitFor(() -> !referrals.prefs.contains("tokenVk"));
		assertEquals(referrals.getString(R.string.errorServerVk), toast());
		assertFalse(referrals.prefs.contains("idVk") || referrals.prefs.contains("expiresVk") || referrals.prefs.contains("share"));
		assertFalse(referrals.progressDialog.isShowing());
	}

	/** The contacts the device holds, as ContactsContract serves their e-mail addresses. */
	public static class Contacts extends ContentProvider
	{
		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Every query gets a cursor with just the address column. Only the e-mail content URI
			// gets rows; any other URI gets an empty cursor.
			MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.ADDRESS});
			if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI))
				for (String mail : new String[] {"anna@example.com", "boris@example.com", "anna@example.com"}) cursor.addRow(new Object[] {mail});
			return cursor;
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void mailShareOpensAComposerForTheContacts() throws Exception
	{
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Main main = user("mail");
		code = call("referrals").optString("code");
		Referrals referrals = referrals(main);
		referrals.findViewById(R.id.btnShareMail).performClick();
		waitFor(() -> shadowOf(referrals).peekNextStartedActivity() != null);
		// The started activity wraps the send intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(referrals).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"anna@example.com", "boris@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(shareText(referrals), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).contains("share"));
	}

	@Test
	public void referralListShowsEachInvitee() throws Exception
	{
		Referrals referrals = referrals(invited());
		referrals.findViewById(R.id.btnReferrals).performClick();
		ReferralsList list = next(referrals, ReferralsList.class);
		assertEquals(referrals.getString(R.string.referralsMy), text(list, R.id.header));
		View row = row((ListView) list.findViewById(R.id.list), 0);
		// The invitee's row shows the store name after "User ", the 5.15 earned and the single
		// order.
		assertEquals("User " + invitee, text(row, R.id.txtName));
		assertEquals("5.15" + referrals.getString(R.string.rub), text(row, R.id.txtMoney));
		assertEquals("1", text(row, R.id.txtOrders));
		waitForPicture(row, R.id.avatar);
	}
}
