/*
 * Builds a parameter map for each server call, sends it through NetWork.postURL or NetWork.upFile,
 * and turns the reply into a DataInfo. Each map's first entry pairs a path prefix (headAll,
 * headAllpt or headMsg) with an action name, and later entries add fields such as version, a
 * random value or a JSON "data" string. A transport reply of "Error" becomes state 0 with the
 * net_error text; any other reply goes to JsonData.getMsg. The static version is shared and filled
 * lazily. A successful login saves the returned data through JsonData.getLoginMsg, then calls
 * getClass.
 */
package com.fenlazo.unit.net;

import android.content.Context;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.ui.R;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.queryTime;

import java.io.File;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 网络请求及相关数据处理
 * 异常统一返回Message
 */
public class RequestUrl {
	//网络访问公用变量
	public static String headAll = "/PhoneApi/PhoneApi/index.php?app=android&method";
	static String username = "userName";
	static String passwrod = "userPwd";
	static String telphone = "tel";
	/**
	 * Key under which a Math.random() value is sent, on each request that adds one.
	 */
	static String random = "r";
	/**
	 * While this holds "9999", the methods that check it replace it with the first entry of
	 * StringUnit.getVersionCN. If that entry is null or empty, it stays "9999" and is read again
	 * on the next such call. It is static, so once read, the value is reused by every later
	 * request, including those that never check it.
	 */
	public static  String version = "9999";
	//旧版本端口使用。
	@Deprecated
	public static String headAllpt = "/telserver/TelHandlerPartial.ashx?action";
	/**
	 * Path prefix used only by getContactList.
	 */
	@Deprecated
	static String headMsg = "/userserver/msghandler.ashx?action";
	/**
     * 公共数据处理及参数处理
     * 加版本号，参数组按(key,value)拼成data
     */
    public static DataInfo common(Context ct,String urlHead,String type,String[] parameterValue,int error_Resend_number){
	    	// The result starts as an empty DataInfo and is either filled with the error state or
	    	// replaced by the parsed reply.
	    	DataInfo result = new DataInfo();
	    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
	    		// The prefix is the key and the action name its value. Because a LinkedHashMap
	    		// keeps insertion order, this pair stays first in the map.
	    		param.put(urlHead,type);
	    	if (version.equals("9999")) {
				String[] ver = StringUnit.getVersionCN(ct);
				version = StringUnit.isNullOrEmpty(ver[0])?"9999":ver[0];
			}
			param.put("version", version);
			param.put(random,Math.random());
			// A null or odd-length array sends no "data" field at all. Pairs are read as key,
			// value, so {"id","5","name",null} becomes {"id":"5","name":""}.
			if (parameterValue!=null&&parameterValue.length%2==0) {
				String datastring = "";
				String key,value;
	    		for (int i = 0; i < parameterValue.length; i+=2) {
	    			key = parameterValue[i]==null?"":parameterValue[i];
	    			value = parameterValue[i+1]==null?"":parameterValue[i+1];
	    			// A comma goes before every pair except the first.
	    			if (!StringUnit.isNullOrEmpty(datastring)) datastring +=",";
	    			// Newlines in values become spaces; "a\nb" is sent as "a b". Keys are not
	    			// changed.
	    			value = value.replace("\n"," ");
	    			// JSONObject.quote wraps each key and value in quotes and escapes quotes and
	    			// backslashes inside them.
	    			datastring +=JSONObject.quote(key)+":"+JSONObject.quote(value);
				}
	    		datastring = "{"+datastring+"}";
	    		param.put("data",datastring);
			}
	    	String temp = NetWork.postURL(param,false,true);
	    	// "Error" is the transport's failure marker; no parsing is tried in that case.
	    	if (temp.equals("Error")) {
	    		result.setMessage(ct.getString(R.string.net_error));
	    		result.setState(0);
			}else {
				// error_Resend_number is handed on to JsonData.getMsg unchanged.
				result = JsonData.getMsg(temp,ct,error_Resend_number);
			}
	    	
			return result;
    }
    /**
     * 
     * @param ct
     * @param type 操作类型
     * @param parameterValue 参数组(key,value)
     * @return
     */
    public static DataInfo common(Context ct,String type,String[] parameterValue){
    	// Shortcut using the headAll prefix and 0 for error_Resend_number.
    	return common(ct,headAll,type,parameterValue,0);
    }
    /**
     * 登陆处理
     * @param ct
     * @param name
     * @param pwd
     * @param modify
     * @return
     */
    public static DataInfo login(Context ct, String name, String pwd, int modify){
    	queryTime.stepEventTime("进入登陆:"+name);
    	DataInfo result = new DataInfo();
    	// Branches are tried in order: name plus password, then the qqOpenID/qqTokenID pair, then
    	// the wxOpenID/wxTokenID pair. The last two are used only when name or pwd is null or
    	// empty.
    	if (!StringUnit.isNullOrEmpty(name)&&!StringUnit.isNullOrEmpty(pwd)) {
    		String telKey = StringUnit.getIMEI(ct);
        	if (version.equals("9999")) {
				String[] ver = StringUnit.getVersionCN(ct);
				version = StringUnit.isNullOrEmpty(ver[0])?"9999":ver[0];
			}
        	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
        	param.put(headAll,"login");
    		param.put("version", version);
    		param.put("telKey", telKey);
    		param.put(random,Math.random());
    		// Name and password go through JSONObject.quote, so they are escaped inside the JSON.
    		param.put("data", String.format("{\"username\":%s,\"password\":%s}", JSONObject.quote(name),JSONObject.quote(pwd)));
    		
    		String temp = NetWork.postURL(param,true,false);
    		queryTime.stepEventTime("服务器返回登陆数据");
    		if (temp.equals("Error")) {
    			result.setMessage(ct.getString(R.string.net_error));
    			result.setState(0);
			}else {
				result = JsonData.getMsg(temp,ct,0);
				
				// Only state 1 counts as success. It sets LOGINTYPE, stores the login data with
				// the given credentials and modify, and then fetches categories. The getClass
				// result is discarded, so a failed category fetch leaves this login result
				// unchanged.
				if (result.getState() == 1) {
					MyApplication.LOGINTYPE =true;
					queryTime.stepEventTime("数据处理开始");
					JsonData.getLoginMsg(result.getData(), ct, name,pwd,modify);
					queryTime.stepEventTime("数据处理结束");
					queryTime.stepEventTime("读类别开始");
					getClass(ct);
					queryTime.stepEventTime("读类别结束");
				}
			}
		}else if (!StringUnit.isNullOrEmpty(MyApplication.qqOpenID)&&!StringUnit.isNullOrEmpty(MyApplication.qqTokenID)) {
			queryTime.stepEventTime("使用QQ登陆:"+MyApplication.qqOpenID);
			result = loginQQ(ct, name,MyApplication.qqOpenID,MyApplication.qqTokenID, modify);
		}else if (!StringUnit.isNullOrEmpty(MyApplication.wxOpenID)&&!StringUnit.isNullOrEmpty(MyApplication.wxTokenID)) {//WX登陆
			result = loginWX(ct, name,MyApplication.wxOpenID,MyApplication.wxTokenID, modify);
		}else {
			// Only the message is set; the state keeps whatever a new DataInfo starts with.
			result.setMessage("用户名或密码为空");
		}
    	
    	return result;
    }
    /**
     * 腾讯QQ登陆
     * @param ct
     * @param name
     * @param openID
     * @param accessToken
     * @return
     */
    public static DataInfo loginQQ(Context ct, String name, String openID,String accessToken, int modify){
    	String telKey = StringUnit.getIMEI(ct);
    	DataInfo result = new DataInfo();
    	if (version.equals("9999")) {
			String[] ver = StringUnit.getVersionCN(ct);
			version = StringUnit.isNullOrEmpty(ver[0])?"9999":ver[0];
		}
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
		param.put(headAll,"login");
		param.put("version", version);
		param.put("telKey", telKey);
		param.put(random,Math.random());
		// The values are placed between literal quotes by String.format, without JSONObject.quote.
		param.put("data", String.format("{\"app_qq_openid\":\"%s\",\"app_qq_accesstoken\":\"%s\"}", openID,accessToken));
		
		String temp = NetWork.postURL(param,true,false);
		queryTime.stepEventTime("服务器返回登陆数据");
		if (temp.equals("Error")) {
			result.setMessage(ct.getString(R.string.net_error));
			result.setState(0);
		}else {
			result = JsonData.getMsg(temp,ct,0);
			if (result.getState() == 1) {
				MyApplication.LOGINTYPE = true;
				queryTime.stepEventTime("数据处理开始");
				// MyApplication.qqautopwd is passed where login passes the user's password.
				JsonData.getLoginMsg(result.getData(), ct, name,MyApplication.qqautopwd,modify);
				queryTime.stepEventTime("数据处理结束");
				queryTime.stepEventTime("读类别开始");
				getClass(ct);
				queryTime.stepEventTime("读类别结束");
			}
		}
		// Timing output runs after the reply is handled, whether or not it succeeded.
		queryTime.outInput();
    	return result;
    }
    /**
     * 微信登陆
     * @param ct
     * @param name
     * @param openID
     * @param accessToken
     * @return
     */
    public static DataInfo loginWX(Context ct, String name, String openID,String accessToken, int modify){
    	String telKey = StringUnit.getIMEI(ct);
    	DataInfo result = new DataInfo();
    	if (version.equals("9999")) {
			String[] ver = StringUnit.getVersionCN(ct);
			version = StringUnit.isNullOrEmpty(ver[0])?"9999":ver[0];
		}
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
		param.put(headAll,"login");
		param.put("version", version);
		param.put("telKey", telKey);
		param.put(random,Math.random());
		// Same shape as loginQQ, but with the app_wx_ field names.
		param.put("data", String.format("{\"app_wx_openid\":\"%s\",\"app_wx_accesstoken\":\"%s\"}", openID,accessToken));
		
		String temp = NetWork.postURL(param,true,false);
		queryTime.stepEventTime("服务器返回登陆数据");
		if (temp.equals("Error")) {
			result.setMessage(ct.getString(R.string.net_error));
			result.setState(0);
		}else {
			result = JsonData.getMsg(temp,ct,0);
			if (result.getState() == 1) {
				MyApplication.LOGINTYPE = true;
				queryTime.stepEventTime("数据处理开始");
				// This branch also passes MyApplication.qqautopwd as the password.
				JsonData.getLoginMsg(result.getData(), ct, name,MyApplication.qqautopwd,modify);
				queryTime.stepEventTime("数据处理结束");
				queryTime.stepEventTime("读类别开始");
				getClass(ct);
				queryTime.stepEventTime("读类别结束");
			}
		}
		queryTime.outInput();
    	return result;
    }
    /**
     * 上传图片
     * @param ct
     * @param file
     * @param parameterValue 参数组(key,value)
     * @return
     */
    public static DataInfo upImages(Context ct,File file,String[] parameterValue){
    	// Builds the same version, random and "data" fields as common, but under the "upload"
    	// action, and sends them with the file through NetWork.upFile.
    	DataInfo result = new DataInfo();
	    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
    		param.put(headAll,"upload");
    	if (version.equals("9999")) {
			String[] ver = StringUnit.getVersionCN(ct);
			version = StringUnit.isNullOrEmpty(ver[0])?"9999":ver[0];
		}
		param.put("version", version);
		param.put(random,Math.random());
			if (parameterValue!=null&&parameterValue.length%2==0) {
				String datastring = "";
				String key,value;
	    		for (int i = 0; i < parameterValue.length; i+=2) {
	    			key = parameterValue[i]==null?"":parameterValue[i];
	    			value = parameterValue[i+1]==null?"":parameterValue[i+1];
	    			if (!StringUnit.isNullOrEmpty(datastring)) datastring +=",";
	    			value = value.replace("\n"," ");
	    			datastring +=JSONObject.quote(key)+":"+JSONObject.quote(value);
				}
	    		datastring = "{"+datastring+"}";
	    		param.put("data",datastring);
			}
		String temp = "";
			
		// The reply is judged the same way as a post reply: "Error" or parsed text.
		temp = NetWork.upFile(file, param, false);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp,ct,0);
		}
			
    	return result;
    }
    /**
     * 上传异常日志文件
     * @param ct
     * @param file 文件
     * @return
     */
    public static DataInfo upLogFile(Context ct,File file,boolean outInputTo){
    	// Sends version without first checking it, so the value is "9999" if no earlier call has
    	// read the real version.
    	DataInfo result = new DataInfo();
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
    		param.put(headAll,"upload");
    	
		param.put("version", version);
		param.put(random,Math.random());
				// The data payload is fixed; only the file changes between calls.
				param.put("data", String.format("{\"mulu\":\"error_log\",\"type\":\"-1\"}"));
	
		String temp = "";
			
		temp = NetWork.upFile(file, param, outInputTo);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			// Uses the single-argument JsonData.getMsg, without a context or resend count.
			result = JsonData.getMsg(temp);
		}
    	return result;
    }
    /**
     * 上传异常日志文件到本地服务器
     * @param ct
     * @param file 文件
     * @return
     */
    public static DataInfo upLogFileLocalhost(Context ct,File file,boolean outInputTo){
    	// Uses the headAllpt prefix and passes an explicit full URL to the four-argument
    	// NetWork.upFile.
    	DataInfo result = new DataInfo();
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
    		param.put(headAllpt,"uplog");
    		param.put(random,Math.random());
		String temp = NetWork.upFile(file, param, outInputTo,"http://192.168.1.78:1500/telserver/TelHandlerPartial.ashx?action=uplog");
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp);
		}
    	return result;
    }
    /**
     * 更改忙碌状态
     * @param busyStausTo 状态
     * @return
     */
    public static DataInfo updateStatus(Context ct,int busyStausTo){
		// No version or data field is sent; the status goes as its own parameter.
		DataInfo result = new DataInfo();
		LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
			param.put(headAll,"updateBusyStatus");
			
    		param.put("busystatus", busyStausTo);
    		param.put(random,Math.random());
    	String temp = NetWork.postURL(param,false);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp);
		}
    	return result;
    }
    /**
     * 刷新位置
     * @param lnglat 经纬度
     * @param Address 详细街道地址。
     */
    public static DataInfo updateLocation(Context ct,String lnglat,String Address){
    	DataInfo result = new DataInfo();
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
			param.put(headAll,"setLocation");
			param.put("lnglat", lnglat);
			param.put("Address", Address);
			// The city comes from MyApplication.cityID, not from an argument.
			param.put("cityID", MyApplication.cityID);
			param.put(random,Math.random());
    	String temp = NetWork.postURL(param,false);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp);
		}
    	return result;
    }
    /**
     * 获取服务类别并保存
     * @param ct
     * @return
     */
    public static DataInfo getClass(Context ct){
    	// Calls common with no parameters, so the request has no "data" field. The category data
    	// is stored only when the state is 1.
    	DataInfo result = new DataInfo();
    	result = RequestUrl.common(ct, "service_class_list", null);
    
    	if (result.getState() ==1) {
			JsonData.saveClass(result.getData(),ct);
    	}
    	return result;
    }
    /*
     * 按关键字分页获取任务列表
     */
    public static DataInfo getKeyNeeds(Context ct,int pageIndex,int pageSize,String keywords){
    	// Paging values and keywords are sent as given, with no range check here.
    	DataInfo result = new DataInfo();
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
		param.put(headAll,"getTaskList");
		param.put("pageindex", pageIndex);
		param.put("pagesize", pageSize);
		param.put("keywords", keywords);
		param.put(random,Math.random());
    	String temp = NetWork.postURL(param,false);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp);
		}
    	return result;
    }
    /**
     * 收藏需求
     */
    public static DataInfo addCollect(Context ct,int id,String conect,String messageUserID){
    	// The id, title and userID values are posted as separate fields, not inside a JSON "data"
    	// string.
    	DataInfo result = new DataInfo();
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
		param.put(headAll,"AddFav");
		param.put("id", id);
		param.put("title", conect);//内容
		param.put("userID", messageUserID);
		param.put(random,Math.random());
    	String temp = NetWork.postURL(param,false);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp);
		}
    	return result;
    }

    /*--------登陆后处理相关数据----------------------------------*/
    /**
     * 获取用户信息，成功后更新本地登陆信息
     * @param ct
     * @param oldusername
     * @param oldpassword
     * @param verinfo
     * @return
     */
    public static DataInfo getUpdateInfo(Context ct,String oldusername,String oldpassword,int verinfo){
    	// The request carries only the action, with no version or random value. On state 1 the
    	// reply is stored through getLoginMsg with the caller's old credentials and verinfo.
    	DataInfo result = new DataInfo();
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
			param.put(headAll,"getuserinfo");
    	String temp = NetWork.postURL(param,false);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp);
			if (result.getState() == 1) {
		    	JsonData.getLoginMsg(result.getData(), ct, oldusername,oldpassword,verinfo);
			}
		}
    	return result;
    }
    /**
     * 获取消息记录
     * @param ct
     * @param userid 为空时不传
     * @return
     */
    public static DataInfo getMessageInfo(Context ct,String userid){
    	DataInfo result = new DataInfo();
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
			param.put(headAllpt,"getpushinfo");
			// The userid field is left out when StringUnit.isEmpty reports it empty.
			if (!StringUnit.isEmpty(userid)) {
				param.put("userid", userid);
			}
    	String temp = NetWork.postURL(param,false);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp);
		}
    	return result;
    }
    /**
     * 获取详细的消息记录
     * @param ct
     * @param id
     * @return
     */
    public static DataInfo getMessageDetailInfo(Context ct,int id){
    	DataInfo result = new DataInfo();
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
			// Like getMessageInfo, this goes to the headAllpt path rather than headAll.
			param.put(headAllpt,"getpushinfodatail");
			param.put("id", id);
    	String temp = NetWork.postURL(param,false);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp);
		}
    	return result;
    }
    /**
     * 上传图片
     * @param ct
     * @param file
     * @param id 不为0时传递
     * @return
     */
    public static DataInfo upPicture(Context ct,File file,String type,boolean outInputTo,int id){
	    DataInfo result = new DataInfo();
	    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
    		param.put(headAll,"UpPhoto");
			param.put("act", type);
			// An id of 0 means the field is left out of the request.
			if (id!=0) {
				param.put("id", id);
			}
			param.put(random,Math.random());
		String temp = "";
			
		temp = NetWork.upFile(file, param, outInputTo);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp);
		}
    	return result;
    }
    /**
     * 获取最新联系人列表
     * @param ct
     * @return
     */
    public static DataInfo getContactList(Context ct){
    	DataInfo result = new DataInfo();
    	LinkedHashMap<String,Object> param = new LinkedHashMap<String,Object>();
			// The only request sent under the headMsg prefix.
			param.put(headMsg,"getContact");
    		param.put(random,Math.random());
    	String temp = NetWork.postURL(param,false);
    	if (temp.equals("Error")) {
    		result.setMessage(ct.getString(R.string.net_error));
    		result.setState(0);
    	}else {
			result = JsonData.getMsg(temp);
		}
    	return result;
    }
}
