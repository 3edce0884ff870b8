/*
 * Tests the main grid against a local server and a database seeded in setUp with four top items
 * and one child. It covers icon caching on external storage, refetching after a cut-off download,
 * and what tapping each kind of item starts. grid() builds a fresh activity on each call, so tap
 * and the cache checks each see a new adapter.
 */
package mycity.zy.china;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import dialog.download.DownloadDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IcityActivityTest {
	private TestServer server;
	private IcityActivity main;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		// Only topic.png is registered on the server, so only item 1's icon can load.
		server = new TestServer().serve("/icons/topic.png", Files.readAllBytes(Paths.get("stubs/www/icons/topic.png")));
		Fixtures.installDatabase();
		// Item 11 has parent 1, so it stays off the grid and leaves four cells; item 4's last
		// argument is the download address for its module.
		Fixtures.addItem("1", "0", "城市新闻", "topic.png", "1", "", null);
		Fixtures.addItem("11", "1", "新闻列表", "web.png", "2", "", null);
		Fixtures.addItem("2", "0", "便民服务", "web.png", "2", "", null);
		Fixtures.addItem("4", "0", "交通出行", "app.png", "4", "mycity.zy.bus", "127.0.0.1:18080/download/bus.apk");
		Fixtures.addItem("6", "0", "其他", "web.png", "9", "", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private GridView grid() {
		main = Robolectric.buildActivity(IcityActivity.class).setup().get();
		return (GridView) main.findViewById(R.id.gv_list);
	}

	private Intent tap(String itemname) {
		GridView grid = grid();
		// Every cell with a matching label is clicked. The next intent the activity started is
		// then returned, which is null when the tap only toasts or opens a dialog.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (((TextView) cell.findViewById(R.id.imgtext)).getText().toString().equals(itemname)) {
				cell.performClick();
			}
		}
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void gridShowsTheTopItemsWithIconsCachedUnderTheirMd5() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "icity").mkdirs();
		GridView grid = grid();
		assertEquals(4, grid.getChildCount());
		assertEquals("城市新闻", ((TextView) grid.getChildAt(0).findViewById(R.id.imgtext)).getText().toString());
		assertEquals("其他", ((TextView) grid.getChildAt(3).findViewById(R.id.imgtext)).getText().toString());
		ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.imgicon);
		assertTrue(Device.runUntil(() -> icon.getDrawable() != null, 5000));

		byte[] digest = MessageDigest.getInstance("MD5").digest("http://127.0.0.1:18080/icons/topic.png".getBytes("UTF-8"));
		// The cache name is the 32-digit hex MD5 of the full icon URL; %032x restores leading
		// zeros that BigInteger drops.
		File cached = new File(Environment.getExternalStorageDirectory(), "icity/" + String.format("%032x", new BigInteger(1, digest)));
		assertTrue(cached.exists());
		int fetched = server.count("/icons/topic.png");
		// A second activity must show the icon without a new request, which proves it came from
		// the cached file.
		ImageView again = (ImageView) grid().getChildAt(0).findViewById(R.id.imgicon);
		assertTrue(Device.runUntil(() -> again.getDrawable() != null, 5000));
		assertEquals(fetched, server.count("/icons/topic.png"));
	}

	@Test
	public void iconCutOffMidDownloadIsFetchedAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "icity").mkdirs();
		byte[] png = Files.readAllBytes(Paths.get("stubs/www/icons/topic.png"));
		// cut is given only the first half of the PNG bytes.
		server.cut("/icons/topic.png", Arrays.copyOf(png, png.length / 2));
		grid();
		assertTrue(Device.runUntil(() -> server.count("/icons/topic.png") > 0, 5000));
		// Half a second more lets any retries finish before the count is taken as the baseline.
		Device.runFor(500);
		int cut = server.count("/icons/topic.png");
		server.serve("/icons/topic.png", png);
		ImageView icon = (ImageView) grid().getChildAt(0).findViewById(R.id.imgicon);
		assertTrue(Device.runUntil(() -> icon.getDrawable() != null, 5000));
		// A higher count shows the partial file was not taken as a cache hit.
		assertTrue(server.count("/icons/topic.png") > cut);
	}

	@Test
	public void topicAndWebItemsOpenTheirScreens() {
		Intent topic = tap("城市新闻");
		assertEquals(ShowTopic.class.getName(), topic.getComponent().getClassName());
		assertEquals("1", topic.getStringExtra("menuid"));
		assertEquals("1", topic.getStringExtra("action"));
		Intent web = tap("便民服务");
		assertEquals(ShowWeb.class.getName(), web.getComponent().getClassName());
		assertEquals("2", web.getStringExtra("action"));
	}

	@Test
	public void installedModuleStartsItsActivity() {
		PackageInfo bus = new PackageInfo();
		bus.packageName = "mycity.zy.bus";
		// Registering the package makes the module count as installed, so the tap starts its
		// MainActivity.
		shadowOf(Fixtures.context().getPackageManager()).installPackage(bus);
		Intent started = tap("交通出行");
		assertEquals("mycity.zy.bus", started.getComponent().getPackageName());
		assertEquals("mycity.zy.bus.MainActivity", started.getComponent().getClassName());
	}

	@Test
	public void missingModuleIsOfferedForDownloadFromItsParameter() throws Exception {
		// With the module missing, the tap starts nothing, and the address in item 4's parameter,
		// which has no scheme, must still reach the server once.
		server.serve("/download/bus.apk", "module");
		assertEquals(null, tap("交通出行"));
		assertEquals("mycity.zy.bus没有安装", ShadowToast.getTextOfLatestToast());
		DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("交通出行更新", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(Device.runUntil(() -> server.count("/download/bus.apk") == 1, 5000));
	}

	@Test
	public void otherActionsToastTheItem() {
		// Action 9 opens no screen: the toast joins the item name and its action, and no download
		// dialog appears.
		assertEquals(null, tap("其他"));
		assertEquals("其他9", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
	}
}
