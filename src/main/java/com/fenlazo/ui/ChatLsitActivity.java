/*
 * Runs a one-to-one chat screen. It loads the stored history for the contact named in the
 * launching intent and shows it in a list. It sends text, pictures and a contact-delete request
 * through the application's socket client. Each outgoing action sets type (and url for text and
 * delete), then calls loadData. run() picks a send routine by type: that routine restarts the
 * client if it is not started, sends a login frame first when the last socket send is not marked
 * successful, and reports the reply to handler, which updates the list or input box, finishes the
 * screen, or shows the reply text as an error.
 */
package com.fenlazo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.adapter.ChatListAdapter;
import com.fenlazo.bean.ChatMessage;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.bean.UserInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.service.MsgService;
import com.fenlazo.socket.ClientSendThread;
import com.fenlazo.socket.MessageListener;
import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.ImageUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.BadgeUtil;
import com.fenlazo.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

public class ChatLsitActivity extends BaseActivity {
	/**
	 * These codes are the values run() switches on through type; they are also handler what codes,
	 * where SENDMSG is the success code for text, picture and delete sends alike.
	 */
	private static final int SENDMSG = 1;
	private static final int DELETE = 2;
	private static final int LOGIN = 3;
	private static final int SENDPIC = 4;
	/**
	 * Shared by the adapter display, the broadcast receiver and the send listeners; each appends
	 * to it before the list is redisplayed.
	 */
	private ArrayList<ChatMessage> mList = new ArrayList<ChatMessage>();
	private TextView titleTxt;
	private Button sureBtn, pictureBtn;
	private ListView listView;
	/**
	 * url holds the frame built before loadData; sendMsg and deleteCotact read it, and sendPicture
	 * rebuilds it.
	 */
	private String name, content, url;
	/**
	 * Public and static so it can be read from outside the activity; onDestroy restores it to
	 * "-1".
	 */
	public static String account = "-1";
	private int type, mode;
	private ChatListAdapter chatListAdapter;
	private EditText contentTxt;
	/**
	 * pictureFile is the camera output; newFile is the path the rotate screen writes to, and that
	 * is the file actually sent.
	 */
	private File pictureFile, newFile;
	private String imgPath, fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list_layout);
		// setView must run first because it copies the contact id from the intent into account;
		// Integer.parseInt then throws NumberFormatException if that extra is missing or not
		// numeric.
		setView();
		// 将应用的图标数字置零
		MyApplication.badge_count = 0;
		BadgeUtil.setBadgeCount(getApplicationContext(),
				MyApplication.badge_count);
		// 为该联系人重新分配通知编号
		int _account = Integer.parseInt(account);
		// Only a contact already in the notification map gets a new number, e.g. with
		// NotificationID 5 it becomes 6 and the contact maps to 1006.
		if (MsgService.msgmap != null && MsgService.msgmap.containsKey(_account)) {
			MyApplication.NotificationID++;
			MsgService.msgmap.put(_account,
					1000 + MyApplication.NotificationID);
		}
	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		pictureBtn = (Button) findViewById(R.id.chat_take_picture);
		contentTxt = (EditText) findViewById(R.id.chat_editmessage);
		listView = (ListView) findViewById(R.id.chat_listview);
		sureBtn.setText(R.string.menu);
		sureBtn.setBackgroundResource(0);
		sureBtn.setVisibility(View.VISIBLE);
		name = getIntent().getStringExtra("name");
		account = getIntent().getStringExtra("account");
		type = getIntent().getIntExtra("type", 0);
		titleTxt.setText(name);
		chatListAdapter = new ChatListAdapter(this, mScreenWidth);
		// History is keyed by the contact account and the logged-in user's ID.
		mList = DBOperation.getChatMsg(this, account, userInfo.getUserID());
		displayListView(mList);
		listView.setAdapter(chatListAdapter);
		// Only mode 1 runs the login branch of run(), and it sets type before loadData as every
		// other caller does.
		if (mode == 1) {
			type = LOGIN;
			this.loadData(R.string.progress_loading);
		}
		// 判断联系人映射表中是否有两人的关系映射
		if (StringUnit.isEmpty(DBOperation.getContactName(this, account))) {
			ContactInsOrDel(account, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_take_picture:
			upPicture();
			break;
		case R.id.chat_send:
			content = contentTxt.getText().toString();
			if (StringUnit.isEmpty(content)) {
				this.showText(R.string.send_content_null);
			} else {
				type = SENDMSG;
				// With user ID 7, account 12 and content hi, the result is
				// <^>0|TO:|7-12-(0)|FORMAT:|0|DEVICE|3|BODY:|hi<$>.
				url = String
						.format("<^>%s|TO:|%s-%s-(0)|FORMAT:|%s|DEVICE|3|BODY:|%s<$>",
								0, userInfo.getUserID(), account, 0, content);
				this.loadData(R.string.sending);
			}
			break;
		case R.id.top_layout_sure:
			new MyDialogSelect(this, name, this.getResources()
					.getStringArray(R.array.edit_chat),
					new OnMyItemClickListener() {

						@Override
						public void onMyItemClick(int id) {
							switch (id) {
							case 0:
								// Menu option 0 asks the server to drop the contact; on success
								// handler sees type DELETE and closes the screen.
								type = DELETE;
								url = "<^>4|TO:|" + userInfo.getUserID() + "-"
										+ 0 + "-0"
										+ "|FORMAT:|0|DEVICE|2|BODY:|"
										+ "contactInsdel-delete-" + account
										+ "<$>";
								loadData(R.string.deleting);
								break;
							case 1:
								// Option 1 only clears the stored history and the visible list;
								// nothing is sent to the server.
								DBOperation.deleteChatMsg(ChatLsitActivity.this,
										account, userInfo.getUserID());
								chatListAdapter.clear();
								mList.clear();
								displayListView(mList);
								// the adapter shares mList but ignores an empty list
								chatListAdapter.notifyDataSetChanged();
								showText(R.string.delete_success);
								break;
							default:
								break;
							}

						}
					}).show();
			break;
		case R.id.top_layout_back:
			// type still holds the last action, so the chat activity is opened only when the last
			// action here was a text send.
			if(type == SENDMSG){
				Intent intent = new Intent(ChatLsitActivity.this,ChatActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	// -------------------后台执行操作
	@Override
	public void run() {
		// run() only dispatches; each branch reports back through handler, and LOGIN passes the
		// login state straight through as the what code.
		switch (type) {
		case SENDMSG:
			send();
			break;
		case LOGIN:
			UserInfo u = DBOperation.getUserInfo(this);
			DataInfo data = RequestUrl.login(this, u.getUserAccount(),
					u.getPassword(), 1);
			handler.sendEmptyMessage(data.getState());
			break;
		case DELETE:
			delete();
			break;
		case SENDPIC:
			this.sendFile();
			break;
		default:
			break;
		}
	}

	private void displayListView(ArrayList<ChatMessage> mList) {
		chatListAdapter.addChatMessageList(mList);
		// Selecting position size scrolls the list to its newest entry.
		listView.setSelection(mList.size());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The application-wide flag is raised while this screen is visible; onDestroy lowers it.
		application.ISSEE = true;
	}

	private void send() {
		// When the client is not running, it is closed and restarted once; the outcome is stored
		// before sending, and a failed restart shows an error instead.
		if (application.isClientStart()) {
			sendMsg();
		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart) {
				sendMsg();
			} else {
				this.showText(R.string.net_error_later);
			}
		}
	}

	private void delete() {
		if (application.isClientStart()) {
			deleteCotact();
		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart) {
				deleteCotact();
			} else {
				this.showText(R.string.net_error_delete);
			}
		}
	}

	@Override
	protected void onDestroy() {
		application.ISSEE = false;
		account = "-1";
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hammer.message");
		// Registered here and unregistered in onStop, so incoming messages only update a started
		// screen.
		registerReceiver(MsgReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(MsgReceiver);
	}

	private BroadcastReceiver MsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ChatMessage msg = (ChatMessage) intent
					.getSerializableExtra("message");
			// Messages that are null, have empty content, or come from another sender are ignored.
			if (msg != null) {
				if (!StringUnit.isEmpty(msg.getContent())) {
					// 在正在聊天框，判断接收到的消息是否是同一人发来的消息
					if (msg.getFrom().equals(account)) {
						mList.add(msg);
						displayListView(mList);
					}
				}
			}
		}
	};

	// ------------------发文字消息
	public void sendMsg() {
		// When the last socket exchange was not a success, a login frame goes out first; an empty
		// reply to it marks sends as successful again.
		if (!MyApplication.isSucSocketSend) {
			String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId,
					MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {

					@Override
					public void Message(String msg) {
						if (StringUnit.isEmpty(msg)) {
							MyApplication.isSucSocketSend = true;
						} else {
							MyApplication.isSucSocketSend = false;
						}
					}
				});
				out.setMsg(login, null);
			}
		}
		ClientSendThread out = application.getClient()
				.getClientOutputThread();
		if (out != null) {
			out.setMessageListener(new MessageListener() {

				@Override
				public void Message(String msg) {
					// An empty reply counts as success: the text is saved, appended to mList, and
					// handler then clears the input box.
					if (StringUnit.isEmpty(msg)) {
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.setContent(content);
						chatMessage.setMsgType(0);
						chatMessage.setFrom(account);
						chatMessage.setTo(userInfo.getUserID());
						chatMessage.setFromWhere(0);
						DBOperation.saveChatMsg(ChatLsitActivity.this, 0,
								account, userInfo.getUserID(), "0", 0,
								3, content, 0);
						mList.add(chatMessage);
						handler.sendEmptyMessage(SENDMSG);
					} else {
						// A non-empty reply is the error text; what 0 makes handler show it.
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

	// ====建立或解除联系人映射表
	private void ContactInsOrDel(final String userID, boolean isInsert) {
		// Blank IDs send nothing.
		if (!StringUnit.isNullOrEmpty(userID)) {// 表示用户ID有效
			// 联系人映射表请求
			// 操作方式，如果action=insert表示建立映射表，
			// 如果action=delete表示删除映射表
			String resource = "contactInsdel";
			String action = "";
			if (isInsert)
				// 建立映射表请求
				action = "insert";
			else {// 取消映射表
				action = "delete";
			}
			// For example, an insert for user 12 gives the body contactInsdel-insert-12.
			resource = String.format("%s-%s-%s", resource, action, userID);
			String format = "<^>4|TO:|%s-%s-|FORMAT:|0|DEVICE|3|BODY:|%s<$>";
			String url = String.format(format, MyApplication.uid, 0,
					resource);
			// The request is only sent when the last socket exchange succeeded; there is no login
			// retry here.
			if (MyApplication.isSucSocketSend) {
				ClientSendThread out = application.getClient()
						.getClientOutputThread();
				if (out != null) {
					out.setMessageListener(new MessageListener() {

						@Override
						public void Message(String msg) {
							StringUnit.isEmpty(msg);
						}
					});
					out.setMsg(url, null);
				}
			}
		}
	}

	// ------------------连接socket删除聊天列表
	public void deleteCotact() {
		if (!MyApplication.isSucSocketSend) {
			String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId,
					MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {

					@Override
					public void Message(String msg) {
						if (StringUnit.isEmpty(msg)) {
							MyApplication.isSucSocketSend = true;
						} else {
							MyApplication.isSucSocketSend = false;
						}
					}
				});
				out.setMsg(login, null);
			}
		}
		// On success handler receives SENDMSG, and its type switch then runs the DELETE branch.
		ClientSendThread out = application.getClient()
				.getClientOutputThread();
		if (out != null) {
			out.setMessageListener(new MessageListener() {

				@Override
				public void Message(String msg) {
					if (StringUnit.isEmpty(msg)) {
						handler.sendEmptyMessage(SENDMSG);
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

	private void upPicture() {
		String[] items = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(this, getString(R.string.up_order_pictures), items,
				new OnMyItemClickListener() {

					@Override
					public void onMyItemClick(int id) {
						switch (id) {
						case 0:
							// fileName is kept in a field because the camera result later derives
							// the "new_" output name from it.
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(
									ChatLsitActivity.this, fileName);
							if (pictureFile == null) {
								showText(R.string.sdcard_error);
							} else
								ImageUnit.takePicture(ChatLsitActivity.this,
										Uri.fromFile(pictureFile));
							break;
						case 1:
							ImageUnit.selectImg(ChatLsitActivity.this);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	// 请求返回码
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {
		// Request 1 is the camera result; pictureFile and fileName must still hold the values set
		// in upPicture.
		case 1:
			if (resultCode == RESULT_OK) {
				newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", pictureFile.getPath());
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 2:
			// The gallery result is checked only for data, not for resultCode. The path resolver
			// for non-standard URIs is tried first, and the media lookup is used when it returns
			// empty.
			if (data != null) {
				Uri uri = data.getData();
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = filepath;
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
		// Request 3 is the rotate screen; only RESULT_OK starts the picture send.
		case 3:
			if (resultCode == RESULT_OK) {
				type = SENDPIC;
				loadData(R.string.sending);
			}
			break;
		default:
			break;
		}
	}

	// ---------------------发送图片
	private void sendFile() {
		if (application.isClientStart()) {
			sendPicture();
		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart) {
				sendPicture();
			} else {
				this.showText(R.string.net_error_later);
			}
		}
	}

	private void sendPicture() {
		if (!MyApplication.isSucSocketSend) {
			String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId,
					MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {

					@Override
					public void Message(String msg) {
						if (StringUnit.isEmpty(msg)) {
							MyApplication.isSucSocketSend = true;
						} else {
							MyApplication.isSucSocketSend = false;
						}
					}
				});
				out.setMsg(login, null);
			}
		}
		// newFile is null when no rotated picture is pending, including after the previous picture
		// was sent.
		if (newFile == null) {
			this.showText(R.string.select_picture);
		} else {
			byte[] bFile = FileUnit.SetFileToByte(newFile);
			int fileSize = bFile.length;
			// The header carries the byte count and the file bytes travel as the second setMsg
			// argument; for example, a 2048-byte file gives BODY:|2048-_-.
			url = "<^>0|TO:|" + userInfo.getUserID() + "-" + account
					+ "-(0)|FORMAT:|1|DEVICE|3|BODY:|" + fileSize + "-_-";
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {

					@Override
					public void Message(String msg) {
						if (StringUnit.isEmpty(msg)) {
							ChatMessage chatMessage = new ChatMessage();
							chatMessage.setContent(newFile.getPath());
							chatMessage.setMsgType(0);
							chatMessage.setFrom(account);
							chatMessage.setTo(userInfo.getUserID());
							chatMessage.setFromWhere(0);
							// Format 1 marks a picture whose content is the local file path; text
							// uses 0.
							chatMessage.setFormat(1);
							DBOperation.saveChatMsg(ChatLsitActivity.this, 0,
									account, userInfo.getUserID(), "0", 1,
									3, newFile.getPath(), 0);
							mList.add(chatMessage);
							handler.sendEmptyMessage(SENDMSG);
						} else {
							Message message = new Message();
							message.what = 0;
							message.obj = msg;
							handler.sendMessage(message);
						}
					}
				});
				out.setMsg(url, bFile);
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every reply, whether success or error, dismisses the progress dialog first.
			if (loading != null) {
				loading.dismiss();
			}
			switch (msg.what) {
			case 0:
				showText((String) msg.obj);
				break;
			case SENDMSG:
				// The success code is shared, so the action is told apart by the current type.
				switch (type) {
				case SENDMSG:
					contentTxt.setText(null);
					displayListView(mList);
					break;
				case DELETE:
					// The local contact is removed only after the server accepts the delete;
					// result 1 tells the caller.
					DBOperation.deleteSingleContact(ChatLsitActivity.this,account);
					setResult(1);
					finish();
					break;
				case SENDPIC:
					// Clearing newFile means the next send needs a newly selected picture.
					newFile = null;
					displayListView(mList);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
}
