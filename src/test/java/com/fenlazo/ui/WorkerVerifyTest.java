package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.fenlazo.AppTestBase;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.net.RequestUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Path;

/** 认证: personal and company verification with their document photos, and the state of each after the review. */
public class WorkerVerifyTest extends AppTestBase {

	/** Opens the verification screen from the 我的 tab. */
	private CUAuthenticationActivity openFromProfile() {
		tab(3);
		main.findViewById(R.id.layout_authentication).performClick();
		return open(CUAuthenticationActivity.class, waitForStart(CUAuthenticationActivity.class));
	}

	@Test
	public void personalAndCompanyVerificationWaitForTheReview() throws Exception {
		loggedInUser();
		int uid = MyApplication.uid;
		CUAuthenticationActivity auth = openFromProfile();
		View page = auth.getWindow().getDecorView();
		// no storage for the picture's copy (a file where its folder should be): a gallery pick is refused
		File picture = jpeg("g.jpg", 4, 3);
		Path storage = Environment.getExternalStorageDirectory().toPath();
		ShadowEnvironment.setExternalStorageDirectory(picture.toPath());
		page.findViewById(R.id.up_file_layout).performClick();
		pick(1);
		shadowOf(auth).receiveResult(started(auth).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(app.getString(R.string.sdcard_error), toastText());
		ShadowEnvironment.setExternalStorageDirectory(storage);
		type(page, R.id.input_userName, "张三");
		type(page, R.id.input_userCode, "11010519491231002X");
		addPicture(auth, page, R.id.up_file_layout, R.id.up_img_gridview);
		auth.findViewById(R.id.input_save_btn).performClick();
		assertEquals("必须上传身份证的正面与背面两张照片!", toastText());
		addPicture(auth, page, R.id.up_file_layout, R.id.up_img_gridview);
		auth.findViewById(R.id.input_save_btn).performClick();
		// the user turns to the company page before the save's reply is handled
		for (int i = 0; i < 500 && RequestUrl.common(app, "real_info", null).getState() != 1; i++) {
			Thread.sleep(20);
		}
		auth.findViewById(R.id.title_two_right).performClick();
		waitForToast("提交成功!请耐心等待管理员审核");
		assertTrue(auth.isFinishing());

		// pending: the form is locked; the company form is on the second page
		CUAuthenticationActivity again = open(CUAuthenticationActivity.class);
		View form = again.getWindow().getDecorView();
		waitFor(() -> text(form, R.id.input_info).equals("您的申请正在审核中.请耐心等待"));
		assertEquals("张三", text(form, R.id.input_userName));
		assertEquals(View.GONE, again.findViewById(R.id.input_save_btn).getVisibility());
		again.findViewById(R.id.title_two_right).performClick();
		type(form, R.id.input_company_Name, "成都好师傅维修有限公司");
		type(form, R.id.input_company_userName, "张三");
		type(form, R.id.input_company_userCode, "510107000123456");
		again.findViewById(R.id.input_company_save_btn).performClick();
		assertEquals("必须上传营业执照的照片!", toastText());
		addPicture(again, form, R.id.company_up_file_layout, R.id.company_up_img_gridview);
		again.findViewById(R.id.input_company_save_btn).performClick();
		waitForToast("提交成功!请耐心等待管理员审核");
		assertTrue(again.isFinishing());

		// the review: personal refused with a reason (the form opens again), company passed
		stubs.Accounts.review(uid, false, false, "照片不清楚");
		stubs.Accounts.review(uid, true, true, null);
		CUAuthenticationActivity reviewed = open(CUAuthenticationActivity.class);
		View shown = reviewed.getWindow().getDecorView();
		waitFor(() -> text(shown, R.id.input_info).equals("您的申请审核未通过.原因:照片不清楚"));
		assertEquals(View.VISIBLE, reviewed.findViewById(R.id.input_save_btn).getVisibility());
		reviewed.findViewById(R.id.title_two_right).performClick();
		waitFor(() -> text(shown, R.id.input_company_info).equals("您已成功通过实名认证!"));
		assertEquals("成都好师傅维修有限公司", text(shown, R.id.input_company_Name));
		assertEquals(View.GONE, reviewed.findViewById(R.id.input_company_save_btn).getVisibility());
	}
}
