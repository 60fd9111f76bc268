/*
 * Tests the FAQ, new tickets, the ticket list and a ticket's messages against the backend. The
 * helpers follow the user's steps: support opens the list from Main's menu and waits for items,
 * and picture writes a backend PNG into the cache directory. attach taps a button, checks the pick
 * intent and answers it with a file, and fill types a title and question into the ticket dialog.
 * Each activity is built on its own, so results between screens are passed back by hand through
 * receiveResult and onActivityResult.
 */
package ru.fensatix.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.EntryTest.assertToast;
import static ru.fensatix.income.EntryTest.nextForResult;
import static ru.fensatix.income.TestServers.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import server.Backend;

/**
 * FAQ, a new ticket, the ticket list and a ticket's messages, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest
{
	/** A picture in the device's storage, as the gallery hands it over. */
	static Uri picture(String name, int padding) throws Exception
	{
		// The file goes into the app's cache directory and is handed over as a file Uri, as a
		// gallery pick returns it.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (InputStream png = new URL(Backend.BASE + "/img/336699.png").openStream())
		{
			Files.write(file.toPath(), png.readAllBytes());
		}
		// Appends that many zero bytes after the image; 0x100000 adds 1 MiB, which the form
		// rejects as errorImgBig.
		if (padding > 0) Files.write(file.toPath(), new byte[padding], java.nio.file.StandardOpenOption.APPEND);
		return Uri.fromFile(file);
	}

	/** Taps the attach button and picks the image. */
	static void attach(Activity activity, View button, Uri image)
	{
		button.performClick();
		// The attach button first toasts supportAttach, then starts the pick with request code
		// 100.
		assertToast(R.string.supportAttach);
		IntentForResult pick = nextForResult(activity, 100);
		assertEquals("android.intent.action.GET_CONTENT", pick.intent.getAction());
		// Answers the pick the way the gallery would, with the image Uri as the result data.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
	}

	static void fill(AlertDialog dialog, String title, String question)
	{
		((EditText) dialog.findViewById(R.id.txtTitle)).setText(title);
		((EditText) dialog.findViewById(R.id.txtAsk)).setText(question);
	}

	static Support support(Main main) throws Exception
	{
		main.findViewById(R.id.menuSupport).performClick();
		// Main starts Support for result with code 108, the code that later makes Main refresh its
		// badge.
		Support support = Robolectric.buildActivity(Support.class, nextForResult(main, 108).intent).setup().get();
		// items stays null until the ticket list has loaded.
		waitFor(() -> support.items != null);
		return support;
	}

	@Test
	public void faqLoadsTitlesAndFoldsAnAnswer() throws Exception
	{
		start();
		Faq faq = Robolectric.buildActivity(Faq.class).setup().get();
		// Opened without the from_support extra, the FAQ hides the new-ticket button.
		assertEquals(View.GONE, faq.findViewById(R.id.btnSupport).getVisibility());
		waitFor(() -> faq.faqItems != null);
		ListView list = faq.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Как вывести деньги?", text(row, R.id.title));
		row.findViewById(R.id.item).performClick();
		waitFor(() -> row.findViewById(R.id.text).getVisibility() == View.VISIBLE);
		assertTrue(text(row, R.id.text).startsWith("Откройте раздел «Баланс»"));
		row.findViewById(R.id.item).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.text).getVisibility());
		// a loaded answer opens again without the network; a new one needs it
		offline();
		row.findViewById(R.id.item).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.text).getVisibility());
		View other = list.getAdapter().getView(0, null, list);
		other.findViewById(R.id.item).performClick();
		assertToast(R.string.errorInet);
		// A failed load stores nothing in the row's tag.
		assertNull(other.getTag());
	}

	@Test
	public void newTicketFromFaqShowsInSupportAndInTheBadge() throws Exception
	{
		Main main = signedIn("p1-ticket");
		Support support = support(main);
		assertEquals(0, support.items.length());
		support.findViewById(R.id.btnNew).performClick();
		// Confirms the dialog the new-ticket button shows, which sends the user to the FAQ for
		// result 100.
		EntryTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
		IntentForResult toFaq = nextForResult(support, 100);
		Faq faq = Robolectric.buildActivity(Faq.class, toFaq.intent).setup().get();
		faq.findViewById(R.id.btnSupport).performClick();
		AlertDialog dialog = faq.supportDialog;
		dialog.findViewById(R.id.btnSend).performClick();
		assertToast(R.string.errorTitle);
		fill(dialog, "Выплата", "Когда придут деньги?");
		attach(faq, dialog.findViewById(R.id.btnAttach), picture("shot.png", 0));
		// The picked image is handled in the background; attachedPath is set once it is ready, and
		// the preview then shows.
		waitFor(() -> faq.attachedPath != null);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.imgAttach).getVisibility());
		dialog.findViewById(R.id.btnSend).performClick();
		waitFor(faq::isFinishing);
		assertToast(R.string.supportSended);
		// Hands the finished FAQ's result code to Support, which reloads and lists the one ticket.
		shadowOf(support).receiveResult(toFaq.intent, shadowOf(faq).getResultCode(), null);
		waitFor(() -> support.items.length() == 1);
		ListView list = support.findViewById(R.id.list);
		assertEquals("Выплата", text(list.getAdapter().getView(0, null, list), R.id.title));
		// Even a RESULT_CANCELED for 108 makes Main reload, and the badge then shows 1.
		main.onActivityResult(108, Activity.RESULT_CANCELED, null);
		waitFor(() -> "1".equals(text(main, R.id.notifSupport)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.notifSupport).getVisibility());
	}

	/** Empty text, an image too big or unreadable, and a dropped preview that is then not sent. */
	@Test
	public void ticketFormRejectsBadInputAndDropsARemovedImage() throws Exception
	{
		signedIn("p1-form");
		Faq faq = Robolectric.buildActivity(Faq.class, new Intent(RuntimeEnvironment.getApplication(), Faq.class).putExtra("from_support", true)).setup().get();
		faq.findViewById(R.id.btnSupport).performClick();
		AlertDialog dialog = faq.supportDialog;
		// A blank question is refused with errorAsk, even with a title.
		fill(dialog, "Тема", " ");
		dialog.findViewById(R.id.btnSend).performClick();
		assertToast(R.string.errorAsk);
		// 1 MiB of padding gives errorImgBig, and the unreadable content Uri gives errorImgOpen;
		// neither sets attachedPath.
		attach(faq, dialog.findViewById(R.id.btnAttach), picture("big.png", 0x100000));
		assertToast(R.string.errorImgBig);
		attach(faq, dialog.findViewById(R.id.btnAttach), Uri.parse("content://nowhere/1"));
		assertToast(R.string.errorImgOpen);
		assertNull(faq.attachedPath);
		attach(faq, dialog.findViewById(R.id.btnAttach), picture("small.jpg", 0));
		waitFor(() -> faq.attachedPath != null);
		// Tapping the preview removes the attachment and brings back the attach button.
		dialog.findViewById(R.id.imgAttach).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnAttach).getVisibility());
		// sent collects the requests made from here on, so the check below sees the ticket's post.
		List<String> sent = EntryTest.recordPosts();
		fill(dialog, "Тема", "Вопрос");
		dialog.findViewById(R.id.btnSend).performClick();
		waitFor(() -> !sent.isEmpty());
		// The ticket goes out with no file parameter, because the removed image is no longer
		// attached.
		assertTrue(sent.get(0), sent.get(0).contains("/app/add_support.php?") && !sent.get(0).contains("file="));
	}

	@Test
	public void ticketShowsItsMessagesTakesAReplyAndShowsTheAdvisorsClosingAnswer() throws Exception
	{
		Main main = signedIn("p1-reply");
		Faq faq = Robolectric.buildActivity(Faq.class, new Intent(main, Faq.class).putExtra("from_support", true)).setup().get();
		faq.findViewById(R.id.btnSupport).performClick();
		fill(faq.supportDialog, "Вопрос по заданию", "Задание не засчитано");
		faq.supportDialog.findViewById(R.id.btnSend).performClick();
		waitFor(faq::isFinishing);
		Support support = support(main);
		ListView list = support.findViewById(R.id.list);
		// Clicks the only ticket row, which opens SupportFull for that ticket.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		SupportFull full = next(support, SupportFull.class);
		assertEquals("Вопрос по заданию", text(full, R.id.header));
		waitFor(() -> full.items.length() == 1);
		assertEquals(View.VISIBLE, full.findViewById(R.id.blockSend).getVisibility());
		View question = full.adapter.getView(0, null, full.listView);
		assertEquals(full.getString(R.string.supportYou), text(question, R.id.txtAdvisor));
		assertEquals("Задание не засчитано", text(question, R.id.txtText));
		attach(full, full.findViewById(R.id.btnAttach), picture("reply.png", 0));
		// While currentImage holds the picked image, the attach button stays hidden.
		waitFor(() -> full.currentImage != null);
		assertEquals(View.GONE, full.findViewById(R.id.btnAttach).getVisibility());
		full.findViewById(R.id.btnSend).performClick();
		// An image with no text is refused with errorAsk.
		assertToast(R.string.errorAsk);
		((EditText) full.findViewById(R.id.txtMess)).setText("Вот снимок экрана");
		full.findViewById(R.id.btnSend).performClick();
		waitFor(() -> full.items.length() == 2);
		// A sent reply clears both the text field and the attached image.
		assertEquals("", text(full, R.id.txtMess));
		assertNull(full.currentImage);
		View reply = full.adapter.getView(1, null, full.listView);
		assertEquals("Вот снимок экрана", text(reply, R.id.txtText));
		waitFor(() -> reply.findViewById(R.id.img).getVisibility() == View.VISIBLE);
		// the advisor answers and closes the ticket: the answer is signed with the advisor's name, and the send block hides
		String id = full.getIntent().getStringExtra("id_subject");
		// Posts an advisor answer with close=1 through the admin call.
		admin("support_answer", "id_subject=" + id + "&text=Засчитано&close=1");
		// A new SupportFull built from the same intent loads all three messages.
		SupportFull closed = Robolectric.buildActivity(SupportFull.class, full.getIntent()).setup().get();
		waitFor(() -> closed.items.length() == 3);
		// The advisor's name depends on whether the id is even: an id of 12 gives 12 % 2 = 0 and
		// "Анна", an odd id gives "Игорь".
		assertEquals(full.getString(R.string.supportAdvisor) + " " + new String[] {"Анна", "Игорь"}[Integer.parseInt(id) % 2], text(closed.adapter.getView(2, null, closed.listView), R.id.txtAdvisor));
		assertEquals(View.GONE, closed.findViewById(R.id.blockSend).getVisibility());
	}

	/** A ticket the server does not know shows errorServer and no send block. */
	@Test
	public void unknownTicketShowsErrorServerWithoutSendBlock() throws Exception
	{
		signedIn("p1-unknown");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SupportFull.class).putExtra("id_subject", "999999").putExtra("title", "?");
		SupportFull full = Robolectric.buildActivity(SupportFull.class, open).setup().get();
		waitToast(full, R.string.errorServer);
		assertEquals(View.GONE, full.findViewById(R.id.blockSend).getVisibility());
		// The error leaves the screen open.
		assertFalse(full.isFinishing());
	}
}
