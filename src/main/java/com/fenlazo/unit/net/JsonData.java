/*
 * Turns JSON replies from the server and the geocoder into beans, database rows and shared fields
 * on MyApplication. getMsg unwraps the common envelope of state, message and optional data and
 * count. The data string is then handed to a list parser, which builds one bean per array element
 * by reflection through convertJsonToModel. The login, car type, category and contact parsers
 * write straight through DBOperation, and getCity fills the location fields on MyApplication
 * behind the shared isGetCity flag. Most parse failures are swallowed, so callers get an empty or
 * partial list, a default bean or unchanged state instead of an exception.
 */
package com.fenlazo.unit.net;

import android.content.Context;

import com.fenlazo.bean.CUAmountBankInfo;
import com.fenlazo.bean.CUAmountLogInfo;
import com.fenlazo.bean.CUCommentInfo;
import com.fenlazo.bean.CUMasterInfo;
import com.fenlazo.bean.CUOrderInfo;
import com.fenlazo.bean.CUQuoteInfo;
import com.fenlazo.bean.CUTaskInfo;
import com.fenlazo.bean.City;
import com.fenlazo.bean.ContactInfo;
import com.fenlazo.bean.County;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.bean.LocationInfo;
import com.fenlazo.bean.NeedsInfo;
import com.fenlazo.bean.NoticeInfo;
import com.fenlazo.bean.UserCapital;
import com.fenlazo.bean.UserLocation;
import com.fenlazo.bean.VersionMsg;
import com.fenlazo.db.DBOperation;
import com.fenlazo.unit.DateUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.PullCitys;
import com.fenlazo.unit.StringUnit;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析
 * @ClassName: JsonData
 */
public class JsonData {
	/**
	 * Returned by getSelectContact when its parsing throws; nothing in this class assigns it.
	 */
	private static ArrayList<ContactInfo> arrayList;
	// 防止多个位置请求
	static boolean isGetCity = false;
	// 服务器返回的数据
	public static DataInfo getMsg(String result, Context context, int errSendNumber) {
		// When result is null this default DataInfo is returned untouched, with no message set.
		DataInfo jsonData = new DataInfo();
		if (result != null) {
			try {
				// Bare null values become empty strings before parsing, so getString below yields
				// an empty string instead of the text null.
				result = nullToEmpty(result);
				JSONObject jsonobj = new JSONObject(result);
				// state is read as text and converted with StringUnit.toInt, so the server may
				// send it either as a number or as a quoted string.
				jsonData.setState(StringUnit.toInt(jsonobj.getString("state")));
				jsonData.setMessage(jsonobj.getString("message"));
				// data and count are optional; when absent the DataInfo keeps its defaults.
				if (jsonobj.has("data")) {
					jsonData.setData(jsonobj.getString("data"));
				}
				if (jsonobj.has("count")) {
					jsonData.setCount(jsonobj.getString("count"));
				}
			} catch (JSONException e) {
				// The generic message is set first, and debug builds overwrite it with the raw
				// reply text.
				jsonData.setMessage("很抱歉!与服务通信出现错误,技术人员正在努力解决中...");
				if (MyApplication.isDebug) {
					jsonData.setData(result);
					jsonData.setMessage(StringUnit.ConvertToText(result));
				}
				// 发送php错误内容到服务器
				if (errSendNumber < 1) {
					result = StringUnit.ConvertToText(DateUnit.getCurrtentTime() + " PHP-Error " + result);
					String[] values = { "message", result };
					RequestUrl.common(context,RequestUrl.headAll,"feedback" ,values, errSendNumber + 1);
				}
			} catch (Exception e) {
				// Catches failures outside the JSON parser, such as those thrown by StringUnit.
				jsonData.setMessage("很抱歉!与服务之间的信息处理出现错误,技术人员正在努力解决中...");
			}
		}
		return jsonData;
	}
	// 服务器返回的数据
		public static DataInfo getMsg(String result) {
			// Same envelope parsing as the overload above, but with no context: an error only puts
			// the exception text into the message and nothing is reported.
			DataInfo jsonData = new DataInfo();
			if (result != null) {
				try {
					result = nullToEmpty(result);
					JSONObject jsonobj = new JSONObject(result);
					jsonData.setState(StringUnit.toInt(jsonobj.getString("state")));
					jsonData.setMessage(jsonobj.getString("message"));
					if (jsonobj.has("data")) {
						jsonData.setData(jsonobj.getString("data"));
					}
					if (jsonobj.has("count")) {
						jsonData.setCount(jsonobj.getString("count"));
					}
				} catch (JSONException e) {
					jsonData.setMessage("出错了:"+e.toString());
				} catch (Exception e) {
					jsonData.setMessage("出错了:"+e.toString());
				}
			}
			return jsonData;
		}
	// 字符串之外的null值换成"",字符串里的null原样保留
	private static String nullToEmpty(String result) {
		// Scans the text once and tracks whether the cursor is inside a quoted string, so only
		// unquoted null literals are replaced. Example: {"a":null,"b":"null"} becomes
		// {"a":"","b":"null"}.
		StringBuilder sb = new StringBuilder(result.length());
		boolean inString = false, escaped = false;
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			if (!inString && result.startsWith("null", i)) {
				sb.append("\"\"");
				// Together with the loop's i++, this skips all four letters of the replaced
				// literal.
				i += 3;
				continue;
			}
			if (c == '"' && !escaped) {
				inString = !inString;
			}
			// A backslash inside a string marks the next character as escaped unless it is itself
			// escaped. Example: in "a\\" the second backslash clears the flag, so the following
			// quote closes the string.
			escaped = inString && c == '\\' && !escaped;
			sb.append(c);
		}
		return sb.toString();
	}
	// 处理登陆请求信息
	public static void getLoginMsg(String result, Context context, String username, String password, int is_remember) {
		// A null result leaves both the database and MyApplication unchanged.
		if (result != null) {
			try {
				JSONObject jsonobj = new JSONObject(result);
				// The stored user is deleted before any field is read. If a later key is missing,
				// getString throws, leaving no saved user and only the MyApplication fields
				// assigned up to that point.
				DBOperation.deleteUserInfo(context);
				MyApplication.account = jsonobj.getString("username");
				MyApplication.userId = jsonobj.getString("uid");
				// uid is kept both as a string and as an int; getInt also accepts a numeric
				// string.
				MyApplication.uid = jsonobj.getInt("uid");
				// pwd keeps the password the caller passed in, while pwdMD5 takes the server's
				// password value.
				MyApplication.pwd = password;
				MyApplication.pwdMD5 = jsonobj.getString("password");
				// 加载其它信息
				DBOperation.saveUserInfo(context, is_remember, jsonobj.getString("uid"), jsonobj.getString("username"), password, jsonobj.getString("nickname"), jsonobj.getString("phone"), jsonobj.getString("email"), jsonobj.getString("real_car"), jsonobj.getString("real_name"), jsonobj.getString("add_time"), jsonobj.getString("sex"), jsonobj.getString("birth"), jsonobj.getString("province"), jsonobj.getString("city"),
						jsonobj.getString("area"), jsonobj.getString("address"), jsonobj.getString("head_img"), StringUnit.toInt(jsonobj.getString("is_phone")), StringUnit.toInt(jsonobj.getString("is_email")), StringUnit.toInt(jsonobj.getString("is_real")), StringUnit.toInt(jsonobj.getString("is_worder")), StringUnit.toInt(jsonobj.getString("province_id")),
						StringUnit.toInt(jsonobj.getString("city_id")), StringUnit.toInt(jsonobj.getString("area_id")), jsonobj.getString("lng"), jsonobj.getString("lat"), StringUnit.toInt(jsonobj.getString("is_company")));
			} catch (JSONException e) {
				if (MyApplication.outLog) {
				  System.out.println("JsonData: 处理登陆请求数据 出现异常!" + e.toString());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// 获取版本信息
	public static VersionMsg getVersionMsg(String result) {
		// Any missing key stops parsing silently, leaving the fields read so far set and the rest
		// at their defaults.
		VersionMsg versionMsg = new VersionMsg();
		if (result != null) {
			try {
				JSONObject jsonobj = new JSONObject(result);
				versionMsg.setVersionCode(StringUnit.toInt(jsonobj.getString("version")));
				versionMsg.setVersionName(jsonobj.getString("version_user"));
				versionMsg.setUpdateLog(jsonobj.getString("logstring"));
				versionMsg.setDownloadUrl(jsonobj.getString("downloat_url"));
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return versionMsg;
	}

	// 【JSON】将json对象转换实体
	public static Object convertJsonToModel(Object obj, JSONObject json) {
		// A null target is returned as null without reading json.
		if (obj == null) {
			obj = null;
		} else {
			// 获取该类中所有定义的属性及值(不包含父类及父类以上的属性及值)
			Field[] field = obj.getClass().getDeclaredFields();
			for (int i = 0; i < field.length; i++) {
				Class<?> type = field[i].getType();
				String fieldType = type.getName();
				// 属性名
				String name = field[i].getName();
				if (name.equals("serialVersionUID")) {
					continue;
				}
				// 如果json节点存在该属性的key则进行赋值操作
				if (json.has(name)) {
					Object value;
					try {
						// The type is matched by name. Primitive fields report bare names such as
						// int or long, which select the typed getters, while any other type, boxed
						// numbers included, receives the raw value from json.get.
						if (fieldType.equals("java.lang.String") || fieldType.equals("String")) {
							value = json.getString(name);
						} else if (fieldType.equals("java.lang.long") || fieldType.equals("long")) {
							value = json.getLong(name);
						} else if (fieldType.equals("java.lang.int") || fieldType.equals("int")) {
							value = json.getInt(name);
						} else if (fieldType.equals("java.lang.double") || fieldType.equals("double")) {
							value = json.getDouble(name);
						} else if (fieldType.equals("java.lang.boolean") || fieldType.equals("boolean")) {
							value = json.getBoolean(name);
						} else if (fieldType.equals("java.lang.float") || fieldType.equals("float")) {
							// float is parsed from the value's text, so both 1.5 and "1.5" work; a
							// non-numeric value throws and is caught below.
							value = Float.parseFloat(json.getString(name));
						} else {
							value = json.get(name);
						}
						if (value != null) {
							// 保存访问权限状态
							boolean accessible = field[i].isAccessible();
							// 允许访问private成员
							field[i].setAccessible(true);
							// 设置值
							field[i].set(obj, value);
							// 恢复访问权限状态
							field[i].setAccessible(accessible);
						}
					} catch (Exception e) {
						// A failure on one field is only printed, and the loop goes on to the next
						// field.
						try {
							System.out.println("----Exception " + type.getName() + " " + name + " = " + json.get(name).toString() + "  " + e.toString());
						} catch (JSONException e1) {
							e1.getStackTrace();
						}
					}
				} else {
					if (MyApplication.outLog) {
					  System.out.println("----Not has " + type.getName() + " " + name);
					}
				}
			}
		}
		return obj;
	}

	/**
	 * Builds one CUTaskInfo per element of a JSON array, in array order. A null result gives an
	 * empty list, and a parse error stops the loop and returns the beans built so far.
	 */
	public static ArrayList<CUTaskInfo> getOrderTaskInfos(Context context, String result) {
		ArrayList<CUTaskInfo> taskInfos = new ArrayList<CUTaskInfo>();
		try {
			if (result != null) {
				JSONArray jsonobj = new JSONArray(result);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUTaskInfo taskInfo = new CUTaskInfo();
					JSONObject json = jsonobj.getJSONObject(j);
					convertJsonToModel(taskInfo, json);
					taskInfos.add(taskInfo);

				}
				return taskInfos;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return taskInfos;
	}

	/**
	 * Same pattern as getOrderTaskInfos, producing CUQuoteInfo beans.
	 */
	public static ArrayList<CUQuoteInfo> getQuoteInfos(Context context, String result) {
		ArrayList<CUQuoteInfo> quoteInfos = new ArrayList<CUQuoteInfo>();
		try {
			if (result != null) {
				JSONArray jsonobj = new JSONArray(result);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUQuoteInfo quoteInfo = new CUQuoteInfo();
					JSONObject json = jsonobj.getJSONObject(j);
					convertJsonToModel(quoteInfo, json);
					quoteInfos.add(quoteInfo);
				}
				return quoteInfos;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return quoteInfos;
	}

	/**
	 * Same pattern as getOrderTaskInfos, producing CUOrderInfo beans.
	 */
	public static ArrayList<CUOrderInfo> getOrderInfos(Context context, String result) {
		ArrayList<CUOrderInfo> orderInfos = new ArrayList<CUOrderInfo>();
		try {
			if (result != null) {
				JSONArray jsonobj = new JSONArray(result);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUOrderInfo orderInfo = new CUOrderInfo();
					JSONObject json = jsonobj.getJSONObject(j);
					convertJsonToModel(orderInfo, json);
					orderInfos.add(orderInfo);

				}
				return orderInfos;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return orderInfos;
	}

	/**
	 * Same pattern with NeedsInfo, but with a single catch, so any failure returns the beans built
	 * so far.
	 */
	public static ArrayList<NeedsInfo> getNeedsInfos(Context context, String result) {
		ArrayList<NeedsInfo> needsInfos = new ArrayList<NeedsInfo>();
		try {
			if (result != null) {
				JSONArray jsonobj = new JSONArray(result);
				for (int j = 0; j < jsonobj.length(); j++) {
					NeedsInfo needsInfo = new NeedsInfo();
					convertJsonToModel(needsInfo, jsonobj.getJSONObject(j));
					needsInfos.add(needsInfo);
				}
			}
		} catch (Exception e) {
		}
		return needsInfos;
	}

	/**
	 * Same pattern as getOrderTaskInfos, producing CUMasterInfo beans.
	 */
	public static ArrayList<CUMasterInfo> getMasterInfos(Context context, String result) {
		ArrayList<CUMasterInfo> masterInfos = new ArrayList<CUMasterInfo>();
		try {
			if (result != null) {
				JSONArray jsonobj = new JSONArray(result);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUMasterInfo masterInfo = new CUMasterInfo();
					JSONObject json = jsonobj.getJSONObject(j);
					convertJsonToModel(masterInfo, json);
					masterInfos.add(masterInfo);
				}
				return masterInfos;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return masterInfos;
	}

	/**
	 * Same pattern, producing CUCommentInfo beans; non-JSON exceptions are printed.
	 */
	public static ArrayList<CUCommentInfo> getCommentInfos(Context context, String result) {
		ArrayList<CUCommentInfo> commentInfos = new ArrayList<CUCommentInfo>();
		try {
			if (result != null) {
				JSONArray jsonobj = new JSONArray(result);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUCommentInfo commentInfo = new CUCommentInfo();
					JSONObject json = jsonobj.getJSONObject(j);
					convertJsonToModel(commentInfo, json);
					commentInfos.add(commentInfo);
				}
				return commentInfos;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentInfos;
	}

	/**
	 * Same pattern, producing CUAmountLogInfo beans.
	 */
	public static ArrayList<CUAmountLogInfo> getAmountInfos(Context context, String result) {
		ArrayList<CUAmountLogInfo> logInfos = new ArrayList<CUAmountLogInfo>();
		try {
			if (result != null) {
				JSONArray jsonobj = new JSONArray(result);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUAmountLogInfo logInfo = new CUAmountLogInfo();
					JSONObject json = jsonobj.getJSONObject(j);
					convertJsonToModel(logInfo, json);
					logInfos.add(logInfo);
				}
				return logInfos;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return logInfos;
	}

	/**
	 * Same pattern, producing CUAmountBankInfo beans.
	 */
	public static ArrayList<CUAmountBankInfo> getAmountBank(Context context, String result) {
		ArrayList<CUAmountBankInfo> bankInfos = new ArrayList<CUAmountBankInfo>();
		try {
			if (result != null) {
				JSONArray jsonobj = new JSONArray(result);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUAmountBankInfo bankInfo = new CUAmountBankInfo();
					JSONObject json = jsonobj.getJSONObject(j);
					convertJsonToModel(bankInfo, json);
					bankInfos.add(bankInfo);
				}
				return bankInfos;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return bankInfos;
	}

	@Deprecated
	public static ArrayList<UserCapital> getCapital(Context context, String result) {
		// Same pattern, producing UserCapital beans.
		ArrayList<UserCapital> capitals = new ArrayList<UserCapital>();
		try {
			if (result != null) {
				JSONArray jsonobj = new JSONArray(result);
				for (int j = 0; j < jsonobj.length(); j++) {
					UserCapital capital = new UserCapital();
					JSONObject json = jsonobj.getJSONObject(j);
					convertJsonToModel(capital, json);
					capitals.add(capital);
				}
				return capitals;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return capitals;
	}

	/**
	 * 获取系统通知信息列表
	 * 
	 * @param context
	 * @param result
	 * @return
	 */
	public static ArrayList<NoticeInfo> getMessage(Context context, String result) {
		// Same pattern, producing NoticeInfo beans; a null result returns the empty list.
		ArrayList<NoticeInfo> infoList = new ArrayList<NoticeInfo>();
		if (result != null) {
			try {
				JSONArray jsonobj = new JSONArray(result);
				for (int j = 0; j < jsonobj.length(); j++) {
					NoticeInfo noticeInfo = new NoticeInfo();
					JSONObject json = jsonobj.getJSONObject(j);
					convertJsonToModel(noticeInfo, json);
					infoList.add(noticeInfo);
				}
				return infoList;
			} catch (JSONException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infoList;
	}

	public static void getCity(MyApplication myApplication, Double lat, Double lon) {
		// The lookup runs only while the district is empty or cityID is not positive, so once both
		// are resolved later calls do nothing.
		if (StringUnit.isNullOrEmpty(MyApplication.district) || MyApplication.cityID <= 0) {
			// 防止多个位置请求
			if (!isGetCity) {
				// The flag is set before the network call so that calls arriving during the lookup
				// skip it.
				isGetCity = true;
				// The location parameter is sent as latitude,longitude in that order.
				String url = MyApplication.geocoder + "?location=" + lat + "," + lon + "&output=json";
				String result = NetWork.get(url);
				// 定义
				LocationInfo locationInfo = new LocationInfo();
				if (result != null) {
					try {
						// The reply nests result, which holds formatted_address and an
						// addressComponent object carrying province, city, district and street.
						String mapInfo = new JSONObject(result).getString("result");
						// 解析location JSON
						JSONObject mapJson = new JSONObject(mapInfo);
						locationInfo.setAddress(StringUnit.getAddress(mapJson.getString("formatted_address")));
						// 继续解析
						String addressComponent = mapJson.getString("addressComponent");
						JSONObject component = new JSONObject(addressComponent);
						MyApplication.province = component.getString("province");
						MyApplication.city = component.getString("city");
						MyApplication.district = component.getString("district");
						MyApplication.street = component.getString("street");

						// 获取城市列表xml
						InputStream is = myApplication.getClass().getClassLoader().getResourceAsStream("city.xml");
						// 解析xml
						if (!StringUnit.isEmpty(MyApplication.province) && !StringUnit.isEmpty(MyApplication.city)) {
							City city = PullCitys.getAllCounty(is, StringUnit.getAddressOnly(MyApplication.province), StringUnit.getAddressOnly(MyApplication.city));
							if (city != null) {
								MyApplication.provinceID = city.getProvID();
								MyApplication.cityID = city.getId();
								if (city.getCountys() != null) {
									for (County county : city.getCountys()) {
										// The district ID is taken from the first county whose
										// name exactly equals the geocoder's district; if none
										// matches, districtID is left unchanged.
										if (county.getName().equals(MyApplication.district)) {
											MyApplication.districtID = county.getId();
											break;
										}
									}
								}
							}
						}
						// 兼容
						if (MyApplication.userCityID <= 0 && MyApplication.cityID > 0) {
							MyApplication.userCityID = MyApplication.cityID;
						}
					} catch (JSONException e) {
						// Clearing the flag lets a later call retry the lookup.
						isGetCity = false;
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				// The flag is also cleared when the request returned null.
				isGetCity = false;
			}
		}
	}
	
	/**
	 * Replaces the stored car types with the id and classCName pairs from the array. Old rows are
	 * deleted only after the array parses, but an error partway through the loop leaves only the
	 * rows saved before it.
	 */
	public static void getCarMsg(String re,Context context) {
		try{
			if(re!=null){
				JSONArray jsonArray=new JSONArray(re);
				DBOperation.deleteCarType(context);
				for (int i=0;i<jsonArray.length();i++){  
					JSONObject jsonObject=jsonArray.getJSONObject(i);

					DBOperation.saveCarType(context, jsonObject.getString("classCName"),StringUnit.toInt(jsonObject.getString("id")));
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each array element is an object mapping contact id to name. A fixed prefix is stripped from
	 * each name, and ids already stored are skipped, so existing names are not updated.
	 */
	public static void getContact(Context context,String re){
		try{
			JSONArray jsonArray=new JSONArray(re);	
			for (int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				Iterator<?> iter = jsonObject.keys();  
			    while(iter.hasNext()) {   
			        String id = (String)iter.next(); 
			        String name = jsonObject.getString(id).replace("[离线]_", "");  
			        if (!DBOperation.isContact(context, id)) {
			        	DBOperation.saveContact(context, name,id);					
					}
			    	}  
			}  
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as getContact, but the reply is a single id-to-name object instead of an array.
	 */
	public static void getScoketContact(Context context,String re){
		try{
			JSONObject jsonObject=new JSONObject(re);  
		    Iterator<?> iter = jsonObject.keys();  
		    while(iter.hasNext()) {   
		        String id = (String)iter.next(); 
		        String name = jsonObject.getString(id).replace("[离线]_", "");  
		        if (!DBOperation.isContact(context, id)) {
		        	DBOperation.saveContact(context, name,id);					
				}
		    }  
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 解析选择发消息的人
	public static ArrayList<ContactInfo> getSelectContact(Context context,String re,String uid){
	    // Builds a ContactInfo for every id key except the given uid, in the order JSONObject.keys
	    // yields them. A parse failure returns the static arrayList field instead.
	    try{
	        JSONObject jsonObject=new JSONObject(re);  
	        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
	        Iterator<?> iter = jsonObject.keys();  
	        while(iter.hasNext()) { 
	        	ContactInfo contact = new ContactInfo();
	            String id = (String)iter.next(); 
	            String name = jsonObject.getString(id).replace("[离线]_", "");  
	            if (!uid.equals(id)) {
	            	contact.setId(id);
	            	contact.setName(name);
	            	list.add(contact);			
				}
	        }
	        return list;
	        
	    } catch (JSONException e) {
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return arrayList;
	}
	
	/**
	 * 获取签到信息
	 * @param re
	 * @return
	 */
	public static UserLocation getUserLocation(String re){
		// A null input returns null. Otherwise the bean holds whatever fields were read before the
		// first missing key.
		UserLocation userLocation = new UserLocation();
		if(re==null) {
			userLocation = null;
		}else{
			try{
				JSONObject jsonobj = new JSONObject(re);
				//原始数据
				userLocation.setThisAddress(StringUnit.getAddress(jsonobj.getString("thisAddress")));
				// Each coordinate is set only when its text is non-empty, so an empty value keeps
				// the bean's default.
				if(!StringUnit.isEmpty(jsonobj.getString("thisLat")))
					userLocation.setThisLat(StringUnit.toDouble(jsonobj.getString("thisLat")));
				if(!StringUnit.isEmpty(jsonobj.getString("thisLng")))
					userLocation.setThisLng(StringUnit.toDouble(jsonobj.getString("thisLng")));
				
				// busyStatus is stored as the bean's integer state.
				userLocation.setState(StringUnit.toInt(jsonobj.getString("busyStatus")));
				//转换后的数据
				userLocation.setWorkAddress(StringUnit.getAddress(jsonobj.getString("workAddress")));
				// lat and lng are written through the same setters as thisLat and thisLng, so when
				// non-empty they replace the values set above.
				if(!StringUnit.isEmpty(jsonobj.getString("lat")))
					userLocation.setThisLat(StringUnit.toDouble(jsonobj.getString("lat")));
				if(!StringUnit.isEmpty(jsonobj.getString("lng")))
					userLocation.setThisLng(StringUnit.toDouble(jsonobj.getString("lng")));
				userLocation.setGravaterUrl(jsonobj.getString("photoLogo"));
				userLocation.setWorkRange(jsonobj.getString("workRange"));
				userLocation.setIshaved(StringUnit.toBool(jsonobj.getString("haveCars")));
				//服务类型
				userLocation.setServiceType(jsonobj.getString("serviceType"));
			} catch (JSONException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userLocation;
	}
	/**
	 * Unlike getCarMsg, the stored categories are deleted before the array is parsed, so malformed
	 * input leaves the table empty.
	 */
	public static void saveClass(String retu,Context context){
		try{
			if(retu!=null){//先清空数据
				DBOperation.deleteCates(context);
				JSONArray jsonArray=new JSONArray(retu);
				for(int i=0;i<jsonArray.length();i++){
					DBOperation.saveCates(context,jsonArray.getJSONObject(i).getString("name"),StringUnit.toInt(jsonArray.getJSONObject(i).getString("id")));
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
