/*
 * Shows an order's pictures in a grid and, in edit mode, lets the user add and remove them. The
 * intent supplies a comma-separated url string, an order id and a mode: 1 is edit, and any other
 * value is view only. urlList holds full urls and smallurlList the matching thumbnail urls, kept
 * index-aligned. Adding goes through the camera or gallery, then RotaPictureActivity with newFile
 * as its target; when that returns OK, loadData is called and run() uploads newFile, posting the
 * state to handler, which appends the returned url to both lists. The confirm button joins urlList
 * back into a comma string returned as "taskimages".
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.adapter.LoadGridViewAdapter;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.ImageUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

/**
 * 修改图像
 */
public class UpPictureActivity extends BaseActivity {
    private static final int UPPIC = 1;
    private static final int UPPICStr = 2;
    private LinearLayout layout;
    private Button sureBtn;
    private TextView titleTxt;
    /**
     * Result of the latest upload or login call, written by run() and read by handler.
     */
    private DataInfo dataInfo;
    private String file;
    private String url;
    private String[] urls;
    private GridView gridView;
    private LoadGridViewAdapter adapter;
    /**
     * Camera output file; it is null until the camera choice creates it.
     */
    private File pictureFile;
    /**
     * Target path given to RotaPictureActivity and the file that run() uploads.
     */
    private File newFile;
    private int id;// 订单id
    private int mode;// 0为查看，1为修改
    private String imgPath;
    private String fileName;
    // 大图片
    private ArrayList<String> urlList = new ArrayList<String>();
    // 小图片
    private ArrayList<String> smallurlList = new ArrayList<String>();
    /**
     * Scratch list, cleared before each use, that passes only the newest thumbnail to the adapter.
     */
    private ArrayList<String> smallurlList1 = new ArrayList<String>();
    private int type = UPPIC;

    // 返回上个画面的路径字符串
    private String backImagesPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.up_picture_layout);
        setView();
        setGridView();

    }

    private void setView() {
        layout = (LinearLayout) findViewById(R.id.up_picture_add);
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);
        titleTxt.setText(R.string.look_order_pictures);
        gridView = (GridView) findViewById(R.id.up_order_gridview);
        url = getIntent().getStringExtra("url");
        id = getIntent().getIntExtra("id", 0);
        mode = getIntent().getIntExtra("mode", 0);
        // Each split url is added with its thumbnail at the same index; when the split returns
        // null or no items, both lists stay empty.
        urls = StringUnit.getSplit(url, ",");
        if (urls != null && urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {
                urlList.add(urls[i]);
                smallurlList.add(StringUnit.getSmallImgUrl(urls[i]));
            }
        }
        // Mode 1 shows the add area and the confirm button with its background cleared; any other
        // mode hides both, so the page is view only.
        if (mode == 1) {
            layout.setVisibility(View.VISIBLE);
            sureBtn.setVisibility(View.VISIBLE);
            sureBtn.setBackgroundResource(0);
        } else {
            layout.setVisibility(View.GONE);
            sureBtn.setVisibility(View.GONE);
        }
        sureBtn.setText(R.string.sumbut);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_picture_btn:
                // 图片上传
                upPicture();
                break;
            case R.id.top_layout_back:
                finish();
                break;
            case R.id.top_layout_sure:
                type = UPPICStr;
                // An empty picture list shows no_pictures and keeps the page open.
                if (urlList == null || urlList.size() == 0) {
                    showText(R.string.no_pictures);
                } else {
                    // Every url is followed by a comma and the trailing one is then cut: ["a","b"]
                    // becomes "a,b," and then "a,b".
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < urlList.size(); i++) {
                        buffer.append(urlList.get(i)).append(",");
                    }
                    file = buffer.toString();
                    backImagesPath = file.substring(0, file.length() - 1);

                    // The result (code 1 with "taskimages") is set only in edit mode; otherwise
                    // the page just closes.
                    if (mode == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("taskimages", backImagesPath);
                        this.setResult(1, intent);
                    }
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void run() {
        // 上传图片,未登陆时先重新登陆再上传
        String[] values = {"id", id + "", "mulu", "need", "type", "0"};
        dataInfo = RequestUrl.upImages(this, newFile, values);
        // When the upload fails with a message containing "未登陆", the stored account and password
        // are used to log in once with flag 1, and the upload is retried only if that login
        // returns state 1; otherwise the login result is what handler reports.
        if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage())
                && dataInfo.getMessage().contains("未登陆")) {
            dataInfo = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
            if (dataInfo.getState() == 1) {
                dataInfo = RequestUrl.upImages(this, newFile, values);
            }
        }
        handler.sendEmptyMessage(dataInfo.getState());
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            loading.dismiss();
            // State 0 shows the server message; any other state counts as success, with
            // dataInfo.getData() as the new picture url.
            if (msg.what == 0) {
                showText(dataInfo.getMessage());
            } else {
                // Appended to both lists at the same index so that grid positions keep matching
                // urlList; the adapter receives only the new thumbnail, with second argument 0.
                urlList.add(dataInfo.getData());
                smallurlList.add(StringUnit.getSmallImgUrl(dataInfo.getData()));
                smallurlList1.clear();
                smallurlList1.add(StringUnit.getSmallImgUrl(dataInfo.getData()));
                adapter.addNeedsInfoList(smallurlList1, 0);
            }
        }
    };

    /**
     * 适配图片gridview
     */
    public void setGridView() {
        adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight);
        gridView.setHorizontalSpacing(10);
        gridView.setAdapter(adapter);
        // The grid starts with the full thumbnail list, with second argument 0.
        adapter.addNeedsInfoList(smallurlList, 0);
        // 查看大图片
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long ids) {
                // In edit mode a tap opens a choice: item 0 views the pictures from that position,
                // and any other item deletes it. View mode opens PhotosActivity directly.
                if (mode == 1) {
                    MyDialogSelect dialog = new MyDialogSelect(
                            UpPictureActivity.this, getString(R.string.edit_pics),
                            getResources().getStringArray(R.array.edit_picture),
                            new OnMyItemClickListener() {

                                @Override
                                public void onMyItemClick(int id) {
                                    if (id == 0) {
                                        Intent intent = new Intent();
                                        intent.putStringArrayListExtra("urlList",
                                                urlList);
                                        intent.putExtra("index", position);
                                        intent.setClass(UpPictureActivity.this,
                                                PhotosActivity.class);

                                        startActivity(intent);
                                    } else {
                                        // Removes the same position from both lists to keep them
                                        // aligned, then passes the whole remaining thumbnail list
                                        // to the adapter with second argument 1.
                                        urlList.remove(position);
                                        smallurlList.remove(position);
                                        adapter.addNeedsInfoList(smallurlList, 1);

                                    }
                                }
                            });
                    dialog.show();
                } else {
                    Intent picintent = new Intent();
                    picintent.putStringArrayListExtra("urlList", urlList);
                    picintent.putExtra("index", position);
                    picintent.setClass(UpPictureActivity.this,
                            PhotosActivity.class);

                    startActivity(picintent);
                }

            }
        });

    }

    // 上传图片
    private void upPicture() {
        String[] gravaterSet = getResources()
                .getStringArray(R.array.gravater);
        MyDialogSelect dialog = new MyDialogSelect(this,
                this.getString(R.string.up_order_pictures), gravaterSet, new OnMyItemClickListener() {

            @Override
            public void onMyItemClick(int id) {
                switch (id) {
                    case 0:
                        // 相机
                        fileName = StringUnit.getTempFileName();
                        pictureFile = FileUnit
                                .getImgFilePath(UpPictureActivity.this,
                                        fileName);
                        // A null file from getImgFilePath shows sdcard_error and the camera is not
                        // started.
                        if (pictureFile == null) {
                            showText(R.string.sdcard_error);
                        } else {
                            ImageUnit.takePicture(UpPictureActivity.this,
                                    Uri.fromFile(pictureFile));
                        }
                        break;
                    case 1:
                        // 相册
                        ImageUnit.selectImg(UpPictureActivity.this);
                        break;

                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        // Request code 1 is handled as the camera return, 2 as the gallery pick, and 3 as the
        // return from RotaPictureActivity, which receives the source "path", the "newPath" of
        // newFile and type 2.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Without pictureFile there is no image to rotate, so an error is shown and
                    // nothing is uploaded.
                    if (pictureFile == null) {
                        String msg = "拍摄的图像未能获取!原因:您的手机不支持";
                        showText(msg);
                        if (MyApplication.outLog) {
                            System.out.println("UserinfoActivity ::  "
                                    + msg);
                        }
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        // The rotated copy is named "new_" plus the camera's temp name.
                        newFile = FileUnit
                                .getImgFilePath(this, "new_" + fileName);
                        intent.setClass(UpPictureActivity.this,
                                RotaPictureActivity.class);
                        intent.putExtra("path", pictureFile.getPath());
                        intent.putExtra("newPath", newFile.getPath());
                        intent.putExtra("type", 2);
                        startActivityForResult(intent, 3);
                    }

                }

                break;
            case 2:
            /* 从相册中取源图片路径 */
                if (data != null) {
                    Uri uri = data.getData();
                    String filepath = FileUnit
                            .getAbsolutePathFromNoStandardUri(uri);
                    if (StringUnit.isEmpty(filepath)) {
                        imgPath = FileUnit.getAbsoluteImagePath(this, uri);
                    } else {
                        imgPath = filepath;
                    }

                    // A fresh temp name is made for the gallery case; a null newFile shows
                    // sdcard_error and stops before RotaPictureActivity.
                    fileName = StringUnit.getTempFileName();
                    newFile = FileUnit
                            .getImgFilePath(this, "new_" + fileName);
                    if (newFile == null) {
                        showText(R.string.sdcard_error);
                        break;
                    }
                    intent.setClass(UpPictureActivity.this,
                            RotaPictureActivity.class);
                    intent.putExtra("path", imgPath);
                    intent.putExtra("newPath", newFile.getPath());
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 3);
                }

                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // The upload starts only after RotaPictureActivity returns RESULT_OK; the
                    // upload of newFile itself is in run().
                    loadData(R.string.progress_uppicture);
                }
                break;
            default:
                break;
        }
    }

}
