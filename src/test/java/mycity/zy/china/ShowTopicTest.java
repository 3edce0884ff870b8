/*
 * Tests ShowTopic, which shows one menu item as an expandable group holding its children. setUp
 * seeds item 1 with a web child and a module child whose package is missing, and item 2 with no
 * children. The helpers find a child row by turning its packed group-0 position into a flat list
 * position, then into an index among the visible rows.
 */
package mycity.zy.china;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import dialog.download.DownloadDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowTopicTest {
	private ShowTopic topic;
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		Fixtures.installDatabase();
		Fixtures.addItem("1", "0", "城市新闻", "topic.png", "1", "", null);
		Fixtures.addItem("11", "1", "新闻列表", "web.png", "2", "", null);
		// Item 13's parameter is the address the missing module's download dialog uses.
		Fixtures.addItem("13", "1", "公交查询", "app.png", "4", "mycity.zy.bus", "127.0.0.1:18080/download/bus.apk");
		Fixtures.addItem("2", "0", "便民服务", "web.png", "1", "", null);
	}

	/** Opens the topic with the intent that IconAdapter builds for an action 1 item. */
	private void open(String menuid) {
		Intent intent = new Intent(Fixtures.context(), ShowTopic.class).putExtra("menuid", menuid).putExtra("action", "1");
		topic = Robolectric.buildActivity(ShowTopic.class, intent).setup().get();
		list = (ExpandableListView) topic.findViewById(R.id.el_module);
	}

	private View childView(int child) {
		// getChildAt counts only attached rows, so the first visible position is subtracted; with
		// group 0 expanded, child 1 sits at flat position 2.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private void tapChild(int child) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
		// performItemClick takes the flat position, not the child index.
		list.performItemClick(childView(child), flat, 0);
	}

	@Test
	public void topicIsAGroupHoldingItsChildren() {
		open("1");
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertEquals("城市新闻", ((MenuGroup) adapter.getGroup(0)).itemname);
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals("公交查询", ((MenuModule) adapter.getChild(0, 1)).itemname);
		// The single group opens expanded, so its children are rows without a tap.
		assertTrue(list.isGroupExpanded(0));
	}

	@Test
	public void topicWithoutChildrenIsAnEmptyGroup() {
		open("2");
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
		// An out-of-range child lookup gives null rather than throwing.
		assertNull(list.getExpandableListAdapter().getChild(0, 0));
	}

	@Test
	public void expandingOneGroupCollapsesTheOthers() {
		open("1");
		DB_FUN db = new DB_FUN(topic);
		db.openDB("read");
		// Type-1 items under parent 0 are items 1 and 2, giving two groups, so the
		// one-open-at-a-time rule can be seen.
		MenuGroup[] groups = db.querygroupmenu("1", "0", "menutype=? and parent=?");
		db.closeDB();
		list.setAdapter(new TreeViewAdapter(topic, list, groups));
		((TreeViewAdapter) list.getExpandableListAdapter()).loadData();
		list.expandGroup(0);
		// Only one group may stay open, so this second expand must close group 0.
		list.expandGroup(1);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));
	}

	@Test
	public void childTapsOpenTheWebScreenOrOfferTheMissingModule() {
		open("1");
		tapChild(0);
		Intent web = shadowOf(topic).getNextStartedActivity();
		assertEquals(ShowWeb.class.getName(), web.getComponent().getClassName());
		assertEquals("11", web.getStringExtra("menuid"));
		assertEquals("2", web.getStringExtra("action"));

		// Child 1's package is not installed, so the tap toasts and opens the download dialog
		// instead of starting an activity.
		tapChild(1);
		assertEquals("mycity.zy.bus没有安装,尝试请求下载", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
	}

	@Test
	public void groupIconLoadsOnOpeningAndWhenScrollingStops() throws Exception {
		// prepare must run before any icon request is made.
		Device.prepare();
		TestServer server = new TestServer().serve("/icons/topic.png", Files.readAllBytes(Paths.get("stubs/www/icons/topic.png")));
		try {
			open("1");
			ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.sItemIcon);
			assertTrue(Device.runUntil(() -> icon.getDrawable() != null, 5000));
			// The image is cleared, then the scroll goes from touch to idle; the reload shows that
			// reaching idle loads the visible icons again.
			icon.setImageDrawable(null);
			TreeViewAdapter adapter = (TreeViewAdapter) list.getExpandableListAdapter();
			adapter.onScrollListener.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			adapter.onScrollListener.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
			assertTrue(Device.runUntil(() -> icon.getDrawable() != null, 5000));
		} finally {
			server.stop();
		}
	}

	@Test
	public void returnButtonClosesTheTopic() {
		open("1");
		topic.findViewById(R.id.btn_return).performClick();
		assertTrue(topic.isFinishing());
	}

	@Test
	public void searchShowsTheKeyUrlEncoded() {
		open("1");
		((EditText) topic.findViewById(R.id.et_key)).setText("公交 1路");
		topic.findViewById(R.id.btn_search).performClick();
		// Form encoding turns the space into + and each Chinese character into three
		// percent-encoded UTF-8 bytes, such as %E5%85%AC.
		assertEquals("%E5%85%AC%E4%BA%A4+1%E8%B7%AF", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void starsAddGroupsAndChildrenToTheFavourites() {
		open("1");
		list.getChildAt(0).findViewById(R.id.ib_sc).performClick();
		assertEquals("城市新闻 添加到收藏夹", ShadowToast.getTextOfLatestToast());
		childView(1).findViewById(R.id.child_sc).performClick();
		assertEquals("公交查询 添加到收藏夹", ShadowToast.getTextOfLatestToast());
		// A second tap on the group star must not add a second entry, so the count stays at two.
		list.getChildAt(0).findViewById(R.id.ib_sc).performClick();

		DB_FUN db = new DB_FUN(topic);
		db.openDB("read");
		MenuModule[] favourites = db.queryfavorite();
		db.closeDB();
		assertEquals(2, favourites.length);
		assertEquals("城市新闻公交查询", favourites[0].itemname + favourites[1].itemname);

		db.openDB("write");
		// Deleting by id 1 leaves only item 13.
		db.delfavorite("1");
		favourites = db.queryfavorite();
		db.closeDB();
		assertEquals(1, favourites.length);
		assertEquals("13", favourites[0].id);
	}
}
