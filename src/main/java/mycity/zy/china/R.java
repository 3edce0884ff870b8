package mycity.zy.china;

/** 
   Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int loading_l=0x7f040000;
        public static final int push_left_in=0x7f040001;
        public static final int push_left_out=0x7f040002;
        public static final int push_right_in=0x7f040003;
        public static final int push_right_out=0x7f040004;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060002;
        public static final int black_1=0x7f060003;
        public static final int gray=0x7f060004;
        public static final int green=0x7f060000;
        public static final int listTitle=0x7f060007;
        public static final int pink=0x7f060006;
        public static final int red=0x7f060005;
        /** 白
         */
        public static final int white=0x7f060001;
    }
    public static final class dimen {
        /**  底部菜单选项文字大小  
         */
        public static final int bottom_tab_font_size=0x7f070002;
        /**  底部菜单Drawable到控件边界的距离 
         */
        public static final int bottom_tab_padding_drawable=0x7f070000;
        /**  底部菜单Drawable到上文字的的距离 
         */
        public static final int bottom_tab_padding_up=0x7f070001;
    }
    public static final class drawable {
        public static final int add=0x7f020000;
        public static final int add_on=0x7f020001;
        public static final int ads1=0x7f020002;
        public static final int ads2=0x7f020003;
        public static final int ads3=0x7f020004;
        public static final int ads4=0x7f020005;
        public static final int arrow=0x7f020006;
        public static final int arrow_on=0x7f020007;
        public static final int back=0x7f020008;
        public static final int back_on=0x7f020009;
        public static final int bg=0x7f02000a;
        public static final int blackarrow=0x7f02000b;
        public static final int btn=0x7f02000c;
        public static final int btn_ent=0x7f02000d;
        public static final int btn_ent_s=0x7f02000e;
        public static final int btn_return=0x7f02000f;
        public static final int btn_return_on=0x7f020010;
        public static final int button_add=0x7f020011;
        public static final int button_close=0x7f020012;
        public static final int button_delete=0x7f020013;
        public static final int button_return=0x7f020014;
        public static final int buttonbg=0x7f020015;
        public static final int buttonbg_on=0x7f020016;
        public static final int child_select=0x7f020017;
        public static final int close=0x7f020018;
        public static final int close_on=0x7f020019;
        public static final int cloudy=0x7f02001a;
        public static final int dark=0x7f02001b;
        public static final int day0=0x7f02001c;
        public static final int day1=0x7f02001d;
        public static final int day10=0x7f02001e;
        public static final int day11=0x7f02001f;
        public static final int day13=0x7f020020;
        public static final int day17=0x7f020021;
        public static final int day18=0x7f020022;
        public static final int day2=0x7f020023;
        public static final int del=0x7f020024;
        public static final int del_on=0x7f020025;
        public static final int dialog=0x7f020026;
        public static final int download=0x7f020027;
        public static final int exlist_select=0x7f020028;
        public static final int filled_box=0x7f020029;
        public static final int firstmenubg=0x7f02002a;
        public static final int firstmenubg_on=0x7f02002b;
        public static final int forward=0x7f02002c;
        public static final int forward_on=0x7f02002d;
        public static final int home_btn_bg=0x7f02002e;
        public static final int home_img_ratio=0x7f02002f;
        public static final int home_img_ratio_selected=0x7f020030;
        public static final int ic_launcher=0x7f020031;
        public static final int icon1=0x7f020032;
        public static final int index=0x7f020033;
        public static final int index_looks=0x7f020034;
        public static final int list_line=0x7f020035;
        /**  动画Drawable背景 
         */
        public static final int loading_l001=0x7f020036;
        public static final int loading_l002=0x7f020037;
        public static final int loading_l003=0x7f020038;
        public static final int loading_l004=0x7f020039;
        public static final int loading_l005=0x7f02003a;
        public static final int loading_l006=0x7f02003b;
        public static final int loading_l007=0x7f02003c;
        public static final int loading_l008=0x7f02003d;
        /**  底部菜单栏背景色 
         */
        public static final int maintab_toolbar_bg=0x7f02003e;
        public static final int menuitem_selectfont=0x7f02003f;
        public static final int nav_back=0x7f020040;
        public static final int nav_cancel=0x7f020041;
        public static final int nav_forward=0x7f020042;
        public static final int nav_refresh=0x7f020043;
        public static final int navbarbg=0x7f020044;
        public static final int night_02=0x7f020045;
        public static final int rc_item_bg=0x7f020046;
        public static final int refresh=0x7f020047;
        public static final int refresh_on=0x7f020048;
        public static final int scrollbar=0x7f020049;
        public static final int searchbutton=0x7f02004a;
        public static final int searchinputbg=0x7f02004b;
        public static final int secondmenubg=0x7f02004c;
        public static final int secondmenubg_on=0x7f02004d;
        public static final int shouyeselector=0x7f02004e;
        public static final int start1=0x7f02004f;
        public static final int start2=0x7f020050;
        public static final int stop=0x7f020051;
        public static final int stop_on=0x7f020052;
        public static final int tab_bar_bg=0x7f020053;
        public static final int tab_two_highlight=0x7f020054;
        public static final int titlebg=0x7f020055;
        public static final int topbar_bg=0x7f020056;
        public static final int topmenu1=0x7f020057;
        public static final int topmenu1_on=0x7f020058;
        public static final int topmenu2=0x7f020059;
        public static final int topmenu2_on=0x7f02005a;
        public static final int topmenu3=0x7f02005b;
        public static final int topmenu3_on=0x7f02005c;
        public static final int topmenu4=0x7f02005d;
        public static final int topmenu4_on=0x7f02005e;
        public static final int x_icon_more=0x7f02005f;
        public static final int x_icon_selected=0x7f020060;
        public static final int x_icon_shezhi=0x7f020061;
        public static final int x_icon_shouye=0x7f020062;
        public static final int x_icon_shouye_selected=0x7f020063;
        public static final int x_icon_sousuo=0x7f020064;
        public static final int x_icon_sousuo_selected=0x7f020065;
        public static final int x_icon_wodeziliao=0x7f020066;
        public static final int x_icon_wodeziliao_selected=0x7f020067;
        public static final int x_icon_xinxi=0x7f020068;
        public static final int x_icon_xinxi_selected=0x7f020069;
        public static final int x_icon_yujing=0x7f02006a;
        public static final int x_icon_zhuye=0x7f02006b;
        public static final int x_ivxvedonghua024=0x7f02006c;
        public static final int x_qingtiandonghua1=0x7f02006d;
        public static final int x_yudonghua1=0x7f02006e;
    }
    public static final class id {
        public static final int GroupList=0x7f0a0023;
        public static final int LinearLayout01=0x7f0a0020;
        public static final int MenuList=0x7f0a0026;
        public static final int bottom=0x7f0a003f;
        public static final int btnNext=0x7f0a003a;
        public static final int btn_back=0x7f0a0040;
        public static final int btn_forward=0x7f0a0041;
        public static final int btn_refresh=0x7f0a0045;
        public static final int btn_return=0x7f0a0022;
        public static final int btn_search=0x7f0a0007;
        public static final int center=0x7f0a0046;
        public static final int childItemTitle=0x7f0a001a;
        public static final int child_sc=0x7f0a001b;
        public static final int down_bt=0x7f0a0003;
        public static final int down_pb=0x7f0a0001;
        public static final int down_tv=0x7f0a0002;
        public static final int el_module=0x7f0a0024;
        public static final int et_key=0x7f0a0006;
        public static final int fl_ad=0x7f0a0025;
        public static final int frm3d=0x7f0a0031;
        public static final int gv_list=0x7f0a0027;
        public static final int home_date_ratio_ly=0x7f0a0029;
        public static final int home_date_tv=0x7f0a002a;
        public static final int home_ratio=0x7f0a002b;
        public static final int home_ratio_img_01=0x7f0a002c;
        public static final int home_ratio_img_02=0x7f0a002d;
        public static final int home_ratio_img_03=0x7f0a002e;
        public static final int home_ratio_img_04=0x7f0a002f;
        public static final int ib_delete=0x7f0a001f;
        public static final int ib_sc=0x7f0a0021;
        public static final int imageView1=0x7f0a0032;
        public static final int image_view=0x7f0a000c;
        public static final int imgback=0x7f0a0036;
        public static final int imgicon=0x7f0a000a;
        public static final int imgtext=0x7f0a000b;
        public static final int linearLayout_focus=0x7f0a0005;
        public static final int listview=0x7f0a003c;
        public static final int ll=0x7f0a0030;
        public static final int lv_fevorite=0x7f0a0009;
        public static final int m0=0x7f0a000f;
        public static final int m1=0x7f0a0010;
        public static final int m2=0x7f0a0011;
        public static final int m3=0x7f0a0012;
        public static final int mViewFliper_vf=0x7f0a0028;
        public static final int main_radio=0x7f0a0014;
        public static final int myMesPager=0x7f0a0013;
        public static final int pb_ftp=0x7f0a0043;
        public static final int radio_button0=0x7f0a0015;
        public static final int radio_button1=0x7f0a0016;
        public static final int radio_button2=0x7f0a0017;
        public static final int radio_button3=0x7f0a0018;
        public static final int radio_button4=0x7f0a0019;
        public static final int relativeLayout1=0x7f0a0042;
        public static final int rlListView=0x7f0a003b;
        public static final int rlRoot=0x7f0a0033;
        public static final int rlStatus=0x7f0a003d;
        public static final int sItemIcon=0x7f0a001c;
        public static final int sItemInfo=0x7f0a001e;
        public static final int sItemTitle=0x7f0a001d;
        public static final int tableRow1=0x7f0a0004;
        public static final int tableRow2=0x7f0a0008;
        public static final int title=0x7f0a0038;
        public static final int title_view=0x7f0a000d;
        public static final int top=0x7f0a003e;
        public static final int topBar=0x7f0a000e;
        public static final int topbarBase=0x7f0a0034;
        public static final int topbarLeft=0x7f0a0035;
        public static final int topbarMiddle=0x7f0a0037;
        public static final int topbarRight=0x7f0a0039;
        public static final int tv_pb=0x7f0a0044;
        public static final int tv_title=0x7f0a0000;
        public static final int webv=0x7f0a0047;
    }
    public static final class layout {
        public static final int download_layuot=0x7f030000;
        public static final int fevorite=0x7f030001;
        public static final int gv=0x7f030002;
        public static final int home_select_list_style=0x7f030003;
        public static final int item=0x7f030004;
        public static final int main=0x7f030005;
        public static final int maintabs=0x7f030006;
        public static final int menu_child=0x7f030007;
        public static final int menu_fevorite=0x7f030008;
        public static final int menu_group=0x7f030009;
        public static final int menu_item=0x7f03000a;
        public static final int menu_list=0x7f03000b;
        public static final int module=0x7f03000c;
        public static final int page1=0x7f03000d;
        public static final int page2=0x7f03000e;
        public static final int page3=0x7f03000f;
        public static final int page4=0x7f030010;
        public static final int ratio_img_style=0x7f030011;
        public static final int scrollad=0x7f030012;
        public static final int splash=0x7f030013;
        public static final int test=0x7f030014;
        public static final int test1=0x7f030015;
        public static final int test4=0x7f030016;
        public static final int test5=0x7f030017;
        public static final int webshow=0x7f030018;
    }
    public static final class raw {
        public static final int icity=0x7f050000;
    }
    public static final class string {
        /**  应用名称 
         */
        public static final int app_name=0x7f080000;
        public static final int dbversion=0x7f080007;
        public static final int hostip=0x7f080005;
        public static final int iconurl=0x7f080006;
        public static final int index_looks_info_tv=0x7f080002;
        public static final int index_looks_tv=0x7f080001;
        public static final int listReBtnText=0x7f080003;
        public static final int version=0x7f080004;
    }
    public static final class style {
        public static final int Btn=0x7f090001;
        public static final int Theme_CustomDialog=0x7f090005;
        public static final int loading_l=0x7f090000;
        /**  底部菜单文字样式 
         */
        public static final int main_tab_bottom=0x7f090004;
        /**  导航栏图标按钮样式 
         */
        public static final int topbar=0x7f090002;
        /**  导航栏文字样式 
         */
        public static final int topbar_text=0x7f090003;
    }
}
