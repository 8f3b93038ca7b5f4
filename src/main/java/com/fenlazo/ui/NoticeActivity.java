/*
 * Lists the system messages stored in the local database, opens one in NoticeDetailActivity, and
 * deletes selected messages or all of them. onCreate sends the com.hammer.reloadmsg broadcast,
 * loads the messages and gives them to NoticeAdapter with a list of selection flags. The flags in
 * booleans match noticeInfos by index: an empty list means normal mode, where a tap updates the
 * message and opens it, and a non-empty list means delete mode, where a tap toggles its flag.
 * resumeView leaves delete mode and reloads from the database; it runs after deletes and when the
 * detail page returns result code 1.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.adapter.NoticeAdapter;
import com.fenlazo.bean.NoticeInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.widget.MyDialogAlert;

import java.util.ArrayList;

/**
 * 系统信息
 */
public class NoticeActivity extends BaseActivity {
    private Button sureBtn;
    private TextView titleTxt;
    private LinearLayout bottomLayout;
    /**
     * noticeInfos and booleans share indexes: booleans.get(i) says whether noticeInfos.get(i) is
     * ticked for deletion.
     */
    private ArrayList<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
    private ArrayList<Boolean> booleans = new ArrayList<Boolean>();
    /**
     * Ids gathered in the delete-selected dialog and passed to DBOperation.deleteMessage.
     */
    private ArrayList<Integer> ids = new ArrayList<Integer>();
    private NoticeAdapter noticeAdapter;
    private ListView listView;
    /**
     * True while delete mode is on; the top button then cancels the mode instead of entering it.
     */
    private boolean isSelected = false;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list_layout);
        reLoadInfo();
        setView();
    }

    private void reLoadInfo() {
        Intent broadCast = new Intent();
        broadCast.setAction("com.hammer.reloadmsg");
        sendBroadcast(broadCast);
    }

    private void setView() {
        type = getIntent().getIntExtra("type", 0);
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);
        sureBtn.setText(R.string.delete);
        sureBtn.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.sysmessage);
        listView = (ListView) findViewById(R.id.notice_listview);
        bottomLayout = (LinearLayout) findViewById(R.id.notice_list_bottom);

        noticeInfos = DBOperation.getMessage(this);
        noticeAdapter = new NoticeAdapter(this);
        noticeAdapter.addNeedsInfoList(noticeInfos, booleans);
        listView.setAdapter(noticeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A non-empty flag list is how the click handler tells that it is in delete mode.
                if (booleans.size() > 0) {
                    if (booleans.get(position)) {
                        booleans.set(position, false);
                    } else {
                        booleans.set(position, true);
                    }
                    noticeAdapter.addNeedsInfoList(noticeInfos, booleans);
                } else {
                    // The message is updated in the database by id before the detail page opens;
                    // request code 0 lets onActivityResult recognise the return.
                    DBOperation.updateMessage(NoticeActivity.this, noticeInfos.get(position).getId());
                    Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                    intent.putExtra("id", noticeInfos.get(position).getId());
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_sure:// 删除
                // Messages are reloaded first so that the flags created below match the current
                // rows one for one.
                noticeInfos = DBOperation.getMessage(this);
                if (isSelected) {
                    resumeView();
                } else {
                    isSelected = true;
                    bottomLayout.setVisibility(View.VISIBLE);
                    sureBtn.setText(R.string.cancel);
                    // One false flag per message, added at the matching index.
                    for (int i = 0; i < noticeInfos.size(); i++) {
                        booleans.add(i, false);
                    }
                    noticeAdapter.addNeedsInfoList(noticeInfos, booleans);
                }
                break;
            case R.id.notice_list_all:// 全选
                noticeInfos = DBOperation.getMessage(this);
                for (int i = 0; i < noticeInfos.size(); i++) {
                    // set needs an existing entry for each index, so this relies on the flags made
                    // when delete mode started.
                    booleans.set(i, true);
                }
                noticeAdapter.addNeedsInfoList(noticeInfos, booleans);
                new MyDialogAlert(this, getString(R.string.prompt),
                        getString(R.string.delete_allmessage_content), new OnMyMultiClickListener() {
                    @Override
                    public void onMySureClick() {
                        DBOperation.deleteAllMessage(NoticeActivity.this);
                        resumeView();
                    }

                    @Override
                    public void onMyCancelClick() {

                    }
                }).show();
                break;
            case R.id.notice_list_select:// 删除
                noticeInfos = DBOperation.getMessage(this);
                new MyDialogAlert(this, getString(R.string.prompt),
                        getString(R.string.delete_selectmessage_content), new OnMyMultiClickListener() {
                    @Override
                    public void onMySureClick() {
                        // Ticked positions are turned into message ids through the list reloaded
                        // just above, which must be in the same order as the list the flags were
                        // made for.
                        for (int i = 0; i < booleans.size(); i++) {
                            if (booleans.get(i)) {
                                int id = noticeInfos.get(i).getId();
                                ids.add(id);
                            }
                        }
                        // The database is touched only when at least one message was ticked.
                        if (ids != null && ids.size() > 0) {
                            DBOperation.deleteMessage(NoticeActivity.this, ids);
                        }
                        noticeAdapter.clear();
                        resumeView();
                    }

                    @Override
                    public void onMyCancelClick() {

                    }
                }).show();

                break;
            case R.id.top_layout_back:
                // Back starts CUMain instead of finishing this page.
                Intent intent = new Intent(this, CUMain.class);
                startActivity(intent);
                break;
        }
    }

    private void resumeView() {
        isSelected = false;
        bottomLayout.setVisibility(View.GONE);
        sureBtn.setText(R.string.delete);
        // Both lists are emptied before the reload, which leaves booleans empty and so returns
        // taps to normal mode.
        noticeInfos.clear();
        booleans.clear();
        noticeInfos = DBOperation.getMessage(this);
        noticeAdapter.addNeedsInfoList(noticeInfos, booleans);
    }

    @Override
    public void run() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the detail page (request 0) with result 1 refreshes the list.
        if (requestCode == 0 && resultCode == 1) {
            resumeView();
        }
    }
}
