package mycity.zy.china;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stamped at creation like MenuGroup, in 24-hour form; string fields start as "" while parameter
 * stays null until set.
 */
public class MenuModule implements Serializable{

	
	public MenuModule() {
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        
		DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, Locale.CHINA);
		update=sDateFormat.format(new java.util.Date());     
	}
	public String id="";
	public String parent="";
	public String itemname="";
	public String icon="";
	public String describe="";
	public String packagename="";
	public String activity="";
	public String action="";
	public String type="";
	public int order=0;
	public String update;
	public String [] parameter;
}
