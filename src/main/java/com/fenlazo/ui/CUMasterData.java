/*
 * Lets a worker view and edit their service profile: service needs picked from a string-array
 * resource, categories picked from the local database, and a memo. On create, loadview either
 * requests the stored profile (only when userInfo.isWorder()) or fills the screen from masterInfo
 * once the handler has parsed it. run picks its request by currType. getInfo fetches worder_info,
 * while saveInfo sends worder_update or worder_apply; either way it re-logs in once on a
 * not-logged-in reply and posts the state of data to handler. The two dialogs rewrite the shared
 * comma-joined strings taskClassStr, classStr and classIds, which save checks and run sends.
 */
package com.fenlazo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenlazo.bean.CUMasterInfo;
import com.fenlazo.bean.CategoryInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.db.DBOperation;
import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.imp.OnMyMultiClickListener;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.MyDialogMulti;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CUMasterData extends BaseActivity{
	/**
	 * Request modes held in currType; run and the handler both branch on it, so it is set before
	 * the request starts.
	 */
	private static final int getInfo =0;
	private static final int saveInfo =1;
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	/**
	 * Shared result slot: run overwrites it, and the handler reads its message and data after the
	 * message arrives.
	 */
	private DataInfo data = new DataInfo();
	private int currType = getInfo;

	private String memo = "";
	private int classID = 0;
	private int taskClass = 0;
	/**
	 * Comma-joined names of the chosen categories; classDialog rebuilds it together with classIds
	 * so the ids sit in the same order.
	 */
	private String classStr = "";
	private String classIds ="";
	/**
	 * Comma-joined chosen service needs, kept by name since tasks has no ids.
	 */
	private String taskClassStr = "";

	/**
	 * Parallel lists filled in setView: cates.get(i) is the name for id cateIds.get(i), which
	 * classDialog relies on.
	 */
	private ArrayList<String> cates = new ArrayList<String>();
	private ArrayList<Integer> cateIds = new ArrayList<Integer>();

	private ArrayList<String> tasks = new ArrayList<String>();
	
	private LinearLayout layout_task;//维护需求
	private LinearLayout layout_class;//所属分类
	private TableLayout tablelayout_task;
	private TableLayout tablelayout_class;

	private EditText input_memo;
	
	private CUMasterInfo masterInfo =null;

	/**
	 * Created with the activity, so it runs on the main thread and may touch views. msg.what
	 * carries data.getState(): 0 shows the server message except the no-data text; any other value
	 * parses the profile for getInfo or closes the screen after a save.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(loading!=null){
				loading.dismiss();
			}
			if(msg.what==0){
				if(!"暂无数据".equals(data.getMessage())){
					showText(data.getMessage(),false);
				}

			}else{
				if(currType == getInfo){
					try{
						CUMasterInfo _masterInfo = new CUMasterInfo();
						JSONObject json = new JSONObject(data.getData());
						JsonData.convertJsonToModel(_masterInfo,json);
						// Assigned only after conversion succeeds, so a parse failure leaves
						// masterInfo unchanged and skips loadview.
						masterInfo =_masterInfo;
						loadview();
					}catch(JSONException e){
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}

				}else if(currType==saveInfo){
					masterInfo =null;
					showText("保存成功!",false);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_master_data_layout);
		setView();
		// masterInfo is still null here, so for workers this call starts the profile fetch.
		loadview();
	}

	private void setView(){
		backBtn = (ImageButton)findViewById(R.id.top_layout_back);
		sureBtn = (Button)findViewById(R.id.top_layout_sure);
		titleTxt = (TextView)findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.home_title);

		layout_task =(LinearLayout) findViewById(R.id.layout_task);
		layout_class =(LinearLayout) findViewById(R.id.layout_class);

		tablelayout_task = (TableLayout)findViewById(R.id.tablelayout_task);
		tablelayout_class = (TableLayout)findViewById(R.id.tablelayout_class);

		input_memo = (EditText) findViewById(R.id.input_memo);
		ArrayList<CategoryInfo> cateList = DBOperation.getClass(CUMasterData.this);
		for(int i=0;i<cateList.size();i++){
			cates.add(cateList.get(i).getName());
			cateIds.add(cateList.get(i).getId());
		}

		String[] _tasks = getResources().getStringArray(R.array.task_type);
		for(int i =0;i<_tasks.length;i++){
			tasks.add(_tasks[i]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Saving needs a logged-in session; otherwise the login flow opens instead.
			if(MyApplication.LOGINTYPE){
				currType = saveInfo;
				save();
			}else{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.layout_task://维护需求
			taskDialog();
			break;
		case R.id.layout_class://所属分类
			classDialog();
			break;
		case R.id.top_layout_back://返回
			finish();
			break;
		default:
			break;
		}
	}

	private void loadview(){
		// Null means nothing is loaded yet; non-workers have no profile to fetch and keep empty
		// fields.
		if(masterInfo==null){
			if(userInfo.isWorder()){
				loadData(0);
			}
		}else{
			if(!StringUnit.isNullOrEmpty(masterInfo.getService())){
				taskClassStr = masterInfo.getService();
				loadTaskItem();
			}
			if(!StringUnit.isNullOrEmpty(masterInfo.getService_fw())){
				classIds = masterInfo.getService_fw();
				//根据分类ID查出对应的分类名称
				ArrayList<CategoryInfo> cateList = DBOperation.getClass(CUMasterData.this);
				classStr ="";
				// Commas wrap both sides so only whole ids match: for classIds "3,12", oIds is
				// ",3,12,", which holds ",12," but not ",2,".
				String oIds =","+classIds+",";
				for(int i=0;i<cateList.size();i++){
					String tid =","+cateList.get(i).getId()+",";
					if(oIds.contains(tid)){
						classStr +=cateList.get(i).getName()+",";
					}
				}
				// Drops the trailing comma; if no id matched, classStr stays empty and save
				// refuses to submit.
				if(!StringUnit.isNullOrEmpty(classStr)){
					classStr = classStr.substring(0, classStr.length()-1);
				}
				loadClassItem();
			}
			input_memo.setText(masterInfo.getWorder_remarks());
		}
	}

	@Override
	public void run() {
		if(currType==getInfo){
			String[] values =new String[]{"wid",userInfo.getUserID()};
			data = RequestUrl.common(CUMasterData.this, "worder_info",values);
			// A reply carrying the not-logged-in text triggers one login with the stored
			// credentials, and the request is repeated only if that login returns state 1;
			// otherwise the login result is what the handler sees.
			if(!StringUnit.isEmpty(data.getMessage())){
				if(data.getMessage().contains("未登陆")){
					data = RequestUrl.login(CUMasterData.this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(data.getState()==1){
						data = RequestUrl.common(CUMasterData.this, "worder_info",values);
					}
				}
			}
		}else if(currType==saveInfo){
			// Existing workers update their profile while others submit an application, both with
			// the same three fields.
			String[] values =new String[]{"service",taskClassStr,"fix_service",classIds,"remarks",input_memo.getText().toString()};
			data = RequestUrl.common(CUMasterData.this, userInfo.isWorder()?"worder_update":"worder_apply",values);
			if(!StringUnit.isEmpty(data.getMessage())){
				if(data.getMessage().contains("未登陆")){
					data = RequestUrl.login(CUMasterData.this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
					if(data.getState()==1){
						data = RequestUrl.common(CUMasterData.this, userInfo.isWorder()?"worder_update":"worder_apply",values);
					}
				}
			}
		}
		// The state becomes msg.what: 0 is failure, anything else success.
		handler.sendEmptyMessage(data.getState());
	}

	private void save(){
		// Only the first missing item is reported; loadData is reached only when needs, category
		// names and category ids are all non-empty.
		if(StringUnit.isEmpty(taskClassStr)){
			showText("没有选择需求",false);
		}else if(StringUnit.isEmpty(classStr)){
			showText("没有选择分类",false);
		}else if(StringUnit.isEmpty(classIds)){
			showText("分类选择有误!!",false);
		}else{
			loadData(R.string.progress_submiting);
		}
	}
	//服务需求
	private void taskDialog(){
		final ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
		// Preselects each need whose name appears whole in taskClassStr, using the same comma
		// wrapping as loadview.
		String oIds =","+taskClassStr+",";
		for(int i=0;i<tasks.size();i++){
			String tid = tasks.get(i);
			if(oIds.contains(","+tid+",")){
				multiChoice.add(i, true);
			}else{
				multiChoice.add(i, false);
			}
		}
		MyDialogMulti dialog = new MyDialogMulti(
				CUMasterData.this,
				"服务需求",
				tasks,
				multiChoice,
				new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						// Toggles the tapped item and rebuilds taskClassStr from every checked
						// item in list order, so the field changes on each tap; Sure only redraws
						// the table.
						if(multiChoice.get(id)){
							multiChoice.set(id, false);
						}else{
							multiChoice.set(id, true);
						}
						String result ="";
						for(int i=0;i<multiChoice.size();i++){
							if(multiChoice.get(i)){
								result +=tasks.get(i)+",";
							}
						}
						taskClassStr = "";
						if(!StringUnit.isEmpty(result)){
							taskClassStr = result.substring(0, result.length()-1);
						}
					}
				}, new OnMyMultiClickListener() {
					
					@Override
					public void onMySureClick() {
						loadTaskItem();
					}
					
					@Override
					public void onMyCancelClick() {
					}
				});
		dialog.show();
	}
	//所属类别
	private void classDialog(){
		final ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
		// Matching is by category name, since classStr holds names.
		String oIds =","+classStr+",";
		for(int i=0;i<cates.size();i++){
			String tid = cates.get(i);
			if(oIds.contains(","+tid+",")){
				multiChoice.add(i, true);
			}else{
				multiChoice.add(i, false);
			}
		}
		MyDialogMulti dialog = new MyDialogMulti(
				CUMasterData.this,
				"服务类别",
				cates,
				multiChoice,
				new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						if(multiChoice.get(id)){
							multiChoice.set(id, false);
						}else{
							multiChoice.set(id, true);
						}
						// Ids and names are appended at the same indices, keeping classIds and
						// classStr aligned; with nothing checked both end empty.
						String resultId ="";
						String result ="";
						for(int i=0;i<multiChoice.size();i++){
							if(multiChoice.get(i)){
								resultId +=cateIds.get(i)+",";
								result +=cates.get(i)+",";
							}
						}
						classStr = "";
						classIds = "";
						if(!StringUnit.isEmpty(result)){
							classIds = resultId.substring(0, resultId.length()-1);
							classStr = result.substring(0, result.length()-1);
						}
					}
				}, new OnMyMultiClickListener() {
					
					@Override
					public void onMySureClick() {
						loadClassItem();
					}
					
					@Override
					public void onMyCancelClick() {
					}
				});
		dialog.show();
	}


	private void loadTaskItem(){
		// Clears earlier rows so each redraw after a dialog replaces the table rather than adding
		// to it.
		tablelayout_task.removeViews(0, tablelayout_task.getChildCount());
		if(!StringUnit.isNullOrEmpty(taskClassStr)){
			
			String[] taskArr=taskClassStr.split(",");
			// getWidth is 0 before layout, as on the first loadview, so the screen width is used
			// instead.
			int layoutW = tablelayout_task.getWidth();
			if(layoutW<=0){
				layoutW = mScreenWidth;
			}
			// Three cells per row, less margins and padding: at 720 px, (720-20)/3 = 233, minus 30
			// gives 203 px.
			int width = (layoutW-20)/3-10-20;
			TableRow tr = null;
			//每行放三个
			for(int i=0;i<=taskArr.length;i++){
				if(i%3==0){
					if(tr!=null){
						tablelayout_task.addView(tr);
						if(i==taskArr.length){
							return;
						}
					}
					tr = new TableRow(this);
					tr.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				if(i==taskArr.length){
					tablelayout_task.addView(tr);
					return;
				}
				TextView tmptv = new TextView(this);
				tmptv.setText(taskArr[i]);
				tmptv.setTextAppearance(CUMasterData.this, R.style.table_text);
				TableRow.LayoutParams params =new TableRow.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.setMargins(5, 5, 5, 5);
				tmptv.setLayoutParams(params);
				tmptv.setBackgroundResource(R.color.cec);
				tmptv.setGravity(Gravity.CENTER);
				// Long names are cut to one line with an ellipsis so each cell keeps its fixed
				// width.
				tmptv.setSingleLine(true);
				tmptv.setEllipsize(TextUtils.TruncateAt.END);
				tmptv.setPadding(10, 15, 10, 15);
				tr.addView(tmptv);
			}
		}
	}

	private void loadClassItem(){
		// Same three-per-row layout as loadTaskItem, drawn from the category names in classStr.
		tablelayout_class.removeViews(0, tablelayout_class.getChildCount());
		if(!StringUnit.isNullOrEmpty(classStr)){
			
			String[] taskArr=classStr.split(",");
			int layoutW = tablelayout_class.getWidth();
			if(layoutW<=0){
				layoutW = mScreenWidth;
			}
			int width = (layoutW-20)/3-10-20;
			TableRow tr = null;
			//每行放三个
			for(int i=0;i<=taskArr.length;i++){
				if(i%3==0){
					if(tr!=null){
						tablelayout_class.addView(tr);
						if(i==taskArr.length){
							return;
						}
					}
					tr = new TableRow(this);
					tr.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				if(i==taskArr.length){
					tablelayout_class.addView(tr);
					return;
				}
				TextView tmptv = new TextView(this);
				tmptv.setText(taskArr[i]);
				tmptv.setTextAppearance(CUMasterData.this, R.style.table_text);
				TableRow.LayoutParams params =new TableRow.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.setMargins(5, 5, 5, 5);
				tmptv.setLayoutParams(params);
				tmptv.setBackgroundResource(R.color.cec);
				tmptv.setGravity(Gravity.CENTER);
				tmptv.setSingleLine(true);
				tmptv.setEllipsize(TextUtils.TruncateAt.END);
				tmptv.setPadding(10, 15, 10, 15);
				tr.addView(tmptv);
			}
		}
	}

}
