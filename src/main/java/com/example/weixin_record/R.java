package com.example.weixin_record;

public final class R
{
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361821;
        public static final int activity_vertical_margin = 2131361884;
    }

    public static final class drawable {
        public static final int adj = 2130837603;
        public static final int button_recording = 2130837657;
        public static final int button_recordnormal = 2130837658;
        public static final int cancel = 2130837664;
        public static final int chatto_bg_focused = 2130837671;
        public static final int dialog_loading_bg = 2130837695;
        public static final int icon = 2130839472;
        public static final int left_adj = 2130839484;
        public static final int left_recorder_play = 2130839485;
        public static final int left_v_anim1 = 2130839486;
        public static final int left_v_anim2 = 2130839487;
        public static final int left_v_anim3 = 2130839488;
        public static final int recorder = 2130839562;
        public static final int right_recorder_play = 2130839565;
        public static final int v1 = 2130839662;
        public static final int v2 = 2130839663;
        public static final int v3 = 2130839664;
        public static final int v4 = 2130839665;
        public static final int v5 = 2130839666;
        public static final int v6 = 2130839667;
        public static final int v7 = 2130839668;
        public static final int v_anim1 = 2130839669;
        public static final int v_anim2 = 2130839670;
        public static final int v_anim3 = 2130839671;
        public static final int voice_to_short = 2130839702;
    }

    public static final class id {
        public static final int action_settings = 2131755920;

        public static final int dialog_icon = 2131755648;
        public static final int dialog_voice = 2131755649;
        public static final int recorder_dialogtext = 2131755650;
        public static final int item_icon = 2131755751;
        public static final int recorder_length = 2131755752;
        public static final int id_recorder_anim = 2131755753;
        public static final int listview = 2131755385;
        public static final int recordButton = 2131755527;
        public static final int recorder_time = 2131755541;
    }

    public static final class layout {
        public static final int activity_main = 2130968628;
        public static final int dialog_manager = 2130968726;
        public static final int item_layout = 2130968772;
    }

    public static final class menu {
        public static final int main = 2131820546;
    }

    public static final class string {
        public static final int action_settings = 2131296495;
        public static final int app_name = 2131296499;
        public static final int hello_world = 2131296547;

        public static final int normal = 2131296603;

        public static final int recording = 2131296672;
        public static final int shouzhishanghua = 2131296691;

        public static final int tooshort = 2131296751;
        public static final int want_to_cancle = 2131296761;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427340;
        public static final int AppTheme = 2131427517;

        public static final int Theme_audioDialog = 2131427687;
    }
}
