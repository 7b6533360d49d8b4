/*
 * Shows a web page in a WebView, chosen by the "arg" intent extra. initUI maps arg to a header
 * title and a URL. The URL is either a page under Config.SERVER_IP or, for dasai and activity_web,
 * the "turl" extra. It also enables JavaScript and DOM storage. init then attaches a client that
 * cancels the progress dialog when a page finishes, and loads the URL. A result for request code 1
 * calls the page's fresh() function. onDestroy clears the WebView cache.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zw.app.core.base.BaseSysShareActivity;
import zw.app.core.db.Config;
import zw.app.core.utils.DialogUtils;

public class SysAboutActivity extends BaseSysShareActivity implements
		View.OnClickListener {

	WebView webv;
	Context context;
	String resJson="";
	String addText="";
	String arg="";
	String url="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_frament);// 对应的布局
		context = this;
		arg=getIntent().getStringExtra("arg");
		// 初始化元素
		initUI();
		// 初始化数据
		init();
	}

	// 初始化UI
	public void initUI() {
		initHead(1,0);// 标题样式
		// An unmatched or null arg leaves url as an empty string, and no title is set here.
		if("ser".equals(arg)){
			top_title.setText("服务协议");// 设置标题
			url=Config.SERVER_IP+"/index.php?m=member&c=index&a=register&protocol=1";
		}else if("help".equals(arg)){
			top_title.setText("帮助中心");// 设置标题
			url=Config.SERVER_IP+"/html/about/help.html";
		}else if("about".equals(arg)){
			top_title.setText("公司简介");// 设置标题
			url=Config.SERVER_IP+"/html/about/company.html";
		}else if("lianxi".equals(arg)){
			top_title.setText("联系我们");// 设置标题
			url=Config.SERVER_IP+"/html/about/contact.html";
		}else if("shengming".equals(arg)){
			top_title.setText("应用声明");// 设置标题
			url=Config.SERVER_IP+"/html/about/shengming.html";
		}else if("gongyue".equals(arg)){
			top_title.setText("应用公约");// 设置标题
			url=Config.SERVER_IP+"/html/about/gongyue.html";
		}else if("zhishi".equals(arg)){
			top_title.setText("知识产权声明");// 设置标题
			url=Config.SERVER_IP+"/html/about/chanquan.html";
		}else if("dasai".equals(arg)){
			top_title.setText("大赛规则");// 设置标题
			url=this.getIntent().getStringExtra("turl");
		}else if("activity_web".equals(arg)) {
			top_title.setText(this.getIntent().getStringExtra("tname"));// 设置标题
			url = this.getIntent().getStringExtra("turl");
			String pos = getIntent().getStringExtra("tpostion");
			// Only when tpostion equals "10000" is the header rebuilt with initHead(1, 1) and the
			// right button labelled for sharing.
			if("10000".equals(pos)){
				initHead(1, 1);
				top_right.setText("分享");
			}
		}
		top_left.setOnClickListener(this);
		top_right.setOnClickListener(this);
		webv=(WebView)findViewById(R.id.webView);
		// A zero alpha makes the WebView background fully transparent.
		webv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		WebSettings webSettings = webv.getSettings();
        // JavaScript must stay enabled for the javascript:fresh() call in onActivityResult to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	// 初始化逻辑
	public void init() {
		if (webv != null) {
//			进度条
            webv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    DialogUtils.centelProgressdialog();
                }
            });
            loadUrl(url);
		}
	}
	/**
	 * Starts the load and then shows a progress dialog; nothing happens if the WebView is gone.
	 */
	public void loadUrl(String url){
		if (webv != null) {
			webv.loadUrl(url);
			DialogUtils.ShowProgressDialog(context,"正在加载内容...");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Runs the page's own fresh() function in place of reloading the URL.
			webv.loadUrl("javascript:fresh()");
			break;
		default:
			break;
		}
	}
	//退出清空
	@Override
	protected void onDestroy() {
		if (webv != null) {
			// The cache is cleared and the reference is dropped before the base class is
			// destroyed.
			webv.clearCache(true);
			webv = null;
		}
		super.onDestroy();
	}
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:// 返回
			finish();
			break;
		case R.id.top_right:// 分享
			// Shares the URL the WebView currently shows, which may differ from url after in-page
			// navigation.
			share(webv.getUrl());
			break;
		}
	}
}
