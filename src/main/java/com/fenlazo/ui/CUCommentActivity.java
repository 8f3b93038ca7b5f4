/*
 * Lets the user rate the worker on an order, whose id comes from the intent extra id. On creation
 * it asks sel_worder for the worker's details; the user then picks a score of 1 to 3 and submits
 * it through order_assess, with optional text. run() performs whichever request currType selects
 * and posts the reply state to handler, which fills the views or finishes. Each request is retried
 * once after logging in again when the server message contains 未登陆.
 */
package com.fenlazo.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.bean.CUSelectWorkerInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.CommonUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;
import com.fenlazo.unit.net.BitmapManager;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *  评价师傅--界面
 *
 */
public class CUCommentActivity extends BaseActivity{
	
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	
	private TextView comment_bad;
	private TextView comment_general;
	private TextView comment_good;
	private BitmapManager bmpManager;
	private DataInfo data=new DataInfo();
	/**
	 * GetMasterInfo loads the worker's info and SaveComment submits the comment. run() and handler
	 * both branch on this.
	 */
	private int currType=GetMasterInfo;
	private EditText input_memo;
	private TextView user_Name;
	private ImageView headimg;
	
	private CUSelectWorkerInfo workerInfo;
	private static final int GetMasterInfo=0;
	private static final int SaveComment=1;
	/**
	 * Result code returned on every exit; only a successful save sets it to RESULT_OK, otherwise
	 * it stays 0.
	 */
	private int isResult=0;
	private int id=0;	
	/**
	 * Chosen rating as text; 0 means nothing has been picked yet, which save() rejects.
	 */
	private String score="0";
	private String content;
	/**
	 * Previously highlighted rating, so selectComment restores the icon of just that option; 0
	 * before any pick.
	 */
	private int lastScore=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_comment_layout);
		setView();
		loadData(0);
		
	}
	private void setView(){
		backBtn=(ImageButton)findViewById(R.id.top_layout_back);
		sureBtn=(Button)findViewById(R.id.top_layout_sure);
		titleTxt=(TextView)findViewById(R.id.top_layout_title);
		id=getIntent().getIntExtra("id", id);
		// Without a positive order id there is nothing to rate, so the activity returns its
		// current result (0) and closes.
		if(id<=0)
		{
			setResult(isResult);
			this.finish();
		}else
		{
			
			titleTxt.setText("评价师傅");
			user_Name=(TextView)findViewById(R.id.user_Name);
			input_memo=(EditText)findViewById(R.id.input_memo);
			headimg=(ImageView)findViewById(R.id.user_head);
			
			comment_good=(TextView)findViewById(R.id.comment_good);
			comment_general=(TextView)findViewById(R.id.comment_general);
			comment_bad=(TextView)findViewById(R.id.comment_bad);
			bmpManager=new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.loading),mScreenWidth,mScreenHeight);
		}
	}
	private void loadViewData()
	{
		if(workerInfo!=null)
		{
			String name=workerInfo.getNickname();
			// An empty nickname falls back to the username, which is also used in the hint.
			if(name.length()<=0){
				name=workerInfo.getUsername();
			}
			user_Name.setText(name);
			input_memo.setHint("请对 "+name+" 的服务进行评价");
			String imgStr=workerInfo.getHead_img();
			if(!StringUnit.isNullOrEmpty(imgStr))
			{
				// The avatar is loaded from the small-image URL into a square of 0.8 × pxdp on
				// each side.
				bmpManager.loadCutPic(this, StringUnit.getSmallImgUrl(imgStr), headimg, (int)(0.8*pxdp), (int)(0.8*pxdp));
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.top_layout_back:
			setResult(isResult);
			this.finish();
			break;
			// Good, general and bad map to scores 3, 2 and 1.
			case R.id.comment_good:
				selectComment(3);
				break;
			case R.id.comment_general:
				selectComment(2);
				break;
			case R.id.comment_bad:
				selectComment(1);
				break;		
			case R.id.btn_submit:
				if(MyApplication.LOGINTYPE)
				{
					currType=SaveComment;
					save();
				}else
				{
					CommonUnit.loginAccount(this);
				}
				break;
		default:
			break;
		}
	}
	@SuppressWarnings("deprecation")
	private void selectComment(int pj)
	{
		score=pj+"";
		// All three labels are reset to the title colour before the chosen one is turned green.
		comment_good.setTextColor(getResources().getColor(R.color.text_title));
		comment_general.setTextColor(getResources().getColor(R.color.text_title));
		comment_bad.setTextColor(getResources().getColor(R.color.text_title));
		// Puts the b-suffixed icon back on the previous choice; on the first call lastScore is 0
		// and no case matches. For example, picking good and then bad gives comment_good its
		// commentgoodb icon again and gives comment_bad commentbad in green.
		switch(lastScore)
		{
			case 1:
				Drawable drawableb = getResources().getDrawable(R.drawable.commentbadb);
				// setCompoundDrawables draws with the drawable's own bounds, so these are set to
				// its minimum size first; the icon sits below the text.
				drawableb.setBounds(0, 0, drawableb.getMinimumWidth(), drawableb.getMinimumHeight());
				comment_bad.setCompoundDrawables(null, null,null, drawableb);
				break;
			case 2:
				drawableb = getResources().getDrawable(R.drawable.commentgeneralb);
				drawableb.setBounds(0, 0, drawableb.getMinimumWidth(), drawableb.getMinimumHeight());
				comment_general.setCompoundDrawables(null, null,null, drawableb);
				break;
			case 3:
				drawableb = getResources().getDrawable(R.drawable.commentgoodb);
				drawableb.setBounds(0, 0, drawableb.getMinimumWidth(), drawableb.getMinimumHeight());
				comment_good.setCompoundDrawables(null, null,null, drawableb);
				break;	
		}
		Drawable drawable;
		switch(pj)
		{
			case 1:
				drawable = getResources().getDrawable(R.drawable.commentbad);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				comment_bad.setCompoundDrawables(null, null,null, drawable);
				comment_bad.setTextColor(getResources().getColor(R.color.green));
				break;
			case 2:	
				drawable = getResources().getDrawable(R.drawable.commentgeneral);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				comment_general.setCompoundDrawables(null, null,null, drawable);
				comment_general.setTextColor(getResources().getColor(R.color.green));
				break;
			case 3:
				drawable = getResources().getDrawable(R.drawable.commentgood);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				comment_good.setCompoundDrawables(null, null,null, drawable);
				comment_good.setTextColor(getResources().getColor(R.color.green));
				break;				
		}
		lastScore=pj;
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			if(loading!=null)
			{
				loading.dismiss();
			}
			// msg.what is the reply state, and 1 means success in both branches.
			if(currType==SaveComment)
			{
				if(msg.what==1)
				{
					showText("评价成功! 谢谢您的参与");
					isResult=RESULT_OK;
					setResult(isResult);
					finish();
				}else
				{
					showText(data.getMessage(),false);
				}
			}else if(currType==GetMasterInfo)
			{
				if(msg.what==1)
				{
					try {
						CUSelectWorkerInfo _workerInfo=new CUSelectWorkerInfo();
						// The reply's data string is parsed as JSON into a fresh model, which
						// replaces workerInfo only after the conversion succeeds; a failure is
						// printed and leaves the views unchanged.
						JSONObject json=new JSONObject(data.getData());
						JsonData.convertJsonToModel(_workerInfo, json);
						workerInfo=_workerInfo;
						loadViewData();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e){
						e.printStackTrace();
					}					
				}else
				{
					showText(data.getMessage(), false);
				}
			}
		}		
	};
		
	@Override
	public void run() {
		if(currType==SaveComment)
		{
			String[] values=new String[]{
				"did",id+"",
				"score",score,
				"content",content
			};
			data=RequestUrl.common(this, "order_assess", values);
			// A not-logged-in reply triggers a login with the stored account and, if that
			// succeeds, one repeat of the same request; otherwise handler reports the login reply.
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("未登陆"))
			{
				data=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
				if(data.getState()==1)
				{
					data=RequestUrl.common(this, "order_assess", values);
				}
			}
		}else if(currType==GetMasterInfo)
		{
			String[] values=new String[]{
				"did",id+""
			};
			data=RequestUrl.common(this, "sel_worder", values);
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("未登陆"))
			{
				data=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPassword(), 1);
				if(data.getState()==1)
				{
					data=RequestUrl.common(this, "sel_worder", values);
				}
			}
		}
		handler.sendEmptyMessage(data.getState());
	}
	private void save()
	{
		content=input_memo.getText().toString();		
		// The text may be empty; only a missing score blocks the submit.
		if(!StringUnit.isEmpty(score) && !score.equals("0"))
		{
			loadData(R.string.progress_submiting);
		}else
		{
			showText("请选择是否好评!",false);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before the default back handling finishes the activity, so the caller
		// receives it.
		setResult(isResult);
		super.onBackPressed();
	}
}
