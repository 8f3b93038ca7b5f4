/*
 * Drives the main screen's tab at index 3: its statistics and profile, saving edits and the head
 * image, and unbinding and binding phone and e-mail. openCenter sets the center field, and
 * text(int) and click(int) work on that tab's view, so openCenter must run first. serverProfile
 * reads the logged-in user's record to check what was saved. bind completes the bind screen the
 * tab starts and hands its result back to main.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fenlazo.AppTestBase;
import com.fenlazo.map.MapActivity;
import com.fenlazo.widget.MyDialogEdit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The 我的 tab: statistics and profile, editing and saving it, the head image, unbinding and binding phone and e-mail. */
public class WorkerProfileTest extends AppTestBase {
	private CUUserCenter center;

	/** Opens the 我的 tab of the main screen and waits for the statistics (capital) to show. */
	private void openCenter() {
		center = (CUUserCenter) tab(3);
		// The price reading "0.0" means a new user's statistics have loaded.
		waitFor(() -> "0.0".equals(text(R.id.price)));
	}

	private String text(int id) {
		return text(center.getView(), id);
	}

	private void click(int id) {
		center.getView().findViewById(id).performClick();
	}

	private JSONObject serverProfile() throws Exception {
		return new JSONObject(call("getuserinfo").getData());
	}

	@Test
	public void editsAndSavesTheProfileWithHeadImageAndAddress() throws Exception {
		String phone = loggedInUser();
		publish(phone, "安装", 1, "装空调", 23, 2301, "x.jpg");
		openCenter();
		assertEquals("1", text(R.id.send_count));
		assertEquals("0", text(R.id.get_count));
		assertEquals(phone, text(R.id.input_tel));
		assertEquals("解绑", text(R.id.useruptel));
		assertEquals("去完善", text(R.id.input_master));

		click(R.id.head_img);
		pick(1);
		// The gallery request is only peeked, not taken, so galleryPicture can still answer it.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
		galleryPicture(main, jpeg("head.jpg", 16, 12));
		// A loading dialog shows while the head image uploads; editing continues only after it
		// hides.
		waitFor(() -> !center.loading.isShowing());

		type(center.getView(), R.id.input_userName, "小王");
		click(R.id.input_sex_layout);
		// pick(2) selects "女", which the server stores as sex "2".
		pick(2);
		assertEquals("女", text(R.id.input_sex));
		click(R.id.input_cels_layout);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so updateDate(1990, 4, 6) is shown and saved as "1990-05-06".
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date listener update the field.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-05-06", text(R.id.input_cels));

		click(R.id.input_address_layout);
		IntentForResult mapAsked = started(main);
		MapActivity map = open(MapActivity.class, mapAsked.intent);
		((MapView) map.findViewById(R.id.bmapView)).getMap().tap(new LatLng(30.659, 104.084));
		waitFor(() -> text(map, R.id.map_layout_address).contains("春熙路"));
		map.findViewById(R.id.top_layout_sure).performClick();
		answer(main, mapAsked.intent, map);
		String address = text(R.id.input_address);
		assertTrue(address, address.contains("春熙路"));

		click(R.id.info_save_btn);
		waitForToast("修改已成功!");
		assertEquals("小王", text(R.id.user_name));
		assertEquals("女", text(R.id.input_sex));
		JSONObject me = serverProfile();
		assertEquals("小王", me.getString("nickname"));
		assertEquals("2", me.getString("sex"));
		assertEquals("1990-05-06", me.getString("birth"));
		assertEquals(address, me.getString("address"));
		assertEquals(30.659, me.getDouble("lat"), 1e-6);
		assertEquals(104.084, me.getDouble("lng"), 1e-6);
		// The head image is saved as a backend file URL matching touxiang followed by digits.
		assertTrue(me.getString("head_img"), me.getString("head_img").matches("http://.*/files/touxiang\\d+\\.jpg"));
	}

	/** Confirms the alert on top, then types the code into the input dialog that follows. */
	private void confirmAndEnterCode(String number) {
		tapDialog(R.id.dialog_ok);
		// The code dialog appears only after the confirm has asked for a code.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialogEdit);
		MyDialogEdit codeDialog = (MyDialogEdit) ShadowDialog.getLatestDialog();
		((EditText) codeDialog.findViewById(R.id.dialog_edit_content)).setText(stubs.Backend.lastCode(number));
		codeDialog.findViewById(R.id.dialog_edit_ok).performClick();
	}

	/** Binds the number on the bind screen the tab opened, and hands its result back to the tab. */
	private void bind(String number) {
		IntentForResult asked = started(main);
		CUAuthTelMali bind = open(CUAuthTelMali.class, asked.intent);
		type(bind, R.id.input_number, number);
		bind.findViewById(R.id.btn_sms).performClick();
		// Waits until the backend has issued a code, since typing earlier would have nothing to
		// enter.
		waitFor(() -> stubs.Backend.lastCode(number) != null);
		type(bind, R.id.input_code, stubs.Backend.lastCode(number));
		bind.findViewById(R.id.save_btn).performClick();
		waitFor(bind::isFinishing);
		answer(main, asked.intent, bind);
	}

	@Test
	public void unbindsThePhoneWithTheCodeAndBindsAnother() throws Exception {
		String phone = loggedInUser();
		openCenter();
		click(R.id.useruptel);
		confirmAndEnterCode(phone);
		waitForToast("解绑已成功!");
		assertEquals("更换", text(R.id.useruptel));
		// After the unbind, the server records is_phone 0.
		assertEquals(0, serverProfile().getInt("is_phone"));

		String other = newPhone();
		click(R.id.useruptel);
		bind(other);
		assertEquals(other, text(R.id.input_tel));
		assertEquals("解绑", text(R.id.useruptel));
		// Logging in with the new number succeeds with state 1.
		assertEquals(1, logIn(other, "123456").getState());
	}

	@Test
	public void bindsAnEmailAndRefusesAWrongCodeToUnbindIt() throws Exception {
		String email = "w" + loggedInUser() + "@example.com";
		openCenter();
		// A new user has no e-mail, so its button reads "更换".
		assertEquals("更换", text(R.id.userupemail));
		click(R.id.userupemail);
		bind(email);
		assertEquals(email, text(R.id.input_email));
		assertEquals("解绑", text(R.id.userupemail));

		click(R.id.userupemail);
		tapDialog(R.id.dialog_ok);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialogEdit);
		MyDialogEdit codeDialog = (MyDialogEdit) ShadowDialog.getLatestDialog();
		// An empty code is refused with a toast before anything is sent.
		codeDialog.findViewById(R.id.dialog_edit_ok).performClick();
		assertEquals("验证码没有输入!", toastText());
		((EditText) codeDialog.findViewById(R.id.dialog_edit_content)).setText("000000x");
		codeDialog.findViewById(R.id.dialog_edit_ok).performClick();
		waitForToast("验证码不正确");
		assertEquals("解绑", text(R.id.userupemail));
		assertEquals(1, serverProfile().getInt("is_email"));
	}
}
