package dialog.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import mycity.zy.china.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
	private static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return condition.getAsBoolean();
	}

	@Test
	public void downloadReachesFullAndHandsTheFileToTheInstaller() throws Exception {
		byte[] apk = new byte[200000];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/download/bus.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();
		try {
			DownloadDialog dialog = new DownloadDialog(RuntimeEnvironment.getApplication(),
					"http://127.0.0.1:" + server.getAddress().getPort() + "/download/bus.apk", "公交查询更新");
			dialog.show();
			assertEquals("公交查询更新", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
			assertTrue(waitFor(() -> !dialog.isShowing()));
			assertEquals("100%", ((TextView) dialog.findViewById(R.id.down_tv)).getText().toString());
			assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.down_pb)).getProgress());
			Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			File file = new File(installer.getData().getPath());
			assertEquals("bus.apk", file.getName());
			assertEquals(apk.length, file.length());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void emptyUrlShowsTheFailure() throws Exception {
		DownloadDialog dialog = new DownloadDialog(RuntimeEnvironment.getApplication(), "", "公交查询更新");
		dialog.show();
		TextView down_tv = (TextView) dialog.findViewById(R.id.down_tv);
		assertTrue(waitFor(() -> down_tv.getText().toString().startsWith("下载失败")));
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}
}
