/*
 * Adapts an array of MenuGroup objects into a two-level expandable list. Groups are copied in
 * pages of up to twenty by loadData, and each group's children come from its childmenu array. The
 * constructor wires the list's listeners: expanding a group collapses the others, scroll state
 * locks or unlocks the ImageLoad worker, and idle, expand or collapse calls loadImage for the
 * visible groups. Group rows are tagged with their Integer position so imageLoadListener can find
 * them again with findViewWithTag. Tapping a child opens ShowWeb, launches an installed package's
 * activity or offers a download, and the ib_sc and child_sc image views add favorites through
 * DB_FUN.
 */
package mycity.zy.china;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dialog.download.DownloadDialog;

import java.util.ArrayList;

public class TreeViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Groups currently shown. It grows only through addBook, so getGroupCount counts the pages
	 * loadData has copied in, not MenuCount.
	 */
	private ArrayList<MenuGroup> mGroup = new ArrayList<MenuGroup>();
	private LayoutInflater inflater, cinflater;
	ExpandableListView Exlistview;
	ImageLoad ImageLoader;
    /**
     * While loading is true, scroll-state changes are ignored. isfirstload makes getGroupView
     * request icons itself; scrolling, expanding, collapsing or clicking a group clears it.
     */
    public boolean loading = false,isfirstload=false;
    private MenuGroup[] Menu_main;
    private int MenuCount = 0;
    public boolean firstload=false;
    
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    notifyDataSetChanged();
                    loading = false;
                    break;
            }
        }
    };

    OnScrollListener onScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Idle unlocks the loader and requests icons for the visible rows. Touch-scroll and
			// fling call ImageLoader.lock so icon work pauses while the list moves.
			if (!loading) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        DebugUtil.debug("SCROLL_STATE_IDLE");
                        loadImage();
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    	isfirstload=false;
                        ImageLoader.lock();
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        DebugUtil.debug("SCROLL_STATE_FLING");
                        ImageLoader.lock();
                        break;
                }
            }
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
    private Context mContext;
	/**
	 * beginindex is the next Menu_main index to page in; endindex is the exclusive end of the
	 * latest page.
	 */
	private int beginindex = 0, endindex = 0;
	
	public TreeViewAdapter(Context context, ExpandableListView exlist,MenuGroup[] Menuitem) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(context);
		cinflater = LayoutInflater.from(context);
	    Exlistview=exlist;
	    Exlistview.setCacheColorHint(Color.TRANSPARENT);
	    Exlistview.setOnChildClickListener(ChildClickListener);
	    Exlistview.setOnGroupCollapseListener(new OnGroupCollapseListener()
	    {
	 
			@Override
			public void onGroupCollapse(int groupPosition) {
				try
				{
					
					// Collapsing changes which rows are visible, so icons are requested again.
					// Exceptions are swallowed here.
					isfirstload=false;
					loadImage();
				}catch(Exception e){}	
			}
	    	
	    });
	    Exlistview.setOnGroupExpandListener((new OnGroupExpandListener()
	    {

			@Override
			public void onGroupExpand(int groupPosition) {
				try
				{
				    isfirstload=false;
				    // keep only the expanded group open
				    for(int i = 0;i < mGroup.size();i++)
				    {
				    	if(groupPosition != i){
				    	    Exlistview.collapseGroup(i);
				    	}
				    }
				    loadImage();
					// A group past the middle and beyond index 3 switches to always-scroll
					// transcript mode; others use normal mode. With 10 groups, group 6 passes (6>5
					// and 6>3), but group 5 does not, since 5 is not greater than 5.
					if(groupPosition>mGroup.size()/2&&groupPosition>3){
					    Exlistview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
					else
					{
						Exlistview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					}
				}catch(Exception ex){
					 toastInfo(Exlistview,ex.getMessage());
				}
			}
	    		    	
	    }));
	    Exlistview.setOnGroupClickListener(new OnGroupClickListener()
	    {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets the list expand the group as usual. Returning true consumes
				// the click, so a group with no children never expands, and a thrown exception
				// also blocks expansion after a toast.
				boolean flag=false;
				isfirstload=false;
				try{
					if(getChildrenCount(groupPosition)>0)
					{ 
					  parent.setSelectedGroup(groupPosition);
					  flag=false;
					}
					else
					{flag=true;}
				}
				catch(Exception ex)
				{
				  toastInfo(Exlistview,ex.getMessage());
				  flag= true;
				}
				return flag;
			}
	    	
	    	
	    });
	    ImageLoader=new ImageLoad();    
		Menu_main =Menuitem;
		// A null array leaves MenuCount at 0, so loadData adds nothing.
		if (Menu_main != null) {
			MenuCount = Menu_main.length;
		}
	    Exlistview.setOnScrollListener(onScrollListener);
	}

	private void loadmenu() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (loading) {
						Thread.sleep(1000);
						loadData();
						mHandler.sendEmptyMessage(0);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// adds the next page of up to 20 groups
	public void loadData() {
		int i = 0;
		if (Menu_main != null) {
			// With MenuCount 45, successive calls add [0,20), [20,40) and [40,45). Once beginindex
			// reaches MenuCount, further calls add nothing.
			if (beginindex + 20 < MenuCount) {
				endindex = beginindex + 20;
			} else {
				endindex = MenuCount;
			}
			for (i = beginindex; i < endindex; i++) {
				try {
					// Rewrites the shared element's icon field in place into a full URL built from
					// R.string.iconurl. beginindex only advances, so each element gets the prefix
					// once.
					Menu_main[i].icon = "http://" +mContext.getString(R.string.iconurl)+"/"+Menu_main[i].icon;
					addBook(Menu_main[i]);
				} catch (Exception e) {
				}
			}
			// After the loop i equals endindex even when some entries threw, so failed entries are
			// skipped rather than retried.
			beginindex = i;
		}
	}
	private OnClickListener groupbutton_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{	
			// The tag is the MenuGroup that getGroupView stored on this view.
			MenuGroup model = (MenuGroup)v.getTag();
			DB_FUN db_main = new DB_FUN(mContext);
			db_main.openDB("write");
			db_main.addfavorite(model.id,model.itemname);
			db_main.closeDB();
			} 
			catch (Exception e) {
				toastInfo(v, e.getMessage());	
			}		
		}
	};
	 private OnClickListener childbutton_listener = new OnClickListener()
		{
			public void onClick(View v){
				try
				{ 
					// The tag has the form "group_child" and is set in getChildView; "3_1" reaches
					// Menu_main[3].childmenu[1]. This indexes Menu_main, which lines up with
					// mGroup positions because pages are added in array order from index 0.
					String[] ids=v.getTag().toString().split("_");
					int gid=Integer.parseInt(ids[0]);
					int mid=Integer.parseInt(ids[1]);
					DB_FUN db_main = new DB_FUN(mContext);
					db_main.openDB("write");
					db_main.addfavorite(Menu_main[gid].childmenu[mid].id,Menu_main[gid].childmenu[mid].itemname);
					db_main.closeDB();
				}
				catch (Exception e){
					toastInfo(v, e.getMessage());
				}
			}
		};
	ExpandableListView.OnChildClickListener ChildClickListener=new ExpandableListView.OnChildClickListener(){
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		v.setSelected(true);
		try{
	    // The row's tag is the MenuModule set in getChildView.
	    final MenuModule model=(MenuModule)v.getTag();		
	    if(model.action.equals("2")||model.action.equals("3")||model.action.equals("5")) //网站
	    {
	    	Intent it_ext= new Intent(); 
	    	it_ext.setClass(mContext,ShowWeb.class);
	 	    it_ext.putExtra("menuid", model.id);
	 	    it_ext.putExtra("action", model.action);
	 	    mContext.startActivity(it_ext);
	    }
	    else if(model.action.equals("4"))//软件
	    { 
		  PackageInfo packageInfo=null;   
		  try   
	      {   
			// getPackageInfo throws NameNotFoundException when the package is absent. packageInfo
			// then stays null, and the download branch runs.
			packageInfo = mContext.getPackageManager().getPackageInfo(model.packagename, 0);   
		  }   
		  catch (NameNotFoundException e)   
		  {   
			e.printStackTrace();   
		  } 
		  if(packageInfo==null){
			String packname=model.packagename;
		    toastInfo(parent,packname+"没有安装,尝试请求下载");
		    DB_FUN icitydb=new DB_FUN(mContext);
		    icitydb.openDB("read");
		    String[] par=icitydb.querypar(model.id);
		    icitydb.closeDB();
		    String tourl="";
		    if(par!=null)
		    {
		        tourl=par[0];	
		        if(tourl.indexOf("://")==-1)
		        {	tourl="http://" + tourl;         	
		        }
		    }
		    else
		    {
		       toastInfo(parent,packname+"没有找到下载文件");	
		       return true;
		    }
		    final DownloadDialog dialog=new DownloadDialog(mContext,tourl,model.itemname+"更新");
		    dialog.show();
		  }
		  else
		  {
			Intent it_other= new Intent();
	        // Starts the named activity inside the installed package by explicit component.
	        it_other.setClassName(model.packagename,model.activity);
            mContext.startActivity(it_other); 
		  }
	    }
	    else
	    {
	    	toastInfo(v,model.itemname);
	    }
		}
		catch(Exception ex){
			toastInfo(parent,ex.getMessage());
		}
		// The click is always consumed, including the paths that only show a toast.
		return true;
	}

	};
	public void addBook(MenuGroup model) {
		try {
			mGroup.add(model);
		} catch (Exception e) {
			toastInfo(Exlistview,e.getMessage());
		}
	}
	
	public void clean(){
		mGroup.clear();
	}
	public void loadImage() {		
		int start = Exlistview.getFirstVisiblePosition();		
	    int end = Exlistview.getLastVisiblePosition();		
		// getLastVisiblePosition returns -1 when nothing is laid out. The range then runs up to
		// the last group index.
		if (end == -1) {			
			end = getGroupCount()-1;		
			}		
		ImageLoader.unlock();		
		for (int i = start; i <= end; i++) {			
			try {				
				if(Exlistview.getItemAtPosition(i)==null){}				
				else{					
					// Visible rows mix groups and children, and only MenuGroup rows get icons. A
					// flat list position is not a group index, so the group is found with indexOf,
					// and that index is the key the listener receives back.
					if(Exlistview.getItemAtPosition(i).getClass().getSimpleName().equals("MenuGroup"))
					{						
					   int gid=mGroup.indexOf(Exlistview.getItemAtPosition(i));	
					   ImageLoader.loadImage(gid, mGroup.get(gid).icon,imageLoadListener);				
					}				
				}			
				}			
			catch(Exception ex){
				toastInfo(Exlistview, i+ex.getMessage());
			}
			
		}	

    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
	    MenuGroup model= mGroup.get(groupPosition);
		Object retobj = null;
		// When a group's childsize is 0, every child position returns null.
		if(model.childsize>0)
		{
			MenuModule[] child=model.childmenu;
			retobj=child[childPosition];
		}
		return retobj;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// All children share id 0; hasStableIds returns false, so the list does not rely on these
		// ids.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Rows are recycled. When the group has children, the tag, title and button listener are
		// reassigned on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_child, null);
		}

		try{
		MenuGroup model=  mGroup.get(groupPosition);
		if(model.childsize>0)
		{
           MenuModule childmodel=model.childmenu[childPosition];	
		   convertView.setTag(childmodel);
		   TextView sItemTitle = (TextView) convertView.findViewById(R.id.childItemTitle);	
		   sItemTitle.setText(childmodel.itemname);
		   String tagstr=String.valueOf(groupPosition)+"_"+String.valueOf(childPosition);
		   ImageView ib_sc = (ImageView) convertView.findViewById(R.id.child_sc);		
		   ib_sc.setTag(tagstr);		   
		   ib_sc.setOnClickListener(childbutton_listener); 
		}
		}
		catch(Exception e){
			 toastInfo(parent, e.getMessage());
		}
		return convertView;
		}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from childsize, not childmenu.length. If childsize is larger,
		// getChildView's array access throws and is reported by toast.
		return mGroup.get(groupPosition).childsize;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object gro = null;
		// An out-of-range position returns null instead of throwing.
		if (groupPosition >= getGroupCount()) {

		} else {
			gro = mGroup.get(groupPosition);
		}
		return gro;
	}

	@Override
	public int getGroupCount() {
		return mGroup.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
 
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_group, null);
		}
		MenuGroup model = mGroup.get(groupPosition);
		// The boxed Integer position lets imageLoadListener find this row with findViewWithTag,
		// which compares tags by equals against the Integer the loader passes back.
		convertView.setTag(groupPosition);
		
		ImageView sItemIcon = (ImageView) convertView.findViewById(R.id.sItemIcon);
		// Clears any white background left on a recycled row by an earlier icon error.
		sItemIcon.setBackgroundResource(android.R.color.transparent);		
		TextView view = (TextView) convertView.findViewById(R.id.sItemTitle);
		TextView sItemInfo = (TextView) convertView.findViewById(R.id.sItemInfo);
		sItemInfo.setText(model.itemname);
		ImageView ib_sc = (ImageView) convertView.findViewById(R.id.ib_sc);
		ib_sc.setTag(model);
		ib_sc.setClickable(true);
		ib_sc.setOnClickListener(groupbutton_listener);
		if(isfirstload){
		    ImageLoader.loadImage(groupPosition,mGroup.get(groupPosition).icon,imageLoadListener);
		}
		return convertView;
	}
    
	ImageLoad.OnImageLoadListener imageLoadListener = new ImageLoad.OnImageLoadListener() {
        public void onImageLoad(Integer t, Drawable drawable) {		
        	// The loader passes back the group index. If that row has scrolled away, no view
        	// carries the tag and the drawable is dropped.
        	View view = Exlistview.findViewWithTag(t);			
        	if (view != null) {   
        	    ImageView sItemIcon = (ImageView) view.findViewById(R.id.sItemIcon);   	 
        		sItemIcon.setBackgroundResource(android.R.color.transparent);
        		sItemIcon.setImageDrawable(drawable);				
        	}			
         }
		@Override
		public void onError(Integer t) {
		   // When loading fails, the icon slot gets a white background if the row is still on
		   // screen.
		   MenuGroup model =(MenuGroup)getGroup(t);
		   try{
		   
		   View view = Exlistview.findViewWithTag(t); 
			if (view != null) {
				ImageView sItemIcon=(ImageView) view.findViewById(R.id.sItemIcon); 
				sItemIcon.setBackgroundResource(android.R.color.white);
			}
		   }catch(Exception ef){toastInfo(Exlistview,model.itemname+"图标加载错误");}
		}
	};
	
	private Object getResources() {
		return null;
	}
	

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
    private void toastInfo(View convertView,String text){
    	// Uses the context of whichever view is passed in, so any attached view can raise the
    	// toast.
    	Toast.makeText(convertView.getContext(), text, Toast.LENGTH_SHORT).show();
    	}
}
