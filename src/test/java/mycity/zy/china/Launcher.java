/*
 * Drives the real launch path and reports on it. The manifest's launcher activity is resolved and
 * the looper runs until that activity starts another screen or shows a dialog. Then it either
 * describes the dialog and any installer intent, or starts the next screen and waits for its grid
 * icons. Each stage is printed and drawn to a PNG with native graphics, so the output shows what a
 * device would render.
 */
package mycity.zy.china;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a device would (mvn test -Dtest=Launcher, with the content server running):
 * the launcher activity, then the screen it opens, each printed and saved as a PNG under target/.
 * Not a test: the plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void launch() throws Exception {
		Device.prepare();
		// Mounted storage lets files go to the external directory, as on a device.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is resolved by name from the launch intent, so this follows whatever the
		// manifest declares.
		Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(first, launch).setup().get();
		System.out.println("started " + first.getSimpleName());
		save(splash.getWindow().getDecorView(), "splash");
		Intent next = null;
		// Polls in 200 ms steps for up to 30 s of wall time, and stops as soon as an intent is
		// found.
		for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
			Device.runFor(200);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null) {
				// Three more seconds let a download or message in the dialog settle before it is
				// read and drawn.
				Device.runFor(3000);
				System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
				save(dialog.getWindow().getDecorView(), "dialog");
				// Printed only if the installer was started; a download still running leaves this
				// null.
				Intent installer = shadowOf(splash).getNextStartedActivity();
				if (installer != null) {
					System.out.println("handed to " + installer.getAction() + " " + installer.getData() + " " + installer.getType());
				}
				return;
			}
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null) {
			System.out.println("no screen followed the splash");
			return;
		}
		Class<? extends Activity> second = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(second, next).setup().get();
		System.out.println("started " + second.getSimpleName());
		GridView grid = (GridView) main.findViewById(R.id.gv_list);
		// The wait result is ignored: after five seconds the items are listed with or without
		// icons.
		Device.runUntil(() -> iconsShown(grid), 5000);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			System.out.println("item: " + ((TextView) cell.findViewById(R.id.imgtext)).getText()
					+ (((ImageView) cell.findViewById(R.id.imgicon)).getDrawable() != null ? " (icon)" : " (no icon)"));
		}
		save(main.getWindow().getDecorView(), "main");
	}

	private static boolean iconsShown(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((ImageView) grid.getChildAt(i).findViewById(R.id.imgicon)).getDrawable() == null) {
				return false;
			}
		}
		// An empty grid counts as not shown, so the wait cannot end before the adapter fills it.
		return grid.getChildCount() > 0;
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// Depth-first walk appending each non-empty TextView text in brackets, giving output such
		// as "[title] [50%] ".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static void save(View view, String name) throws Exception {
		// A view that was never laid out has zero size, and createBitmap rejects that, so it is
		// skipped.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Written relative to the working directory, into target.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
