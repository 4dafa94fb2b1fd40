package com.pelrofen.imageprocessdemo;

public final class R {

    public static final class array {
        public static final int arrays_enhance = 2131492865;
        public static final int entries_enhance_mode_name = 2131492864;
    }

    public static final class color {
        public static final int cui_background_color = 2131558427;
        public static final int cui_line_color = 2131558428;
        public static final int cui_list_selector_normal = 2131558429;
        public static final int cui_list_selector_pressed = 2131558430;
        public static final int fill_color = 2131558440;
        public static final int stroke_color = 2131558482;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296273;
        public static final int activity_vertical_margin = 2131296329;
        public static final int dock_bar_height = 2131296334;
        public static final int enhance_menu_height = 2131296343;
        public static final int enhance_menu_height_7tablet_portrait = 2131296344;
        public static final int enhance_menu_margin = 2131296345;
        public static final int highlight_point_diameter = 2131296349;
        public static final int line_trimview_strokewidth = 2131296354;
        public static final int magnifier_radius = 2131296356;
        public static final int pad_image_scan_gridview_item_height = 2131296360;
        public static final int pad_image_scan_gridview_item_width = 2131296361;
    }

    public static final class drawable {
        public static final int bg_btn = 2130837587;
        public static final int bg_btn_normal = 2130837588;
        public static final int bg_btn_pressed = 2130837589;
        public static final int bg_spinner = 2130837591;
        public static final int bg_spinner_selector = 2130837592;
        public static final int bg_spinner_white = 2130837593;
        public static final int coloranimation = 2130837597;
        public static final int cui_ic_logo = 2130837599;
        public static final int cui_list_selector_bg = 2130837600;
        public static final int cui_state_blank = 2130837601;
        public static final int cui_wel_bg = 2130837602;
        public static final int cui_welcome_icon = 2130837603;
        public static final int dragpoint = 2130837608;
        public static final int ic_back = 2130837617;
        public static final int ic_brightness = 2130837618;
        public static final int ic_camera = 2130837619;
        public static final int ic_capture_magnetic = 2130837620;
        public static final int ic_close_click = 2130837621;
        public static final int ic_close_normal = 2130837622;
        public static final int ic_close_selector = 2130837623;
        public static final int ic_cpntrast = 2130837624;
        public static final int ic_default = 2130837625;
        public static final int ic_details = 2130837626;
        public static final int ic_done = 2130837627;
        public static final int ic_full = 2130837628;
        public static final int ic_gallery = 2130837629;
        public static final int ic_ocr = 2130837631;
        public static final int ic_ok_click = 2130837632;
        public static final int ic_ok_normal = 2130837633;
        public static final int ic_parameter = 2130837634;
        public static final int ic_parameter_green = 2130837635;
        public static final int ic_takephoto_click = 2130837636;
        public static final int ic_takephoto_normal = 2130837637;
        public static final int ic_takephoto_selector = 2130837638;
        public static final int ic_turn_left = 2130837639;
        public static final int ic_turn_right = 2130837640;
        public static final int icon = 2130837641;
        public static final int ocr_scan_line = 2130837660;
        public static final int rounded_choose = 2130837679;
        public static final int rounded_unchoose = 2130837680;
        public static final int selector_item_background = 2130837692;
    }

    public static final class id {
        public static final int bgLayout = 2131624111;
        public static final int bt_add = 2131624037;
        public static final int bt_add_from_camera = 2131624036;
        public static final int bt_back_add = 2131624045;
        public static final int bt_back_add_line = 2131624044;
        public static final int bt_back_add_line_out = 2131624043;
        public static final int bt_back_trim = 2131624059;
        public static final int bt_back_trim_line = 2131624058;
        public static final int bt_back_trim_line_out = 2131624057;
        public static final int bt_enhance = 2131624053;
        public static final int bt_process_comment_id = 2131624049;
        public static final int bt_process_line = 2131624048;
        public static final int bt_toolbar_line = 2131624047;
        public static final int cameraPreview = 2131624039;
        public static final int close_photo_id = 2131624040;
        public static final int cui_enhance_left_line = 2131624063;
        public static final int cui_enhance_save_img = 2131624066;
        public static final int cui_enhance_save_line = 2131624065;
        public static final int cui_enhance_toolbar_line = 2131624062;
        public static final int cui_trim_rotate_right = 2131624052;
        public static final int cui_trim_selectall = 2131624050;
        public static final int cui_trim_totate_left = 2131624051;
        public static final int enhance_left_img = 2131624064;
        public static final int item_image = 2131624144;
        public static final int item_rel = 2131624143;
        public static final int item_text = 2131624145;
        public static final int iv_enhance = 2131624060;
        public static final int iv_enhance_groupbar = 2131624061;
        public static final int iv_trim = 2131624046;
        public static final int ll_enhance = 2131624055;
        public static final int magnifier_view = 2131624054;
        public static final int ocr_scan_line = 2131624068;
        public static final int ocr_scan_rel = 2131624067;
        public static final int progress_horizontal = 2131623944;
        public static final int rl_add_image = 2131624034;
        public static final int rl_empty = 2131624035;
        public static final int rl_trim = 2131624042;
        public static final int sp_enhance_mode = 2131624056;
        public static final int take_photo_id = 2131624041;
        public static final int take_photo_layout = 2131624038;
    }

    public static final class layout {
        public static final int ac_scanner = 2130903065;
        public static final int cui_view_loadingdialog = 2130903074;
        public static final int cui_welcome_activity = 2130903075;
        public static final int horizontal_list_item = 2130903086;
        public static final int spinner_checked_text = 2130903104;
    }

    public static final class string {
        public static final int a_label_add_image = 2131165301;
        public static final int a_label_add_image_from_camera = 2131165338;
        public static final int a_label_auto = 2131165302;
        public static final int a_label_back = 2131165303;
        public static final int a_label_captrue = 2131165305;
        public static final int a_label_enhance = 2131165306;
        public static final int a_label_enhance_sharp = 2131165307;
        public static final int a_label_gallery = 2131165308;
        public static final int a_label_gray = 2131165309;
        public static final int a_label_none_enhance = 2131165310;
        public static final int a_label_ok = 2131165311;
        public static final int a_label_trim_image = 2131165314;
        public static final int a_label_white_black = 2131165315;
        public static final int a_msg_copyright = 2131165316;
        public static final int a_msg_limit = 2131165318;
        public static final int app_name = 2131165321;
        public static final int cui_a_msg_empty_tips = 2131165323;
        public static final int cui_app_title = 2131165324;
        public static final int cui_dl_tips_pick_photo = 2131165325;
        public static final int cui_dl_tips_take_photo = 2131165326;
        public static final int cui_welcome_module_title = 2131165327;
        public static final int cui_welcome_title = 2131165328;
        public static final int pelrofen_copyright = 2131165336;
        public static final int step_enhance = 2131165377;
        public static final int a_label_open = 2131165312;
        public static final int a_label_save = 2131165313;
        public static final int a_label_cancel = 2131165304;
        public static final int step_trim = 2131165337;
        public static final int a_msg_working = 2131165320;
        public static final int a_msg_not_available_application = 2131165319;
        public static final int a_msg_illegal = 2131165317;
        public static final int bound_trim_error = 2131165322;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361825;
        public static final int AppTheme = 2131361826;
        public static final int cui_anim_scenicchoose = 2131362137;
        public static final int cui_buttonStyle = 2131362138;
    }
}
