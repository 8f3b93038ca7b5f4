/*
 * Opens the app's SQLite database and, on first run, creates the tables userInfo, account, cates,
 * message, msgChat, contact, carinfo and history, seeding one empty userInfo row. The schema
 * number 15 drives SQLiteOpenHelper's callbacks: coming from version 14 or earlier, both onUpgrade
 * and onDowngrade add the passwordmd5 column to account.
 */
package com.fenlazo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	private static String DataBaseName = "fenlazo.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, passing their
	 * stored number as oldVersion.
	 */
	private static final int version = 15;

	private Context _context;

	/**
	 * Nothing is opened here; tables are created or migrated on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public DbHelper(final Context context) {
		super(context, DataBaseName, null, version);
		_context = context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {

		String sql = "create table userInfo (flag integer,userID text,userAccount text,password text,nickname text,telPhone text,email text,cardID text,name text,addTime text,sex text,birthday text,province text,city text,area text,address text,headImg text,isPhone BOOLEAN,isEmail BOOLEAN,isReal BOOLEAN,isWorder BOOLEAN,provinceID integer,cityID integer,areaID integer,lng text,lat text,isCompany BOOLEAN)";
		db.execSQL(sql);
		// Values are positional with no column list, so they must match the 27 columns above in
		// order; a column added to the create statement needs a value added here too.
		sql = "insert into userInfo values (" + "1,'','','','','','','','','','','','','','','','',0,0,0,0,0,0,0" + ",'','',0)";
		db.execSQL(sql);
		// Fresh installs get passwordmd5 here, while onUpgrade adds it to older databases, so both
		// paths end with the same columns.
		sql = "create table account(name text,password text,flag integer,remeber integer,passwordmd5 text)";
		db.execSQL(sql);
		sql = "create table cates(id integer,name text)";
		db.execSQL(sql);
		sql = "create table message(id integer,title text,time text,types integer,addUserID integer,addUser text,groupID integer ,toID integer ,orderID integer,content text,isdelete integer,flag integer)";
		db.execSQL(sql);
		sql = "create table msgChat (msgType integer,msgFrom text,msgTo text,msgKey text,msgFormat integer,deviceType integer,msgContent text,fromWhere integer)";
		db.execSQL(sql);
		sql = "create table contact(id text,name text)";
		db.execSQL(sql);
		sql = "create table carinfo("
				+ "age text,number text,driverImg text,carImg text,carType integer,length integer,width integer,isLong text,area text,summary text)";
		db.execSQL(sql);
		sql = "create table history("
				+ "id integer,img text,title text,address text,cate text,time text)";
		db.execSQL(sql);
	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For example, an upgrade from 14 to 15 runs the ALTER, but one from 15 to 16 skips it;
		// any exception, such as the column already existing, is printed and swallowed.
		if (oldVersion <= 14) {
			try {
				String sql = "alter table account add passwordmd5 text";
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override  
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        if (oldVersion <= 14) {  
            String sql = "alter table account add passwordmd5 text";  
            db.execSQL(sql);  
        }  
        super.onDowngrade(db, oldVersion, newVersion);  
    }
}
