/*
 * Lets the user search for other users by keyword over the shared socket client and add one as a
 * local contact. onClick stores a search command in url and calls loadData, and run() makes sure
 * the client is started before selectCotact queues url on the client's output thread, which
 * reports back to the handler. Matches arrive through the "com.hammer.contacts" broadcast, which
 * is received only between onStart and onStop, and disListview draws them. Tapping a match stores
 * its id and name, sets type to INSERTCONTACT and sends an insert command the same way; on success
 * the handler saves the contact locally and closes the page.
 */
package com.fenlazo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenlazo.bean.ContactInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.socket.ClientSendThread;
import com.fenlazo.socket.MessageListener;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加联系人页面
 */
public class ContactActivity extends BaseActivity {
    /**
     * Current search results; list rows and the positions passed to onItemClick index into it, so
     * it is only replaced just before disListview rebuilds the adapter.
     */
    private ArrayList<ContactInfo> arrayList;
    private EditText keyTxt;
    private Button sureBtn;
    private TextView titleTxt;
    /**
     * Command text that selectCotact sends, written by onClick for a search or by the item
     * listener for an insert.
     */
    private String url;
    /**
     * Name and id of the tapped match, kept for the handler to store once the insert succeeds;
     * both start empty, so the handler saves nothing before a tap.
     */
    private String name = "";
    private String id = "";
    private ListView listView;
    /**
     * Which command was last sent, SELECTCONTACT or INSERTCONTACT; the handler reads it to decide
     * whether a success reply means an insert.
     */
    private int type;
    private static final int SELECTCONTACT = 1;// 查询联系人
    private static final int INSERTCONTACT = 2;// 插入联系人

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress indicator is dismissed for every outcome, including errors.
            loading.dismiss();
            // msg.what 0 carries the server's error text, SELECTCONTACT means an empty reply, and
            // 2 means the client could not be started; 2 is its own code here, separate from
            // INSERTCONTACT even though the numbers match.
            switch (msg.what) {
                case 0:
                    showText((String) msg.obj);
                    break;
                // An empty socket reply counts as success. For a search nothing happens
                // here, because the results arrive through the "com.hammer.contacts" broadcast.
                case SELECTCONTACT:
                    if (type == INSERTCONTACT) {
                        if (StringUnit.isEmpty(name) || StringUnit.isEmpty(id)) {
                            break;
                        }
                        // The local check stops a repeated reply from storing the same id twice.
                        if (!DBOperation.isContact(ContactActivity.this, id)) {
                            DBOperation.saveContact(ContactActivity.this, name, id);
                        }
                        // Result code 1 is returned to the calling activity to say a contact was
                        // added.
                        setResult(SELECTCONTACT);
                        showText(R.string.add_contact_sccuees);
                        finish();
                    }
                    break;
                case 2:
                    showText(R.string.net_error);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_layout);
        setView();
    }

    private void setView() {
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);
        keyTxt = (EditText) findViewById(R.id.contact_layout_key);
        sureBtn.setText(R.string.sure);
        sureBtn.setBackgroundResource(0);
        sureBtn.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.add_contact);
        listView = (ListView) findViewById(R.id.contact_listview);
    }

    @Override
    public void onClick(View v) {
        String msg;
        switch (v.getId()) {
            case R.id.contact_layout_sure:
                // A search goes through the handler's success case without saving anything,
                // because type is not INSERTCONTACT.
                type = SELECTCONTACT;
                String key = keyTxt.getText().toString();
                if (StringUnit.isEmpty(key)) {
                    showText(R.string.key_null);
                    break;
                }
                // The user ID fills the TO field and the keyword follows contactselect- in the
                // body; for user 42 and key ann the command ends in contactselect-ann<$>.
                msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|2|BODY:|contactselect-%s<$>";
                url = String.format(msg, userInfo.getUserID(), key);
                loadData(R.string.progress_loading);
                break;
            case R.id.top_layout_back:
                finish();
                break;
        }
    }

    @Override
    public void run() {
        // If the client is not marked started, it is closed and started again, and the result is
        // stored so later calls skip the restart; a failed start sends code 2.
        if (application.isClientStart()) {
            selectCotact();
        } else {
            application.getClient().close();
            boolean isStart = application.getClient().start();
            application.setClientStart(isStart);
            if (isStart) {
                selectCotact();
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    private void disListview() {
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        // One map per result holding only the name, bound to contact_name in each row.
        for (int i = 0; i < arrayList.size(); i++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("name", arrayList.get(i).getName());
            data.add(hashMap);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.contact_item,
                new String[]{"name"}, new int[]{R.id.contact_name});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The field is reached through ContactActivity.this because the callback's own id
                // parameter hides it.
                ContactActivity.this.id = arrayList.get(position).getId();
                name = arrayList.get(position).getName();
                type = INSERTCONTACT;
                // An id already in the local table is reported and nothing is sent.
                if (DBOperation.isContact(ContactActivity.this, ContactActivity.this.id)) {
                    showText(R.string.contact_exists);
                } else {
                    String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|2|BODY:|contactInsdel-insert-%s<$>";
                    url = String.format(msg, userInfo.getUserID(), ContactActivity.this.id);
                    loadData(R.string.progress_loading);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 查询联系人
     */
    public void selectCotact() {

        // When the app-wide flag says the last login was not confirmed, a login command with the
        // stored user ID, account and hashed password is queued before the request; an empty reply
        // sets the flag and any text clears it.
        if (!MyApplication.isSucSocketSend) {
            String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
            String login = String.format(msg, MyApplication.userId, MyApplication.account,
                    MyApplication.pwdMD5);
            ClientSendThread out = application.getClient().getClientOutputThread();
            if (out != null) {
                out.setMessageListener(new MessageListener() {
                    @Override
                    public void Message(String msg) {
                        if (StringUnit.isEmpty(msg)) {
                            MyApplication.isSucSocketSend = true;
                        } else {
                            MyApplication.isSucSocketSend = false;
                            if (MyApplication.outLog)
                                System.out.println("isSucSocketSend ContactActivity: selectCotact " + "关闭登陆!");
                        }
                    }
                });
                out.setMsg(login, null);
            }
        }

        // The output thread is fetched again; if it is null nothing is sent and the handler gets
        // no message.
        ClientSendThread out = application.getClient().getClientOutputThread();
        if (out != null) {
            // An empty reply goes to the SELECTCONTACT case; any other text is shown as an error
            // through what 0.
            out.setMessageListener(new MessageListener() {
                @Override
                public void Message(String msg) {
                    if (StringUnit.isEmpty(msg)) {
                        handler.sendEmptyMessage(SELECTCONTACT);
                    } else {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
            });
            out.setMsg(url, null);
        }
    }

    /**
     * 联系人数据的广播
     */
    private BroadcastReceiver MsgContacts = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload is parsed with the current user's ID; an empty payload clears any
            // results already shown, and before the first result there is no list to clear.
            String msg = intent.getStringExtra("message");
            if (!StringUnit.isEmpty(msg)) {
                arrayList = JsonData.getSelectContact(ContactActivity.this, msg,
                        userInfo.getUserID());
                if (arrayList == null || arrayList.size() == 0) {
                    showText(R.string.no_data);
                    // A reply that cannot be parsed gives null: it shows as an empty result.
                    arrayList = new ArrayList<ContactInfo>();
                }
                disListview();
            } else {
                if (arrayList != null) {
                    arrayList.clear();
                    disListview();
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hammer.contacts");
        // From Android 13 a receiver registered at runtime must state whether other apps may reach
        // it; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(MsgContacts, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(MsgContacts, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart, so results that arrive while
        // the page is hidden are not received.
        unregisterReceiver(MsgContacts);
    }
}
