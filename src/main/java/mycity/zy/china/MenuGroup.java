/*
 * Holds one menu group as public mutable fields, with its child MenuModule entries in childmenu
 * and their count in childsize; the constructor stamps update with the creation time.
 */
package mycity.zy.china;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MenuGroup {

	/**
	 * HH is the 24-hour clock, so a group created at 14:05:09 gets "14:05:09".
	 */
	public MenuGroup() {
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        
		DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, Locale.CHINA);
		update=sDateFormat.format(new java.util.Date());     
		// childsize starts at 0 while childmenu stays null, and this class never updates one when
		// the other changes.
		childsize=0;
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
	public MenuModule [] childmenu;
	public int childsize;
}
