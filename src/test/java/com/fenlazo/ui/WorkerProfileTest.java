package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fenlazo.AppTestBase;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.map.MapActivity;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogEdit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The 我的 tab: statistics and profile, editing and saving it, the head image, unbinding and binding phone and e-mail. */
public class WorkerProfileTest extends AppTestBase {
	private CUMain main;
	private CUUserCenter center;

	/** Opens the 我的 tab of the main screen and waits for the statistics (capital) to show. */
	private void openCenter() {
		main = Robolectric.buildActivity(CUMain.class).setup().get();
		((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("我的") != null);
		center = (CUUserCenter) main.getSupportFragmentManager().findFragmentByTag("我的");
		waitFor(() -> "0.0".equals(text(R.id.price)));
	}

	private String text(int id) {
		return ((TextView) center.getView().findViewById(id)).getText().toString();
	}

	private void click(int id) {
		center.getView().findViewById(id).performClick();
	}

	/** Picks item position of the single-choice dialog on top. */
	static void pick(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_single_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A small JPEG file. */
	static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Takes a picture from the gallery for the screen that asked for one: answers the gallery with a JPEG, then the
	 * rotate screen as it does after saving the picture to newPath.
	 */
	static void galleryPicture(Activity host, File picture) throws Exception {
		IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult rota = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(RotaPictureActivity.class.getName(), rota.intent.getComponent().getClassName());
		assertEquals(picture.getPath(), rota.intent.getStringExtra("path"));
		jpeg(new File(rota.intent.getStringExtra("newPath")));
		shadowOf(host).receiveResult(rota.intent, Activity.RESULT_OK, null);
	}

	private JSONObject serverProfile() throws Exception {
		DataInfo d = RequestUrl.common(app, "getuserinfo", null);
		assertEquals(d.getMessage(), 1, d.getState());
		return new JSONObject(d.getData());
	}

	@Test
	public void editsAndSavesTheProfileWithHeadImageAndAddress() throws Exception {
		String phone = loggedInUser();
		assertEquals(1, RequestUrl.common(app, "release_demand", new String[] {"classify", "安装", "device", "1", "sb_name",
				"空调", "title", "装空调", "content", "一台", "address", "春熙路", "lng", "104.08", "lat", "30.65", "username",
				"王", "phone", phone, "logo", "x.jpg", "images", "x.jpg"}).getState());
		openCenter();
		assertEquals("1", text(R.id.send_count));
		assertEquals("0", text(R.id.get_count));
		assertEquals(phone, text(R.id.input_tel));
		assertEquals("解绑", text(R.id.useruptel));
		assertEquals("去完善", text(R.id.input_master));

		click(R.id.head_img);
		pick(1);
		galleryPicture(main, jpeg(new File(app.getCacheDir(), "head.jpg")));
		waitFor(() -> !center.loading.isShowing());

		((EditText) center.getView().findViewById(R.id.input_userName)).setText("小王");
		click(R.id.input_sex_layout);
		pick(2);
		assertEquals("女", text(R.id.input_sex));
		click(R.id.input_cels_layout);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-05-06", text(R.id.input_cels));

		click(R.id.input_address_layout);
		IntentForResult mapAsked = shadowOf(main).getNextStartedActivityForResult();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, mapAsked.intent).setup().get();
		((MapView) map.findViewById(R.id.bmapView)).getMap().tap(new LatLng(30.659, 104.084));
		waitFor(() -> ((TextView) map.findViewById(R.id.map_layout_address)).getText().toString().contains("春熙路"));
		map.findViewById(R.id.top_layout_sure).performClick();
		shadowOf(main).receiveResult(mapAsked.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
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
		assertTrue(me.getString("head_img"), me.getString("head_img").matches("http://.*/files/touxiang\\d+\\.jpg"));
	}

	/** Confirms the alert on top, then types the code into the input dialog that follows. */
	private void confirmAndEnterCode(String number) {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialogEdit);
		MyDialogEdit codeDialog = (MyDialogEdit) ShadowDialog.getLatestDialog();
		((EditText) codeDialog.findViewById(R.id.dialog_edit_content)).setText(stubs.Backend.lastCode(number));
		codeDialog.findViewById(R.id.dialog_edit_ok).performClick();
	}

	/** Binds the number on the bind screen the tab opened, and hands its result back to the tab. */
	private void bind(String number) {
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		CUAuthTelMali bind = Robolectric.buildActivity(CUAuthTelMali.class, asked.intent).setup().get();
		((EditText) bind.findViewById(R.id.input_number)).setText(number);
		bind.findViewById(R.id.btn_sms).performClick();
		waitFor(() -> stubs.Backend.lastCode(number) != null);
		((EditText) bind.findViewById(R.id.input_code)).setText(stubs.Backend.lastCode(number));
		bind.findViewById(R.id.save_btn).performClick();
		waitFor(bind::isFinishing);
		shadowOf(main).receiveResult(asked.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
	}

	@Test
	public void unbindsThePhoneWithTheCodeAndBindsAnother() throws Exception {
		String phone = loggedInUser();
		openCenter();
		click(R.id.useruptel);
		confirmAndEnterCode(phone);
		waitForToast("解绑已成功!");
		assertEquals("更换", text(R.id.useruptel));
		assertEquals(0, serverProfile().getInt("is_phone"));

		String other = newPhone();
		click(R.id.useruptel);
		bind(other);
		assertEquals(other, text(R.id.input_tel));
		assertEquals("解绑", text(R.id.useruptel));
		assertEquals(1, logIn(other, "123456").getState());
	}

	@Test
	public void bindsAnEmailAndRefusesAWrongCodeToUnbindIt() throws Exception {
		String email = "w" + loggedInUser() + "@example.com";
		openCenter();
		assertEquals("更换", text(R.id.userupemail));
		click(R.id.userupemail);
		bind(email);
		assertEquals(email, text(R.id.input_email));
		assertEquals("解绑", text(R.id.userupemail));

		click(R.id.userupemail);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialogEdit);
		MyDialogEdit codeDialog = (MyDialogEdit) ShadowDialog.getLatestDialog();
		codeDialog.findViewById(R.id.dialog_edit_ok).performClick();
		assertEquals("验证码没有输入!", toastText());
		((EditText) codeDialog.findViewById(R.id.dialog_edit_content)).setText("000000x");
		codeDialog.findViewById(R.id.dialog_edit_ok).performClick();
		waitForToast("验证码不正确");
		assertEquals("解绑", text(R.id.userupemail));
		assertEquals(1, serverProfile().getInt("is_email"));
	}
}
