/*
 * Runs the app's background messaging over a long socket connection, plus location tracking and
 * notice polling. Each start command loads the city list if missing and makes sure location
 * updates are running. When messageServerOpen is set, it also builds the notification template and
 * starts a socket thread that connects, attaches the receive listener and keeps sending login
 * frames until a login reply arrives. It then schedules a 90 s heartbeat timer and a 10 s network
 * check, and starts a thread that polls server notices every 10 minutes. Login and connection
 * state live in static MyApplication flags and in isStart and lastInfoDate, which the socket
 * thread, timer threads and receive callbacks all read and write.
 */
package com.fenlazo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenlazo.bean.AccountMsg;
import com.fenlazo.bean.ChatMessage;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.bean.NoticeInfo;
import com.fenlazo.bean.UserInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.socket.Client;
import com.fenlazo.socket.ClientAcceptThread;
import com.fenlazo.socket.ClientSendThread;
import com.fenlazo.socket.MessageAcceptListener;
import com.fenlazo.socket.MessageListener;
import com.fenlazo.ui.CULoginActivity;
import com.fenlazo.ui.CUMain;
import com.fenlazo.ui.ChatLsitActivity;
import com.fenlazo.ui.NoticeActivity;
import com.fenlazo.ui.R;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.LogFile;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.PullCitys;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.NetWork;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.unit.queryTime;
import com.fenlazo.widget.BadgeUtil;
import com.fenlazo.widget.MyDialogAlert;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MsgService extends Service {
    /**
     * At most one poller is kept; getSystemMessage clears this one's flag and replaces it.
     */
    private MessageThread messageThread = null;
    /**
     * Replaced on every start command; the old thread's loop is told to end through its isRunning
     * flag.
     */
    private SocketThread socketGet = null;
    /**
     * Heartbeat timer; cancelled and recreated by keepAcitive, and also cancelled when the account
     * is signed in elsewhere.
     */
    private Timer keeptime = null;
    /**
     * Network watch timer; its task stops the whole service once no connected network is found.
     */
    private Timer networktime = null;


    private UserInfo info;
    private Intent messageIntent = null;
    private PendingIntent messagePendingIntent = null;
    /**
     * Base notification id; onDestroy cancels this id, and per-sender chat ids are built by adding
     * a counter to it.
     */
    private int messageNotificationID = 1000;
    private Notification messageNotification = null;
    private NotificationManager messageNotificatioManager = null;
    private RemoteViews contentView = null;
    /**
     * Id of the notification that setNotification posts next, also used as its PendingIntent
     * request code; the handler changes it for each chat sender.
     */
    private int msgtype = messageNotificationID;


    private Client client;
    /**
     * Maps a sender account number to its notification id, so that later messages from the same
     * sender replace that sender's notification instead of adding a new one.
     */
    public static Map<Integer, Integer> msgmap = new HashMap<Integer, Integer>();
    /**
     * Static, shared by every instance of the service in the process; restarted with each start
     * command, so a new connection is not taken for a stale one.
     */
    private static Date lastInfoDate = DateUnit.getCurrtentTimes();
    private DataInfo dataInfo;
    /**
     * Notice that savaData writes; systemMessage must set it before each savaData call.
     */
    private NoticeInfo noticeInfo;
    private ArrayList<NoticeInfo> noticeInfoCurrent;
    private MyApplication application;

    private String preAccount;
    private String curAccount;
    // 百度地图LocationClient
    private LocationClient mLocClient;
    /**
     * One listener instance, registered by both locationChange and CheckBDmapStatic.
     */
    private MyLocationListenner myListener = new MyLocationListenner();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (MyApplication.outLog)
            LogFile.LogServer(this, "Service: onCreate 服务开始运行!");
        MyApplication.serverRun = true;
        queryTime.stepEventTime("Service: onCreate 服务开始运行!");
        application = (MyApplication) getApplicationContext();
        // User info is read once here; the poll, heartbeat and contact frames all use it, and
        // later start commands do not reload it.
        info = DBOperation.getUserInfo(this);

        // 创建长链接
        if (MyApplication.OpenServices)
            client = application.getClient();
        // Location updates start as soon as the service is created, before any start command.
        locationChange();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hammer.reloadmsg");
        // A broadcast with the reload action calls reGetSysMsg; the receiver is unregistered in
        // onDestroy.
        registerReceiver(MsgReceiver, intentFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 获取全部城市
        if (application.provinces.get("provinces") == null || application.provinces.get("provinces").size() == 0) {
            InputStream is = getClass().getClassLoader().getResourceAsStream("city.xml");
            application.provinces.put("provinces", PullCitys.getAllCity(is));
        }

        // Runs on every start command, so location updates resume if the client was stopped.
        CheckBDmapStatic();
        // When messageServerOpen is off, only the city list and location steps run, and
        // START_STICKY_COMPATIBILITY is returned.
        if (MyApplication.messageServerOpen) {//开启服务
            MyApplication.serverRun = true;
            if (MyApplication.outLog)
                LogFile.LogServer(this, "Service: onStartCommand");

            // 初始化通知栏视图
            setNotiView();
            if (socketGet != null) {
                try {
                    // The flag is cleared before stopping so the old loop ends even if the stop
                    // call fails; any exception is swallowed, and a fresh thread is always started
                    // after it.
                    socketGet.isRunning = false;
                    if (MyApplication.outLog)
                        LogFile.LogServer(this, "Service: socketGet.stop 信息服务关闭");
                    socketGet.stop();
                } catch (Exception e) {
                }
            }
            socketGet = new SocketThread();
            socketGet.isRunning = true;
            socketGet.start();

            // 启动保持连接的 心跳包
            lastInfoDate = DateUnit.getCurrtentTimes();
            // Order: heartbeat timer, then network watch, then the notice poller.
            keepAcitive();
            checkNetwork();
            getSystemMessage();
            MyApplication.serverRuning = false;
            // START_STICKY: the system restarts the service after killing it.
            return START_STICKY;
        }
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * If no client exists, locationChange creates and starts one. A client that exists but is not
     * started is given the same options (5000 ms scan span, GPS on) and started again, with the
     * listener registered once more.
     */
    private void CheckBDmapStatic() {
        if (mLocClient == null)
            locationChange();
        if (mLocClient != null && !mLocClient.isStarted()) {
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll");
            option.setScanSpan(5000);
            // 使用百度gps
            option.setOpenGps(true);
            mLocClient.registerLocationListener(myListener);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    /**
     * Each call replaces mLocClient with a new client. The 5000 ms scan span asks for a fix about
     * every 5 s, and each fix reaches onReceiveLocation, which starts a LocationThread.
     */
    private void locationChange() {
        // 初始化百度地图定位
        mLocClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        // 使用百度gps
        option.setOpenGps(true);
        mLocClient.registerLocationListener(myListener);
        mLocClient.setLocOption(option);
        mLocClient.start();
        if (MyApplication.outLog)
            LogFile.LogServer(this, "Service: 百度地图定位已启动!");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(MsgReceiver);
        // 停止登陆循环、心跳、网络检查、取推送信息和定位
        if (socketGet != null)
            socketGet.isRunning = false;
        if (keeptime != null)
            keeptime.cancel();
        if (networktime != null)
            networktime.cancel();
        if (messageThread != null)
            messageThread.isRunning = false;
        if (mLocClient != null)
            mLocClient.stop();
        if (MyApplication.outLog)
            LogFile.LogServer(this, "Service: onDestroy 下线");
        try {
            if (messageNotificatioManager != null) {
                messageNotificatioManager.cancel(messageNotificationID);
            }
            // The shared login flags and the client are torn down only if a connection had been
            // started by this service.
            if (isStart) {
                application.setClientStart(false);
                MyApplication.isSucSocketLogin = false;
                MyApplication.isSucSocketSend = false;
                MyApplication.serverRun = false;
                MyApplication.serverRuning = false;
                client.close();
            }
            application.DestroyServer();
        } catch (Exception e) {
        }
    }

    /**
     * Registered in onCreate for the reload action.
     */
    private BroadcastReceiver MsgReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            reGetSysMsg();
        }
    };


    // 立即读取推送信息
    public void reGetSysMsg() {
        if (MyApplication.outLog)
            LogFile.LogServer(this, "Service: 立即读取推送信息");
    }

    // 获取系统消息
    private void getSystemMessage() {
        // messageIntent is shared with the handler, which overwrites it with a chat intent, so a
        // notice notification opens whichever intent was set last.
        messageIntent = new Intent(this, NoticeActivity.class);
        messageIntent.putExtra("type", 1);
        if (messageThread != null) {
            try {
                messageThread.isRunning = false;
                if (MyApplication.outLog)
                    LogFile.LogServer(this, "Service: messageThread.stop 获取服务器消息关闭");
                messageThread.stop();
            } catch (Exception e) {
            }
        }
        messageThread = new MessageThread();
        messageThread.isRunning = true;
        messageThread.start();
    }


    /**
     * Polls notices every 600,000 ms (10 minutes). An interrupt is logged, and the loop keeps
     * going while isRunning is true.
     */
    class MessageThread extends Thread {
        public boolean isRunning = false;

        public void run() {
            while (isRunning) {
                try {
                    if (MyApplication.outLog) {
                        LogFile.LogServer(MsgService.this, "Service: 取推送信息开始读");
                    }
                    systemMessage();
                    Thread.sleep(10 * 60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取服务器推送信息
    private void systemMessage() {
        // 获取消息类型
        if (!StringUnit.isEmpty(info.getUserID())) {
            String userId = info.getUserID();
            dataInfo = RequestUrl.getMessageInfo(this, userId);
            if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("未登陆")) {
                dataInfo = RequestUrl.login(this, info.getUserAccount(), info.getPassword(), info.getFlag());
                if (dataInfo.getState() == 1) {
                    dataInfo = RequestUrl.getMessageInfo(this, userId);
                }
            }
            noticeInfoCurrent = JsonData.getMessage(this, dataInfo.getData());

            for (int i = 0; i < noticeInfoCurrent.size(); i++) {
                // Set before the duplicate check because savaData reads this field.
                noticeInfo = noticeInfoCurrent.get(i);
                // 判断保存消息数据库中是否存在
                boolean flag = DBOperation.IshavedMessage(this, noticeInfoCurrent.get(i).getId());
                // 如果表中存在，什么都不做,如果没有保持此消息
                if (!flag && !StringUnit.isEmpty(noticeInfo.getTitle())) {
                    savaData();
                    // 最后一条消息
                    if (i == noticeInfoCurrent.size() - 1 && noticeInfo != null) {
                        setNotification(noticeInfo.getTitle(), noticeInfo.getContent());
                    }
                }
            }
        } else {
            dataInfo = RequestUrl.getMessageInfo(this, null);
            noticeInfoCurrent = JsonData.getMessage(this, dataInfo.getData());

            for (int i = 0; i < noticeInfoCurrent.size(); i++) {
                // 判断保存消息数据库中是否存在
                boolean flag = DBOperation.IshavedMessage(this, noticeInfoCurrent.get(i).getId());
                // 如果表中存在，什么都不做,如果没有保持此消息
                if (!flag) {
                    // In this branch the field is set only for new notices, just before savaData
                    // reads it.
                    noticeInfo = noticeInfoCurrent.get(i);
                    savaData();
                    // 最后一条消息
                    if (i == noticeInfoCurrent.size() - 1 && noticeInfo != null) {
                        setNotification(noticeInfo.getTitle(), noticeInfo.getContent());
                    }
                }
            }
        }
    }

    /**
     * Writes whatever noticeInfo holds, so callers must set that field first.
     */
    private void savaData() {
        DBOperation.saveMessage(this, noticeInfo.getId(), noticeInfo.getTitle(), noticeInfo.getTime(),
                noticeInfo.getType(), noticeInfo.getAddUserID(), noticeInfo.getAddUser(),
                noticeInfo.getGroupID(), noticeInfo.getToID(), noticeInfo.getOrderID(),
                noticeInfo.getContent());
    }

    /**
     * Counts loginSocket calls skipped because the login flag was already set; the fifth skip is
     * followed by a real resend.
     */
    private int reLoginNum = 0;
    /**
     * Counts socket-loop passes without a login; reset by a successful login send and after a
     * reconnect.
     */
    private int failNum = 0;

    // 发送socket登陆请求
    private void loginSocket() {
        // Example: while logged in, calls 1 to 5 raise reLoginNum to 5 and return; the sixth call
        // sees 5, resets it to 0 and sends the login frame again.
        if (MyApplication.isSucSocketLogin && reLoginNum < 5) {
            reLoginNum++;
            if (MyApplication.outLog)
                LogFile.LogServer(MsgService.this, "isSucSocketLogin Service: 进入登陆!但已是登陆状态 reLoginNum=" + reLoginNum);
            return;
        } else {
            reLoginNum = 0;
        }

        String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
        // The user id, account and MD5 password are filled into the frame in that order.
        String frame = String.format(msg, MyApplication.userId, MyApplication.account, MyApplication.pwdMD5);
        if (MyApplication.outLog)
            LogFile.LogServer(MsgService.this, "Service:进入登陆 登陆 account=" + MyApplication.account + " reLoginNum=" + reLoginNum);
        // The frame is sent only when both account and password hash are present; otherwise the
        // last saved account is copied into MyApplication so a later call can send.
        if (!StringUnit.isNullOrEmpty(MyApplication.account) && !StringUnit.isNullOrEmpty(MyApplication.pwdMD5)) {
            ClientSendThread out = this.client.getClientOutputThread();
            if (out != null) {
                out.setMessageListener(new MessageListener() {
                    @Override
                    public void Message(String msg) {
                        // An empty result means the frame was written; actual login success is set
                        // only when a userlogin reply is handled in getSocket.
                        if (StringUnit.isEmpty(msg)) {
                            MyApplication.isSucSocketSend = true;
                            failNum = 0;
                            if (MyApplication.outLog)
                                LogFile.LogServer(MsgService.this, "isSucSocketLogin Service: 登陆发送成功!");
                        } else {
                            MyApplication.isSucSocketSend = false;
                            if (MyApplication.outLog)
                                LogFile.LogServer(MsgService.this, "isSucSocketLogin Service: 登陆发送失败!" + msg);

                        }
                    }
                });
                out.setMsg(frame, null);
            }
        } else { //查找上次有效登陆名
            AccountMsg accountMsg = DBOperation.getAccount(MsgService.this, true);
            if (accountMsg != null) {
                MyApplication.account = accountMsg.getAccount();
                MyApplication.pwdMD5 = accountMsg.getPasswordmd5();
                if (MyApplication.outLog)
                    LogFile.LogServer(this, "Service: 查询到上次的登陆成功的用户名:" + MyApplication.account);
                // With empty stored fields, this call only logs; no frame is sent.
                if (StringUnit.isNullOrEmpty(MyApplication.account) || StringUnit.isNullOrEmpty(MyApplication.pwdMD5)) {
                    if (MyApplication.outLog)
                        LogFile.LogServer(this, "Service: 无用户,不登陆 ");
                }
            } else {
                if (MyApplication.outLog)
                    LogFile.LogServer(this, "Service: 无有效登陆名, 不自动启动;");
            }
        }
    }

    /**
     * Whether client.start succeeded. Set by the socket thread and heartbeat, cleared by the
     * heartbeat when the link goes stale, and read by onDestroy to decide whether to close the
     * client.
     */
    private boolean isStart = false;

    // 部分信息获取
    class SocketThread extends Thread {
        public boolean isRunning = false;

        /**
         * Runs once per start command: connect, reset the login flags, pause 5 s, attach the
         * receive listener, pause 5 s, then loop.
         */
        public void run() {
            if (isRunning) {
                isStart = client.start();
                application.setClientStart(isStart);
                // 新连接还未登陆 (服务再次启动时旧连接的登陆状态不再有效)
                MyApplication.isSucSocketLogin = false;
                MyApplication.isSucSocketSend = false;
                MyApplication.serverRun = true;
                // 接收服务器端消息
                if (MyApplication.outLog)
                    LogFile.LogServer(MsgService.this, "SocketThread: 进入socket信息获取, 等待10秒开始 getId:" + Thread.currentThread().getId());
                try {
                    Thread.sleep(5000);
                    if (isStart)
                        getSocket();
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (MyApplication.outLog)
                    LogFile.LogServer(MsgService.this, "SocketThread: 从服务器端获取消息 开始运行 isStart=" + isStart);

                // If the first connect fails, the thread ends here, and only the heartbeat's
                // not-started branch calls client.start again.
                if (isStart) {
                    while (isRunning) {
                        // The receive listener is attached again on every pass, so a replaced
                        // input thread still gets one.
                        getSocket();

                        // The send listener resets failNum after each successful login send, so a
                        // reconnect needs five passes in a row without one. With 28 s sleeps, the
                        // fifth pass comes about 112 s after the first.
                        if (!MyApplication.isSucSocketLogin) {
                            failNum++;
                            if (MyApplication.outLog)
                                LogFile.LogServer(MsgService.this, "isSucSocketLogin Service: 未登陆 启动SocketThread loginSocket failNum=" + failNum + " getId:" + Thread.currentThread().getId());
                            if (failNum >= 5) {//未登陆超过5次,重连
                                if (MyApplication.outLog)
                                    LogFile.LogServer(MsgService.this, "isSucSocketLogin Service: 未登陆超过5次,重连");
                                application.DestroyServer();
                                isStart = client.start();
                                application.setClientStart(isStart);
                                failNum = 0;
                            }
                            loginSocket();
                            try {
                                Thread.sleep(28 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // 已登陆时不空转
                        if (MyApplication.isSucSocketLogin) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs city lookup for the latest coordinates on its own thread; a new one is started for
     * every location fix.
     */
    class LocationThread extends Thread {
        @Override
        public void run() {
            JsonData.getCity(application, MyApplication.lat, MyApplication.lng);
        }
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored; otherwise the coordinates go into MyApplication statics and
            // the direction and radius into the application object.
            if (location != null) {
                MyApplication.lat = location.getLatitude();
                MyApplication.lng = location.getLongitude();
                application.derect = location.getDirection();
                application.radius = location.getRadius();
                //定位到城市编码
                LocationThread locationThread = new LocationThread();
                locationThread.start();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Called each socket-loop pass and by the heartbeat before a login resend; each call attaches
     * a new receive listener to the current input thread.
     */
    private void getSocket() {
        if (client != null) {
            ClientAcceptThread in = client.getClientInputThread();
            if (in != null) {
                in.setClient(client);
                in.setMessageListener(new MessageAcceptListener() {
                    @Override
                    public void Message(ArrayList<ChatMessage> msgArr) {
                        MyApplication.serverRun = true;
                        if (msgArr != null && msgArr.size() > 0) {
                            // Only a non-empty batch moves lastInfoDate, and the heartbeat treats
                            // 210 s without one as a dead link.
                            lastInfoDate = DateUnit.getCurrtentTimes();
                            MyApplication.ISSOCKETOpen = true;
                            MyApplication.serverRuning = false;
                            for (int i = 0; i < msgArr.size(); i++) {
                                MyApplication.serverRun = true;
                                ChatMessage message = msgArr.get(i);
                                curAccount = msgArr.get(i).getFrom();
                                preAccount = (i - 1 >= 0) ? msgArr.get(i - 1).getFrom() : " ";
                                if (MyApplication.outLog)
                                    LogFile.LogServer(MsgService.this, "getSocket MyApplication.serverRun= " + MyApplication.serverRun);
                                int MsgHead = message.getMsgType();
                                // Types 2 and 3 are dropped, 0 is a chat saved when its content is
                                // non-empty, and 1 is a system message. Type 1 is routed by the
                                // first matching keyword, checked in this order: contactjson,
                                // userlogin, contactselect, contactInsdel, otherLoginCurrentExit,
                                // and anything else is saved as a chat.
                                if (MsgHead == 2 || MsgHead == 3) {//返回 无意义
                                } else {
                                    if (MsgHead == 0) {//消息体chat
                                        if (!StringUnit.isEmpty(message.getContent()))
                                            saveChatMsg(message);
                                    } else if (MsgHead == 1) {  /* 系统信息*/
                                        String contact = message.getContent();
                                        if (contact.contains("contactjson")) {
                                            if (MyApplication.outLog)
                                                LogFile.LogServer(MsgService.this, "getSocket contactselect 收到联系人信息");
                                            // The contact table is replaced as a whole: all rows
                                            // are deleted before the new JSON is parsed.
                                            DBOperation.deleteAllContact(MsgService.this);
                                            if (!StringUnit.isEmpty(message.getContent())) {
                                                // Takes the text from the first "{" through the last
                                                // "}"; for example, "contactjson {\"a\":1}" yields
                                                // {"a":1}.
                                                String msg = message.getContent().substring(message.getContent().indexOf("{", 0), message.getContent().lastIndexOf("}") + 1);
                                                if (MyApplication.outLog)
                                                    LogFile.LogServer(MsgService.this, "getSocket contactjson" + msg);
                                                JsonData.getScoketContact(MsgService.this, msg);
                                            }
                                        } else if (contact.contains("userlogin")) {//登陆
                                            // The second dash-separated field is the result:
                                            // "userlogin-1" sets the login flag, while
                                            // "userlogin-0" clears it and is logged.
                                            String[] arrays = contact.split("-");
                                            if (arrays[1].equals("1")) {
                                                MyApplication.isSucSocketLogin = true;
                                                if (MyApplication.outLog)
                                                    LogFile.LogServer(MsgService.this, "isSucSocketLogin Service: 收到登陆信息! 登陆成功!");
                                            } else {
                                                MyApplication.isSucSocketLogin = false;
                                                if (MyApplication.outLog)
                                                    LogFile.LogServer(MsgService.this, "isSucSocketLogin Service: 收到登陆信息! 登陆失败!" + contact);
                                            }
                                        } else if (contact.contains("contactselect")) {//查询联系人
                                            if (MyApplication.outLog)
                                                LogFile.LogServer(MsgService.this, "getSocket contactselect 收到联系人查询结果");
                                            String[] arrays = contact.split("\\-");
                                            // The JSON is cut from the second dash-separated field
                                            // and broadcast on the contacts action for whichever
                                            // screen listens for it.
                                            String msg = arrays[1].substring(arrays[1].indexOf("{", 0), arrays[1].lastIndexOf("}") + 1);
                                            Intent broadCast = new Intent();
                                            broadCast.setAction("com.hammer.contacts");
                                            broadCast.putExtra("message", msg);
                                            sendBroadcast(broadCast);
                                        } else if (contact.contains("contactInsdel")) { //联系人增加或者删除
                                            if (MyApplication.outLog)
                                                LogFile.LogServer(MsgService.this, "getSocket contactselect 收到增加删除联系人");
                                        } else if (contact.contains("otherLoginCurrentExit")) { // 退出
                                            if (MyApplication.outLog)
                                                LogFile.LogServer(MsgService.this, "getSocket contactselect 收到其它方式登陆");
                                            // Routed through the handler so the dialog is built on
                                            // the thread the handler belongs to, the thread that
                                            // created the service.
                                            handler.sendEmptyMessage(2);
                                        } else {
                                            if (MyApplication.outLog)
                                                LogFile.LogServer(MsgService.this, "getSocket contactselect 收到系统发送的普通信息");
                                            saveChatMsg(message);
                                        }
                                    }

                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Chats are deduplicated by key. An unknown sender causes a contact-insert request to the
     * server before the message is stored.
     */
    private void saveChatMsg(ChatMessage message) {
        if (!DBOperation.isChatMsg(this, message.getKey())) {//未保存
            String msgUserID = message.getFrom();
            String msgname = DBOperation.getContactName(this, msgUserID);
            if (StringUnit.isEmpty(msgname)) { // 没有联系人
                // 请求联系人
                ContactInsOrDel(msgUserID, true);
            }
            DBOperation.saveChatMsg(this, message.getMsgType(),
                    msgUserID, message.getTo(), message.getKey(),
                    message.getFormat(), message.getDeviceType(),
                    message.getContent(), message.getFromWhere());


            // If the chat screen is visible for this sender, the message is broadcast to it;
            // otherwise the handler posts a notification.
            if (application.ISSEE && ChatLsitActivity.account.equals(msgUserID)) {
                Intent broadCast = new Intent();
                broadCast.setAction("com.hammer.message");
                broadCast.putExtra("message", message);
                sendBroadcast(broadCast);
            } else {
                // 再发送通知
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }
    }

    // socket保持连接
    private void keepAcitive() {
        if (keeptime != null) {
            keeptime.cancel();
        }
        keeptime = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                long lastBeat = MyApplication.time;
                long now = System.currentTimeMillis();
                if (now - lastBeat > 60 * 1000) {
                    if (NetWork.haveNetworkConnection(getApplicationContext())) {//有网络
                        // 超过3.5分钟未收到数据则重连
                        Date thisDate = DateUnit.getCurrtentTimes();
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(lastInfoDate);
                        // The link counts as stale once 210 seconds (3.5 minutes) pass without a
                        // non-empty batch, because lastInfoDate is reset only at that point and
                        // when the service starts.
                        // Example: data last arrived at t=100 s, so a tick at t=311 s forces a
                        // reconnect.
                        ca.add(Calendar.SECOND, 210);//后推210秒
                        Date lid = ca.getTime();
                        // Staleness only clears the flags and isStart; the reconnect itself
                        // happens on this same tick through the not-started branch below.
                        if (lid.before(thisDate)) {
                            MyApplication.isSucSocketLogin = false;
                            MyApplication.isSucSocketSend = false;
                            isStart = false;
                            if (MyApplication.outLog)
                                LogFile.LogServer(MsgService.this, "isSucSocketLogin Service: " + "心跳包keepAcitive 超3.5分钟未读到数据,需重连 ");
                        }
                        if (isStart) {
                            checkConnect();
                            // Not logged in: re-attach the receive listener and send the login
                            // frame; logged in: send a heartbeat and record the time.
                            if (!MyApplication.isSucSocketLogin) {
                                if (MyApplication.outLog)
                                    LogFile.LogServer(MsgService.this, "isSucSocketLogin Service: " + "心跳包keepAcitive未登陆 loginSocket " + MyApplication.isSucSocketLogin);
                                getSocket();
                                loginSocket();
                            } else {
                                if (MyApplication.outLog)
                                    LogFile.LogServer(MsgService.this, "Service: 发送心跳包");
                                keepConnect();
                                MyApplication.time = now;
                            }
                        } else {
                            // The old connection is torn down before starting a new one; isStart
                            // takes the result.
                            application.DestroyServer();
                            isStart = client.start();
                            application.setClientStart(isStart);
                        }

                    } else {// 无网络退出登陆状态
                        // Without network, state is marked down but no reconnect is tried; a later
                        // tick that finds network goes through the branches above.
                        application.setClientStart(false);
                        MyApplication.isSucSocketLogin = false;
                        MyApplication.isSucSocketSend = false;
                        if (MyApplication.outLog)
                            LogFile.LogServer(MsgService.this, "isSucSocketLogin Service:" + "登陆状态已关闭 无网络关闭登陆!");

                    }
                }
            }
        };
        // First run after 1 s, then every 90 s.
        keeptime.schedule(task, 1000, 90 * 1000);// 1s后开始，每90s执行
    }

    /**
     * 发送的保持连接的指令 <^>3|TO:|{userid:客户id}|FORMAT:|0|DEVICE|3|BODY:|<$>
     */
    private void keepConnect() {
        String msg = "<^>3|TO:|%s|FORMAT:|0|DEVICE|3|BODY:|<$>";
        // The heartbeat frame carries only the user id from info.
        String frame = String.format(msg, info.getUserID());
        ClientSendThread out = client.getClientOutputThread();
        if (out != null) {
            out.setMessageListener(new MessageListener() {
                @Override
                public void Message(String msg) {
                    StringUnit.isEmpty(msg);
                }
            });
            out.setMsg(frame, null);
        }
    }

    /**
     * 添加删除联系人
     */

    private void ContactInsOrDel(String userID, boolean isInsert) {
        if (!StringUnit.isNullOrEmpty(userID)) {
            String body = String.format("contactInsdel-%s-%s", isInsert ? "insert" : "delete", userID);
            String msg = "<^>4|TO:|%s-%s-|FORMAT:|0|DEVICE|3|BODY:|%s<$>";
            String frame = String.format(msg, info.getUserID(), 0, body);
            ClientSendThread out = client.getClientOutputThread();
            if (out != null) {
                out.setMessageListener(new MessageListener() {
                    @Override
                    public void Message(String msg) {
                        StringUnit.isEmpty(msg);
                    }
                });
                out.setMsg(frame, null);
            }
        }
    }

    //检查socket连接状态
    private void checkConnect() {
        boolean isConnect = false;
        if (client != null) {
            isConnect = client.isConnected();
        }
        // A dropped socket is closed and the login flags are cleared, so the heartbeat resends a
        // login on the same tick.
        if (!isConnect) {
            client.close();
            MyApplication.isSucSocketLogin = false;
            MyApplication.isSucSocketSend = false;
            if (MyApplication.outLog)
                LogFile.LogServer(MsgService.this, "checkConnect Service: Socket链接已断开! 登陆状态已关闭!");
        }
    }

    //检查网络连接状态
    private void checkNetwork() {
        if (networktime != null) {
            networktime.cancel();
        }
        networktime = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo net = conn.getActiveNetworkInfo();
                if (net == null || !net.isConnected()) {
                    application.setClientStart(false);
                    MyApplication.isSucSocketLogin = false;
                    MyApplication.isSucSocketSend = false;
                    application.DestroyServer();
                    stopSelf();
                    if (MyApplication.outLog)
                        LogFile.LogServer(MsgService.this, "isSucSocketLogin Service:" + "登陆状态已关闭 无网络关闭登陆! 关闭服务!");
                }
            }
        };
        networktime.schedule(task, 5 * 1000, 10 * 1000);
    }

    /**
     * Runs ping for one packet with a 0.2 s interval and a 1 s wait. Returns true only on exit
     * status 0; any exception returns false, and the process is destroyed in every case.
     */
    private boolean startPing(String url) {
        Process p = null;
        int status = -1;
        try {
            p = Runtime.getRuntime().exec("ping -c 1 -i 0.2 -W 1 " + url);
            status = p.waitFor();
            return status == 0;
        } catch (IOException e) {
        } catch (InterruptedException e) {
        } catch (Exception e2) {
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }

    /**
     * Builds one reusable notification with a custom layout, default sound and auto-cancel;
     * setNotification only fills in its text and intent.
     */
    private void setNotiView() {
        messageNotification = new Notification();
        messageNotification.icon = R.drawable.logo_small_icon;
        messageNotification.tickerText = getString(R.string.app_name);
        messageNotification.defaults = Notification.DEFAULT_SOUND;
        messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 自定义RemoteViews
        contentView = new RemoteViews(getPackageName(), R.layout.message_view);
        // 指定图片
        contentView.setImageViewResource(R.id.message_view_img, R.drawable.logo_small_icon);
        messageNotification.contentView = contentView;
        messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    }

    private void setNotification(String title, String content) {
        contentView.setTextViewText(R.id.message_view_title, title);
        contentView.setTextViewText(R.id.message_view_text, content);

        // msgtype is both the notification id and the request code, so each sender gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        messagePendingIntent = PendingIntent.getActivity(MsgService.this, msgtype, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        messageNotification.contentIntent = messagePendingIntent;
        messageNotificatioManager.notify(msgtype, messageNotification);
    }

    /**
     * Created while the service is constructed, so messages are handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    ChatMessage message = (ChatMessage) msg.obj;
                    if (message != null) {
                        /**
                         * 消息的推送调用系统来处理
                         */
                        // 设置角标数量
                        MyApplication.badge_count++;
                        // The launcher badge grows by one for each chat that is notified instead
                        // of shown on screen.
                        BadgeUtil.setBadgeCount(getApplicationContext(), MyApplication.badge_count);

                        messageIntent = new Intent(MsgService.this, ChatLsitActivity.class);
                        String account = message.getFrom();
                        String name = "陌生人";
                        // Account "0" gets a fixed display name; other senders use their contact
                        // name, or a default label when none is stored.
                        if (account.equals("0")) {
                            name = "厨联科技网";
                        } else {
                            if (!StringUnit.isEmpty(DBOperation.getContactName(MsgService.this, account))) {
                                name = DBOperation.getContactName(MsgService.this, account);
                            }
                        }
                        messageIntent.putExtra("name", name);
                        messageIntent.putExtra("account", account);
                        messageIntent.putExtra("type", 1);
                        // Example: with NotificationID at 0, a first new sender gets 1 + 1000 =
                        // 1001 and the next new sender 1002; a repeat message from the first
                        // sender reuses 1001 and replaces its notification.
                        int _account = Integer.parseInt(account);
                        if (msgmap.containsKey(_account)) {
                            msgtype = msgmap.get(_account);
                        } else {
                            ++MyApplication.NotificationID;
                            msgtype = MyApplication.NotificationID + messageNotificationID;
                            msgmap.put(_account, msgtype);
                        }

                        // Format 1 shows a fixed picture label instead of the content.
                        if (message.getFormat() == 1) {
                            setNotification(name, "图片");
                        } else {
                            setNotification(name, message.getContent());
                        }
                    }
                    break;
                case 2:
                    // 踢人下线
                    MyApplication.ISSOCKETOpen = true;
                    application.setClientStart(false);
                    MyApplication.isSucSocketSend = false;
                    MyApplication.isSucSocketLogin = false;
                    // 不再自动重新登陆, 否则又把另一处挤下线
                    if (socketGet != null)
                        socketGet.isRunning = false;
                    if (keeptime != null)
                        keeptime.cancel();
                    if (MyApplication.outLog)
                        LogFile.LogServer(MsgService.this, "isSucSocketLogin Service: 其它设备登陆 关闭登陆!");

                    String s = "该账号已经在另外一处登陆聊天软件，不能在进行聊天，可以操作其他功能，如果不是本人操作，是否重新登陆？";
                    MyDialogAlert dialog = new MyDialogAlert(MsgService.this, getString(R.string.prompt), s, new OnMyMultiClickListener() {
                        @Override
                        public void onMySureClick() {
                            // 重新登陆
                            Intent intent = new Intent(MsgService.this, CULoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            stopSelf();
                        }

                        @Override
                        public void onMyCancelClick() {
                            // 进入主页
                            Intent intent = new Intent(MsgService.this, CUMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            stopSelf();
                        }
                    });
                    // A system-alert window type lets the dialog appear from the service, which
                    // has no activity window; both buttons open a screen and then stop the
                    // service.
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                    break;
            }
        }
    };

}
