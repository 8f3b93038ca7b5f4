/*
 * Lets the user complete an order by uploading acceptance photos and submitting a check code.
 * Tapping the upload area sets currType to UPIMG and offers camera (request 1) or gallery (request
 * 2). Either choice goes through RotaPictureActivity (request 3), and its OK result starts the
 * upload of newFile in run. The save button sets currType to Save, and saveMaster joins the
 * uploaded URLs before run calls success_order. currType is the shared state that decides both
 * what run sends and how handler reads the result, so it must be set before loadData is called.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.adapter.LoadGridViewAdapter;
import com.fenlazo.bean.CUOrderInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传图片
 */
public class CUSubCodeImgActivity extends BaseActivity {

	private ImageButton backBtn;

	private Button sureBtn;

	private Button input_save_btn;

	private TextView titleTxt;

	private GridView gridView;

	private CUOrderInfo orderInfo;

	private EditText input_code;

	private DataInfo data = new DataInfo();

	/**
	 * pictureFile is where the camera writes its shot; newFile is the target path for the rotated
	 * copy, and run uploads that file.
	 */
	private File newFile, pictureFile;

	private final static int UPIMG = 0;

	private final static int Save = 1;

	/**
	 * Chooses the request run makes and the branch handler takes; onClick sets it before any
	 * loading starts.
	 */
	private int currType = Save;

	/**
	 * Defaults of 100 are replaced in setView by the pixel size of the setphoto drawable, which
	 * then sizes the grid cells.
	 */
	private int height = 100;

	private int width = 100;

	/**
	 * At 1 a grid tap offers view-or-delete; any other value opens the photo viewer directly.
	 */
	private int canUP = 1;

	private String imgPath, userCode, userUrls, fileName;

	/**
	 * Full image URLs from successful uploads, in upload order; they are sent on save and passed
	 * to PhotosActivity.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();

	/**
	 * Thumbnail URLs kept index-aligned with urlList, so a grid position removes the matching
	 * entry from both lists.
	 */
	private ArrayList<String> smallurlList = new ArrayList<String>();

	/**
	 * Holds only the newest thumbnail so the adapter is handed one new item after each upload.
	 */
	private ArrayList<String> smallurlList1 = new ArrayList<String>();

	private LoadGridViewAdapter adapter;

	private LinearLayout img_layout;

	private TextView txt_info;

	/**
	 * Runs after run posts data.getState(): 0 shows the server message, and any other state counts
	 * as success for the current mode.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 0) {
				showText(data.getMessage(), false);
			} else {
				if (currType == UPIMG) {
					urlList.add(data.getData());
					smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));
					// Clearing before adding keeps this list at exactly one element, for example
					// only the third thumbnail after the third upload.
					smallurlList1.clear();
					smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
					adapter.addNeedsInfoList(smallurlList1, 0);
				} else if (currType == Save) {
					showText("提交成功!订单已完成");
					// RESULT_OK tells the caller the order is completed before the screen closes.
					setResult(RESULT_OK);
					finish();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_subcodeimg_layout);
		setView();
		// Without its order the screen has finished in setView and shows nothing.
		if (orderInfo == null) {
			return;
		}
		initView();
		setGridView();
	}

	private void setView() {
		orderInfo = (CUOrderInfo) getIntent().getSerializableExtra("orderInfo");
		if (orderInfo == null) {
			finish();
		}
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("工程验收");
		backBtn.setOnClickListener(this);// 返回键可用
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.setphoto);
		// Grid cells take the placeholder's size, so thumbnails match the add-photo image.
		height = bmp.getHeight();
		width = bmp.getWidth();
	}

	private void initView() {
		input_code = (EditText) findViewById(R.id.input_code);
		txt_info = (TextView) findViewById(R.id.txt_info);
		img_layout = (LinearLayout) findViewById(R.id.img_layout);
		input_save_btn = (Button) findViewById(R.id.input_save_btn);
		gridView = (GridView) findViewById(R.id.up_img_gridview);
		String name = orderInfo.getNickname();
		if (StringUnit.isNullOrEmpty(name)) {
			name = orderInfo.getUsername();
		}
		txt_info.setText("温馨提示: 校验码请询问发布人 " + name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.top_layout_sure:
			showText("建设中!请稍后...");
			break;
		case R.id.up_file_layout:
			currType = UPIMG;
			if (MyApplication.LOGINTYPE) {
				upPicture();
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.input_save_btn:
			currType = Save;
			if (MyApplication.LOGINTYPE) {
				saveMaster();
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		switch (currType) {
		case UPIMG:
			// Upload parameters as alternating key/value pairs, putting the file under the
			// success_images folder.
			String[] values1 = { "id", "0", "mulu", "success_images", "type",
					"0" };
			data = RequestUrl.upImages(this, newFile, values1);
			break;
		case Save:
			// Sends order id, typed code and the comma-joined URL string; userUrls stays null when
			// no pictures were uploaded.
			String[] values = { "order_id", orderInfo.getOrder_id() + "",
					"yzm", userCode, "images", userUrls };
			data = RequestUrl.common(CUSubCodeImgActivity.this, "success_order",
					values);
			// 未登陆时先重新登陆再提交
			if (data.getState() == 0
					&& !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("未登陆")) {
				data = RequestUrl.login(CUSubCodeImgActivity.this,
						userInfo.getUserAccount(), userInfo.getPassword(), 1);
				// Only a successful re-login repeats the submit; otherwise the login's own failure
				// state and message reach the handler.
				if (data.getState() == 1) {
					data = RequestUrl.common(CUSubCodeImgActivity.this,
							"success_order", values);
				}
			}
			break;
		}
		handler.sendEmptyMessage(data.getState());
	}

	public void setGridView() {
		// The grid is 999 px wide and one cell tall, with fixed columns as wide as the placeholder
		// is tall, so thumbnails sit in a single row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				999, height);
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(height);
		gridView.setNumColumns(height * 10);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(1);
		adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight,
				height);
		gridView.setAdapter(adapter);
		// Starts with whatever thumbnails are already in smallurlList.
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());// 图片点击事件监听
	}

	private class GridViewClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
				long ids) {
			if (canUP == 1) {
				new MyDialogSelect(CUSubCodeImgActivity.this,
						getString(R.string.edit_pics),
						getResources().getStringArray(R.array.edit_picture),
						new OnMyItemClickListener() {

							@Override
							public void onMyItemClick(int id) {
								if (id == 0) {
									Intent intent = new Intent();
									intent.putStringArrayListExtra("urlList",
											urlList);
									intent.putExtra("index", position);
									intent.setClass(
											CUSubCodeImgActivity.this,
											PhotosActivity.class);
									startActivity(intent);
								} else {
									// Removing the same position from both lists keeps the full
									// and thumbnail URLs aligned for later taps and the save
									// request.
									urlList.remove(position);
									smallurlList.remove(position);
									adapter.addNeedsInfoList(smallurlList, 1);
								}
							}

						}).show();
			} else {
				Intent picintent = new Intent();
				picintent.putStringArrayListExtra("urlList", urlList);
				picintent.putExtra("index", position);
				picintent.setClass(CUSubCodeImgActivity.this,
						PhotosActivity.class);
				startActivity(picintent);
			}
		}

	}

	private void upPicture() {
		String[] gravaterSet = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(this, getString(R.string.up_images), gravaterSet,
				new OnMyItemClickListener() {

					@Override
					public void onMyItemClick(int id) {
						Intent intent;
						switch (id) {
						case 0:
							// fileName is kept so the rotated copy can be named "new_" plus the
							// same name in onActivityResult.
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(
									CUSubCodeImgActivity.this, fileName);
							// A null path means no storage to write the photo to, so the camera is
							// not started.
							if (pictureFile == null) {
								showText(R.string.sdcard_error, false);
								return;
							}
							intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera write straight to pictureFile; the
							// returned Intent is not read for request 1.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(pictureFile));
							startActivityForResult(intent, 1);
							break;
						case 1:
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
							break;
						default:
							break;
						}
					}

				}).show();
	}

	private void saveMaster() {
		userCode = input_code.getText().toString();
		// Joins the URLs with commas and drops the trailing one, e.g. [a, b] becomes "a,b,", which
		// becomes "a,b". With no pictures left none are sent.
		userUrls = null;
		if (urlList != null && urlList.size() != 0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < urlList.size(); i++) {
				buffer.append(urlList.get(i)).append(",");
			}
			userUrls = buffer.toString();
			userUrls = userUrls.substring(0, userUrls.length() - 1);
		}
		// A missing code stops here with a message, even though userUrls has already been built.
		if (StringUnit.isEmpty(userCode)) {
			showText("校验码没有填写!", false);
		} else {
			loadData(R.string.progress_submiting);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				if (pictureFile == null) {
					String str = "拍摄的图像未能获取!原因:您的手机不支持";
					showText(str, false);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity ::  " + str);
					}
					Toast.makeText(this, str, Toast.LENGTH_LONG).show();
					return;
				}
				// The "new_" prefix keeps the rotated output separate from the original capture.
				newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", pictureFile.getPath());
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 2:
			// The gallery result is handled whenever data is present, whatever the resultCode.
			if (data != null) {
				Uri uri = data.getData();
				// A path parsed from a non-standard URI is preferred; when it is empty the media
				// lookup resolves the URI instead.
				String FilePath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(FilePath)) {
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = FilePath;
				}
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 3:
			// Uploading relies on currType still being UPIMG from the click that opened the
			// picker.
			if (resultCode == RESULT_OK) {
				loadData(R.string.progress_uppicture);
			}
			break;
		}
	}
}
