/*
 * Builds the user home screen as a fragment. Logged-in users see their profile, read from
 * UsersDao. Everyone else sees WeChat, QQ and Sina login buttons. loginStatus also counts works,
 * created readers and downloaded readers from ReadBookDao. When online, UserIndexAsyncTask
 * refreshes the profile from the server and then reloads it locally. A receiver registered in
 * initUI and removed in onDestroyView calls loginStatus again after a "log_suc" broadcast. Static
 * Bimp.callPage and Bimp.myPage let other screens ask this one to open the create or works page.
 * Each flag is cleared once it has been acted on.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.MD5;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import zw.app.core.base.BaseFramentLoginSinaActivity;
import zw.app.core.base.BaseFramentLoginWeixinActivity;
import zw.app.core.base.custom.CustomImageView;
import zw.app.core.base.task.UserIndexAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.utils.SharePreferenceTools;
import zw.app.core.utils.Tools;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.create.Bimp;
import zw.app.core.utils.imgloader.ImageLoader;
import com.zw.snail.aibaoshuo.activity.R;

public class User_Index_Activity extends BaseFramentLoginWeixinActivity implements View.OnClickListener {
	Context context;
	TextView work,create,fav,local;
	RelativeLayout workLay,downLay,crteLay,shouLay,setLay;
	CustomImageView userFace;
	RelativeLayout loginLay;//login
	RelativeLayout noLogin;//not login
	Button btnWein,btnQQ,btnSina;
	ImageView userIco;
	TextView usernameText,sexText,addText;//userinfo
	/**
	 * Cache folder for avatar images, set in onViewCreated from Config.SD_DIR_PATH.
	 */
	String dir="";//存储路径
	String currCallPage="";
	
	Bitmap userFaceBm;
	
	/**
	 * Stays null until a users row is found whose ser_id matches the stored login username.
	 */
	Users user=null;//ui 绑定用数据
	
    private ReceiveBroadCast receiveBroadCast;
    private ImageLoader mImageLoader;
    Bundle currBundle;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	currBundle = savedInstanceState;
    	
    	return inflater.inflate(R.layout.user_index, container, false);
    }
    
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		context = getActivity();
		activity = getActivity();
        
 
        /**
         * a、TYPE_FIFO(先进先出)
         * b、TYPE_LIFO(后进先出)
         */
        dir=Config.SD_DIR_PATH+"/user/face/";
        // LIFO order makes the most recently requested avatar load first.
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        
		initUI(view);
		
		//异步拉取一次用户信息
		if(Tools.haveInternet(context))
		{
			// Only a callback result of "1" reloads the profile; any other result leaves the views
			// as they are.
			UserIndexAsyncTask asyncTask = new UserIndexAsyncTask(context,SharePreferenceTools.getStringValue(Config.login_username, context),SharePreferenceTools.getStringValue(Config.login_username, context));
			asyncTask.setI(new Public_Callback(){
				public void callback(String arg,String text)
				{
					if("1".equals(arg)){//拉取成功 加载个人信息
						initData();
					}
				}
			});
			asyncTask.execute(1000);
		}
		
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value stays inside a quoted SQL literal: O'Neil becomes
		// O''Neil. null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	public void initData(){


		UsersDao ud = new UsersDao(context);
		user = ud.getObj(" where ser_id='"+escapeSql(SharePreferenceTools.getStringValue(Config.login_username, context))+"'");
		
		// When no row matches, the profile views keep whatever text they already had.
		if(user!=null){
			
			String loginType = user.getStr_1();//判断是否第三方登录 sina/qq/weixin/aibaoshuo
			if("sina".equals(loginType)){
				
				
			}
			
			usernameText.setText(user.getNickname());
			int sex = user.getSex();
			// Sex codes 0, 1 and 2 map to hidden, male and female; any other value leaves the
			// label unchanged.
			if(sex==0){
				sexText.setText("性别：保密");
			}
			if(sex==1){
				sexText.setText("性别：男");
			}
			if(sex==2){
				sexText.setText("性别：女");
			}
			
			String add=user.getStr_2();
			String add2 = user.getStr_3();
			// str_2 and str_3 are shown side by side, joined by two spaces.
			addText.setText(add+"  "+add2);
			
			String userimg=user.getAvatar();//获取用户头像的url
			// A non-empty URL is loaded into userFace and cached in dir under the MD5 hex of the
			// URL. An empty URL shows the default drawable instead.
			if(!"".equals(userimg)){
				mImageLoader.loadImage(userimg, MD5.hexdigest(userimg), userFace, true, dir);
			}else{
				userFace.setImageDrawable(context.getResources().getDrawable(R.drawable.default_bg));
			}
			
			ud.close();
		}
		
	}
	
	private void initUI(View view)
	{
		
		userIco = (ImageView) view.findViewById(R.id.userimg_ico);
		loginLay = (RelativeLayout) view.findViewById(R.id.user_denglu);
		noLogin = (RelativeLayout) view.findViewById(R.id.user_no_denglu);
		btnWein = (Button) view.findViewById(R.id.btn_weixin);
		btnQQ = (Button) view.findViewById(R.id.btn_QQ);
		btnSina = (Button) view.findViewById(R.id.btn_sina);
		btnWein.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnSina.setOnClickListener(this);
		work = (TextView) view.findViewById(R.id.work_text);
		create = (TextView) view.findViewById(R.id.create_text);
		local = (TextView) view.findViewById(R.id.local_text);
		fav = (TextView) view.findViewById(R.id.fav_text);
		usernameText = (TextView) view.findViewById(R.id.username_text);
		sexText = (TextView) view.findViewById(R.id.user_sex);
		addText = (TextView) view.findViewById(R.id.user_add);
		userFace = (CustomImageView) view.findViewById(R.id.userimg_ico);
		workLay = (RelativeLayout) view.findViewById(R.id.list_lay_1);
		crteLay = (RelativeLayout) view.findViewById(R.id.list_lay_3);
		downLay = (RelativeLayout) view.findViewById(R.id.list_lay_2);
		shouLay = (RelativeLayout) view.findViewById(R.id.list_lay_4);
		setLay = (RelativeLayout) view.findViewById(R.id.list_lay_5);
		workLay.setOnClickListener(this);
		crteLay.setOnClickListener(this);
		downLay.setOnClickListener(this);
		shouLay.setOnClickListener(this);
		setLay.setOnClickListener(this);
		
		loginStatus();
		
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.user.index");
		// Refreshes the login panel and counts when a com.user.index broadcast arrives with arg
		// "log_suc"; all other args are ignored. onDestroyView unregisters it.
		context.registerReceiver(receiveBroadCast, filter);
		
	}
	
	public void loginStatus(){
		// A logged-in user gets the profile panel filled from the local database; otherwise only
		// the login buttons are visible.
		if(Config.userIsLogin(context)){//登陆过的 显示个人信息 否则显示登陆条
			loginLay.setVisibility(View.VISIBLE);
			noLogin.setVisibility(View.GONE);
			//加载个人信息并赋值
			if(Config.userIsLogin(context)){
				initData();
			}
		}else{
			noLogin.setVisibility(View.VISIBLE);
			loginLay.setVisibility(View.GONE);
		}
		
		ReadBookDao db_book = new ReadBookDao(context);
		
		String username = SharePreferenceTools.getStringValue(Config.login_username, context);
		// Restricts rows to ones owned by user '0' or by the current user; with no stored
		// username, only user 0 rows match.
		String ks ="";
		if(!"".equals(username)){
			ks =  "and (user='0' or user='"+escapeSql(username)+"')";
		}else{
			ks = " and user=0";
		}
		
		// Rows with type 3 are created readers, so works are every other type; flg_4=0 applies to
		// all three counts.
		List<ReadBook> workList = db_book.getList(" where type!=3 and flg_4=0 "+ks+" ");//创建的作品用type=3来区分
		if(workList!=null&&workList.size()>0){
			work.setText(workList.size()+"个作品");
		}else {
			work.setText("0个作品");
		}
		List<ReadBook> createList = db_book.getList(" where type=3 and flg_4=0 "+ks+"   ");
		if(createList!=null&&createList.size()>0){
			create.setText(createList.size()+"个读本");
		}else {
			create.setText("0个读本");
		}
		
		// Local readers are downloaded rows (isdown=1) owned by someone other than user '0' and
		// the current user. For username "abc" the filter becomes and (user!='0' and user!='abc')
		// and isdown=1.
		if(!"".equals(username)){
			ks =  "and (user!='0' and user!='"+escapeSql(username)+"') and isdown=1";
		}else{
			ks = " and user!=0  and isdown=1";
		}
		List<ReadBook> localList = db_book.getList(" where type=3 and flg_4=0 "+ks);
		if(localList!=null&&localList.size()>0){
			local.setText(localList.size()+"个读本");
		}else {
			local.setText("0个读本");
		}
		
		// Closed only after all three queries, which share this one DAO.
		db_book.close();
	}
	
	
	
	 public class ReceiveBroadCast extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String arg = intent.getStringExtra("arg");
				// The "work" arg and any arg other than "log_suc" change nothing.
				if(!"work".equals(arg)){
					if("log_suc".equals(arg))
					{
						loginStatus();
					}
				}
				
			}
	     
	 }
	    
	    
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data){
	    	super.onActivityResult(requestCode, resultCode, data);
	    	// Code 1 comes back from the settings screen and code 100 from the create screen,
	    	// matching the requests in onClick.
	    	switch (requestCode) {
			case 1:
					//设置页面返回
					UsersDao ud = new UsersDao(context);
					user = ud.getObj(" where ser_id='"+escapeSql(SharePreferenceTools.getStringValue(Config.login_username, context))+"'");
					ud.close();
					//aibaoshuo用户重新拉取一次用户信息 其他直接刷新
					if(Config.userIsLogin(context) && user != null && "aibaoshuo".equals(user.getStr_1())){
						UserIndexAsyncTask asyncTask = new UserIndexAsyncTask(context,SharePreferenceTools.getStringValue(Config.login_username, context),SharePreferenceTools.getStringValue(Config.login_username, context));
						asyncTask.setI(new Public_Callback(){
							public void callback(String arg,String text)
							{
								if("1".equals(arg)){//拉取成功 刷新个人信息
									loginStatus();
								}
							}
						});
						asyncTask.execute(1000);
						
					}else{
						loginStatus();
					}
				break;
				
			case 100://同步到新作品列表
				// Opens the works list only when the create flow left myPage at "work", then
				// clears it so a later return does not reopen it.
				if("work".equals(Bimp.myPage)){
					//跳转到新作品列表页面
					Intent in = new Intent(context,User_Works_Activity.class);
					startActivity(in);	
					Bimp.myPage="";
				}
				break;
			}
	    }
	    
	    
	    @Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// Called whenever the pager changes this fragment's visibility, so a pending callPage
			// is handled as soon as the tab is shown.
			setTab();
		}
		
		/**
		 * 设置tab显示
		 */
		public void setTab(){
			
			currCallPage = Bimp.callPage;
			// After routing, any non-empty request is cleared, including unknown values, so each
			// request is acted on at most once.
			if(!"".equals(currCallPage)){
				if("create".equals(currCallPage)){
					//跳转到创建作品页面
					Intent in = new Intent(context,User_Create_Activity.class);
					startActivity(in);	
					
				}else if("work".equals(currCallPage)){
					//跳转到新作品列表页面
					Intent in = new Intent(context,User_Works_Activity.class);
					startActivity(in);	
					
				}
				Bimp.callPage="";
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Pending routing runs only when the tab is visible. The login panel and counts are
			// rebuilt on every resume, so changes made in other screens show up.
			if(getUserVisibleHint()==true){
				setTab();
			}
			loginStatus();

			// Paired with onPageEnd in onPause so the page's visible time is measured per resume.
			MobclickAgent.onPageStart("MainScreen"); //统计页面
		}
		@Override
		public void onPause() {//统计时长
			super.onPause();
			MobclickAgent.onPageEnd("MainScreen");
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Undoes the registration made in initUI; each new view registers a fresh receiver.
			context.unregisterReceiver(receiveBroadCast);
		}
		
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_lay_1:
			//跳转到新作品列表页面
			Intent in = new Intent(context,User_Works_Activity.class);
			startActivity(in);	
			break;
		case R.id.list_lay_2:
			//跳转到下载列表页面
			Intent in2 = new Intent(context,User_Down_Activity.class);
			startActivity(in2);	
			break;
		case R.id.list_lay_3:
			//跳转到创建作品页面
			Intent in3 = new Intent(context,User_Create_Activity.class);
			// Request code 100 lets onActivityResult route to the works list after creation.
			startActivityForResult(in3,100);	
			break;
		case R.id.list_lay_4:
			//跳转到我的收藏
			Intent in4 = new Intent(context,User_Fav_Activity.class);
			startActivity(in4);	
			break;
		case R.id.list_lay_5:
			//跳转到设置页面
			Intent intent=new Intent(context, User_Setting.class);
			// Request code 1 makes onActivityResult reload the profile when settings close.
			startActivityForResult(intent, 1);
			
			break;
		case R.id.btn_weixin://微信授权登录
			checkWeixin();
			
			break;
		case R.id.btn_QQ: //qq登录
			// The Tencent instance is created on the first QQ press and reused by later ones.
			if (mTencent == null) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
	    	}
			onClickQQLogin();
			break;
		case R.id.btn_sina: //sina登录
			// A new AuthInfo and SsoHandler are built on each Sina press; the result goes to the
			// AuthListener defined in BaseFramentLoginSinaActivity.
			mAuthInfo = new AuthInfo(activity, "YOUR_SINA_APP_KEY",
	                "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	        mSsoHandler = new SsoHandler(activity, mAuthInfo);
	        mSsoHandler.authorize(new BaseFramentLoginSinaActivity.AuthListener()); //sina登录验证
			break;

		}
	}

}
