/*
 * Runs the ShowWeb screen under Robolectric against menu items in the test database and checks
 * what its WebView does. Every test goes through open, which starts the activity with menuid and
 * action extras, waits for the first loadUrl, and keeps the activity and its WebView in fields for
 * the assertions. Navigation, buttons, progress, alerts and the back key are then driven through
 * the shadow of that WebView and the clients ShowWeb registers on it.
 */
package mycity.zy.china;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShowWebTest {
	private ShowWeb web;
	private WebView webv;

	@Before
	public void setUp() throws Exception {
		Fixtures.installDatabase();
		Fixtures.addItem("14", "1", "天气预报", "link.png", "5", "", "127.0.0.1:18080/show_detail.aspx?id=14&w=320");
		Fixtures.addItem("15", "1", "无地址", "link.png", "5", "", null);
		Fixtures.addItem("16", "1", "安全地址", "link.png", "5", "", "https://127.0.0.1:18080/show_list.aspx?id=16");
	}

	/** Opens the web screen with the intent that IconAdapter and TreeViewAdapter build, and returns the URL it loads. */
	private String open(String menuid, String action) throws Exception {
		Intent intent = new Intent(Fixtures.context(), ShowWeb.class).putExtra("menuid", menuid).putExtra("action", action);
		web = Robolectric.buildActivity(ShowWeb.class, intent).setup().get();
		webv = (WebView) web.findViewById(R.id.webv);
		// A load may come after setup returns, so the shadow is polled until a URL is recorded, up
		// to the 2000 limit given to Device.runUntil; if none comes, open returns null and the
		// caller's assertion fails.
		Device.runUntil(() -> shadowOf(webv).getLastLoadedUrl() != null, 2000);
		return shadowOf(webv).getLastLoadedUrl();
	}

	@Test
	public void listAndDetailPagesCarryTheItemAndTheScreenWidth() throws Exception {
		int width = Fixtures.context().getResources().getDisplayMetrics().widthPixels;
		// Action 2 is expected to open the list page and action 3 the detail page, both with w set
		// to the display width, so a 320-pixel screen gives id=2&w=320.
		assertEquals("http://127.0.0.1:18080/show_list.aspx?id=2&w=" + width, open("2", "2"));
		assertEquals("http://127.0.0.1:18080/show_detail.aspx?id=12&w=" + width, open("12", "3"));
	}

	@Test
	public void linkItemsLoadTheirParameterWithHttpAddedWhereItHasNoScheme() throws Exception {
		assertEquals("http://127.0.0.1:18080/show_detail.aspx?id=14&w=320", open("14", "5"));
		assertEquals("https://127.0.0.1:18080/show_list.aspx?id=16", open("16", "5"));
		assertEquals("http://203.0.113.10/ttt/list.html", open("15", "5"));
	}

	/** Notes the thread that loads each page: a device refuses WebView calls from any other than the main one. */
	@Implements(WebView.class)
	public static class ThreadNotingWebView extends ShadowWebView {
		/**
		 * Static because Robolectric creates the shadow itself, so the test can only read the
		 * thread through the class.
		 */
		static Thread loader;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			loader = Thread.currentThread();
			// Passing the call on keeps ShadowWebView recording the URL, which open waits for.
			super.loadUrl(url);
		}
	}

	@Test
	@Config(shadows = ThreadNotingWebView.class)
	public void pageIsLoadedOnTheMainThread() throws Exception {
		open("2", "2");
		assertEquals(Looper.getMainLooper().getThread(), ThreadNotingWebView.loader);
	}

	@Test
	public void buttonsDriveTheWebView() throws Exception {
		open("2", "2");
		ShadowWebView shadow = shadowOf(webv);
		// True tells the WebView not to load the link itself; the test expects the client to load
		// it into this same view instead.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webv, "http://127.0.0.1:18080/show_detail.aspx?id=11"));
		assertEquals("http://127.0.0.1:18080/show_detail.aspx?id=11", shadow.getLastLoadedUrl());
		// The shadow's history starts empty, so two entries give back and forward something to act
		// on.
		shadow.pushEntryToHistory("http://127.0.0.1:18080/show_list.aspx?id=2");
		shadow.pushEntryToHistory("http://127.0.0.1:18080/show_detail.aspx?id=11");
		web.findViewById(R.id.btn_back).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		web.findViewById(R.id.btn_forward).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		web.findViewById(R.id.btn_refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		// Progress below 100 marks a page as loading, and a refresh click must not reload then, so
		// the count stays at 1.
		shadow.getWebChromeClient().onProgressChanged(webv, 30);
		web.findViewById(R.id.btn_refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.btn_return).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void progressShowsPercentThenDoneAndSwitchesTheRefreshIcon() throws Exception {
		open("2", "2");
		WebChromeClient chrome = shadowOf(webv).getWebChromeClient();
		TextView tv_pb = (TextView) web.findViewById(R.id.tv_pb);
		ProgressBar pb_ftp = (ProgressBar) web.findViewById(R.id.pb_ftp);
		ImageButton refresh = (ImageButton) web.findViewById(R.id.btn_refresh);
		// At 42 the label and bar show the percentage and refresh shows the cancel icon; at 100
		// the label shows the done text, the bar resets to 0 and the refresh icon returns.
		chrome.onProgressChanged(webv, 42);
		assertEquals("42%", tv_pb.getText().toString());
		assertEquals(42, pb_ftp.getProgress());
		assertEquals(R.drawable.nav_cancel, shadowOf(refresh.getDrawable()).getCreatedFromResId());
		chrome.onProgressChanged(webv, 100);
		assertEquals("加载完成", tv_pb.getText().toString());
		assertEquals(0, pb_ftp.getProgress());
		assertEquals(R.drawable.nav_refresh, shadowOf(refresh.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pageAlertOpensADialog() throws Exception {
		open("2", "2");
		// The JsResult receiver does nothing; only the dialog's message, which should be the alert
		// text, is checked.
		shadowOf(webv).getWebChromeClient().onJsAlert(webv, "http://x/", "已提交", new JsResult(result -> { }));
		assertEquals("已提交", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void backKeyWalksTheHistoryThenCloses() throws Exception {
		open("2", "2");
		// With history left, back goes back one page and keeps the screen open; without it, back
		// finishes the activity.
		shadowOf(webv).setCanGoBack(true);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webv).getGoBackInvocations());
		assertFalse(web.isFinishing());
		shadowOf(webv).setCanGoBack(false);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}
}
