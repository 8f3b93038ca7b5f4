/*
 * Shows the signed-in user's profile (nickname, sex, birthday, address, avatar) and account
 * figures, and lets the user edit and save them or unbind a phone number or email. Every server
 * action follows one pattern: a click sets currType and calls loadData; run() branches on
 * currType, keeps the reply in the shared field data, and posts the reply state to handler;
 * handleMessage branches on currType again to update the views. Because of this, currType must be
 * set before each loadData call. Unbinding takes two rounds: one to request a code and one to
 * submit it. The flag canBack records edits that have not been saved yet.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.bean.UserCapital;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnMyClickListener;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.map.MapActivity;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.ImageUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogAlert;
import com.fenlazo.widget.MyDialogEdit;
import com.fenlazo.widget.MyDialogSelect;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-用户信息
 * 
 */
public class CUUserCenter extends BaseFragment {
    /**
     * Request types. currType holds one of these, and both run() and handleMessage select their
     * branch by it, so the values must stay distinct.
     */
    private final static int UPHeadImg = 0;
    private final static int SaveInfo = 1;
    private final static int GetPrice = 2;
    private static final int UpdateTel = 3;
    private static final int UpdateEmail = 4;
    private static final int UpdateTelCode = 5;
    private static final int UpdateEmailCode = 6;
    private ImageView headImg;
    private EditText input_userName;
    private TextView input_tel;
    private TextView input_email;
    private TextView input_address;
    private TextView input_master;// 师傅资料
    private TextView input_age;// 年龄
    private TextView input_sex;
    private Button sureBtn;
    private Button btnSave;
    private TextView titleTxt;
    private ImageButton backBtn;
    private TextView txt_authentication;
    /* 布局 */
    private LinearLayout layout_age;
    private LinearLayout layout_address;
    private LinearLayout layout_sex;
    private LinearLayout layout_message;
    private LinearLayout layout_authentication;
    private LinearLayout price_layout;// 点击进入余额
    private LinearLayout number_layout;// 点击进入师傅记录
    private LinearLayout input_master_layout;// 点击进入师傅资料
    /* 师傅记录 */
    private TextView sendNum;// 发布数
    private TextView getNum;// 接收数
    /* 余额 */
    private TextView price;// 余额
    private TextView haibei;// 海贝
    /* 绑定 */
    private TextView userupemail;// 邮箱绑定
    private TextView useruptel;// 电话绑定
    private TextView user_area;// 区域
    private TextView user_name;// 昵称
    private int usersexid = 0;// 性别ID
    private String usersex;// 性别
    private int province = 0;
    private int city = 0;
    private int area = 0;
    private String address;
    private String lat;// 纬度
    private String lng;// 经度
    private BitmapManager bmpManager;
    private UserCapital userCap;
    /**
     * Starts as GetPrice, so the loadData(0) in setView fetches the account figures on first
     * display.
     */
    private int currType = GetPrice;
    /**
     * Set to false by the age dialog, a changed sex choice or a picked address; set back to true
     * only after a successful save.
     */
    private boolean canBack = true;// 是否可退出
    private String username;// 用户姓名
    private String userage;// 年龄
    private String phone;// 联系电话
    private String email;// 电子邮箱
    private String headUrl;// 头像
    private String imgPath;// 本地头像
    /**
     * Typed into the unbinding dialog, then sent by run() under the key yzm.
     */
    private String code = "";// 验证码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	// The view is inflated once and reused on later calls; it is detached from any old parent
	// because Android throws if a view that still has a parent is added to another.
	if (view == null) {
	    view = inflater.inflate(R.layout.cuusercenter_layout, null);
	}
	ViewGroup parent = (ViewGroup) view.getParent();
	if (parent != null) {
	    parent.removeView(view);
	}
	return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// setView must run first, since loadViewData writes into the views that setView looks up.
	setView();
	loadViewData();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// The back button shows a refresh icon (see setView), so here it refetches the account
	// figures.
	case R.id.top_layout_back:
	    currType = GetPrice;
	    loadData(R.string.progress_refresh);
	    break;
	case R.id.info_save_btn:
	    currType = SaveInfo;
	    save();
	    break;
	case R.id.head_img:// 头像
	    currType = UPHeadImg;
	    upPicture();
	    break;
	case R.id.input_cels_layout:// 年龄
	    // The date dialog writes the chosen date into input_age, and canBack is cleared even if
	    // the date is left unchanged.
	    Date date = DateUnit.toDate(userInfo.getBirthday());
	    DateUnit.setDateDialog(activity, input_age, date);
	    canBack = false;
	    break;
	case R.id.input_sex_layout:// 性别
	    String[] items = getResources().getStringArray(R.array.sex);
	    MyDialogSelect myDialog = new MyDialogSelect(activity, "性别", items,
		    new OnMyItemClickListener() {
			@Override
			public void onMyItemClick(int id) {
			    // canBack is cleared only when a different item is chosen; id 1 maps to 男, 2 to 女,
			    // and any other id, for example 0, to 保密.
			    if (usersexid != id) {
				canBack = false;
			    }
			    usersexid = id;
			    usersex = "保密";
			    if (id == 1) {
				usersex = "男";
			    } else if (id == 2) {
				usersex = "女";
			    }
			    input_sex.setText(usersex);
			}
		    });
	    myDialog.show();
	    break;
	case R.id.input_address_layout:// 地址
	    Intent intent2 = new Intent(activity, MapActivity.class);
	    intent2.putExtra("title", getString(R.string.service_address));
	    // With no saved longitude the map is opened as type this, otherwise as user; request 10 is
	    // handled in onActivityResult.
	    if (StringUnit.isNullOrEmpty(lng)) {
		intent2.putExtra("type", "this");
	    } else {
		intent2.putExtra("type", "user");
	    }
	    startActivityForResult(intent2, 10);
	    break;
	case R.id.useruptel:
	    // A bound number is confirmed first and then a removal code is requested (UpdateTel); an
	    // unbound one opens CUAuthTelMali with t=0 and request code 11.
	    if (userInfo.isPhone()) {
		new MyDialogAlert(activity, "提示", "您确定要解绑您当前电话号码吗?",
			new OnMyMultiClickListener() {
			    @Override
			    public void onMySureClick() {
				currType = UpdateTel;
				loadData(R.string.progress_submiting);
			    }

			    @Override
			    public void onMyCancelClick() {
			    }
			}).show();
	    } else {
		Intent intent = new Intent(activity, CUAuthTelMali.class);
		intent.putExtra("t", 0);
		startActivityForResult(intent, 11);
	    }
	    break;
	case R.id.userupemail:
	    // The same flow as the phone, but for email: UpdateEmail when bound, otherwise
	    // CUAuthTelMali with t=1 and request code 12.
	    if (userInfo.isEmail()) {
		new MyDialogAlert(activity, "提示", "您确定要解绑您当前邮箱地址吗?",
			new OnMyMultiClickListener() {
			    @Override
			    public void onMySureClick() {
				currType = UpdateEmail;
				loadData(R.string.progress_submiting);
			    }

			    @Override
			    public void onMyCancelClick() {
			    }
			}).show();
	    } else {
		Intent emailIntent = new Intent(activity, CUAuthTelMali.class);
		emailIntent.putExtra("t", 1);
		startActivityForResult(emailIntent, 12);
	    }
	    break;
	case R.id.price_layout:// 我的余额
	    Intent pricelIntent = new Intent(activity, CUAmountActivity.class);
	    // bankCount is passed only once the account figures have loaded.
	    if (userCap != null) {
		pricelIntent.putExtra("bankCount", userCap.getBank_count());
	    }
	    startActivity(pricelIntent);
	    break;
	case R.id.number_layout:
	    // Without a login the user is sent to log in instead of the record page.
	    if (MyApplication.LOGINTYPE) {
		Intent number_intent = new Intent(activity,
			CUMasterDetailActivity.class);
		number_intent.putExtra("id", MyApplication.uid);
		startActivity(number_intent);
	    } else {
		CommonUnit.loginAccount(activity);
	    }
	    break;
	case R.id.layout_message:
	    Intent messageIn = new Intent(activity, ChatActivity.class);
	    startActivity(messageIn);
	    break;
	case R.id.layout_authentication:
	    Intent authenticationIntent = new Intent(activity,
		    CUAuthenticationActivity.class);
	    startActivity(authenticationIntent);
	    break;
	case R.id.input_master_layout:
	    // 点击进入师傅资料填写
	    Intent masterIn = new Intent(activity, CUMasterData.class);
	    startActivity(masterIn);
	    break;
	case R.id.top_layout_sure://设置
	    Intent in=new Intent(activity, SettingActivity.class);
	    startActivity(in);
	    break;
	}
    }

    private void setView() {
	backBtn = (ImageButton) findViewById(R.id.top_layout_back);
	sureBtn = (Button) findViewById(R.id.top_layout_sure);
	titleTxt = (TextView) findViewById(R.id.top_layout_title);
	// The top bar is reused: the right button becomes a settings button and the back button
	// becomes refresh.
	sureBtn.setBackgroundResource(R.drawable.setting);
	sureBtn.setVisibility(View.VISIBLE);
	backBtn.setImageResource(R.drawable.refresh);
	backBtn.setOnClickListener(this);
	titleTxt.setText("我的");
	sureBtn.setOnClickListener(this);

	headImg = (ImageView) findViewById(R.id.head_img);
	headImg.setOnClickListener(this);
	input_age = (TextView) findViewById(R.id.input_cels);
	input_address = (TextView) findViewById(R.id.input_address);
	input_sex = (TextView) findViewById(R.id.input_sex);// 性别
	input_userName = (EditText) findViewById(R.id.input_userName);
	input_tel = (TextView) findViewById(R.id.input_tel);
	input_email = (TextView) findViewById(R.id.input_email);
	userupemail = (TextView) findViewById(R.id.userupemail);
	useruptel = (TextView) findViewById(R.id.useruptel);
	userupemail.setOnClickListener(this);
	useruptel.setOnClickListener(this);
	txt_authentication = (TextView) findViewById(R.id.txt_authentication);
	input_master = (TextView) findViewById(R.id.input_master);
	btnSave = (Button) findViewById(R.id.info_save_btn);
	btnSave.setOnClickListener(this);
	layout_age = (LinearLayout) findViewById(R.id.input_cels_layout);
	layout_age.setOnClickListener(this);
	layout_address = (LinearLayout) findViewById(R.id.input_address_layout);
	layout_address.setOnClickListener(this);
	layout_sex = (LinearLayout) findViewById(R.id.input_sex_layout);
	layout_sex.setOnClickListener(this);
	price_layout = (LinearLayout) findViewById(R.id.price_layout);
	price_layout.setOnClickListener(this);
	number_layout = (LinearLayout) findViewById(R.id.number_layout);
	number_layout.setOnClickListener(this);
	layout_authentication = (LinearLayout) findViewById(R.id.layout_authentication);
	layout_authentication.setOnClickListener(this);
	input_master_layout = (LinearLayout) findViewById(R.id.input_master_layout);
	input_master_layout.setOnClickListener(this);
	layout_message = (LinearLayout) findViewById(R.id.layout_message);
	layout_message.setOnClickListener(this);
	bmpManager = new BitmapManager(BitmapFactory.decodeResource(
		activity.getResources(), R.drawable.headimg), mScreenWidth,
		mScreenHeight);
	user_area = (TextView) findViewById(R.id.user_area);// 地址
	user_name = (TextView) findViewById(R.id.user_name);// 名称
	sendNum = (TextView) findViewById(R.id.send_count);// 发布数
	getNum = (TextView) findViewById(R.id.get_count);// 接收数
	price = (TextView) findViewById(R.id.price);// 余额
	haibei = (TextView) findViewById(R.id.haibei);// 海贝
	// userCap is set only by a successful GetPrice reply, so after a failed fetch it stays null
	// and a later setView fetches again.
	if (userCap == null) {
	    loadData(0);
	}
    }

    /**
     * 装入数据
     */
    private void loadViewData() {
	// Falls back to the real name when the nickname is empty.
	username = userInfo.getNickname();
	if (StringUnit.isNullOrEmpty(username)) {
	    username = userInfo.getName();
	}
	userage = userInfo.getBirthday();
	// Only a numeric sex value is parsed; otherwise usersexid keeps its current value, 0 at first,
	// which shows 保密.
	if (StringUnit.isNumeric(userInfo.getSex())) {
	    usersexid = Integer.parseInt(userInfo.getSex());
	}
	usersex = "保密";
	if (usersexid == 1) {
	    usersex = "男";
	} else if (usersexid == 2) {
	    usersex = "女";
	}
	phone = userInfo.getTelPhone();
	address = userInfo.getAddress();
	email = userInfo.getEmail();
	// A bound account offers 解绑 (unbind) and an unbound one offers 更换; onClick uses the same
	// isPhone/isEmail test.
	if (userInfo.isPhone()) {
	    useruptel.setText("解绑");
	} else {
	    useruptel.setText("更换");
	}
	if (userInfo.isEmail()) {
	    userupemail.setText("解绑");
	} else {
	    userupemail.setText("更换");
	}
	headUrl = userInfo.getHeadImg();
	input_userName.setText(username);// 用户姓名
	input_tel.setText(phone);// 联系电话
	input_email.setText(email);// 电子邮箱
	lat = userInfo.getLat();
	lng = userInfo.getLng();
	if (userInfo.isReal()) {// 是否实名认证
	    txt_authentication.setText("已认证个人");
	}
	// Checked after the real-name test, so company wins when both are set; with neither set, the
	// layout's own text stays.
	if (userInfo.isCompany()) {// 是否企业认证
	    txt_authentication.setText("已认证企业");
	}
	if (userInfo.isWorder()) {// 是否成为师傅
	    input_master.setText("去修改");
	} else {
	    input_master.setText("去完善");
	}
	/* 地址显示 */
	if (!StringUnit.isNullOrEmpty(userInfo.getProvince())
		&& !StringUnit.isNullOrEmpty(userInfo.getCity())) {
	    user_area.setText(userInfo.getProvince() + "." + userInfo.getCity());
	}
	user_name.setText(username);
	input_address.setText(userInfo.getAddress());
	// The region IDs are kept so that save sends them unchanged unless a map pick replaces them.
	province = userInfo.getProvinceID();
	city = userInfo.getCityID();
	area = userInfo.getAreaID();
	input_age.setText(userage);
	input_address.setText(address);
	input_sex.setText(usersex);
	setGravater();
    }

    /**
     * 加载图片
     */
    private void setGravater() {
	// An empty URL leaves the image view as it is.
	if (!StringUnit.isEmpty(userInfo.getHeadImg())) {
	    bmpManager
		    .loadCorPic(activity, userInfo.getHeadImg(),
			    headImg);
	}
    }

    /**
     * Written by run() before it posts to handler, and read by handleMessage after that message
     * arrives.
     */
    private DataInfo data;

    @Override
    public void run() {
	if (currType == GetPrice) {
	    data = RequestUrl.common(activity, "capital", null);
	    // On a state-0 reply that says 未登陆, it logs in again and retries once, but only if the
	    // login returns state 1. On success it logs in again anyway and rereads userInfo from the
	    // local database.
	    if (data.getState() == 0) {
		if (!StringUnit.isEmpty(data.getMessage())
			&& data.getMessage().contains("未登陆")) {
		    data = RequestUrl.login(activity, userInfo.getUserAccount(),
			    userInfo.getPassword(), 1);
		    if (data.getState() == 1) {
			data = RequestUrl.common(activity, "capital", null);
		    }
		}
	    } else {
		RequestUrl.login(activity, userInfo.getUserAccount(),
			userInfo.getPassword(), 1);
		userInfo = DBOperation.getUserInfo(activity);
	    }
	} else if (currType == UPHeadImg) {
	    // Keys and values alternate. newFile was set in onActivityResult before this upload began.
	    String[] values = { "id", "0", "mulu", "touxiang", "type", "0" };
	    data = RequestUrl.upImages(activity, newFile, values);
	} else if (currType == SaveInfo) {
	    // Ten alternating key/value pairs. Numbers become strings (usersexid 2 gives "2").
	    // head_img carries the URL from an earlier avatar upload, if any, otherwise the stored
	    // one.
	    String[] values = { "nickname", username, "sex", usersexid + "",
		    "birth", userage, "province", province + "", "city",
		    city + "", "area", area + "", "address", address,
		    "head_img", headUrl, "lng", lng, "lat", lat };
	    data = RequestUrl.common(activity, "save_user_info", values);
	    if (data.getState() == 0) {
		// The same relogin-and-retry-once path as the capital fetch.
		if (!StringUnit.isEmpty(data.getMessage())
			&& data.getMessage().contains("未登陆")) {
		    data = RequestUrl.login(activity, userInfo.getUserAccount(),
			    userInfo.getPassword(), 1);
		    if (data.getState() == 1) {
			data = RequestUrl.common(activity, "save_user_info",
				values);
		    }
		}
	    } else {
		RequestUrl.login(activity, userInfo.getUserAccount(),
			userInfo.getPassword(), 1);
		userInfo = DBOperation.getUserInfo(activity);
	    }
	} else if (currType == UpdateTel) {
	    // A code is requested only for a number that passes the mobile-format check.
	    if (StringUnit.isMobileNO(userInfo.getTelPhone())) {
		String[] values = { "number", userInfo.getTelPhone() };
		data = RequestUrl.common(activity, "send_remove_code", values);
	    } else {
		// No request: the refusal goes to the handler's error branch as a reply of state 0.
		data = new DataInfo();
		data.setMessage("对不起!您的原手机号码不是正确的格式,不能自助解绑,请与管理员联系");
	    }
	} else if (currType == UpdateTelCode) {
	    String[] values = { "yzm", code };
	    data = RequestUrl.common(activity, "phone_remove", values);
	} else if (currType == UpdateEmail) {
	    // Email is handled like the phone: an invalid address yields a new DataInfo holding only
	    // the refusal text.
	    if (StringUnit.isEmail(userInfo.getEmail())) {
		String[] values = { "number", userInfo.getEmail() };
		data = RequestUrl.common(activity, "send_remove_code", values);
	    } else {
		data = new DataInfo();
		data.setMessage("对不起!您的原邮箱不是正确的格式,不能自助解绑,请与管理员联系");
	    }
	} else if (currType == UpdateEmailCode) {
	    String[] values = { "yzm", code };
	    data = RequestUrl.common(activity, "email_remove", values);
	}
	// When no branch above ran, data still holds the previous reply.
	handler.sendEmptyMessage(data.getState());
    }

    /**
     * Built without a looper, this handler is bound to the thread that creates the fragment, so
     * its view updates run there.
     */
    private Handler handler = new Handler() {
	public void handleMessage(Message msg) {
	    // The progress dialog is closed before any branch.
	    if (loading != null)
		loading.dismiss();
	    if (msg.what == 0) {
		// A failure reply whose message is exactly 编辑失败 is shown as 已成功提交!; any other failure
		// message is shown as it is.
		if (data.getMessage().equals("编辑失败")) {
		    showText("已成功提交!", false);
		} else {
		    showText(data.getMessage(), false);
		}
	    } else {
		// If parsing fails, the exception is printed and userCap keeps its old value; loadViewData
		// runs either way, using the userInfo that run() may have reread.
		if (currType == GetPrice) {
		    try {
			UserCapital capital = new UserCapital();
			JSONObject json = new JSONObject(data.getData());
			JsonData.convertJsonToModel(capital, json);
			userCap = capital;
			sendNum.setText(userCap.getIssue_num() + "");
			getNum.setText(userCap.getSuccess_orders_num() + "");
			price.setText(userCap.getMoney() + "");
			haibei.setText(userCap.getIntegral() + "");
		    } catch (JSONException e) {
			e.printStackTrace();
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    loadViewData();
		} else if (currType == UPHeadImg) {
		    // Only the URL is kept here; the profile records it as head_img on the next save.
		    headUrl = data.getData();
		} else if (currType == SaveInfo) {
		    showText("修改已成功!", false);
		    loadViewData();
		    canBack = true;
		} else if (currType == UpdateTel) {
		    // Second round: the dialog's listener stores the code and the next type. Because
		    // currType is set before the empty check, an empty entry still leaves currType at
		    // UpdateTelCode.
		    showText("验证码已发送到您的手机!", false);
		    final MyDialogEdit dialog = new MyDialogEdit(activity,
			    "请输入短信验证码确认解绑", new OnMyClickListener() {
				@Override
				public Boolean onMyClick(String txt) {
				    currType = UpdateTelCode;
				    code = txt;
				    if (StringUnit.isNullOrEmpty(code)) {
					showText("验证码没有输入!", false);
					return false;
				    }
				    loadData(R.string.progress_submiting);
				    return true;
				}
			    }, true);
		    dialog.show();
		} else if (currType == UpdateTelCode) {
		    // Only the in-memory flag and the label change here; nothing is written to the
		    // database in this branch.
		    userInfo.setPhone(0);
		    useruptel.setText("更换");
		    showText("解绑已成功!", false);
		} else if (currType == UpdateEmail) {
		    showText("验证码已发送到您的邮箱!", false);
		    final MyDialogEdit dialog = new MyDialogEdit(activity,
			    "请输入邮箱验证码确认解绑", new OnMyClickListener() {
				@Override
				public Boolean onMyClick(String txt) {
				    code = txt;
				    currType = UpdateEmailCode;
				    if (StringUnit.isNullOrEmpty(code)) {
					showText("验证码没有输入!", false);
					return false;
				    }
				    loadData(R.string.progress_submiting);
				    return true;
				}
			    }, true);
		    dialog.show();
		} else if (currType == UpdateEmailCode) {
		    userInfo.setEmail(0);
		    userupemail.setText("更换");
		    showText("解绑已成功!", false);
		}
	    }
	}
    };

    @Override
    public void onActivityToFragment(String tabID, Bundle data) {
	if (!canBack) {
	    showText("提示: 您刚刚更新的个人信息尚未保存!", false);
	}
    }

    @Override
    protected boolean onBackPressed() {
	boolean isBack = false;
	if (!canBack) {
	    showText("提示: 您更新的个人信息尚未保存!", false);
	    isBack = true;
	}
	return isBack;
    }

    /**
     * 保存信息
     */
    private void save() {
	// All four fields are read from the views, but run() sends usersexid, not the sex text. The
	// address is checked before the name, and an empty age is allowed.
	username = input_userName.getText().toString();
	address = input_address.getText().toString();
	userage = input_age.getText().toString();
	usersex = input_sex.getText().toString();
	if (StringUnit.isEmpty(address)) {
	    showText("请选择您的地址!", false);
	    return;
	} else if (StringUnit.isEmpty(username)) {
	    showText("请填写您的姓名!", false);
	    return;
	}
	loadData(R.string.progress_submiting);
    }

    private File pictureFile;
    private String fileName;
    private File newFile;

    /**
     * Item 0 takes a photo into a temp file (request 1) and item 1 picks from the gallery (request
     * 2). Both lead to RotaPictureActivity with request 3, which then uploads.
     */
    private void upPicture() {
	String[] items = getResources().getStringArray(R.array.gravater);
	MyDialogSelect myDialog = new MyDialogSelect(activity,
		getString(R.string.up_images), items,
		new OnMyItemClickListener() {
		    @Override
		    public void onMyItemClick(int id) {
			switch (id) {
			case 0:
			    fileName = StringUnit.getTempFileName();
			    pictureFile = FileUnit.getImgFilePath(activity,
				    fileName);
			    // Null means no image path could be made, so the camera is not started.
			    if (pictureFile == null) {
				showText(R.string.sdcard_error, false);
				break;
			    }
			    Intent intent = new Intent(
				    MediaStore.ACTION_IMAGE_CAPTURE);
			    intent.putExtra(
				    MediaStore.EXTRA_OUTPUT,
				    Uri.fromFile(pictureFile));
			    // With EXTRA_OUTPUT the camera writes to pictureFile, so case 1 reads that file
			    // and not the returned intent.
			    startActivityForResult(intent, 1);
			    break;
			case 1:
			    Intent photo = new Intent(
				    Intent.ACTION_GET_CONTENT);
			    photo.addCategory(Intent.CATEGORY_OPENABLE);
			    photo.setType("image/*");
			    startActivityForResult(photo, 2);
			    break;
			}
		    }
		});
	myDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	Intent intent = new Intent();
	switch (requestCode) {
	case 1:
	    if (resultCode == Activity.RESULT_OK) {
		String msg = "";
		// The failure text is shown twice, through showText and a long Toast.
		if (pictureFile == null) {
		    msg = "拍摄的图像未能获取!原因:您的手机不支持";
		    showText(msg, false);
		    if (MyApplication.outLog)
			System.out.println("UserinfoActivity :: " + " " + msg);
		    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		    return;
		}
		// The output name adds a new_ prefix to the temp name, so x.jpg becomes new_x.jpg.
		newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
		intent = new Intent(activity, RotaPictureActivity.class);
		intent.putExtra("path", pictureFile.getPath());
		intent.putExtra("newPath", newFile.getPath());
		intent.putExtra("type", 1);
		startActivityForResult(intent, 3);
	    }
	    break;
	case 2:
	    // Only the presence of returned data is checked here, not resultCode.
	    if (data != null) {
		Uri u = data.getData();
		String filepath = FileUnit.getAbsolutePathFromNoStandardUri(u); // 用来检测Uri是否已经是file源了
		// When the Uri is not a plain file source, the path is looked up through the content
		// system instead.
		if (StringUnit.isEmpty(filepath)) {
		    imgPath = FileUnit.getAbsoluteImagePath(activity, u);
		} else {
		    imgPath = filepath;
		}
		fileName = StringUnit.getTempFileName();
		newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
		if (newFile == null) {
		    showText(R.string.sdcard_error, false);
		    break;
		}
		intent = new Intent(activity, RotaPictureActivity.class);
		intent.putExtra("path", imgPath);
		intent.putExtra("newPath", newFile.getPath());
		intent.putExtra("type", 1);
		startActivityForResult(intent, 3);
	    }
	    break;
	case 3:
	    // currType was set to UPHeadImg in onClick before the picker opened, so this loadData
	    // performs the upload.
	    if (resultCode == Activity.RESULT_OK) {
		headImg.setImageBitmap(ImageUnit.createBitmap(BitmapFactory
			.decodeFile(newFile.getPath())));
		loadData(R.string.progress_uppicture);
	    }
	    break;
	case 10:
	    // The map activity signals success with result code 1, not RESULT_OK. Coordinates are kept
	    // as text, so 30.5 becomes "30.5" and a missing extra gives "0.0".
	    if (resultCode == 1) {
		canBack = false;
		input_address.setText(data.getStringExtra("address"));
		lat = data.getDoubleExtra("lat", 0.0) + "";
		lng = data.getDoubleExtra("lng", 0.0) + "";
		// The region IDs come from MyApplication's static fields, not from the returned intent.
		province=MyApplication.provinceID;
		city=MyApplication.cityID;
		area=MyApplication.districtID;
	    }
	    break;
	case 11:
	    // Binding succeeded: the new number is shown and stored, and the label switches to unbind.
	    if (resultCode == 1) {
		String value = data.getStringExtra("value");
		input_tel.setText(value);
		userInfo.setTelPhone(value);
		userInfo.setPhone(1);
		useruptel.setText("解绑");
	    }
	    break;
	case 12:
	    if (resultCode == 1) {
		String value = data.getStringExtra("value");
		input_email.setText(value);
		// Two setEmail overloads: the String call stores the address and the int call sets the
		// bound flag to 1.
		userInfo.setEmail(value);
		userInfo.setEmail(1);
		userupemail.setText("解绑");
	    }
	    break;
	}
    }

}
