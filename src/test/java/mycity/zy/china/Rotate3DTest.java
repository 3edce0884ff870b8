/*
 * Tests the splash activity Rotate3D under Robolectric with a local server: the no-network prompt,
 * the flip and back key, the version check that opens the update download, and when the bundled
 * database is recopied. It also covers the signed menu request and what it stores, the failure
 * dialog after three tries, and the shortcut check. Each test fills in the update XML's version
 * and dbversion to steer the path taken.
 */
package mycity.zy.china;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dialog.download.DownloadDialog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class Rotate3DTest {
	/**
	 * The first %s is the app version, the second the database version; 1.0 leads on to the menu
	 * sync, while 2.0 opens the update download.
	 */
	private static final String UPDATE = "<update><files url=\"download\" version=\"%s\" dbversion=\"%s\"/><file filename=\"icity.apk\"/></update>";
	/**
	 * One top item with two parameter values and one child of it, enough to check items, parents
	 * and parameters are stored.
	 */
	private static final String MENU = "<?xml version=\"1.0\" encoding=\"utf-8\"?><menu>\n"
			+ "<menuitem><id>1</id><parent>0</parent><itemname>城市新闻</itemname><icon>topic.png</icon><action>1</action>"
			+ "<type>1</type><order>1</order><update>2012-05-01 09:00:00</update>"
			+ "<parameter><value>a.example/x</value><value>b</value></parameter></menuitem>\n"
			+ "<menuitem><id>11</id><parent>1</parent><itemname>新闻列表</itemname><action>2</action><type>1</type></menuitem>\n</menu>";
	private TestServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private Rotate3D start() {
		return Robolectric.buildActivity(Rotate3D.class).setup().get();
	}

	private Intent nextScreen(Rotate3D splash) throws Exception {
		// A one-element array lets the lambda store the found intent, since a lambda can only read
		// effectively final locals.
		Intent[] next = new Intent[1];
		Device.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000);
		return next[0];
	}

	@Test
	public void noNetworkOffersTheSettingsOrEnds() {
		// A null active network is how the splash sees no connectivity.
		shadowOf(Fixtures.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Rotate3D splash = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
		assertEquals("是否对网络进行设置？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the click's posted work run before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void splashFlipsOnATapAndOnItsTimerAndBackEnds() throws Exception {
		Rotate3D splash = start();
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		// The Rotate3dView is the first child of the layout root under content; its first child is
		// the front face and its second the back.
		Rotate3dView rv = (Rotate3dView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		View front = rv.getChildAt(0);
		View back = rv.getChildAt(1);
		assertEquals(View.VISIBLE, front.getVisibility());
		assertEquals(View.GONE, back.getVisibility());

		rv.performClick();
		assertTrue(rv.getAnimation() instanceof Rotate3dAnimation);
		// 1.2 s covers the tap's flip; the timer then turns it back on its own within five
		// seconds.
		Device.runFor(1200);
		assertEquals(View.GONE, front.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());

		assertTrue(Device.runUntil(() -> front.getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, back.getVisibility());

		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void anotherVersionOpensTheUpdateDownload() throws Exception {
		server = new TestServer().serve("/show_update.aspx", String.format(UPDATE, "2.0", "1"))
				.serve("/download/icity.apk", "new version");
		start();
		assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog, 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("有新的版本更新", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(Device.runUntil(() -> server.count("/download/icity.apk") == 1, 5000));
		assertEquals(0, server.count("/show_menu.aspx"));
	}

	@Test
	public void bundledDatabaseIsCopiedWhenMissingOrWhenTheServerDbversionDiffers() throws Exception {
		server = new TestServer().serve("/show_update.aspx", String.format(UPDATE, "1.0", "1")).serve("/show_menu.aspx", MENU);
		File db = Fixtures.context().getDatabasePath(Rotate3D.dbName);
		// Each Robolectric test starts with a fresh app, so there is no database before the first
		// start.
		assertFalse(db.exists());
		Rotate3D splash = start();
		assertNotNull(nextScreen(splash));
		DB_FUN icitydb = new DB_FUN(Fixtures.context());
		icitydb.openDB("write");
		// A favourite marks the current copy: it survives a restart with the same dbversion and is
		// gone after the copy made when dbversion becomes 2.
		icitydb.addfavorite("1", "城市新闻");
		icitydb.closeDB();

		splash = start();
		assertNotNull(nextScreen(splash));
		assertEquals(1, favourites());

		server.serve("/show_update.aspx", String.format(UPDATE, "1.0", "2"));
		splash = start();
		assertNotNull(nextScreen(splash));
		assertEquals(0, favourites());
	}

	private static int favourites() {
		DB_FUN icitydb = new DB_FUN(Fixtures.context());
		icitydb.openDB("read");
		MenuModule[] favourites = icitydb.queryfavorite();
		icitydb.closeDB();
		// A null result is counted as no favourites.
		return favourites == null ? 0 : favourites.length;
	}

	@Test
	public void menuSyncStoresItemsAndParametersThenOpensTheMainScreen() throws Exception {
		server = new TestServer().serve("/show_update.aspx", String.format(UPDATE, "1.0", "1")).serve("/show_menu.aspx", MENU);
		Intent next = nextScreen(start());
		assertEquals(IcityActivity.class.getName(), next.getComponent().getClassName());

		// The logged request holds only path and query, so a placeholder host makes it parse as a
		// URI; the last request is the menu fetch.
		Uri request = Uri.parse("http://host" + server.requests.get(server.requests.size() - 1));
		assertEquals("/show_menu.aspx", request.getPath());
		String k1 = request.getQueryParameter("k1");
		assertTrue(k1.matches("[0-9]{6}"));
		// k2 must equal the hex MD5 of k1 followed by the salt string, recomputed here the same
		// way.
		byte[] digest = MessageDigest.getInstance("MD5").digest((k1 + "YOUR_MENU_KEY_SALT").getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, digest)), request.getQueryParameter("k2"));
		assertEquals("20120101", request.getQueryParameter("update"));
		assertEquals("0", request.getQueryParameter("types"));

		DB_FUN icitydb = new DB_FUN(Fixtures.context());
		icitydb.openDB("read");
		// Type 1 with parent 0 gives the top item and parent 1 its child; item 1's two parameter
		// values are both stored.
		MenuModule[] top = icitydb.querymenu("1", "0");
		MenuModule[] children = icitydb.querymenu("1", "1");
		String[] parameters = icitydb.querypar("1");
		icitydb.closeDB();
		assertEquals(1, top.length);
		assertEquals("城市新闻", top[0].itemname);
		assertEquals("topic.png", top[0].icon);
		assertEquals("1", top[0].action);
		assertEquals("新闻列表", children[0].itemname);
		assertEquals(2, parameters.length);
	}

	@Test
	public void failingServerGivesTheFailureDialogAfterThreeTries() throws Exception {
		// No paths are served, so every update request fails, and the splash makes three requests
		// before the dialog appears.
		server = new TestServer();
		Rotate3D splash = start();
		assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("从服务器获取数据失败", shadowOf(dialog).getMessage().toString());
		assertEquals(3, server.count("/show_update.aspx"));
		assertNull(shadowOf(splash).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noShortcutWhenNoLauncherAnswers() {
		// Robolectric's package manager answers no launcher query, so no shortcut is reported.
		assertFalse(Rotate3D.hasShortCut(Fixtures.context()));
	}
}
