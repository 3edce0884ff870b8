/*
 * Shows menu entries as icon cells in a GridView and opens the matching screen or app when a cell
 * is tapped. loadData copies the constructor's array into mModels and turns each icon name into a
 * full URL. getView binds cells from mModels, tagging each cell with its position and each caption
 * with its entry. The click listener reads that caption tag and routes on the action code. Icons
 * load through ImageLoad, whose listener finds the cell again by its position tag.
 */
package mycity.zy.china;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dialog.download.DownloadDialog;

import java.util.Vector;

public class IconAdapter extends BaseAdapter {
	private final Context mContext;
	private LayoutInflater mInflater;
	private Vector<MenuModule> mModels = new Vector<MenuModule>();
	/**
	 * Read only by loadData; the adapter itself serves mModels.
	 */
	private MenuModule[] Menu_main;
	private int MenuCount=0;
	public boolean loading=false;
	private GridView mListView;
	public IconAdapter(Context context,GridView listView,MenuModule[] Menuitem) {
		mInflater = LayoutInflater.from(context);
		syncImageLoader = new ImageLoad();
		mListView=listView;
		Menu_main=Menuitem;
		if(Menu_main!=null){
		MenuCount=Menu_main.length;
		}
		mContext=context;
	}
	
	/**
	 * Must run before the grid shows anything, because getCount reads mModels. Calling it again
	 * appends duplicates unless clean runs first.
	 */
	public void loadData(){
			if(Menu_main!=null){
			  for(int i=0;i<Menu_main.length;i++)
			  {
			     try{ 
			        // An entry that throws here, for example a null element, is skipped and the
			        // rest still load.
			        addBook(Menu_main[i].id,Menu_main[i].itemname,Menu_main[i].describe,"http://"+mContext.getString(R.string.iconurl)+"/"+Menu_main[i].icon,Menu_main[i].action,Menu_main[i].packagename,Menu_main[i].activity);
			     }catch(Exception ex) {}
		      }
			}
	}
    
    /**
     * Created without a Looper, so it handles messages on the thread that built the adapter.
     * Message 0 refreshes the grid, and other codes are ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                notifyDataSetChanged();
                loading=false;
                break;
            }
        }
    };
    
	public void addBook(String id,String itemname,String describe, String icon,String actiontag,String packagename,String activity) {
		try{
		MenuModule model = new MenuModule();
		model.id=id;
		model.itemname=itemname;
		model.describe=describe;
		model.icon=icon;
		model.action=actiontag;
		model.packagename=packagename;
		model.activity=activity;
		mModels.add(model);
		}catch(Exception ex)
		{
			toastInfo(mListView,ex.getMessage());
		}
	}
	
	/**
	 * Does not notify the grid, so follow it with notifyDataSetChanged or message 0.
	 */
	public void clean() {
		mModels.clear();
	}

	public int getCount() {
		return mModels.size();
	}

	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		if(position >= getCount()){
        	return null;
        }
		return mModels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Action 1 opens ShowTopic, actions 2, 3 and 5 open ShowWeb, and action 4 launches an
	 * installed app or offers its download. Any exception is shown as a toast.
	 */
	View.OnClickListener itemclick = new View.OnClickListener() {   
		public void onClick(View v) { 
			try{ 
			v.setPressed(true);
			TextView textview = (TextView) v.findViewById(R.id.imgtext);
			// getView set this tag, so it is the entry that the tapped cell currently shows.
			MenuModule model=(MenuModule) textview.getTag();
			
			if(model.action.equals("1"))  //活动或通知
			{
				
				  Intent it_ext=new Intent();
				  it_ext.setClass(v.getContext(),ShowTopic.class);
				  it_ext.putExtra("menuid",model.id);
				  it_ext.putExtra("action",model.action);
				  mContext.startActivity(it_ext);
			}
			else if( model.action.equals("2")||model.action.equals("3")||model.action.equals("5"))
			{
				  Intent it_ext=new Intent();
				 it_ext.setClass(mContext, ShowWeb.class);   
				  it_ext.putExtra("menuid",model.id);
				  it_ext.putExtra("action",model.action);
                  mContext.startActivity(it_ext);
			}
			else if(model.action.equals("4"))  //功能模块
			{
				  PackageInfo packageInfo=null;
				  try {
					  // getPackageInfo throws when the package is not installed; packageInfo stays
					  // null and selects the download branch.
					  packageInfo = mContext.getPackageManager().getPackageInfo(model.packagename,0);
				  } catch (PackageManager.NameNotFoundException e) {
					 
					e.printStackTrace();
				 }  
				  if(packageInfo ==null)
				  {
					  toastInfo(v,model.packagename+"没有安装");
					  //如果没有安装，则下载与版本有关的安装程序
					  DB_FUN icitydb=new DB_FUN(mContext);
		          	  icitydb.openDB("read");
		          	  String par[]=icitydb.querypar(model.id);
		          	  icitydb.closeDB();
		          	  String tourl="";
		          	  if(par!=null)
		          	  {
		          		  tourl=par[0];
		          		  if(tourl.indexOf("://")==-1) 
		          		  {
		          			  tourl="http://"+tourl;
		          		  }
		          	  }
		          	  else
		          	  {
		          		  toastInfo(v,model.packagename+"没有找到下载文件");
		          		  return;
		          	  }
		          	  
		              DownloadDialog dialog=new DownloadDialog(mContext,tourl,model.itemname+"更新"); 
		              dialog.show();
				  }
				  else{
				
				  Intent it_other=new Intent();  
				  // Starts the other app's activity by the explicit package and class names from
				  // the menu row.
				  it_other.setClassName(model.packagename, model.activity);  
				  mContext.startActivity(it_other);
				  }
			}
			else
			{
				// Unknown codes only show the item name followed by the code.
				toastInfo(v,model.itemname+model.action);
			}
			 
			}catch(Exception ex){
			   toastInfo(v,ex.getMessage());
			}
			} 
	   };
	   ImageLoad syncImageLoader;
		ImageLoad.OnImageLoadListener imageLoadListener =new ImageLoad.OnImageLoadListener() {

			@Override
			public void onImageLoad(Integer position,
					Drawable drawable) {
				// findViewWithTag matches the position tag from getView. A cell recycled for
				// another position no longer carries that tag, so a late image is dropped rather
				// than drawn on the wrong entry.
				View view = mListView.findViewWithTag(position);
				if (view != null) {
					
					ImageView iconImageView = (ImageView) view
					.findViewById(R.id.imgicon);
						iconImageView.setBackgroundResource(android.R.color.transparent);
					     iconImageView.setImageDrawable(drawable);
				}
			}

			@Override
			public void onError(Integer position) {
				// Looked up before the try so the catch can name the item in its toast.
				MenuModule item = (MenuModule) getItem(position);
				try{
				View view = mListView.findViewWithTag(position);
				if (view != null) {
					ImageView iconImageView = (ImageView) view
							.findViewById(R.id.imgicon);
					iconImageView.setBackgroundResource(android.R.color.transparent);
				}
				} catch(Exception ex){ 
					String message=item.itemname+"图标加载错误";
					toastInfo(mListView,message);
					}
			}
		};
	 
	public View getView(int position, View convertView, ViewGroup parent) {
		 if (convertView == null) {
			 // Recycled cells keep their old views, so the tag, caption and listener are all set
			 // again below.
			 convertView = mInflater.inflate(R.layout.gv, null);
		 }
		 MenuModule model = mModels.get(position);
		 convertView.setTag(Integer.valueOf(position));  
		 
		 
		 ImageView imageview=(ImageView) convertView.findViewById(R.id.imgicon);
		 imageview.setBackgroundResource(android.R.color.transparent);
		 TextView sItemTitle = (TextView) convertView.findViewById(R.id.imgtext);
		 sItemTitle.setText(model.itemname);
		 sItemTitle.setTag(model);
		 
		 convertView.setClickable(true);  
		 convertView.setOnClickListener(itemclick);
		 // Each bind starts a load, and the result returns through imageLoadListener keyed by
		 // position.
		 syncImageLoader.loadImage(position, mModels.get(position).icon,
		 			imageLoadListener);
		return convertView;
	}

	
	private void toastInfo(View convertView,String info)
    {
    	// Uses the view's own context, so any attached view such as the grid or the tapped cell
    	// works.
    	Toast.makeText(convertView.getContext(),info, Toast.LENGTH_SHORT).show();  
    }

}
