/*
 * Drives the login, registration, forgotten-password and change-password screens against the
 * backend from `stubs`. Each test opens a screen and types into its fields with the base class's
 * helpers. It then taps a button and waits either for a toast text or for the next activity to be
 * started. SMS codes are read back with `Backend.lastCode(phone)`. The tests assert on the account
 * the app stores through DBOperation and on the static login state in MyApplication.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenlazo.bean.AccountMsg;
import com.fenlazo.db.DBOperation;
import com.fenlazo.unit.MyApplication;
import com.tencent.tauth.Tencent;

import org.junit.Test;

import stubs.Backend;

/** Log in, QQ and WeChat login, register, forgotten and changed password. */
public class AccountLoginTest extends AccountScreens {

	@Test
	public void logInWithPhoneAndPassword() {
		String phone = newUser();
		CULoginActivity login = open(CULoginActivity.class, null);
		// The screen checks the account first, then the password, before asking the server; a
		// wrong password is refused with the server's message.
		click(login, R.id.login_layout_login_btn);
		waitForToast(text(R.string.account_null));
		type(login, R.id.login_layout_username, phone);
		click(login, R.id.login_layout_login_btn);
		waitForToast(text(R.string.password_null));
		type(login, R.id.login_layout_password, "654321");
		click(login, R.id.login_layout_login_btn);
		waitForToast("密码错误");
		type(login, R.id.login_layout_password, "123456");
		click(login, R.id.login_layout_login_btn);
		waitForStart(CUMain.class);
		// A successful login stores the account with its plain password, flag 1, and the MD5 that
		// MyApplication keeps in `pwdMD5`.
		AccountMsg remembered = DBOperation.getAccount(app);
		assertEquals(phone, remembered.getAccount());
		assertEquals("123456", remembered.getPassword());
		assertEquals(1, remembered.getFlag());
		assertEquals(MyApplication.pwdMD5, remembered.getPasswordmd5());
	}

	@Test
	public void weChatReportsTheStandInAndQqLoginBindsAPhoneOnce() {
		String phone = newPhone();
		// The static openid is swapped for one derived from this phone, so each run gets an
		// unbound id. The `finally` block puts the old value back for other tests.
		String openid = Tencent.openid;
		Tencent.openid = "QQ" + phone;
		try {
			CULoginActivity login = open(CULoginActivity.class, null);
			// The wx button only raises a toast here and starts no screen.
			click(login, R.id.login_layout_wx);
			waitForToast("您还没有安装微信客户端,请安装后再试!");
			click(login, R.id.login_layout_qq);
			Intent bind = waitForStart(CUAuthTelMali.class);
			assertEquals(2, bind.getIntExtra("t", -1));
			// The bind screen is opened with the recorded intent so it reads the same `t` extra.
			CUAuthTelMali auth = open(CUAuthTelMali.class, bind);
			type(auth, R.id.input_number, phone);
			click(auth, R.id.btn_sms);
			waitForToast(text(R.string.send_code_success));
			type(auth, R.id.input_code, Backend.lastCode(phone));
			click(auth, R.id.save_btn);
			waitForStart(CUMain.class);
			assertEquals(phone, MyApplication.account);

			// the id is bound now: QQ login goes straight to the main screen
			MyApplication.LOGINTYPE = false;
			MyApplication.account = null;
			MyApplication.qqOpenID = null;
			login = open(CULoginActivity.class, null);
			click(login, R.id.login_layout_qq);
			waitForStart(CUMain.class);
			assertTrue(MyApplication.LOGINTYPE);
			assertEquals(phone, MyApplication.account);
		} finally {
			Tencent.openid = openid;
		}
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		String phone = newPhone();
		CURegistActivity reg = open(CURegistActivity.class, null);
		// The checks run in order: empty phone, a seven-digit number, a five-character password,
		// then a missing code. Each must be refused with its own toast before the next field is
		// filled in.
		type(reg, R.id.regist_layout_username, "");
		click(reg, R.id.login_layout_login_btn);
		waitForToast(text(R.string.phone_number_null));
		type(reg, R.id.regist_layout_username, "1380000");
		click(reg, R.id.login_layout_login_btn);
		waitForToast(text(R.string.phone_error));
		type(reg, R.id.regist_layout_username, phone);
		type(reg, R.id.regist_layout_password, "12345");
		click(reg, R.id.login_layout_login_btn);
		waitForToast(text(R.string.password_len));
		type(reg, R.id.regist_layout_password, "123456");
		click(reg, R.id.login_layout_login_btn);
		waitForToast(text(R.string.code_null));

		click(reg, R.id.regist_layout_btnsms);
		waitForToast(text(R.string.send_code_success));
		type(reg, R.id.regist_layout_code, Backend.lastCode(phone));
		// The first tap clears the agreement mark, so registering is refused; the second tap sets
		// it again.
		click(reg, R.id.regist_layout_xy_img);
		click(reg, R.id.login_layout_login_btn);
		waitForToast("请阅读并同意《用户协议》");
		click(reg, R.id.regist_layout_xy_img);
		click(reg, R.id.login_layout_login_btn);
		waitForStart(CUMain.class);
		assertTrue(MyApplication.LOGINTYPE);
		assertEquals(phone, MyApplication.account);
		// Registration also stores the new phone as the remembered account.
		assertEquals(phone, DBOperation.getAccount(app).getAccount());
	}

	@Test
	public void forgottenPasswordIsResetWithACode() throws Exception {
		String phone = newUser();
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, null);
		type(forget, R.id.forget_pwd_phone, phone);
		// Holds the code issued at sign-up so the loop below can tell when the backend has issued
		// a new one.
		String registerCode = Backend.lastCode(phone);
		click(forget, R.id.forget_pwd_code_btn);
		// confirm, tapped before the code's reply is handled, is refused: the reply still reads as the code's
		for (int i = 0; i < 500 && registerCode.equals(Backend.lastCode(phone)); i++) {
			Thread.sleep(20);
		}
		click(forget, R.id.top_layout_sure);
		// The refusal is shown synchronously, so the toast is read at once rather than waited for.
		assertEquals(text(R.string.code_null), toastText());
		waitForToast(text(R.string.send_code_success));
		type(forget, R.id.forget_pwd_code, Backend.lastCode(phone));
		type(forget, R.id.forget_pwd_code_newpwd, "654321");
		// The two new passwords differ in their last digit, so the screen must refuse them before
		// anything is sent.
		type(forget, R.id.forget_pwd_code_sure_newpwd, "654320");
		click(forget, R.id.top_layout_sure);
		waitForToast(text(R.string.password_euqual_error));
		type(forget, R.id.forget_pwd_code_sure_newpwd, "654321");
		click(forget, R.id.top_layout_sure);
		// A successful reset goes back to the login screen, and the new password must then log in.
		waitForStart(CULoginActivity.class);
		assertEquals("修改成功!请重新登陆!", toastText());
		logInOnScreen(phone, "654321");
	}

	@Test
	public void changedPasswordWorksOnTheLoginScreen() {
		String phone = newUser();
		// Logging in first gives the change screen a session and a stored password to check the
		// old one against.
		logInOnScreen(phone, "123456");
		ChangePwdActivity change = open(ChangePwdActivity.class, null);
		type(change, R.id.old_password, "111111");
		type(change, R.id.new_password, "654321");
		type(change, R.id.repeat_password, "654321");
		click(change, R.id.top_layout_sure);
		waitForToast("原密码不正确");
		type(change, R.id.old_password, "123456");
		click(change, R.id.top_layout_sure);
		// On success the screen starts the login screen. Opening that intent must prefill the
		// phone and the new password, so a single tap logs in.
		Intent back = waitForStart(CULoginActivity.class);

		CULoginActivity login = open(CULoginActivity.class, back);
		assertEquals(phone, text(login, R.id.login_layout_username));
		assertEquals("654321", text(login, R.id.login_layout_password));
		click(login, R.id.login_layout_login_btn);
		waitForStart(CUMain.class);
		assertEquals(phone, MyApplication.account);
	}
}
