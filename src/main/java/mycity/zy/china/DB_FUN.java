/*
 * Stores menu entries, their parameters and favorites in the app's SQLite database and reads them
 * back for the menu screens. A caller builds a DB_FUN, calls openDB, runs queries or writes
 * through the shared db field, then calls closeDB. Queries copy cursor rows into MenuModule or
 * MenuGroup arrays and return null when nothing matches or an exception occurs. Writers return the
 * SQL they ran, an empty string when the key is empty, or the id followed by the exception message
 * on failure. SQLiteDB only supplies the file name and schema version, and its onCreate creates no
 * tables.
 */
package mycity.zy.china;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DB_FUN {
	 private static final String dbname="icity.db";
      /**
       * Set only by openDB, so every other method needs openDB to have run first; before that,
       * each method's catch turns the failure into a null or empty result.
       */
      private SQLiteDatabase db;   
      private final Context ct;
      private SQLiteDB sdb;
     public DB_FUN(Context context)  
      {   
    	  ct=context;
    	  // Creating the helper does not open the file; that is deferred to openDB.
    	  sdb =new SQLiteDB(ct);
      }
   
     /**
      * Picks readable or writable access from Model. If the helper throws, and only when external
      * storage is mounted, the icity/database file on external storage is opened or created
      * instead; otherwise db keeps its previous value.
      */
     public void openDB(String Model)
     {
    	  try{ 
 	    	  if(Model=="read"){
 	    		  db=sdb.getReadableDatabase();
 	    	  }
 	    	  else{
 	    		 db=sdb.getWritableDatabase();
 	    	  }
 		    }catch(Exception ex)
 		    {
 		    	 // Fall back to a database file on external storage
 		    	 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
 			      {  
 			       final String EXTERN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/icity/database/";
 			       final File DB_PATH = new File(EXTERN_PATH+dbname);
 			       db=SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
 		    	  } 
 		    } 
     }
     public void closeDB()
     {
     	  // There is no catch here, so this throws if openDB never set db.
     	  db.close();
     } 
    
	 /**
	  * Matches rows on both menutype and parent, binding Type and then Parent, and reads all seven
	  * columns including package and activity.
	  */
	 public MenuModule[] querymenu(String Type,String Parent)
	   {
		  MenuModule[] menu=null;
		  Cursor cursor=null;
		   try {  
			     cursor = db.query("menugroup", new String[] {"id","itemname","describe","icon","actiontag","package","activity"}, "menutype=? and parent=?", new String[] {Type,Parent}, null, null, null);
			     
   				 // getCount sizes the array exactly, so i stays in bounds: three rows fill indexes
   				 // 0, 1 and 2.
   				 if(cursor.getCount()>0)
				 {
				  menu=new MenuModule[cursor.getCount()];
				  int i=0;
                  while(cursor.moveToNext()){
                	  menu[i]=new MenuModule();
                	  menu[i].id=cursor.getString(0);
                	  menu[i].itemname=cursor.getString(1);
                	  menu[i].describe=cursor.getString(2);
                	  menu[i].icon=cursor.getString(3);
                	  menu[i].action=cursor.getString(4);
                	  menu[i].packagename=cursor.getString(5);
                	  menu[i].activity=cursor.getString(6);
                	  i++;
                  }
				 }
				 cursor.close();
		   } catch (Exception ex) { }  
     
            return menu;
	   }
	   
	   /**
	    * Unlike querymenu, the caller passes the whole selection clause in Sort. It is bound with
	    * Type and then Parent, so it needs exactly two placeholders; a mismatch throws, is
	    * swallowed, and gives null. Only five columns are read, so packagename and activity stay
	    * unset.
	    */
	   public MenuGroup[] querygroupmenu(String Type,String Parent,String Sort)
	   {
		  MenuGroup[] menu=null;
		  Cursor cursor=null;
		   try {  
			     cursor = db.query("menugroup", new String[] {"id","itemname","describe","icon","actiontag"}, Sort, new String[] {Type,Parent}, null, null, null);
			     
   				 if(cursor.getCount()>0)
				 {
				  menu=new MenuGroup[cursor.getCount()];
				  int i=0;
                  while(cursor.moveToNext()){
                	  menu[i]=new MenuGroup();
                	  menu[i].id=cursor.getString(0);
                	  menu[i].itemname=cursor.getString(1);
                	  menu[i].describe=cursor.getString(2);
                	  menu[i].icon=cursor.getString(3);
                	  menu[i].action=cursor.getString(4);
                	  i++;
                  }
				 }
				 cursor.close();
		   } catch (Exception ex) { }  
     
            return menu;
	   }
	   
	    /**
	     * Reformats the newest updatetime in menugroup from yyyy-MM-dd HH:mm:ss to yyyyMMdd,
	     * dropping the time and the separators.
	     */
	    public String lasttime()
	   {
	         String lasttime="";
	         try { 
	        	  String sql="Select max(updatetime)as updatetime From menugroup";
	        	  Cursor cursor = db.rawQuery(sql,null);
	        	  // max() always yields one row, even on an empty table, so the null check below
	        	  // is what handles an empty table and leaves the result empty.
	        	  if(cursor.moveToNext()){ 
	        		   String cliendtime= cursor.getString(0);//客户端时间
	        		    if(cliendtime!=null)
	        		    {
	        		    SimpleDateFormat sDateFormat  =   new   SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                        // A value in any other layout fails to parse, and the catch returns the
                        // empty string.
                        Date date=sDateFormat.parse(cliendtime); 
                        SimpleDateFormat   sDateFormat1   =   new   SimpleDateFormat   ("yyyyMMdd");  
                        lasttime=sDateFormat1.format(date); 
	        		    }
	        		     
	        	  }
	        	  cursor.close();
		   }catch(Exception ex){}
	         return lasttime;
	    }
	    
	   /**
	    * replace into removes any row that conflicts on a unique or primary key, then inserts the
	    * new one, so writing the same entry twice leaves one row.
	    */
	   public String  addmenu(MenuModule item) 
	    {
	    	  String strSQL="";
	          try {  
	        	  
	        	  // An empty id writes nothing and returns an empty string. A null id throws here,
	        	  // and the catch returns the text null followed by the message.
	        	  if(!item.id.equals("")){
	               strSQL="replace into menugroup (id,parent,itemname,icon,describe,package,activity,actiontag,menutype,ordercol,updatetime) values(?,?,?,?,?,?,?,?,?,?,?)";
                   db.execSQL(strSQL,new Object[] {item.id,String.valueOf(item.parent),String.valueOf(item.itemname),String.valueOf(item.icon),String.valueOf(item.describe),String.valueOf(item.packagename),String.valueOf(item.activity),String.valueOf(item.action),String.valueOf(item.type),item.order,String.valueOf(item.update)});
	            }
	          }catch(Exception ex)
	          {
	             strSQL=item.id+ex.getMessage();
	          }
	          return strSQL;
	    }
	   /**
	    * Removes every menu row. Errors are swallowed, so the caller gets no signal of failure.
	    */
	   public void   clearmenu() 
	    {
	             try {  
		               String  strSQL="delete from menugroup" ;
		               db.execSQL(strSQL);
	             }catch(Exception ex)
	             {
	                String strSQL=ex.getMessage();
	             }
	    }  
	   /**
	    * Stores one parameter value for a menu id. IconAdapter later reads the first stored value
	    * back through querypar and uses it as a download address.
	    */
	   public String addmenupar(String Para,String menuid)
	   {
		   String strSQL="";
	          try {  
	        	  if(!Para.equals("")){
	               strSQL="replace into menupar (parvalue,menuid) values(?,?)";
                   db.execSQL(strSQL,new Object[] {Para,String.valueOf(menuid)});
	            } 
	          }catch(Exception ex)
	          {
	             strSQL=menuid+ex.getMessage();
	          }
	          return strSQL;
	   }
	   public String addfavorite(String id,String itemname)
	   {
		   String strSQL="";
	          try {  
	        	  if(!id.equals("")){
	               strSQL="replace into favorite (menuid,itemname) values(?,?)";
                   db.execSQL(strSQL,new Object[] {id,String.valueOf(itemname)});
                   // The toast appears only after execSQL returns without throwing.
                   Toast.makeText(ct,itemname+" 添加到收藏夹",Toast.LENGTH_SHORT).show();
	            } 
	          }catch(Exception ex)
	          {
	             strSQL=id+ex.getMessage();
	          }
	          return strSQL;
	   }
	   
	   public String delfavorite(String id)
	   {
		   String strSQL="";
	          try {  
	        	  if(!id.equals("")){
	               strSQL="delete from  favorite where menuid=?";
                   db.execSQL(strSQL,new Object[] {id});
	            } 
	          }catch(Exception ex)
	          {
	             strSQL=id+ex.getMessage();
	          }
	          return strSQL;
	   }
	   
       /**
        * Returns every stored value for menuid in cursor order, or null when there are none.
        * Callers test for null rather than for length.
        */
       public String[] querypar(String menuid)
	   {
		    String[] par=null;
		    try{
		    Cursor cursor = db.query("menupar", new String[] {"parvalue"}, "menuid=?", new String[] {menuid}, null, null, null);
 			if(cursor.getCount()>0)
			{
			  par=new String[cursor.getCount()];
			  int i=0;
               while(cursor.moveToNext()){
                  	par[i]=cursor.getString(0);
                  	i++;
               }
			 }
			 cursor.close(); 
		    }catch(Exception ex){}
            return par;
	   }
       
      public MenuModule[] queryfavorite()
	   {
		   MenuModule[] Menu_favorite=null;
		   	try{
		   	  // The join drops any favorite whose menugroup row is missing, for example after
		   	  // clearmenu.
		   	  String sql="Select m.[id],m.[itemname],m.[describe],m.[icon],m.[actiontag],m.[package],m.[activity] From MAIN.[favorite] f,menugroup m where m.[id]=f.[menuid]" ;
   	          
			  Cursor cursor = db.rawQuery(sql, null);
			  if(cursor.getCount()>0)
			  {
				  Menu_favorite=new MenuModule[cursor.getCount()];
			     int i=0;
             
			     while(cursor.moveToNext()){
            	  Menu_favorite[i]=new MenuModule();
            	  Menu_favorite[i].id=cursor.getString(0);
            	  Menu_favorite[i].itemname=cursor.getString(1);
            	  Menu_favorite[i].describe=cursor.getString(2);
            	  Menu_favorite[i].icon=cursor.getString(3);
            	  Menu_favorite[i].action=cursor.getString(4);
            	  Menu_favorite[i].packagename=cursor.getString(5);
            	  Menu_favorite[i].activity=cursor.getString(6);
            	  i++;
              } 
			     
			  }
			  cursor.close(); 
		   	}catch(Exception ex){
		   	}
         return Menu_favorite;
	   } 
	
	   /**
	    * Opens the database at schema version 1. Because onCreate is empty, the queries rely on
	    * the tables already being in the file.
	    */
	   private static class SQLiteDB extends SQLiteOpenHelper{  
      
		    public SQLiteDB(Context context) {  
		   super(context, dbname, null, 1);  
	  }  
      
    @Override  
     public void onCreate(SQLiteDatabase sdb) {   	 
  }  
      
    @Override  
        	public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {  
        	// Delegates to the empty onCreate, so a version change alters no schema.
        	onCreate(sdb);  
    }  
	   }  
}
