/*
 * Full-screen in-app browser whose start address comes from the intent's "action" extra. Actions
 * "2" and "3" build a list or detail page address on the host named by the hostip string resource,
 * passing menuid and the screen width. Action "5" reads a stored address from the local database.
 * The WebView runs JavaScript, zooms, and keeps link clicks inside itself. Its chrome client
 * drives the progress bar, the status text and the refresh/cancel icon through the shared loading
 * flag, which onClick reads to choose between stop and reload.
 */
package mycity.zy.china;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ShowWeb extends Activity implements OnClickListener{
	private WebView webv;
	private		int			imgw=0;
	private ProgressBar pb_ftp;
	private TextView tv_pb;
	ImageButton btn_return;
	ImageButton btn_back;
	ImageButton btn_forward;
	ImageButton btn_refresh;
	private String menuid="";
	private boolean loading = false;
@SuppressWarnings("deprecation")
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.webshow);
	DisplayMetrics displaysMetrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
	// The width in pixels is sent as the w parameter, so a 1080-pixel-wide display adds "&w=1080"
	// to the address.
	imgw = displaysMetrics.widthPixels;
	//注册按钮事件
	btn_return = (ImageButton) findViewById(R.id.btn_return);
	btn_return.setOnClickListener(this);
	btn_back = (ImageButton) findViewById(R.id.btn_back);
	btn_back.setOnClickListener(this);
	btn_forward = (ImageButton) findViewById(R.id.btn_forward);
	btn_forward.setOnClickListener(this);
	btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
	btn_refresh.setOnClickListener(this);
	
	menuid = this.getIntent().getCharSequenceExtra("menuid").toString();
	String actiontag = this.getIntent().getCharSequenceExtra("action").toString();
	String tourl="";
	if (actiontag.equals("2")) {
		tourl = "http://" + this.getString(R.string.hostip) + "/show_list.aspx?id="
		+ menuid + "&w=" + String.valueOf(imgw);
	}
	else if (actiontag.equals("3")) {
		tourl = "http://" + this.getString(R.string.hostip) + "/show_detail.aspx?id="
		+ menuid + "&w=" + String.valueOf(imgw);
	}
	else if (actiontag.equals("5")) {
		DB_FUN icitydb = new DB_FUN(ShowWeb.this);
		icitydb.openDB("read");
		String[] par = icitydb.querypar(menuid);
		icitydb.closeDB();

		if (par!=null)
		{
			tourl = par[0];
			if (tourl.indexOf("://")==-1)
			{
				tourl = "http://"+tourl;
			}
		}
		else 
		{
			// Used when the database returns no parameters for this menuid.
			tourl = "http://203.0.113.10/ttt/list.html";
		}
	}
		webv = (WebView) findViewById(R.id.webv);
		webv.getSettings().setJavaScriptEnabled(true);
		webv.getSettings().setSupportZoom(true);
		webv.getSettings().setUseWideViewPort(true);
		// Wide viewport and overview mode together make a page first appear zoomed out to fit the
		// screen width.
		webv.getSettings().setLoadWithOverviewMode(true);
		webv.getSettings().setBuiltInZoomControls(true);
		webv.setWebChromeClient(new MyWebChromeClient());
		webv.requestFocus();
		
		webv.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				 // Loading the link here and returning true keeps navigation inside this WebView
				 // instead of handing it to another app.
				 view.loadUrl(url);
	                return true;
			}});
		pb_ftp = (ProgressBar) findViewById(R.id.pb_ftp);
		tv_pb = (TextView) findViewById(R.id.tv_pb);
		loadurl(webv, tourl);
}

/**
 * Created with the activity on the main thread, so its messages run there. Message 0 sets the
 * bar's maximum to 100, so the 0–100 values from onProgressChanged map straight onto it. Any
 * exception is dropped.
 */
private Handler webhandler = new Handler() {
	
	public void handleMessage(Message msg) {
		try {
			  switch(msg.what){
				   case 0:
					   	pb_ftp.setMax(100);
				   		break;
			  }
		  } catch (Exception e) {
		  }
	  }
	};
	  
	  /**
	   * From a worker thread, message 0 is sent first and the page load is then posted with
	   * runOnUiThread, so both run on the main thread in that order and the bar's maximum is set
	   * before the load. The WebView itself is only touched on the main thread.
	   */
	  public void loadurl(final WebView view, final String url) {
	      new Thread() {
	          public void run() {
	        	  webhandler.sendEmptyMessage(0);
	              runOnUiThread(new Runnable() {
	                  public void run() {
	                      view.loadUrl(url);
	                  }
	              });
	          }
	      }.start();
	  }
	@Override
	public void onClick(View v) {
		if (v.equals(btn_return))
		{
			finish();
			return;
		}
		if (v.equals(btn_back))
		{
			webv.goBack();
			return;
		}
		if (v.equals(btn_forward))
		{
			webv.goForward();
			return;
		}
		if (v.equals(btn_refresh))
		{
			// The refresh button doubles as stop: while a page is below 100% it stops loading,
			// otherwise it reloads. Its icon is swapped to match in onProgressChanged.
			if(loading)
				webv.stopLoading();
			else
			webv.reload();
			return;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back steps through the page history first and closes the screen only when there is
	    // nothing to go back to; both branches return true, so the key is consumed.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webv.canGoBack()) {
	    	webv.goBack();
	        return true;
	    }
	    else if ((keyCode == KeyEvent.KEYCODE_BACK))
	    {
	    	finish();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	final class MyWebChromeClient extends WebChromeClient
	//WebChromeClient：WebChromeClient可以处理JavaScript的对话框、网站图标、网站标题以及网页加载进度等
	{ 
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// The script's message is shown in a native dialog, but the result is confirmed at
			// once, so the script goes on without waiting for the button.
			new AlertDialog.Builder(ShowWeb.this).setTitle("提示").setMessage(
					message).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
			result.confirm();
			return true;
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			// Confirms are always answered as OK.
			result.confirm();
			return super.onJsConfirm(view, url, message, result);
		}
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			// Prompts are always answered with their default value, so the script never sees a
			// cancel or typed input.
			result.confirm(defaultValue);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the flag is cleared, the bar is reset to 0 and the refresh icon comes back.
			// Below that, the text shows the percentage, for example "45%", and the cancel icon is
			// shown.
			if (newProgress == 100) {

				// 网页加载完成
				loading = false;
				tv_pb.setText("加载完成");
				pb_ftp.setProgress(0);
				btn_refresh.setImageResource(R.drawable.nav_refresh);
			} else {
				// 加载中
				loading = true;
				tv_pb.setText(String.valueOf(newProgress) + "%");
				pb_ftp.setProgress(newProgress);
				btn_refresh.setImageResource(R.drawable.nav_cancel);
			}

		}
		
	}
}
