/*
 * Runs DownloadDialog against a local test server under Robolectric. One test follows a full
 * download from the progress views to the installer intent. The other checks the error text and
 * the close button for a URL that cannot be opened.
 */
package dialog.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import mycity.zy.china.Device;
import mycity.zy.china.R;
import mycity.zy.china.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
	@Test
	public void downloadReachesFullAndHandsTheFileToTheInstaller() throws Exception {
		// Only the size is compared against the saved file, so the content of the bytes does not
		// matter.
		byte[] apk = new byte[200000];
		TestServer server = new TestServer().serve("/download/bus.apk", apk);
		try {
			DownloadDialog dialog = new DownloadDialog(RuntimeEnvironment.getApplication(),
					"http://127.0.0.1:18080/download/bus.apk", "公交查询更新");
			dialog.show();
			assertEquals("公交查询更新", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
			// install dismisses the dialog, so a close within five seconds shows the download
			// finished uncancelled; the looper must be pumped for the worker's posts to run.
			assertTrue(Device.runUntil(() -> !dialog.isShowing(), 5000));
			assertEquals("100%", ((TextView) dialog.findViewById(R.id.down_tv)).getText().toString());
			assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.down_pb)).getProgress());
			Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			// The data is a file URI, so its path names the saved file.
			File file = new File(installer.getData().getPath());
			assertEquals("bus.apk", file.getName());
			assertEquals(apk.length, file.length());
		} finally {
			server.stop();
		}
	}

	@Test
	public void emptyUrlShowsTheFailureAndTheButtonCloses() throws Exception {
		// An empty url fails when the URL is built on the worker, so only the catch branch posts,
		// and the dialog stays open.
		DownloadDialog dialog = new DownloadDialog(RuntimeEnvironment.getApplication(), "", "公交查询更新");
		dialog.show();
		TextView down_tv = (TextView) dialog.findViewById(R.id.down_tv);
		assertTrue(Device.runUntil(() -> down_tv.getText().toString().startsWith("下载失败"), 5000));
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The click sets cancelled and dismisses at once, so no looper run is needed before the
		// check.
		dialog.findViewById(R.id.down_bt).performClick();
		assertFalse(dialog.isShowing());
	}
}
