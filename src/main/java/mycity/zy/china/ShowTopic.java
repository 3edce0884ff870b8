/*
 * Shows a full-screen expandable list of one menu group and its child menus, read from the local
 * database, with the first group opened, plus a return button and a search box. The menu rows are
 * read while the database is open for reading; the database is closed before the adapter is built.
 * Each group's child array and childsize are filled in before the adapter sees them.
 */
package mycity.zy.china;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShowTopic extends Activity implements OnItemClickListener, OnClickListener {
	private ExpandableListView expandableList;
	private String menuid="";
	private ImageButton btn_return;
	private EditText et_key;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.module);
        //注册按钮事件
  		btn_return = (ImageButton) findViewById(R.id.btn_return);
  		btn_return.setOnClickListener(this);
        //获取上个列表传过来的menuid
        menuid = this.getIntent().getCharSequenceExtra("menuid").toString();
        String actiontag = this.getIntent().getCharSequenceExtra("action").toString();
        
		if (expandableList == null) { //declared as member in Activity
			MenuGroup[] Menu_group ;
			DB_FUN db_main = new DB_FUN(ShowTopic.this);
		    db_main.openDB("read");
		    // Selects rows with menutype "1" whose id equals menuid; if the result is null, the
		    // child loop is skipped and null is handed to the adapter.
		    Menu_group = db_main.querygroupmenu("1", menuid,"menutype=? and id=?");
		    if (Menu_group!=null)
		    {
		      for (int i=0;i<Menu_group.length;i++)
		      {
		    	  Menu_group[i].childmenu = db_main.querymenu("1",Menu_group[i].id);
		    	  // childsize is left unchanged when a group has no child menus, so it only tracks
		    	  // a real child array.
		    	  if (Menu_group[i].childmenu!=null)
		    	  Menu_group[i].childsize = Menu_group[i].childmenu.length;
		      }
		    }
		    db_main.closeDB();
			expandableList = (ExpandableListView)findViewById(R.id.el_module);
			TreeViewAdapter tnadapter = new TreeViewAdapter(this,expandableList,Menu_group);
			// clean and loadData run before the adapter is attached to the list.
			tnadapter.clean();
			tnadapter.loadData();
			tnadapter.isfirstload = true;
			expandableList.setAdapter(tnadapter);

			// Opening group 0 only when the count is above zero shows the first group's children
			// on entry without failing on an empty list.
			if (tnadapter.getGroupCount()>0)
			    expandableList.expandGroup(0);	
		}
		et_key= (EditText) findViewById(R.id.et_key);
		final ImageButton btn_search= (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The typed text is URL-encoded as UTF-8 and only shown in a toast, so "a b"
					// shows as "a+b"; the checked UnsupportedEncodingException must be caught.
					String key_str = URLEncoder.encode(et_key.getText().toString(),"UTF8");
					toastInfo(key_str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	
			}});

	}
	private void toastInfo(String temp)
	{
		Toast.makeText(ShowTopic.this, temp, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	@Override
	public void onClick(View v) {
		// Only the return button acts here, and it closes the screen; other views passed in are
		// ignored.
		if (v.equals(btn_return))
		{
			finish();
			return;
		}

	}
	
}
