/*
 * Shows a flipping two-image splash screen while a background thread does three jobs: it checks
 * the server for a newer app version, makes sure the bundled database exists on internal and
 * external storage, and downloads the menu into the local database. The two worker threads
 * coordinate through the isupdate and isupdatemenu flags and through dohandler message codes: 0
 * flips the image, 1 opens IcityActivity and finishes, 2 shows the download dialog and 3 reports
 * failure. The splash thread keeps flipping while isupdatemenu is true, so the app only moves on
 * once the menu thread clears that flag. Without a network at start, only a settings prompt is
 * shown, and every way out of it ends the process.
 */
package mycity.zy.china;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import dialog.download.DownloadDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Rotate3D extends Activity {
    protected boolean _active = true;
    protected int _splashTime = 2000; // 时间延迟
    /**
     * Counts failed menu attempts after the first one; inidbandnet stops retrying once this
     * reaches 2, so updatemenu is called at most three times.
     */
    protected int initimes=0;
    private Rotate3dView rv=null;
    private Boolean isstop=false;
    /**
     * Set by updatemenu the first time a newer version is found, so the download dialog is posted
     * only once and the retry loop stops.
     */
    private Boolean isupdate=false;
    /**
     * While this is true the splash thread keeps flipping the image; only a successful menu
     * download clears it, which lets the splash thread send message 1.
     */
    private Boolean isupdatemenu=false;
    /**
     * Holds the last version attribute read from the server; because it is a field, it keeps its
     * value across checkversion calls when a reply has no files element.
     */
    private String version="";
    // 数据库文件名
    public static String dbName = "icity.db";
    private DisplayMetrics dm;
    Thread splashTread = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建储存卡目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	File f=new File(Environment.getExternalStorageDirectory() + "/icity/");
        	if(!f.exists()){
        		f.mkdir();
        	}
        }
        hasShortCut(this);
        if(!NetWorkStatus()){
            AlertDialog.Builder b = new AlertDialog.Builder(Rotate3D.this)
            .setTitle("没有可用的网络")
            .setMessage("是否对网络进行设置？");
            b.setPositiveButton("是", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Returning from the settings screen lands in onActivityResult, which ends the
                    // process on both OK and canceled, so the app must be started again after the
                    // network is changed.
                    startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
                }
            })
            .setNeutralButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                android.os.Process.killProcess(android.os.Process.myPid());
                }
             })
            .show();
        }else{
            // Reached only when a connected network exists at creation time.
            inidbandnet();
        }
    }
    /**
     * 初始化数据库和网络
     */
    private void inidbandnet(){
        // 装载参数
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        ll.setLayoutParams(ll_params);
        ll.setOrientation(LinearLayout.VERTICAL);
        // The view sizes its two images from the parent width and height, so both setters below
        // must run before setRotateImage.
        rv = new Rotate3dView(this);
        BitmapFactory.decodeResource(getResources(),
                R.drawable.start1);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Set width end height to fill screen
        rv.setParentWidth(dm.widthPixels);
        rv.setParentHeight(dm.heightPixels);
        rv.setRotateImage(R.drawable.start1, R.drawable.start2);
        ll.addView(rv);

        setContentView(ll);
        isupdatemenu=true;
        // Flips the image every 4 seconds until isupdatemenu turns false. The finally block sends
        // message 1 on a normal exit or an interrupt, so the main screen opens up to 4 seconds
        // after the menu finishes.
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    // 菜单更新期间每4秒翻转一次启动图
                    while (isupdatemenu) {
                        sleep(4000);
                        Rotate3D.this.dohandler.sendEmptyMessage(0);
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    Rotate3D.this.dohandler.sendEmptyMessage(1);
                }
            }
        };
        splashTread.start();
        // Retries updatemenu while it returns -1, waiting 1 second between calls. A found update
        // breaks out with errortag set, which leaves isupdatemenu true so the splash keeps
        // flipping behind the download dialog. Trace of repeated failures: call 1 fails and
        // initimes goes from 0 to 1; call 2 fails and it goes from 1 to 2; call 3 fails, 2 is not
        // below 2, so message 3 is sent.
        Thread inimenu = new Thread() {
            @Override
            public void run() {
                boolean errortag=false;
                while(updatemenu()==-1){
                    try {
                        if(isupdate){
                            errortag=true;
                            break;
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupted sleep skips the counter, so that pass does not count
                        // toward the limit.
                        continue;
                    }
                    if(initimes<2){
                        initimes++;
                    }else{
                        errortag=true;
                        Rotate3D.this.dohandler.sendEmptyMessage(3);
                        break;
                    }
                }
                // Any non-negative count, including zero items, counts as success and lets the
                // splash thread finish.
                if(!errortag){
                    isupdatemenu=false;
                }
            }
        };
        inimenu.start();
    }
      @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Both result codes end the process; any other code is left alone.
      switch(resultCode){
      case RESULT_OK:
          android.os.Process.killProcess(android.os.Process.myPid());
          break;
      case RESULT_CANCELED:
          android.os.Process.killProcess(android.os.Process.myPid());
          break;
      }
    }

    /**
     * Runs on the main thread, so the worker threads send a code here for every change to the UI.
     */
    private Handler dohandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case 0:
                    rv.DoRotation();
                    break;
                case 1:
                    Intent it_ext = new Intent();
                    it_ext.setClass(Rotate3D.this, IcityActivity.class);
                    Rotate3D.this.startActivity(it_ext);
                    Rotate3D.this.finish();
                    break;
                case 2:
                    final DownloadDialog dialog = new DownloadDialog(
                            Rotate3D.this, msg.obj.toString(), "有新的版本更新");
                    dialog.show();
                    break;
                case 3:
                    // 异常停止程序
                    new AlertDialog.Builder(Rotate3D.this)
                    .setTitle("提示")
                    .setMessage("从服务器获取数据失败")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    android.os.Process
                                    .killProcess(android.os.Process.myPid());
                                }
                            }).show();
                    break;
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * True only when an active network exists, reports itself connected and is in state CONNECTED;
     * no active network gives false.
     */
    private boolean NetWorkStatus() {
        boolean netSataus = false;
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()
                && info.getState() == NetworkInfo.State.CONNECTED) {
            netSataus = true;
        }
        return netSataus;
    }
    private static final int BUFFER_SIZE = 8192;
    /**
     * Only tests whether the file exists. dbpath must end with a separator because it is
     * concatenated directly with dbName.
     */
    public boolean checkDataBase(String dbpath) {
        boolean result = false;
        try {
            String databaseFilename =dbpath+ dbName;
            File f = new File(databaseFilename);
            // 检查数据库文件是否存在，若文件存在则返回true，即数据库已存在，否则返回false，数据库不存在
            if (f.exists()) {
                result = true;
            }
        } catch (SQLiteException e) {
        }
        return result;
    }

    /**
     * Overwrites the database file under dbpath with the raw icity resource. Opening the output
     * stream truncates any existing file before copying starts.
     */
    public void copyDataBase(String dbpath) throws IOException {
        String databaseFilenames = dbpath + dbName;
        File dir = new File(dbpath);
        // 判断文件是否存在，不存在则创建该文件夹
        if (!dir.exists()) {
            dir.mkdir();
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(databaseFilenames);// 得到数据库文件的写入流
        } catch (FileNotFoundException e) {
            throw e;
        }
        InputStream is = getResources().openRawResource(R.raw.icity);// 得到数据库文件的数据流

        // Copies in 8192-byte chunks; read returns -1 at the end of the stream, which ends the
        // loop.
        byte[] buffer = new byte[BUFFER_SIZE];
        int count = 0;
        try {
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
                os.flush();
            }
        } catch (IOException e) {
            // 复制中断时删除不完整的数据库文件，下次启动重新复制
            is.close();
            os.close();
            new File(databaseFilenames).delete();
            // Rethrown so the caller sees the failure; checkversion catches it and carries on.
            throw e;
        }
        try {
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取版本信息
     * @param url
     * @return
     */
    public String checkversion(String url) {
        // Returns the download URL when the server version differs from the version string
        // resource, otherwise an empty string. Any exception, including a connect timeout after 5
        // seconds, returns the value built so far, which is usually empty.
        String result = "";
        try {
            URL myURL = new URL(url);
            URLConnection conn = myURL.openConnection();
            conn.setConnectTimeout(5000);
            conn.connect();
            InputStream is = conn.getInputStream();
            if (is != null) {
                Document doc;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(is);
                is.close();
                Element root = doc.getDocumentElement();
                NodeList nodeList = root.getElementsByTagName("files");
                String downloadurl = "";
                String dbversion = "";
                // Every pass reads item 0, so the values always come from the first files element.
                // With no files element, downloadurl and dbversion stay empty and version keeps
                // its earlier value.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    downloadurl = "http://" + getString(R.string.hostip) + "/"
                            + nodeList.item(0).getAttributes().getNamedItem("url").getNodeValue();
                    version = nodeList.item(0).getAttributes().getNamedItem("version").getNodeValue();
                    dbversion = nodeList.item(0).getAttributes().getNamedItem("dbversion").getNodeValue();
                }
                if (!version.equals(getString(R.string.version))) {
                    NodeList filenode = root.getElementsByTagName("file");
                    String filename = filenode.item(0).getAttributes().getNamedItem("filename").getNodeValue();
                    result = downloadurl + "/" + filename;
                }

                // This database step runs whether or not an update was found. An existing internal
                // file is replaced only when dbversion differs from the dbversion resource, and a
                // missing one is always copied. A 100 ms sleep follows each copy.
                String DATABASE_PATH = getDatabasePath(dbName).getParent() + "/";
                if (checkDataBase(DATABASE_PATH)) {// 数据库地址
                    try {
                        if (!dbversion.equals(getString(R.string.dbversion))) {
                            copyDataBase(DATABASE_PATH);
                            Thread.sleep(100);
                        }
                    } catch (IOException e) {
                    }
                } else {
                    try {
                        copyDataBase(DATABASE_PATH);
                        Thread.sleep(100);
                    } catch (IOException mIOException) {
                    }
                }
                // The external copy follows the same rule, and a successful copy there returns
                // early with the same result.
                String DATABASE_PATHs = Environment.getExternalStorageDirectory() + "/icity/database/";
                if (checkDataBase(DATABASE_PATHs)) {// 数据库地址
                    try {
                                if (!dbversion.equals(getString(R.string.dbversion))) {
                                    copyDataBase(DATABASE_PATHs);
                                    Thread.sleep(100);
                                    return result;
                                }
                    } catch (IOException e) {
                    }
                } else {
                    try {
                    					copyDataBase(DATABASE_PATHs);
                    					Thread.sleep(100);
                    					return result;
                    } catch (IOException mIOException) {
                            }
                 }

            }
        } catch (Exception ex) {
               ex.getMessage();
        }
        return result;
    }
    /**
     * 更新菜单
     * @return
     */
    public int updatemenu() {
        // Returns the number of menu items stored, or -1 when an update is pending or any step
        // throws; inidbandnet retries on -1.
        int result=0;
        try {
            // 检查版本
            String dloadfile = checkversion("http://"
                    + getString(R.string.hostip)
                    + "/show_update.aspx");
            //判断是否存在更新
            if (dloadfile.equals("")) {
                DB_FUN icitydb = new DB_FUN(this);
                icitydb.openDB("write");
                // clearmenu is called before the menu request, so it runs even when the request
                // that follows fails.
                icitydb.clearmenu();
                icitydb.closeDB();
                icitydb.openDB("read");
                String updatetime = icitydb.lasttime();
                // When no time is recorded, 20120101 is used and sent as the update parameter.
                if (updatetime.equals("")) {
                    updatetime = "20120101";
                }
                icitydb.closeDB();
               //验证码
                Random r=new Random();
                String rnd="";
                for(int i=0;i<6;i++)
                rnd=rnd+String.valueOf(r.nextInt(10));
                String k2=MD5.getMD5(rnd+"YOUR_MENU_KEY_SALT").toLowerCase();
                String menuurl="http://"+ getString(R.string.hostip)+ "/show_menu.aspx?k1="+rnd+"&k2="+k2+"&update="+updatetime+"&types=0";
               //请求菜单
                URL myURL = new URL(menuurl);
                URLConnection conn = myURL.openConnection();
                // Connect timeout of 6 seconds.
                conn.setConnectTimeout(6000);
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader br = null;
                    // 获得返回结果
                    br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    DocumentBuilderFactory dbf = DocumentBuilderFactory
                            .newInstance();

                    DocumentBuilder db = dbf.newDocumentBuilder();
                    String xmlString = "";
                    try {
                    String temp = br.readLine();
                    while (temp != null) {
                        // Lines are joined without separators and then re-encoded with the
                        // platform default charset for parsing.
                        xmlString = xmlString + temp;
                        temp = br.readLine();
                    }
                    } finally {
                    br.close();
                    }
                    //解析XML
                    InputStream stream2 = new ByteArrayInputStream(
                            xmlString.getBytes());
                    DocumentBuilderFactory domfac = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder dombuilder = domfac.newDocumentBuilder();
                    Element docs = dombuilder.parse(
                            new InputSource(stream2)).getDocumentElement();

                    NodeList nodeList = docs.getElementsByTagName("menuitem");
                    //数据库写操作打开
                    icitydb.openDB("write");
                    int itemcount=nodeList.getLength();
                    // Each menuitem's child elements fill one MenuModule by element name; elements
                    // with no first child are skipped.
                    for (int i = 0; i < itemcount; i++) {
                        try{
                        NodeList cns = nodeList.item(i).getChildNodes();
                        MenuModule m = new MenuModule();
                        String fieldname = "";
                        String menuid = "";
                        String paritem = "";

                        for (int j = 0; j < cns.getLength(); j++) {
                            Node child = cns.item(j);
                            if (child instanceof Element) {
                                fieldname = child.getNodeName();
                                if(child.getFirstChild()!=null){
                                if (fieldname.equals("id")) {
                                    m.id = child.getFirstChild().getNodeValue();
                                    menuid = m.id;
                                } else if (fieldname.equals("parent")) {
                                    m.parent = child.getFirstChild()
                                            .getNodeValue();
                                } else if (fieldname.equals("itemname")) {
                                    m.itemname = child.getFirstChild()
                                            .getNodeValue();
                                } else if (fieldname.equals("icon")) {
                                    m.icon = child.getFirstChild()
                                            .getNodeValue();
                                } else if (fieldname.equals("describe")) {
                                    m.describe = child.getFirstChild()
                                            .getNodeValue();
                                } else if (fieldname.equals("package")) {
                                    m.packagename = child.getFirstChild()
                                            .getNodeValue();
                                } else if (fieldname.equals("activity")) {
                                    m.activity = child.getFirstChild()
                                            .getNodeValue();
                                } else if (fieldname.equals("action")) {
                                    m.action = child.getFirstChild()
                                            .getNodeValue();
                                } else if (fieldname.equals("type")) {
                                    m.type = child.getFirstChild().getNodeValue();
                                } else if (fieldname.equals("order")) {
                                    // A non-numeric order throws, so the catch below skips the
                                    // whole item and it is not counted.
                                    m.order = Integer
                                            .parseInt(child.getFirstChild()
                                                    .getNodeValue());
                                } else if (fieldname.equals("update")) {
                                    m.update = child.getFirstChild()
                                            .getNodeValue();
                                } else if (fieldname.equals("parameter")) {
                                    // Each parameter element's text is stored against menuid,
                                    // which is set only if the id element came earlier in the
                                    // item, so parameters listed before id are dropped. Parameter
                                    // rows added here stay even if the item fails later.
                                    NodeList pl = child.getChildNodes();
                                    for (int k = 0; k < pl.getLength(); k++) {

                                        if (pl.item(k) instanceof Element) {
                                            paritem = pl.item(k).getFirstChild().getNodeValue();
                                            if(!menuid.equals("")){
                                                icitydb.addmenupar(paritem, menuid);
                                            }
                                        }
                                    }
                                }
                                }
                            }
                        }
                        icitydb.addmenu(m);
                        // Counts only items that reached addmenu without throwing.
                        result =result+1;
                        }catch(Exception e){

                        }
                    }
                    icitydb.closeDB();

                }
            }else{
                    // Posts message 2 only once; later calls still return -1.
                    if(!isupdate){
                        isupdate=true;
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = dloadfile;
                        dohandler.sendMessage(msg);
                    }
                    result=-1;
            }
        } catch (Exception e) {
            e.getMessage();
            result=-1;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rt= false;
        // Back ends the process outright instead of finishing the activity; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            android.os.Process.killProcess(android.os.Process.myPid());  
            } else {
                    rt = super.onKeyDown(keyCode, event);
            }
        return rt;
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        }
    /**
     * Broadcasts a launcher install request whose shortcut opens this activity. The class name
     * starts with a dot, so it is resolved relative to the package, and duplicate is set to false.
     */
    private void addShortcut() {
        // 快捷方式的名称
         String appname = getString(R.string.app_name);
         // 快捷方式的图标
         Intent.ShortcutIconResource appicon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
         // 获取当前类名称
         String className = this.getLocalClassName();
         // 当用户点击在桌面创建的快捷方式时，会执行本Activity
         ComponentName app = new ComponentName(this.getPackageName(), "."
                         + className);
         Intent appIntent = new Intent(Intent.ACTION_MAIN);
         appIntent.setComponent(app);
         appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
         appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         appIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
         Intent addShortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
         addShortCut.putExtra("duplicate", false);
         addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appname);
         addShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, appicon);
         addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appIntent);
         sendBroadcast(addShortCut);
     }
/*
 * Follwing Method are used to delete Shortcut From Launcher
 */
     private void delShortcut() {
         // Broadcasts a launcher uninstall request naming the app label and this activity's fully
         // qualified class.
         Intent shortcut = new Intent(
                         "com.android.launcher.action.UNINSTALL_SHORTCUT");
         // 快捷方式名称
         shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
         String appClass = this.getPackageName() + "."
                         + this.getLocalClassName();
         ComponentName comp = new ComponentName(this.getPackageName(), appClass);
         shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
                         Intent.ACTION_MAIN).setComponent(comp));
         sendBroadcast(shortcut);
     }
    /**
     * 判断是否已经存在桌面快捷方式
     * @param context
     * @return
     */
    public static boolean hasShortCut(Context context){
        // Picks the launcher favorites provider: the older launcher authority below FROYO (API 8),
        // launcher2 from FROYO on. Returns true if any row has the app name as its title; the
        // cursor is closed on both outcomes, and a null cursor gives false.
        boolean result=false;
        String url="";
        // Prints the SDK level to standard output.
        System.out.println(Rotate3D.getSystemVersion());
        if(Rotate3D.getSystemVersion()<android.os.Build.VERSION_CODES.FROYO){
            url = "content://com.android.launcher.settings/favorites?notify=true";
        }else{
            url = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Uri.parse(url), null, "title=?",
                                        new String[] { context.getString(R.string.app_name)}, null);
        if (cursor != null&&cursor.moveToFirst())
        {
            result=true;
            cursor.close();
        }
        else if (cursor != null)
        {
            cursor.close();
        }
        return result;
    }
    private static int getSystemVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }
}
