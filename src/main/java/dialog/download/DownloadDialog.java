/*
 * Downloads a file from a URL inside a dialog and hands it to the package installer. onCreate
 * binds the views and starts a worker thread running download(). download() streams the response
 * to storage and posts each progress step, the final install or the error text through handler.
 * The button and the copy loop share the cancelled flag, so a cancel stops the copy at the next
 * buffer and skips the install.
 */
package dialog.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import mycity.zy.china.R;

/**
 * Downloads url on a worker thread with its progress shown, then hands the file to the package
 * installer. The button cancels the download and closes the dialog.
 */
public class DownloadDialog extends Dialog {
	private final String url;
	private final String title;
	private ProgressBar down_pb;
	private TextView down_tv;
	private volatile boolean cancelled = false;
	/**
	 * Built with the constructing thread's looper, so every post from the worker runs on that
	 * thread and may touch the views.
	 */
	private final Handler handler = new Handler();

	public DownloadDialog(Context context, String url, String title) {
		super(context);
		this.url = url;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_layuot);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		down_pb = (ProgressBar) findViewById(R.id.down_pb);
		down_tv = (TextView) findViewById(R.id.down_tv);
		findViewById(R.id.down_bt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelled = true;
				dismiss();
			}
		});
		// Started only after down_pb and down_tv are bound, because showProgress and the error
		// path use both.
		new Thread() {
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.connect();
			// getContentLength gives -1 when the length is unknown; total then stays non-positive
			// and no percent is shown.
			long total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			// Mounted external storage gets an icity folder; otherwise the app's private files
			// directory is used.
			File dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
					? new File(Environment.getExternalStorageDirectory() + "/icity/")
					: getContext().getFilesDir();
			dir.mkdirs();
			// Named after the text after the last slash, so .../download/bus.apk is saved as
			// bus.apk, and an existing file of that name is truncated.
			final File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
			FileOutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int count;
			while (!cancelled && (count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
				done += count;
				if (total > 0) {
					// Multiplying before dividing keeps small steps visible: 8192 of 200000 bytes
					// gives 819200 / 200000 = 4 percent.
					showProgress((int) (done * 100 / total));
				}
			}
			os.close();
			is.close();
			if (!cancelled) {
				handler.post(new Runnable() {
					public void run() {
						install(file);
					}
				});
			}
		} catch (final Exception e) {
			handler.post(new Runnable() {
				public void run() {
					down_tv.setText("下载失败: " + e.getMessage());
				}
			});
		}
	}

	private void showProgress(final int percent) {
		handler.post(new Runnable() {
			public void run() {
				down_pb.setProgress(percent);
				down_tv.setText(percent + "%");
			}
		});
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		dismiss();
	}
}
