/*
 * Holds process-wide state, mostly in static fields: server settings read once from a
 * fenlazo.properties classpath resource when the class loads, the logged-in identity, chat and
 * service flags, and the current location. The instance part loads the province list from city.xml
 * in onCreate and owns one lazily created chat Client shared by getClient, setClientStart and
 * DestroyServer. NetWork builds request URLs straight from server, so that value has to come from
 * the properties file.
 */
package com.fenlazo.unit;

import android.app.Application;
import android.os.Build;

import com.fenlazo.bean.Province;
import com.fenlazo.socket.Client;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 应用全局数据
 */
public class MyApplication extends Application {
	// 服务器设置(fenlazo.properties)
	public static String server;
	public static String chatHost;
	public static int chatPort;
	public static String geocoder;

	// 配置
	public static boolean outLog = false;
	public static boolean isDebug = false;
	public static boolean OpenServices = true;
	public static boolean messageServerOpen = true;
	public static boolean isMaxKitKat = true;
	// QQ、微信登录账号使用的密码
	public static String qqautopwd = "qq_auto_pwd";

	// 登录用户
	public static boolean LOGINTYPE = false;
	public static String account;
	public static String userId;
	public static int uid;
	public static String pwd;
	public static String pwdMD5;
	public static String qqOpenID;
	public static String qqTokenID;
	public static String wxOpenID;
	public static String wxTokenID;

	// 服务及聊天状态
	public static boolean serverRun = false;
	public static boolean serverRuning = false;
	public static boolean autoWifiRun = false;
	public static boolean ISSOCKETOpen = false;
	public static boolean isSucSocketLogin = false;
	public static boolean isSucSocketSend = false;
	public static int NotificationID = 0;
	public static int badge_count = 0;
	public static long time;

	// 位置
	public static double lat = 30.67;
	public static double lng = 104.06;
	public static String province;
	public static String city;
	public static String district;
	public static String street;
	public static int provinceID;
	public static int cityID;
	public static int districtID;
	public static int userCityID;

	// 全部省份 key:"provinces"
	public Map<String, ArrayList<Province>> provinces = new HashMap<String, ArrayList<Province>>();
	public float derect;
	public float radius;
	// 聊天界面是否打开
	public boolean ISSEE = false;

	private Client client;
	private boolean clientStart = false;

	static {
		// The static block runs once at class load, before onCreate.
		Properties properties = new Properties();
		try {
			InputStream is = MyApplication.class.getClassLoader().getResourceAsStream("fenlazo.properties");
			// Without the resource the properties stay empty, so the settings fall back to "" and
			// the port to 0.
			if (is != null) {
				properties.load(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		server = properties.getProperty("server", "");
		chatHost = properties.getProperty("chat.host", "");
		// toInt gives 0 for a missing or non-numeric port.
		chatPort = StringUnit.toInt(properties.getProperty("chat.port"));
		geocoder = properties.getProperty("geocoder", "");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// KITKAT is API 19.
		isMaxKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		// PullCitys closes the stream, and a missing city.xml gives an empty list rather than
		// null.
		provinces.put("provinces", PullCitys.getAllCity(MyApplication.class.getClassLoader().getResourceAsStream("city.xml")));
	}

	/**
	 * synchronized so that two threads cannot create two clients.
	 */
	public synchronized Client getClient() {
		if (client == null) {
			client = new Client();
		}
		return client;
	}

	public boolean isClientStart() {
		return clientStart;
	}

	public void setClientStart(boolean clientStart) {
		this.clientStart = clientStart;
	}

	/**
	 * 关闭聊天连接,client可再次start()
	 */
	public void DestroyServer() {
		// The flag is cleared before the close, and the Client object is kept so it can be started
		// again.
		clientStart = false;
		if (client != null) {
			client.close();
		}
	}
}
