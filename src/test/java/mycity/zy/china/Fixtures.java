/*
 * Prepares the app database for tests. installDatabase overwrites the database file with the raw
 * icity resource, and addItem writes menu rows through DB_FUN, so setUp calls installDatabase
 * before any addItem.
 */
package mycity.zy.china;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.RuntimeEnvironment;

/** Puts the bundled database in place, as the splash does on a first start, and menu items into it. */
final class Fixtures {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void installDatabase() throws Exception {
		File db = context().getDatabasePath(Rotate3D.dbName);
		// The databases folder may not exist yet in a fresh Robolectric app, so it is created
		// before the copy.
		db.getParentFile().mkdirs();
		try (InputStream in = context().getResources().openRawResource(R.raw.icity)) {
			Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Adds a menu item of type 1 with its parameter, if any, through DB_FUN. */
	static void addItem(String id, String parent, String itemname, String icon, String action,
			String packagename, String parameter) {
		MenuModule m = new MenuModule();
		m.id = id;
		m.parent = parent;
		m.itemname = itemname;
		m.icon = icon;
		m.action = action;
		m.type = "1";
		m.packagename = packagename;
		// Every item gets packagename plus .MainActivity as its activity, the class the
		// installed-module test expects to be started.
		m.activity = packagename + ".MainActivity";
		DB_FUN db = new DB_FUN(context());
		db.openDB("write");
		db.addmenu(m);
		if (parameter != null) {
			db.addmenupar(parameter, id);
		}
		db.closeDB();
	}
}
