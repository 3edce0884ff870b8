/*
 * Reads the menu entries once in onCreate and closes the database before the grid is built, then
 * hands the array to IconAdapter, whose loadData is called before it is set on the grid.
 */
package mycity.zy.china;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

/**
 * The main screen: a grid of the top menu items in the local database.
 */
public class IcityActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		DB_FUN icitydb = new DB_FUN(this);
		icitydb.openDB("read");
		MenuModule[] Menu_main = icitydb.querymenu("1", "0");
		icitydb.closeDB();
		GridView gv_list = (GridView) findViewById(R.id.gv_list);
		IconAdapter adapter = new IconAdapter(this, gv_list, Menu_main);
		adapter.loadData();
		gv_list.setAdapter(adapter);
	}
}
