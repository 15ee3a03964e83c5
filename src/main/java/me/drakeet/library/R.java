package me.drakeet.library;

public final class R {
  public static final class attr {
    public static final int layoutManager = 0x7f01023f;
    public static final int reverseLayout = 0x7f010241;
    public static final int spanCount = 0x7f010240;
    public static final int stackFromEnd = 0x7f010242;
  }
  public static final class color {
    public static final int cw_item_crash = 0x7f0e0047;
    public static final int cw_item_crash_selected = 0x7f0e0048;
    public static final int cw_my_fault = 0x7f0e0049;
    public static final int cw_trace_text = 0x7f0e004a;
    public static final int cw_windowBackground = 0x7f0e004b;
  }
  public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f0a001d;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0a00be;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0a00bf;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f0a00c0;
  }
  public static final class drawable {
    public static final int cw_bg_item_crash = 0x7f0200b3;
    public static final int cw_ic_error = 0x7f0200b4;
    public static final int cw_ic_share_white_24dp = 0x7f0200b5;
  }
  public static final class id {
    public static final int crashes = 0x7f100266;
    public static final int item_touch_helper_previous_elevation = 0x7f100019;
    public static final int share_action = 0x7f100391;
    public static final int space = 0x7f100267;
    public static final int trace = 0x7f100268;
  }
  public static final class layout {
    public static final int cw_activity_catch = 0x7f040080;
    public static final int cw_item_trace = 0x7f040081;
  }
  public static final class menu {
    public static final int menu_catch = 0x7f110005;
  }
  public static final class mipmap {
    public static final int cw_ic_woodpecker = 0x7f030001;
  }
  public static final class string {
    public static final int cw_action_download = 0x7f0900c1;
    public static final int cw_action_restart = 0x7f0900c2;
    public static final int cw_action_settings = 0x7f0900c3;
    public static final int cw_default_page_name = 0x7f090104;
    public static final int cw_error_message = 0x7f0900c4;
    public static final int cw_error_title = 0x7f0900c5;
    public static final int cw_hello_woodpecker = 0x7f090105;
    public static final int cw_share = 0x7f0900c6;
  }
  public static final class style {
    public static final int Base_Theme_Pecker = 0x7f0b002a;
    public static final int CWLineTextAppearance = 0x7f0b00f8;
    public static final int Theme_Pecker = 0x7f0b015e;
    public static final int Theme_Pecker_Dialog = 0x7f0b015f;
    public static final int Theme_Pecker_NoTitleBar = 0x7f0b0034;
  } 
  public static final class styleable {
    public static final int[] RecyclerView = { 0x010100c4, 0x010100f1, 0x7f0101e9,
        0x7f01023f, 0x7f010240, 0x7f010241, 0x7f010242, 0x7f010243, 0x7f010244,
        0x7f010245, 0x7f010246 };
    public static final int RecyclerView_android_descendantFocusability = 1;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 3;
    public static final int RecyclerView_reverseLayout = 5;
    public static final int RecyclerView_spanCount = 4;
    public static final int RecyclerView_stackFromEnd = 6;
  }
}
