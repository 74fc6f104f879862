package com.renvovia.tsunami;

public final class R {
    public static final class anim {
        public static final int leftarrow=0x7f040000;
        public static final int rightarrow=0x7f040001;
    }
    public static final class attr {
        public static final int adId=0x7f010001;
        public static final int adSize=0x7f010000;
    }
    public static final class drawable {
        public static final int big_dialog_bg=0x7f020000;
        public static final int btn_color=0x7f020001;
        public static final int button=0x7f020002;
        public static final int button_focus=0x7f020003;
        public static final int dialog_bg=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int start=0x7f020006;
        public static final int start2=0x7f020007;
        public static final int toast_bg=0x7f020008;
        public static final int ub_loading_animation_01=0x7f020009;
        public static final int ub_loading_animation_02=0x7f02000a;
        public static final int ub_loading_animation_03=0x7f02000b;
        public static final int ub_loading_animation_04=0x7f02000c;
        public static final int ub_loading_animation_05=0x7f02000d;
        public static final int ub_loading_left_animation_01=0x7f02000e;
        public static final int ub_loading_left_animation_02=0x7f02000f;
        public static final int ub_loading_left_animation_03=0x7f020010;
        public static final int ub_loading_left_animation_04=0x7f020011;
        public static final int ub_loading_left_animation_05=0x7f020012;
    }
    public static final class id {
        public static final int adView=0x7f080002;
        public static final int adsviewlayout=0x7f080000;
        public static final int adsviewlayout2=0x7f080004;
        public static final int godialogbutton=0x7f080005;
        public static final int textView1=0x7f080006;
        public static final int waitanimleft=0x7f080007;
        public static final int waitanimright=0x7f080009;
        public static final int waitdialogcontent=0x7f080003;
        public static final int waitdialogtip=0x7f080008;
        public static final int waitdialogtitle=0x7f080001;
    }
    public static final class layout {
        public static final int confirmdialog=0x7f030000;
        public static final int waitdialog=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int cancel=0x7f060003;
        public static final int ok=0x7f060002;
        public static final int title_alert=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int Dialog=0x7f070005;
        public static final int MyDialog=0x7f070006;
        public static final int button=0x7f070004;
        public static final int sdw_white=0x7f070003;
        public static final int text_title=0x7f070002;
    }
    public static final class styleable {
        /**
           Attributes that can be used with a com_baidu_mobads_AdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_baidu_mobads_AdView_adId com:adId}</code></td><td></td></tr>
           <tr><td><code>{@link #com_baidu_mobads_AdView_adSize com:adSize}</code></td><td></td></tr>
           </table>
           @see #com_baidu_mobads_AdView_adId
           @see #com_baidu_mobads_AdView_adSize
         */
        public static final int[] com_baidu_mobads_AdView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the <code>{@link com.renvovia.tsunami.R.attr#adId}</code>
          attribute's value can be found in the {@link #com_baidu_mobads_AdView} array.
         */
        public static final int com_baidu_mobads_AdView_adId = 1;
        /**
          <p>This symbol is the offset where the <code>{@link com.renvovia.tsunami.R.attr#adSize}</code>
          attribute's value can be found in the {@link #com_baidu_mobads_AdView} array.
         */
        public static final int com_baidu_mobads_AdView_adSize = 0;
    }
    public static final class xml {
        public static final int config=0x7f050000;
    }
}
