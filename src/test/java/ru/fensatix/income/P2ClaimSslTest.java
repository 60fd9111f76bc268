package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.P2Flows.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 6, jobs 7 and 8: a claim on each new order screen, and the SSL question of the order web views. */
@RunWith(RobolectricTestRunner.class)
public class P2ClaimSslTest
{
	static Orders list;

	static <T extends Activity> T screenOf(int tab, String title, Class<T> type) throws Exception
	{
		list.findViewById(tab).performClick();
		TestServers.waitFor(() -> java.util.Arrays.asList(titles(list)).contains(title));
		return screen(list, title, type).get();
	}

	/** Sends a claim from the screen's dialog; returns the dialog. */
	static AlertDialog claim(Activity screen, String text) throws Exception
	{
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnClaim).getVisibility());
		screen.findViewById(R.id.btnClaim).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtClaim)).setText(text);
		dialog.findViewById(R.id.btnSend).performClick();
		return dialog;
	}

	@Test
	public void claimOnEachScreen() throws Exception
	{
		user();
		list = orders(P2OrdersTest.WEATHER, P2OrdersTest.NOTES, P2OrdersTest.PARTNER);
		for (Activity screen : new Activity[] {screenOf(R.id.tabApp, P2OrdersTest.WEATHER, OrderNew.class), screenOf(R.id.tabWeb, P2WebOrderTest.SHOP, OrderNewWeb.class), screenOf(R.id.tabSocial, P2VkOrderTest.REPOST, OrderNewVk.class)})
		{
			AlertDialog dialog = claim(screen, "  ");
			assertEquals(screen.getString(R.string.errorClaim), toast());
			((EditText) dialog.findViewById(R.id.txtClaim)).setText("Страница не открывается");
			dialog.findViewById(R.id.btnSend).performClick();
			waitToast(screen, R.string.claimSended);
			assertFalse(dialog.isShowing());
			assertEquals(View.GONE, screen.findViewById(R.id.btnClaim).getVisibility());
		}
		Activity again = screenOf(R.id.tabSocial, P2VkOrderTest.REPOST, OrderNewVk.class);
		AlertDialog dialog = claim(again, "Ещё раз");
		TestServers.waitFor(() -> "Жалоба уже отправлена".equals(toast()));
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, again.findViewById(R.id.btnClaim).getVisibility());
	}

	@Test
	public void sslErrorAsksAndContinueProceeds() throws Exception
	{
		user();
		list = orders(P2OrdersTest.WEATHER, P2OrdersTest.NOTES, P2OrdersTest.PARTNER);
		for (Activity screen : new Activity[] {screenOf(R.id.tabWeb, P2WebOrderTest.SHOP, OrderNewWeb.class), screenOf(R.id.tabSocial, P2VkOrderTest.REPOST, OrderNewVk.class)})
			for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE})
			{
				StringBuilder answer = new StringBuilder();
				SslErrorHandler handler = new SslErrorHandler()
				{
					@Override
					public void proceed() { answer.append("proceed"); }

					@Override
					public void cancel() { answer.append("cancel"); }
				};
				WebView web = screen.findViewById(R.id.web);
				shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=site", "CN=ca", new Date(), new Date())));
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(screen.getString(R.string.errorSsl1) + screen.getString(R.string.errorSslAsk), shadowOf(dialog).getMessage().toString());
				dialog.getButton(button).performClick();
				TestServers.waitFor(() -> answer.length() > 0);
				assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "proceed" : "cancel", answer.toString());
			}
	}
}
