package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.fenlazo.bean.ChatMessage;
import com.fenlazo.db.DBOperation;
import com.fenlazo.service.MsgService;
import com.fenlazo.unit.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ChatScreensTest extends ChatTestBase {

	/** A logged-in user with the message service running; their id. */
	private String meOnline() {
		loggedInUser();
		runService(new Intent(app, MsgService.class));
		return DBOperation.getUserInfo(app).getUserID();
	}

	/**
	 * The Peer constructor logs the new phone into the chat server and waits for its login reply,
	 * which gives uid.
	 */
	private Peer otherUser() throws Exception {
		String phone = newPhone();
		signUp(phone, "654321");
		return new Peer(phone, "654321");
	}

	@Test
	public void chatWithAContactTextPictureClearAndDelete() throws Exception {
		String me = meOnline();
		Peer b = otherUser();
		b.say(me, "你好"); // the sender becomes a contact
		// Delivery is asynchronous, so the test waits until the local database lists the sender as
		// a contact.
		waitFor(() -> DBOperation.isContact(app, b.uid));

		ChatActivity contacts = open(ChatActivity.class);
		assertEquals(app.getString(R.string.chat_message), text(contacts, R.id.top_layout_title));
		ListView rows = (ListView) contacts.findViewById(R.id.chat_contact);
		assertEquals(2, rows.getAdapter().getCount()); // the platform, then the contact
		// Row 1 is the contact; row 0 is the platform.
		tapItem(rows, 1);
		IntentForResult toChat = started(contacts);
		// Robolectric does not start the next screen itself, so the conversation is opened from
		// the intent the contact list started.
		ChatLsitActivity chat = open(ChatLsitActivity.class, toChat.intent);
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		// The one row is the greeting the peer sent.
		assertEquals(1, list.getAdapter().getCount());

		type(chat, R.id.chat_editmessage, "收到");
		chat.findViewById(R.id.chat_send).performClick();
		// The wait covers both sides: the peer received the text and the list grew to 2 rows.
		waitFor(() -> b.find("收到") != null && list.getAdapter().getCount() == 2);
		assertEquals(me, b.find("收到").getFrom());
		assertEquals("", text(chat, R.id.chat_editmessage));
		b.say(me, "好的");
		waitFor(() -> list.getAdapter().getCount() == 3);

		// a picture from the gallery, turned on the rotate screen
		chat.findViewById(R.id.chat_take_picture).performClick();
		// Option 1 of the picture menu is the gallery.
		pick(1);
		galleryPicture(chat, jpeg("chat.jpg", 20, 10));
		// A picture arrives at the peer as a message with format 1 whose body holds a "/files/"
		// path; it is the list's fourth row.
		waitFor(() -> b.find("/files/") != null && list.getAdapter().getCount() == 4);
		ChatMessage picture = b.find("/files/");
		assertEquals(1, picture.getFormat());
		assertEquals(1, ((ChatMessage) list.getAdapter().getItem(3)).getFormat());

		// clear the history: menu item 1
		chat.findViewById(R.id.top_layout_sure).performClick();
		pick(1);
		assertEquals(app.getString(R.string.delete_success), toastText());
		// Clearing removes this pair's history from the local database, not only from the screen.
		assertEquals(0, DBOperation.getChatMsg(app, b.uid, me).size());
		// Idling the main looper lets the list redraw before its children are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildCount()); // no rows left on screen

		// delete the contact: menu item 0; the contact list reloads from the server
		chat.findViewById(R.id.top_layout_sure).performClick();
		pick(0);
		waitFor(chat::isFinishing);
		// Returning the chat's result to the contact list makes it reload; a count of 1 leaves
		// only the platform row.
		answer(contacts, toChat.intent, chat);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertFalse(DBOperation.isContact(app, b.uid));
	}

	@Test
	public void addAContactFoundBySearch() throws Exception {
		meOnline();
		// stopped, started again and closed: the screen's search receiver goes with it
		Robolectric.buildActivity(ContactActivity.class).setup().pause().stop().restart().resume().pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.hammer.contacts")));
		String phone = newPhone();
		signUp(phone, "654321");
		ChatActivity contacts = open(ChatActivity.class);
		contacts.findViewById(R.id.top_layout_sure).performClick();
		IntentForResult toAdd = started(contacts);
		ContactActivity add = open(ContactActivity.class, toAdd.intent);
		add.findViewById(R.id.contact_layout_sure).performClick();
		assertEquals(app.getString(R.string.key_null), toastText());

		type(add, R.id.contact_layout_key, phone);
		add.findViewById(R.id.contact_layout_sure).performClick();
		ListView found = (ListView) add.findViewById(R.id.contact_listview);
		// The adapter stays null until the search reply arrives.
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		// the chat connection is down and cannot be made again (nothing listens on port 1): an error, no request
		((MyApplication) app).DestroyServer();
		// Clearing the flag makes the tap open a new connection, which fails on port 1.
		MyApplication.isSucSocketSend = false;
		int port = MyApplication.chatPort;
		MyApplication.chatPort = 1;
		tapItem(found, 0);
		waitForToast(app.getString(R.string.net_error));
		// With the real port back, the second tap connects, the add succeeds and the screen
		// finishes.
		MyApplication.chatPort = port;
		tapItem(found, 0);
		waitFor(add::isFinishing);
		assertEquals(app.getString(R.string.add_contact_sccuees), toastText());
		answer(contacts, toAdd.intent, add);
		ListView rows = (ListView) contacts.findViewById(R.id.chat_contact);
		// The two rows are the platform and the new contact.
		waitFor(() -> rows.getAdapter().getCount() == 2);

		// found again: already a contact; a key nobody has: nothing found
		add = open(ContactActivity.class, toAdd.intent);
		type(add, R.id.contact_layout_key, phone);
		add.findViewById(R.id.contact_layout_sure).performClick();
		ListView again = (ListView) add.findViewById(R.id.contact_listview);
		waitFor(() -> again.getAdapter() != null);
		// Tapping a result that is already a contact shows contact_exists and leaves the screen
		// open.
		tapItem(again, 0);
		assertEquals(app.getString(R.string.contact_exists), toastText());
		assertFalse(add.isFinishing());
		type(add, R.id.contact_layout_key, "无此人");
		add.findViewById(R.id.contact_layout_sure).performClick();
		waitForToast(app.getString(R.string.no_data));
		// a reply cut short: nothing found either
		app.sendBroadcast(new Intent("com.hammer.contacts").putExtra("message", "{\"12\":\"张三\""));
		shadowOf(Looper.getMainLooper()).idle();
		// The reply is missing its closing brace, so it yields no rows and the list empties.
		assertEquals(0, again.getAdapter().getCount());
	}

	/** Stands in for the phone book: contacts and their numbers, as the contacts provider answers. */
	public static class PhoneBook extends ProviderStandIn {
		/**
		 * Static so the test can change the answers between opens; each row is id, display name
		 * and has-phone flag.
		 */
		static Object[][] people = {};
		/**
		 * Each row is a contact id and a number; one contact may have several rows.
		 */
		static Object[][] numbers = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The contacts URI answers every person; any other query is taken as the phone-number
			// query and filtered by its selection.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				for (Object[] p : people) {
					c.addRow(p);
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "data1"});
			for (Object[] n : numbers) {
				// Only a selection of exactly "contact_id=<id>" matches; "contact_id=3" returns
				// both of 王五's numbers.
				if (selection.equals("contact_id=" + n[0])) {
					c.addRow(n);
				}
			}
			return c;
		}
	}

	@Test
	public void pickANumberFromThePhoneBook() {
		// Registering under the contacts authority routes the screen's queries to PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// With no people, the screen shows the no_data toast.
		PhoneBook.people = new Object[0][];
		AddressBookActivity book = open(AddressBookActivity.class);
		waitForToast(app.getString(R.string.no_data));

		PhoneBook.people = new Object[][] {{1, "张三", 1}, {2, "李四", 0}, {3, "王五", 1}};
		PhoneBook.numbers = new Object[][] {{1, "13900000001"}, {3, "13900000003"}, {3, "028-88888888"}};
		book = open(AddressBookActivity.class);
		assertEquals(app.getString(R.string.select_phone), text(book, R.id.top_layout_title));
		ListView list = (ListView) book.findViewById(R.id.address_book_list_listview);
		waitFor(() -> list.getAdapter() != null);
		// There is one row per number: 13900000001, 13900000003 and 028-88888888, and 李四 has none,
		// so row 2 is the landline.
		assertEquals(3, list.getAdapter().getCount());
		tapItem(list, 2);
		assertTrue(book.isFinishing());
		assertEquals(1, shadowOf(book).getResultCode());
		assertEquals("028-88888888", shadowOf(book).getResultIntent().getStringExtra("phone"));
	}
}
