/*
 * Keeps the app's local SQLite data behind static helpers, one per table action: the signed-in
 * user's profile, saved logins, location, vehicle, category and vehicle-type lists, notices, chat
 * messages, contacts and browsing history. Every method builds its own DbHelper, opens the
 * database, runs one or a few statements, then closes the database and the helper, so no
 * connection or state is kept between calls. Inserts name no columns and reads go by cursor index,
 * so each save method's value order and its matching get method's index order must follow the same
 * table column order. Existence checks are separate methods, since only saveContact checks for a
 * duplicate before inserting.
 */
package com.fenlazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.fenlazo.bean.AccountMsg;
import com.fenlazo.bean.CarMsg;
import com.fenlazo.bean.CarType;
import com.fenlazo.bean.CategoryInfo;
import com.fenlazo.bean.ChatMessage;
import com.fenlazo.bean.ContactInfo;
import com.fenlazo.bean.NeedsInfo;
import com.fenlazo.bean.NoticeInfo;
import com.fenlazo.bean.UserInfo;
import com.fenlazo.bean.UserLocation;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;

import java.util.ArrayList;

/**
 * Has no fields or instances; every member is static, and no call depends on a connection left
 * open by another.
 */
public class DBOperation {
	/**
	 * 创建Sqlite数据库
	 * */
	public static void createOpenHelper(Context context) {
		// Opens the database once and closes it straight away, so whatever the helper does on
		// first open happens here rather than during a later read or write; no rows are read or
		// written.
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		 if(db!=null){
			 db.close();
		 }
		 if(dbHelper!=null){
			 dbHelper.close();
		 }
	}
	/**
	 * 保存登陆个人的信息
	 * */
	public static boolean saveUserInfo(Context context,int flag,String userID,String userAccount,String password,String nickname,
			String telPhone,String email,String cardID,String name,String addTime,
			String sex,String birthday,String province,String city,String area,
			String address,String headImg,int phone,int emailFlag,int real,int worder,int provinceID,int cityID,int areaID,String lng,String lat,int  isCompany) {
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Twenty-seven placeholders, one per column in table order: flag first, then the profile
		// strings up to headImg, then the integer phone, emailFlag, real and worder values, the
		// three region IDs, and lng, lat and isCompany last. getUserInfo reads them back by these
		// same indexes 0 to 26.
		String sql="insert into userInfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs={flag,userID,userAccount,password,nickname,telPhone,email,cardID,name,addTime,sex,birthday,province,city,area,address,headImg,phone,emailFlag,real,worder,provinceID,cityID,areaID,lng,lat,isCompany};
		// Nothing here removes an earlier row, and getUserInfo reads only the first row it gets
		// back, so replacing the stored profile needs deleteUserInfo first.
		db.execSQL(sql,bindArgs);
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		// The result is always true; a failing insert shows up as an exception from execSQL, not
		// as false.
		return true;
	}
	/**
	 * 保存账户和密码
	 * */
	public static boolean saveAccount(Context context,String name,String password,int flag,int remeber,String pwdmd5) {
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Clears the logged-in and remember marks on every stored account first, so after the
		// insert only the new row can carry flag or remeber set to 1, and getAccount finds the
		// remembered login by remeber=1.
		String sql1="update account set flag=0,remeber=0";
		db.execSQL(sql1);
		// Five columns in order name, password, flag, remeber, passwordmd5. The insert does not
		// check whether the name already exists; isAccount is the separate check.
		String sql="insert into account values(?,?,?,?,?)";
		Object[] bindArgs={name,password,flag,remeber,pwdmd5};
		db.execSQL(sql,bindArgs);
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return true;
	}
	/**
	 * 查看账户是否存在
	 * */
	public static boolean isAccount(Context context,String name) {
		boolean flag=false;
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql="select * from account where name= ?";
		// Matches the name exactly through a bound argument; any row found makes the result true,
		// and an empty table or no match gives false. String.valueOf turns a null name into the
		// text "null", so a null argument searches for that literal instead of failing.
		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(name)});
		if(cursor.moveToFirst()){
			flag=true;
		}
		cursor.close();
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return flag;
	}
	/**
	 * 返回所有账户
	 * */
	public static ArrayList<AccountMsg> getAllAccount(Context context){
		ArrayList<AccountMsg> accountMsgs = new ArrayList<AccountMsg>();
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql="select * from account";
		Cursor cursor=db.rawQuery(sql,null);
		// The column count decides whether a fifth passwordmd5 column exists; an account table
		// with only four columns still loads, with passwordmd5 left unset on each entry.
		int ColumnCount=cursor.getColumnCount();
		// Rows come back in whatever order SQLite returns them, as the query has no ORDER BY; an
		// empty table gives an empty list, not null.
		while(cursor.moveToNext()){
			AccountMsg accountMsgTemp = new AccountMsg();
			accountMsgTemp.setAccount(cursor.getString(0));
			accountMsgTemp.setPassword(cursor.getString(1));
			accountMsgTemp.setFlag(cursor.getInt(2));
			accountMsgTemp.setRemeber(cursor.getInt(3));
			if(ColumnCount>4){
			   accountMsgTemp.setPasswordmd5(cursor.getString(4));
			}
			accountMsgs.add(accountMsgTemp);
		}
		cursor.close();
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return accountMsgs;
	}
	/**
	 * 获取用户密码
	 * */
	public static AccountMsg getAccount(Context context){
		AccountMsg accountMsg=null;
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql="select * from account";
		Cursor cursor=db.rawQuery(sql,null);
		// The remembered-row query runs only when the table has rows; on an empty table, or when
		// no row has remeber=1, the method returns null.
		if(cursor.getCount()>0){
			String sqlq="select * from account where remeber=1";
			Cursor cursor1=db.rawQuery(sqlq,null);
			int ColumnCount=cursor1.getColumnCount();
			// Only the first remembered row is used. saveAccount and updateAccount clear remeber
			// on every row before setting it again.
			if(cursor1.moveToFirst()){
				accountMsg = new AccountMsg();
				   accountMsg.setAccount(cursor1.getString(0));
				   accountMsg.setPassword(cursor1.getString(1));
				   accountMsg.setFlag(cursor1.getInt(2));
				   accountMsg.setRemeber(cursor1.getInt(3));
				   if(ColumnCount>4){
					   accountMsg.setPasswordmd5(cursor1.getString(4));
				   }
			}
			cursor1.close();
		}

		cursor.close();
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return accountMsg;
	}
	/**
	 * 获取用户密码
	 * */
	public static AccountMsg getAccount(Context context,boolean isRemeber){
		AccountMsg accountMsg=null;
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql="select * from account";
		Cursor cursor=db.rawQuery(sql,null);
		if(cursor.getCount()>0){
			int ColumnCount=cursor.getColumnCount();
			// With exactly one stored account and isRemeber true, that single row is returned
			// whatever its remeber value. For example, one row with remeber=0 is returned when
			// isRemeber is true but gives null when isRemeber is false, because the else branch
			// looks only for remeber=1.
			if(cursor.getCount()==1&&isRemeber){
				if(cursor.moveToFirst()){
					accountMsg = new AccountMsg();
					accountMsg.setAccount(cursor.getString(0));
					accountMsg.setPassword(cursor.getString(1));
					accountMsg.setFlag(cursor.getInt(2));
					accountMsg.setRemeber(cursor.getInt(3));
					if(ColumnCount>4){
						accountMsg.setPasswordmd5(cursor.getString(4));
					}
				}
			}else{
				// With two or more accounts, or with isRemeber false, falls back to the first row
				// with remeber=1. ColumnCount from the outer query still applies, because both
				// queries select every column of the same table.
				String sqlq="select * from account where remeber=1";
				Cursor cursor1=db.rawQuery(sqlq,null);
				if(cursor1.moveToFirst()){
					accountMsg = new AccountMsg();
					accountMsg.setAccount(cursor1.getString(0));
					accountMsg.setPassword(cursor1.getString(1));
					accountMsg.setFlag(cursor1.getInt(2));
					accountMsg.setRemeber(cursor1.getInt(3));
					if(ColumnCount>4){
						accountMsg.setPasswordmd5(cursor1.getString(4));
					}
				}
				cursor1.close();
			}
		}
		cursor.close();
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return accountMsg;
	}
	/**
	 * 退出账户,清除登陆状态
	 * */
	public static void exitAccount(Context context){
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only the logged-in flag is cleared; remeber and the stored passwords stay, so getAccount
		// can still return the remembered account after logout.
		String sql1="update account set flag=0";
		db.execSQL(sql1);
		if(MyApplication.outLog)System.out.println("DBOperation: 退出账户 ");
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
	}
	/**
	 * 更新用户账号和密码，及设置是否记住密码
	 * */
	public static void updateAccount(Context context,String name,String password,int remeber,String passwordmd5){
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Every row loses both marks before the named row gets them back, so a name that matches
		// no row leaves no account logged in or remembered.
		String sql1="update account set flag=0,remeber=0";
		db.execSQL(sql1);
		// Sets flag and remeber to 1 on the row with this name and replaces both password columns
		// there; a null password or passwordmd5 is stored as the text "null" through
		// String.valueOf.
		String sql2="update account set flag=1,remeber=1,password=?,passwordmd5=? where name= ?";
		db.execSQL(sql2,new Object[]{String.valueOf(password),String.valueOf(passwordmd5),String.valueOf(name)});
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
	}
	/**
	 * 更新指定账户的密码
	 * @param name 账号名字
	 * @param password 账号密码
	 * */
	public static void updateAccountPwd(Context context,String name,String password){
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only the password column changes; passwordmd5, flag and remeber keep their values, and a
		// name that matches no row changes nothing.
		String sql = "update account set password=? where name= ?";
		db.execSQL(sql,new Object[]{String.valueOf(password),String.valueOf(name)});
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
	}
	/**
	 * 更新当前登陆信息
	 * */
	public static void updateUserInfo(Context context,int flag){
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// No where clause, so every userInfo row receives the new flag value.
		String sql="update userInfo set flag='"+flag+"'";
		db.execSQL(sql);
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
	}
	/**
	 * 删除登陆信息表
	 * */
	public static void deleteUserInfo(Context context){
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Empties the whole profile table; getUserInfo afterwards returns a UserInfo with nothing
		// set.
		String sql = "delete from userInfo";
		db.execSQL(sql);
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
	}
	/**
	 * 获取用户信息
	 * */
	public static UserInfo getUserInfo(Context context){
		// A new UserInfo is returned even when the table is empty, so callers get an object with
		// default field values rather than null.
		UserInfo userInfo = new UserInfo();
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from userInfo";
		Cursor cursor = db.rawQuery(sql, null);
		   try{
			   // Reads the first row only, by column index in the order saveUserInfo inserts them;
			   // column 26 is read only when the table has more than 26 columns, so a table
			   // without isCompany still loads.
			   int ColumnCount=cursor.getColumnCount();
		   if(cursor.moveToFirst()){
			   userInfo.setFlag(cursor.getInt(0)); 
			   userInfo.setUserID(cursor.getString(1));
			   userInfo.setUserAccount(cursor.getString(2)); 
			   userInfo.setPassword(cursor.getString(3)); 
			   userInfo.setNickname(cursor.getString(4)); 
			   userInfo.setTelPhone(cursor.getString(5)); 
			   userInfo.setEmail(cursor.getString(6));
			   userInfo.setCardID(cursor.getString(7));
			   userInfo.setName(cursor.getString(8));
			   userInfo.setAddTime(cursor.getString(9));
			   userInfo.setSex(cursor.getString(10));
			   userInfo.setBirthday(cursor.getString(11));
			   userInfo.setProvince(cursor.getString(12));
			   userInfo.setCity(cursor.getString(13));
			   userInfo.setArea(cursor.getString(14));
			   userInfo.setAddress(cursor.getString(15));
			   userInfo.setHeadImg(cursor.getString(16));
			   userInfo.setPhone(cursor.getInt(17));
			   // This int overload of setEmail takes column 18, the emailFlag value saved by
			   // saveUserInfo, not the email text read from column 6.
			   userInfo.setEmail(cursor.getInt(18));
			   userInfo.setReal(cursor.getInt(19));
			   userInfo.setWorder(cursor.getInt(20));
			   userInfo.setProvinceID(cursor.getInt(21));
			   userInfo.setCityID(cursor.getInt(22));
			   userInfo.setAreaID(cursor.getInt(23));
			   userInfo.setLng(cursor.getString(24));
			   userInfo.setLat(cursor.getString(25));
			   if(ColumnCount>26){
				   userInfo.setCompany(cursor.getInt(26));
			   }
		   }
		   }catch(Exception e){
			   // Any exception while reading is caught and shown as a long Toast instead of being
			   // thrown, so this needs a thread where a Toast can be shown; fields set before the
			   // failure stay set in the returned object.
			   Toast.makeText(context, "读取数据出错,请卸载后重新安装最新版本", Toast.LENGTH_LONG).show();
		   }
		cursor.close();
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return userInfo;
	}
	/**
	 * 保存用户定位信息
	 * */
	public static boolean saveUserLocation(Context context, String thisAddress,
			double thisLat, double thisLng,int state,String workAddress,double workLat,double workLng,
			String gravaterUrl,String workRange,String isHaved,String serviceType,String tag,int workType,String summery,int startCityId,int endCityId,String smallCate,String serviceArea,int areaType,String isBoss) {
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Twenty values in table order; doubles go to the latitude and longitude columns, and the
		// string values isHaved and isBoss are read back by getUserLocation through
		// StringUnit.toBool.
		String sql="insert into userLocation values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs={thisAddress , thisLat , thisLng ,state,workAddress,workLat,workLng,gravaterUrl,workRange,isHaved,serviceType,tag,workType,summery,startCityId,endCityId,smallCate,serviceArea,areaType,isBoss};
		// No existing row is removed, and getUserLocation reads only the first row, so a new
		// location replaces the old one only after deleteUserLocation.
		db.execSQL(sql,bindArgs);
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return true;
	}
	/**
	 * 删除用户定位信息
	 * */
	public static void deleteUserLocation(Context context){
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from userLocation";
		db.execSQL(sql);
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
	}
	/**
	 * 获取用户定位信息
	 * */
	public static UserLocation getUserLocation(Context context){
		UserLocation userLocation = new UserLocation();
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from userLocation";
		Cursor cursor = db.rawQuery(sql, null);
		   // Only the first row is read; with no row the fresh UserLocation is returned unset.
		   // Index 17 holds the serviceArea value saved by saveUserLocation and goes into setArea.
		   if(cursor.moveToFirst()){
			   userLocation.setThisAddress(cursor.getString(0) );
			   userLocation.setThisLat(cursor.getDouble(1));
			   userLocation.setThisLng(cursor.getDouble(2));
			   userLocation.setState(cursor.getInt(3));
			   userLocation.setWorkAddress(cursor.getString(4));
			   userLocation.setWorkLat(cursor.getDouble(5));
			   userLocation.setWorkLng(cursor.getDouble(6));
			   userLocation.setGravaterUrl(cursor.getString(7));
			   userLocation.setWorkRange(cursor.getString(8));
			   userLocation.setIshaved(StringUnit.toBool(cursor.getString(9)));
			   userLocation.setServiceType(cursor.getString(10));
			   userLocation.setTag(cursor.getString(11));
			   userLocation.setWorkType(cursor.getInt(12));
			   userLocation.setSummery(cursor.getString(13));
			   userLocation.setStartCityId(cursor.getInt(14));
			   userLocation.setEndCityId(cursor.getInt(15));
			   userLocation.setSmallCate(cursor.getString(16));
			   userLocation.setArea(cursor.getString(17));
			   userLocation.setAreaType(cursor.getInt(18));
			   userLocation.setBoss(StringUnit.toBool(cursor.getString(19)));
		   } 
		cursor.close();
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return userLocation;
	}
	/**
	 * 保存车辆信息
	 * */
	public static boolean saveCarinfo(Context context, String age,
			String number,String driverImg,String carImg,int carType,int length,int width,String isLong,String area,String summary) {
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Ten columns in parameter order; getCarinfo reads indexes 0 to 9 in the same order, with
		// carType, length and width as integers.
		String sql="insert into carinfo values(?,?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs={ age , number , driverImg ,carImg,carType,length,width,isLong,area,summary};
		db.execSQL(sql,bindArgs);
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return true;
	}
	/**
	 * 删除车辆信息
	 * */
	public static void deleteCarinfo(Context context){
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from carinfo";
		db.execSQL(sql);
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
	}
	/**
	 * 获取车辆信息
	 * */
	public static CarMsg getCarinfo(Context context){
		// Returns an empty CarMsg, not null, when no vehicle row exists; when several rows exist
		// only the first is used.
		CarMsg carMsg = new CarMsg();
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from carinfo";
		Cursor cursor = db.rawQuery(sql, null);
		   if(cursor.moveToFirst()){
			   carMsg.setAge(cursor.getString(0));
			   carMsg.setNumber(cursor.getString(1)); 
			   carMsg.setDriverImg(cursor.getString(2));
			   carMsg.setCarImg(cursor.getString(3)); 
			   carMsg.setCarType(cursor.getInt(4));
			   carMsg.setLength(cursor.getInt(5));
			   carMsg.setWidth(cursor.getInt(6));
			   carMsg.setIsLong(cursor.getString(7));
			   carMsg.setArea(cursor.getString(8));
			   carMsg.setSummary(cursor.getString(9));
		   }
		cursor.close();
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return carMsg;
	}
	/**
	 * 保存商品大分类
	 * */
	public static boolean saveCates(Context context, String name,int id) {
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql="insert into cates values(?,?)";
		// Stored as id then name, the reverse of the parameter order, because getClass reads the
		// id from column 0 and the name from column 1.
		Object[] bindArgs={id,name};
		db.execSQL(sql,bindArgs);
		if(db!=null){
			db.close();
		}
		if(dbHelper!=null){
			dbHelper.close();
		}
		return true;
	}
	/**
     * 删除商品大分类
     * */
    public static void deleteCates(Context context){
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Clears every top-level category; saveCates itself does not check for an existing id.
        String sql = "delete from cates";
        db.execSQL(sql);
        if(db!=null){
        	db.close();
        }
        if(dbHelper!=null){
        	dbHelper.close();
        }
    }
    /**
	 * 获取商品大分类
	 * */
    public static ArrayList<CategoryInfo> getClass(Context context){
    	// Each row becomes a CategoryInfo with id from column 0 and name from column 1; there is
    	// no ORDER BY, and an empty table gives an empty list.
    	ArrayList<CategoryInfo> cateList = new ArrayList<CategoryInfo>();
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
	        String sql = "select * from cates";
	        Cursor cursor = db.rawQuery(sql, null);
	        while(cursor.moveToNext()){
	        	CategoryInfo categoryInfo = new CategoryInfo();
	        	categoryInfo.setId(cursor.getInt(0));
	        	categoryInfo.setName(cursor.getString(1));
	        	cateList.add(categoryInfo);
	        }
	        cursor.close();
	        if(db!=null){
	        	db.close();
	        }
	        if(dbHelper!=null){
	        	dbHelper.close();
	        }
	    return cateList;
    }
    /**
   	 * 保存商品小分类
   	 * */
   	public static boolean saveSubCates(Context context, String name,int id) {
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="insert into subCates values(?,?)";
   		// Same id-then-name layout as the cates table, read back by getSubCates.
   		Object[] bindArgs={id,name};
   		db.execSQL(sql,bindArgs);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return true;
   	}
   	/**
   	 * 删除商品小分类
   	 * */
   	public static void deleteSubCates(Context context){
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Removes every sub-category at once; the table holds only id and name, with nothing
   		// linking a row to a parent category.
   		String sql = "delete from subCates";
   		db.execSQL(sql);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();	
   		}
   	}
   	/**
   	 * 获取商品小分类
   	 * */
   	public static ArrayList<CategoryInfo> getSubCates(Context context){
   		ArrayList<CategoryInfo> cateList = new ArrayList<CategoryInfo>();
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql = "select * from subCates";
   		Cursor cursor = db.rawQuery(sql, null);
   		// Same mapping as getClass, reading from subCates instead of cates.
   		while(cursor.moveToNext()){
   			CategoryInfo categoryInfo = new CategoryInfo();
   			categoryInfo.setId(cursor.getInt(0));
   			categoryInfo.setName(cursor.getString(1));
   			cateList.add(categoryInfo);
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return cateList;
   	}
   	/**
   	 * 保存消息提示
   	 * */
   	public static boolean saveMessage(Context context, int id, String title, String time,
   			int types, int addUserID, String addUser, int groupID,
   			int toID, int orderID, String content) {
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="insert into message values(?,?,?,?,?,?,?,?,?,?,?,?)";
   		// The last two values are fixed at 1: column 10 is isdelete, where 1 means visible and 0
   		// means removed, and column 11 is flag, which updateMessage sets to 0 to mark the notice
   		// read.
   		Object[] bindArgs={id,title,time,types,addUserID,addUser,groupID,toID,orderID,content,1,1};
   		db.execSQL(sql,bindArgs);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return true;
   	}
   	/**
   	 * 清除所有提示
   	 * */
   	public static void deleteAllMessage(Context context){
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Removal is soft: rows stay with isdelete=0, so getMessage no longer lists them while
   		// IshavedMessage and getMessageDetail still find them by id.
   		String sql="update message set isdelete=0";
   		db.execSQL(sql);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 设置提示信息为已读
   	 * */
   	public static void updateMessage(Context context,int id){
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Marks one notice as read by clearing its flag; an id with no row changes nothing.
   		String sql="update message set flag=0 where id="+id;
   		db.execSQL(sql);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 删除单个消息提示
   	 * @param id 提示信息id
   	 * */
   	public static void deleteSigleMessage(Context context,int id){
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Hides one notice the same soft way as deleteAllMessage, leaving the row in place.
   		String sql="update message set isdelete=0 where id="+id;
   		db.execSQL(sql);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 删除多个消息提示
   	 * @param ids 提示信息id
   	 * */
   	public static void deleteMessage(Context context,ArrayList<Integer> ids){
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Runs one update per id on the single open connection; an empty list runs none, and a
   		// null list throws at ids.size().
   		for(int i=0;i<ids.size();i++){
   		String sql="update message set isdelete=0 where id="+String.valueOf(ids.get(i));
   		db.execSQL(sql);
   		}
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 获取提示信息
   	 * */
   	public static ArrayList<NoticeInfo> getMessage(Context context){
   		ArrayList<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Keeps only rows still visible (isdelete=1) and sorts them by the time text through
   		// SQLite's datetime, oldest first; a time that datetime cannot parse gives NULL, which
   		// sorts ahead of all others in ascending order.
   		String sql="select * from message where isdelete = 1 order by datetime(time)";
   		Cursor cursor=db.rawQuery(sql,null);
   	// Columns 0 to 11 map in the order saveMessage writes them, including the fixed isdelete and
   	// flag values at 10 and 11.
   	while(cursor.moveToNext()){
   		NoticeInfo noticeInfo = new NoticeInfo();
   		noticeInfo.setId(cursor.getInt(0));
   		noticeInfo.setTitle(cursor.getString(1));
   		noticeInfo.setTime(cursor.getString(2));
   		noticeInfo.setType(cursor.getInt(3));
   		noticeInfo.setAddUserID(cursor.getInt(4));
   		noticeInfo.setAddUser(cursor.getString(5));
   		noticeInfo.setGroupID(cursor.getInt(6));
   		noticeInfo.setToID(cursor.getInt(7));
   		noticeInfo.setOrderID(cursor.getInt(8));
   		noticeInfo.setContent(cursor.getString(9));
   		noticeInfo.setDelete(cursor.getInt(10));
   		noticeInfo.setFlag(cursor.getInt(11));
   		noticeInfos.add(noticeInfo);
   	}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return noticeInfos;
   	}
   	/**
   	 * 查看消息是否存在
   	 * @param id 消息的id
   	 * */
   	public static boolean IshavedMessage(Context context,int id) {
   		boolean flag=false;
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Does not filter on isdelete, so a notice hidden by one of the delete methods is still
   		// reported as present.
   		String sql="select * from message where id="+id;
   		Cursor cursor=db.rawQuery(sql, null);
   		if(cursor.moveToFirst()){
   			flag=true;
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return flag;
   	}
   	/**
   	 * 获取消息的具体信息
   	 * @param id 消息提示的id
   	 * */
   	public static NoticeInfo getMessageDetail(Context context,int id){
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="select * from message where id="+id;
   		Cursor cursor=db.rawQuery(sql,null);
   		// A new NoticeInfo comes back even for an unknown id, with nothing set; only columns 0 to
   		// 9 are copied, so delete and flag keep their defaults.
   		NoticeInfo noticeInfo = new NoticeInfo();
   		if(cursor.moveToFirst()){
   			noticeInfo.setId(cursor.getInt(0));
   	   		noticeInfo.setTitle(cursor.getString(1));
   	   		noticeInfo.setTime(cursor.getString(2));
   	   		noticeInfo.setType(cursor.getInt(3));
   	   		noticeInfo.setAddUserID(cursor.getInt(4));
   	   		noticeInfo.setAddUser(cursor.getString(5));
   	   		noticeInfo.setGroupID(cursor.getInt(6));
   	   		noticeInfo.setToID(cursor.getInt(7));
   	   		noticeInfo.setOrderID(cursor.getInt(8));
   	   		noticeInfo.setContent(cursor.getString(9));
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return noticeInfo;
   	}
   	/**
   	 * 保存聊天信息
   	 * */
   	public static boolean saveChatMsg(Context context,int msgType,String from,String to,
   			String key,int format,int deviceType,String content,int fromWhere) {
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Eight columns in parameter order; getChatMsg reads them back by index 0 to 7, and
   		// isChatMsg looks messages up by the msgKey column.
   		String sql="insert into msgChat values(?,?,?,?,?,?,?,?)";
   		Object[] bindArgs={msgType,from,to,key,format,deviceType,content,fromWhere};
   		db.execSQL(sql,bindArgs);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return true;
   	}
   	/**
   	 * 聊天信息是否存在
   	 * @param key 聊天信息的标识
   	 * */
   	public static boolean isChatMsg(Context context,String key) {
   		boolean flag=false;
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="select * from msgChat where msgKey=?";
   		// Any row with this key makes the result true; a null key is searched as the text "null"
   		// through String.valueOf.
   		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(key)});
   		if(cursor.moveToFirst()){
   			flag=true;
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return flag;
   	}	
   	/**
   	 * 获取聊天信息
   	 * @param account 当前用户的id
   	 * @param userId 对方用户的id
   	 * */
   	public static ArrayList<ChatMessage> getChatMsg(Context context,String account,String userId){
   		ArrayList<ChatMessage> arrayList=new ArrayList<ChatMessage>();
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="select * from msgChat where msgFrom=? and msgTo= ?";
   		// Only messages sent from account to userId match; rows stored with msgFrom and msgTo the
   		// other way round are not returned by this call. Rows follow SQLite's order, as there is
   		// no ORDER BY.
   		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(account),String.valueOf(userId)});
   		while(cursor.moveToNext()){
   			ChatMessage sigleMsg=new ChatMessage();
   			sigleMsg.setMsgType(cursor.getInt(0));
   			sigleMsg.setFrom(cursor.getString(1));
   			sigleMsg.setTo(cursor.getString(2));
   			sigleMsg.setKey(cursor.getString(3));
   			sigleMsg.setFormat(cursor.getInt(4));
   			sigleMsg.setDeviceType(cursor.getInt(5));
   			sigleMsg.setContent(cursor.getString(6));
   			sigleMsg.setFromWhere(cursor.getInt(7));
   			arrayList.add(sigleMsg);
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return arrayList;
   	}
   	/**
   	 * 删除聊天信息
   	 * @param account 当前用户的id
   	 * @param userId 对方用户的id
   	 * */
   	public static void deleteChatMsg(Context context,String account,String userId){
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Deletes only the account-to-userId direction, the same rows that getChatMsg returns for
   		// these arguments.
   		String sql="delete from msgChat where msgFrom=? and msgTo= ?";
   		db.execSQL(sql,new Object[]{String.valueOf(account),String.valueOf(userId)});
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 保存车型
   	 * @param name 车型名字
   	 * @param id 车型id
   	 * */
   	public static void saveCarType(Context context,String name,int id) {
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="insert into carType values(?,?)";
   		// id then name, as getCarType and getCarTypeName read them.
   		Object[] bindArgs={id,name};
   		db.execSQL(sql,bindArgs);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 获取车型
   	 * */
   	public static ArrayList<CarType> getCarType(Context context) {
   		ArrayList<CarType> listCarType = new ArrayList<CarType>();
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql = "select * from carType";
   		Cursor cursor = db.rawQuery(sql, null);
   		while(cursor.moveToNext()){
   			CarType carType = new CarType();
   			carType.setId(cursor.getInt(0));
   			carType.setName(cursor.getString(1));
   			listCarType.add(carType);
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return listCarType;
   	}
   	/**
   	 * 获取车型名称
   	 * @param id 车型的id
   	 * */
   	public static String getCarTypeName(Context context,int id) {
   		String name="";
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Looks the name up by id; with no match the initial empty name is returned.
   		String sql = "select name from carType where id='"+id+"'";
   		Cursor cursor = db.rawQuery(sql, null);
   		if(cursor.moveToFirst()){
   			name=cursor.getString(0);
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return name;
   	}
   	/**
   	 * 删除车型表
   	 * */
   	public static void deleteCarType(Context context){
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Removes every vehicle type, after which getCarTypeName returns an empty name for any id.
   		String sql = "delete from carType";
   		db.execSQL(sql);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 保存联系人
   	 * @param name 昵称
   	 * @param id 账号
   	 * */
   	public static synchronized void saveContact(Context context,String name,String id) {
   		// 聊天推送的联系人列表与添加联系人界面可能同时保存同一人: 已有的不再插入
   		if (isContact(context, id)) {
   			return;
   		}
   		// Because the method is synchronized on the class, the isContact check and this insert run
   		// as one step against other saveContact calls; writes to the contact table made by other
   		// methods are not held by that lock. isContact has already closed its own helper before
   		// this one opens.
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="insert into contact values(?,?)";
   		// id then name, as getContact and getContactName read them.
   		Object[] bindArgs={id,name};
		db.execSQL(sql,bindArgs);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 是否联系人
   	 * @param id 账号
   	 * */
   	public static boolean isContact(Context context,String id) {
   		boolean flag=false;
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="select * from contact where id=?";
   		// Matches the id exactly through a bound argument; a null id is searched as the text
   		// "null".
   		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(id)});
   		if(cursor.moveToFirst()){
   			flag=true;
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return flag;
   	}
   	/**
   	 * 获取所有联系人,首项固定为平台
   	 * */
   	public static ArrayList<ContactInfo> getContact(Context context){
   		ArrayList<ContactInfo> arrayList=new ArrayList<ContactInfo>();
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="select * from contact";
   		Cursor cursor=db.rawQuery(sql, null);
   		// A fixed entry with id "0" is added before any row is read, so the list is never empty
   		// and holds one more item than the table; this entry is not stored, so deleteSingleContact
   		// and deleteAllContact never remove it.
   		ContactInfo contactInfo = new ContactInfo();
   		contactInfo.setId("0");
   		contactInfo.setName("示例平台");
   		arrayList.add(contactInfo);
   		while(cursor.moveToNext()){
   			ContactInfo sigleMsg=new ContactInfo();
   			sigleMsg.setId(cursor.getString(0));
   			sigleMsg.setName(cursor.getString(1));
   			arrayList.add(sigleMsg);
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return arrayList;
   	}
   	/**
   	 * 删除所有联系人
   	 * */
   	public static void deleteAllContact(Context context){
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Empties only the stored contacts; getContact still returns its fixed first entry.
   		String sql = "delete from contact";
   		db.execSQL(sql);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 删除单个联系人
   	 * @param id 用户的id
   	 * */
   	public static void deleteSingleContact(Context context,String id){
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Deletes by exact id through a bound argument; an unknown id deletes nothing.
   		String sql = "delete from contact where id=?";
   		db.execSQL(sql,new Object[]{String.valueOf(id)});
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 获取联系人名字
   	 * @param id 用户的id
   	 * */
   	public static String getContactName(Context context,String id){
   		String userName="";
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Reads only stored contacts, so an unknown id, including the fixed "0" entry added by
   		// getContact, gives the initial empty name unless a row with that id was saved.
   		String sql="select name from contact where id=?";
   		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(id)});
   		if(cursor.moveToFirst()){
   			userName=cursor.getString(0);
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return userName;
   	}
   	/**
   	 * 保存历史浏览记录
   	 * */
   	public static void saveHostory(Context context,int id,String img,String title,String address,String cate,String time) {
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="insert into history values(?,?,?,?,?,?)";
   		// Six columns in order id, img, title, address, cate, time; there is no duplicate check
   		// here, and isHistory is the separate check by id.
   		Object[] bindArgs={id,img,title,address,cate,time};
		db.execSQL(sql,bindArgs);
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   	}
   	/**
   	 * 历史浏览记录是否存在
   	 * @param id 记录的id
   	 * */
   	public static boolean isHistory(Context context,int id) {
   		boolean flag=false;
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		// Any row with this id makes the result true; an empty table gives false.
   		String sql="select * from history where id='"+id+"'";
   		Cursor cursor=db.rawQuery(sql, null);
   		if(cursor.moveToFirst()){
   			flag=true;
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return flag;
   	}
   	/**
   	 * 获取所有历史记录
   	 * */
   	public static ArrayList<NeedsInfo> getHistory(Context context){
   		ArrayList<NeedsInfo> arrayList=new ArrayList<NeedsInfo>();
   		DbHelper dbHelper = new DbHelper(context);
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		String sql="select * from history";
   		Cursor cursor=db.rawQuery(sql, null);
   		// Column 4, saved as cate, goes into setContent, and column 3 goes into setAdrress; rows
   		// follow SQLite's order, as there is no ORDER BY, and an empty table gives an empty list.
   		while(cursor.moveToNext()){
   			NeedsInfo needsInfo = new NeedsInfo();
   			needsInfo.setId(cursor.getInt(0));
   			needsInfo.setSmallImgUrl(cursor.getString(1));
   			needsInfo.setTitle(cursor.getString(2));
   			needsInfo.setAdrress(cursor.getString(3));
   			needsInfo.setContent(cursor.getString(4));
   			needsInfo.setTime(cursor.getString(5));
   			arrayList.add(needsInfo);
   		}
   		cursor.close();
   		if(db!=null){
   			db.close();
   		}
   		if(dbHelper!=null){
   			dbHelper.close();
   		}
   		return arrayList;
   	}
   	
}
