/*
 * Tests of withdrawals from the Money screen, which is opened from Main's menu. `earned` builds a
 * user holding 2.50 by finishing a 1.50 web order and a 1.00 VK order, then signs in again so Main
 * shows that balance. `wallet` taps a tile found by its wallet-type tag and returns the dialog
 * that the tap opened, and `send` fills that dialog and presses send. Some tests post `money_out`
 * straight to the backend, either to seed the payout history or to spend the balance behind the
 * screen's back.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static ru.fensatix.income.HistoryTest.*;
import static ru.fensatix.income.TestServers.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Withdrawals from Main's balance and their history. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest
{
	/** A user who earned 2.50 (a web and a VK order), back on Main with that balance. */
	static Main earned(String name) throws Exception
	{
		// `user` sets `store`, and `again(store)` signs the same user in again, so Main is rebuilt
		// with 1.50 + 1.00 = 2.50.
		user(name);
		finishWeb("4");
		finishVk("8");
		return again(store);
	}

	/** Taps the wallet tile and returns its dialog. */
	static Dialog wallet(Money money, String type)
	{
		// Tiles are told apart only by their tag, the wallet type as a string such as `1`.
		money.findViewById(android.R.id.content).findViewWithTag(type).performClick();
		// The latest dialog is the one this click opened, so the result is only good right after
		// the tap.
		return ShadowDialog.getLatestDialog();
	}

	static void send(Dialog dialog, String account, String amount)
	{
		((EditText) dialog.findViewById(R.id.txtAccount)).setText(account);
		((EditText) dialog.findViewById(R.id.txtMoney)).setText(amount);
		// Only the dialog's own checks run on this click. Their order is covered by
		// `invalidWithdrawalsShowTheirErrors`.
		dialog.findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void withdrawalLowersTheBalanceOnMain() throws Exception
	{
		Main main = earned("money");
		assertEquals(main.getString(R.string.money) + "2.50" + main.getString(R.string.rub), text(main, R.id.txtMoney));
		Money money = open(main, R.id.menuMoney, Money.class);
		Dialog dialog = wallet(money, "1");
		assertEquals("Номер кошелька ЮMoney", ((EditText) dialog.findViewById(R.id.txtAccount)).getHint().toString());
		// The amount field starts out holding the whole balance.
		assertEquals("2.50", ((EditText) dialog.findViewById(R.id.txtMoney)).getText().toString());
		// Once the payout is accepted, Money closes itself. Back on Main, the balance reads 2.50 -
		// 1.20 = 1.30.
		send(dialog, "410012345", "1.20");
		waitFor(money::isFinishing);
		assertFalse(dialog.isShowing());
		back(main);
		assertEquals(main.getString(R.string.money) + "1.30" + main.getString(R.string.rub), text(main, R.id.txtMoney));
	}

	@Test
	public void withdrawalHistoryShowsEachPayout() throws Exception
	{
		Main main = earned("payouts");
		// These payouts go straight to the backend, so the history has entries of types 0, 3 and
		// 4.
		call("money_out", "type", "0", "account", "+79001234567", "money", "1.00", "captcha_response", "t");
		call("money_out", "type", "3", "account", "4276000011112222", "money", "0.50", "captcha_response", "t");
		// A wallet type this app has no name for is listed without one.
		call("money_out", "type", "4", "account", "777", "money", "0.10", "captcha_response", "t");
		Money money = open(main, R.id.menuMoney, Money.class);
		money.findViewById(R.id.btnHistory).performClick();
		MoneyHistory history = next(money, MoneyHistory.class);
		assertEquals(money.getString(R.string.moneyHistory), text(history, R.id.header));
		ListView list = history.findViewById(R.id.list);
		// The newest payout comes first. Row 0 is type 4, which has no name, so its label is
		// empty. Row 1 is the card payout (type 3) and row 2 the phone payout (type 0).
		assertEquals("", text(row(list, 0), R.id.labelAccount));
		View card = row(list, 1), phone = row(list, 2);
		assertEquals(R.drawable.money3, image(card, R.id.img));
		assertEquals(money.getString(R.string.money3), text(card, R.id.labelAccount));
		assertEquals("0.50" + money.getString(R.string.rub), text(card, R.id.txtMoney));
		assertEquals("4276000011112222", text(card, R.id.txtAccount));
		assertEquals("В обработке", text(card, R.id.txtStatus));
		// The date must be written as day.month.year followed by hours:minutes.
		assertTrue(text(card, R.id.txtDate).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
		assertEquals(R.drawable.money0, image(phone, R.id.img));
		assertEquals(money.getString(R.string.money0), text(phone, R.id.labelAccount));
	}

	/** The checks before any request, in their order: account (phone for type 0), amount, balance. */
	@Test
	public void invalidWithdrawalsShowTheirErrors() throws Exception
	{
		Money money = open(earned("checks"), R.id.menuMoney, Money.class);
		// Each case: wallet type, account, amount, and the expected toast. A single space counts
		// as no account. Both an empty amount and 0.00 are refused. 2.51 is over the 2.50 balance,
		// so the limit message ends with the balance.
		String[][] cases = {
			{"0", "", "1.00", money.getString(R.string.errorMobile)},
			{"2", " ", "1.00", money.getString(R.string.errorAccount)},
			{"2", "123", "", money.getString(R.string.errorMoney)},
			{"2", "123", "0.00", money.getString(R.string.errorMoney)},
			{"2", "123", "2.51", money.getString(R.string.errorMoneyLimit) + "2.50" + money.getString(R.string.rub)}};
		for (String[] c : cases)
		{
			Dialog dialog = wallet(money, c[0]);
			send(dialog, c[1], c[2]);
			assertEquals(c[3], toast());
			// A refused entry leaves the dialog open. It is dismissed so the next tile's dialog
			// becomes the latest one.
			assertTrue(dialog.isShowing());
			dialog.dismiss();
		}
		// No case reached the backend, so the payout history is still empty.
		assertEquals(0, call("money_history").getJSONArray("items").length());
	}

	@Test
	public void accountIsRememberedPerWallet() throws Exception
	{
		Main main = earned("account");
		Money money = open(main, R.id.menuMoney, Money.class);
		((EditText) wallet(money, "1").findViewById(R.id.txtAccount)).setText("41001");
		((EditText) wallet(money, "2").findViewById(R.id.txtAccount)).setText("qiwi-7");
		// A new Money screen from the same Main shows each typed account again. Wallet 3, which
		// was never typed into, stays empty.
		Money later = open(main, R.id.menuMoney, Money.class);
		assertEquals("41001", ((EditText) wallet(later, "1").findViewById(R.id.txtAccount)).getText().toString());
		assertEquals("qiwi-7", ((EditText) wallet(later, "2").findViewById(R.id.txtAccount)).getText().toString());
		assertEquals("", ((EditText) wallet(later, "3").findViewById(R.id.txtAccount)).getText().toString());
	}

	/** The balance went elsewhere after Money opened: the server refuses and the dialog stays for another try. */
	@Test
	public void refusedWithdrawalShowsErrorSend() throws Exception
	{
		Money money = open(earned("refused"), R.id.menuMoney, Money.class);
		// Spending 2.00 of 2.50 directly leaves 0.50. The open screen still counts 2.50, so its
		// own check lets 1.00 through and only the server refuses it.
		call("money_out", "type", "1", "account", "41001", "money", "2.00", "captcha_response", "t");
		Dialog dialog = wallet(money, "1");
		send(dialog, "41001", "1.00");
		waitToast(money, R.string.errorSend);
		assertFalse(money.isFinishing());
		assertTrue(dialog.isShowing());
		// After the refusal the progress dialog is closed and Money stays open.
		assertFalse(money.progressDialog.isShowing());
	}
}
