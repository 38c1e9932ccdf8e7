package com.mi.dlabs.vr.appsdk;

public final class R {

    public static final class anim {
        public static final int mi_vr_dialog_enter = 2130968576;
        public static final int mi_vr_dialog_exit = 2130968577;
        public static final int mi_vr_dialog_item_in = 2130968578;
        public static final int mi_vr_dialog_layout_anim = 2130968579;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int mi_vr_alert_dialog_bg = 2131296256;
        public static final int mi_vr_alert_dialog_btn = 2131296257;
        public static final int mi_vr_alert_dialog_btn_pressed = 2131296258;
        public static final int mi_vr_alert_dialog_content = 2131296259;
        public static final int mi_vr_alert_dialog_title = 2131296260;
    }

    public static final class dimen {
        public static final int alert_dialog_btn_height = 2131361792;
        public static final int dlg_size_24 = 2131361793;
        public static final int dlg_size_28 = 2131361794;
        public static final int dlg_size_35 = 2131361795;
        public static final int dlg_size_40 = 2131361796;
        public static final int dlg_size_42 = 2131361797;
        public static final int dlg_size_46 = 2131361798;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int btn = 2130837506;
        public static final int btn_l = 2130837507;
        public static final int btn_l_p = 2130837508;
        public static final int btn_m = 2130837509;
        public static final int btn_m_p = 2130837510;
        public static final int btn_p = 2130837511;
        public static final int btn_r = 2130837512;
        public static final int btn_r_p = 2130837513;
        public static final int ic_back = 2130837514;
        public static final int ic_back_pressed = 2130837515;
        public static final int illu_helmet_phone = 2130837516;
        public static final int illu_vrdevice = 2130837517;
        public static final int mi_vr_alert_dialog_btn_font_color = 2130837518;
        public static final int mi_vr_alert_dialog_center_btn_bg = 2130837519;
        public static final int mi_vr_alert_dialog_left_btn_bg = 2130837520;
        public static final int mi_vr_alert_dialog_right_btn_bg = 2130837521;
        public static final int mi_vr_alert_dialog_single_btn_bg = 2130837522;
    }

    public static final class id {
        public static final int alertTitle = 2131427335;
        public static final int button1 = 2131427344;
        public static final int button2 = 2131427342;
        public static final int button3 = 2131427343;
        public static final int buttonPanel = 2131427341;
        public static final int contentPanel = 2131427336;
        public static final int custom = 2131427340;
        public static final int customPanel = 2131427339;
        public static final int icon = 2131427334;
        public static final int imageView_vrglass = 2131427329;
        public static final int imagebutton_keyback = 2131427328;
        public static final int input_text = 2131427345;
        public static final int message = 2131427338;
        public static final int parentPanel = 2131427331;
        public static final int scrollView = 2131427337;
        public static final int select_dialog_listview = 2131427346;
        public static final int text1 = 2131427347;
        public static final int textView_vrglass = 2131427330;
        public static final int title_template = 2131427333;
        public static final int topPanel = 2131427332;
    }

    public static final class layout {
        public static final int hvrmode = 2130903040;
        public static final int mi_vr_alert_dialog = 2130903041;
        public static final int mi_vr_alert_dialog_input_view = 2130903042;
        public static final int mi_vr_select_dialog = 2130903043;
        public static final int mi_vr_select_dialog_item = 2130903044;
        public static final int mi_vr_select_dialog_multichoice = 2130903045;
        public static final int mi_vr_select_dialog_singlechoice = 2130903046;
    }

    public static final class raw {
        public static final int attached = 2131099648;
        public static final int efigs = 2131099649;
        public static final int efigs_sdf = 2131099650;
        public static final int hint_bg = 2131099651;
        public static final int loading_indicator = 2131099652;
        public static final int mi_lanting_gb = 2131099653;
        public static final int mount = 2131099654;
        public static final int out_of_disk_space_warning = 2131099655;
        public static final int phone = 2131099656;
        public static final int rec_bg = 2131099657;
        public static final int rec_red = 2131099658;
        public static final int reticle = 2131099659;
        public static final int screenshot_time_bg = 2131099660;
        public static final int sound_assets = 2131099661;
        public static final int timer_cursor = 2131099662;
        public static final int timer_cursor_alpha_cutoff = 2131099663;
        public static final int timer_cursor_controller = 2131099664;
        public static final int timer_cursor_controller_error = 2131099665;
        public static final int timer_cursor_error = 2131099666;
    }

    public static final class string {
        public static final int OK = 2131165185;
        public static final int app_name = 2131165184;
        public static final int battery_level = 2131165186;
        public static final int battery_low = 2131165187;
        public static final int battery_throttled = 2131165188;
        public static final int cancel = 2131165189;
        public static final int controller_reset_error = 2131165190;
        public static final int hmd_notice = 2131165191;
        public static final int network_disconnected = 2131165192;
        public static final int not_compatible_desc = 2131165193;
        public static final int not_compatible_title = 2131165194;
        public static final int overheat = 2131165195;
        public static final int unknown_contact = 2131165196;
        public static final int unknown_phone_number = 2131165197;
        public static final int wait_for_cooling = 2131165198;
        public static final int waiting_for_hmd = 2131165199;
        public static final int wifi_disconnected = 2131165200;
    }

    public static final class style {
        public static final int Theme_Transparent = 2131230720;
        public static final int UnityThemeSelector = 2131230727;
        public static final int VR = 2131230721;
        public static final int VR_AlertDialog = 2131230722;
        public static final int VR_Animation = 2131230723;
        public static final int VR_Animation_Dialog = 2131230724;
        public static final int VR_Theme = 2131230725;
        public static final int VR_Theme_Dialog = 2131230726;
    }

    public static final class xml {
        public static final int device_filter = 2131034112;
    }
}
