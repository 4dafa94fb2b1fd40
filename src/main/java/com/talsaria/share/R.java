package com.talsaria.share;

public final class R
{
    public static final class drawable
    {
        public static final int invite_friend = 2130837642;
        public static final int ssdk_oks_classic_platform_cell_back = 2130837753;
        public static final int ssdk_oks_classic_platfrom_cell_back_nor = 2130837777;
        public static final int ssdk_oks_classic_platfrom_cell_back_sel = 2130837778;
        public static final int ssdk_oks_classic_progressbar = 2130837754;
        public static final int ssdk_oks_classic_wechat = 2130837755;
        public static final int ssdk_oks_classic_wechatmoments = 2130837756;
        public static final int ssdk_oks_ptr_ptr = 2130837757;
        public static final int ssdk_weibo_common_shadow_top = 2130837758;
        public static final int ssdk_weibo_empty_failed = 2130837759;
        public static final int ssdk_weibo_retry_btn_default = 2130837760;
        public static final int ssdk_weibo_retry_btn_press = 2130837761;
        public static final int ssdk_weibo_retry_btn_selector = 2130837762;
    }

    public static final class id
    {
        public static final int load_bar = 2131624180;
        public static final int retry_btn = 2131624183;
        public static final int retry_layout = 2131624181;
        public static final int retry_title = 2131624182;
        public static final int title_layout = 2131624176;
        public static final int title_left_btn = 2131624177;
        public static final int title_text = 2131624178;
        public static final int web_view = 2131624179;
    }

    public static final class layout
    {
        public static final int ssdk_weibo_web_layout = 2130903105;
    }

    public static final class string
    {
        public static final int ssdk_alipay = 2131165204;
        public static final int ssdk_alipay_client_inavailable = 2131165205;
        public static final int ssdk_alipaymoments = 2131165206;
        public static final int ssdk_bluetooth = 2131165207;
        public static final int ssdk_dingding = 2131165208;
        public static final int ssdk_dont_keep_activitys_client = 2131165209;
        public static final int ssdk_douban = 2131165210;
        public static final int ssdk_dropbox = 2131165211;
        public static final int ssdk_email = 2131165212;
        public static final int ssdk_evernote = 2131165213;
        public static final int ssdk_facebook = 2131165214;
        public static final int ssdk_facebookmessenger = 2131165215;
        public static final int ssdk_facebookmessenger_client_inavailable = 2131165216;
        public static final int ssdk_flickr = 2131165217;
        public static final int ssdk_foursquare = 2131165218;
        public static final int ssdk_gender_female = 2131165219;
        public static final int ssdk_gender_male = 2131165220;
        public static final int ssdk_google_plus_client_inavailable = 2131165221;
        public static final int ssdk_googleplus = 2131165222;
        public static final int ssdk_instagram = 2131165223;
        public static final int ssdk_instagram_client_inavailable = 2131165224;
        public static final int ssdk_instapaper = 2131165226;
        public static final int ssdk_instapager_email_or_password_incorrect = 2131165225;
        public static final int ssdk_instapager_login_html = 2131165370;
        public static final int ssdk_instapaper_email = 2131165227;
        public static final int ssdk_instapaper_login = 2131165228;
        public static final int ssdk_instapaper_logining = 2131165229;
        public static final int ssdk_instapaper_pwd = 2131165230;
        public static final int ssdk_kaixin = 2131165231;
        public static final int ssdk_kakaostory = 2131165232;
        public static final int ssdk_kakaostory_client_inavailable = 2131165233;
        public static final int ssdk_kakaotalk = 2131165234;
        public static final int ssdk_kakaotalk_client_inavailable = 2131165235;
        public static final int ssdk_laiwang = 2131165236;
        public static final int ssdk_laiwang_client_inavailable = 2131165237;
        public static final int ssdk_laiwangmoments = 2131165238;
        public static final int ssdk_line = 2131165239;
        public static final int ssdk_line_client_inavailable = 2131165240;
        public static final int ssdk_linkedin = 2131165241;
        public static final int ssdk_meipai = 2131165242;
        public static final int ssdk_mingdao = 2131165243;
        public static final int ssdk_mingdao_share_content = 2131165244;
        public static final int ssdk_neteasemicroblog = 2131165245;
        public static final int ssdk_oks_cancel = 2131165246;
        public static final int ssdk_oks_confirm = 2131165247;
        public static final int ssdk_oks_contacts = 2131165248;
        public static final int ssdk_oks_multi_share = 2131165249;
        public static final int ssdk_oks_pull_to_refresh = 2131165250;
        public static final int ssdk_oks_refreshing = 2131165251;
        public static final int ssdk_oks_release_to_refresh = 2131165252;
        public static final int ssdk_oks_share = 2131165253;
        public static final int ssdk_oks_share_canceled = 2131165254;
        public static final int ssdk_oks_share_completed = 2131165255;
        public static final int ssdk_oks_share_failed = 2131165256;
        public static final int ssdk_oks_sharing = 2131165257;
        public static final int ssdk_pinterest = 2131165258;
        public static final int ssdk_pinterest_client_inavailable = 2131165259;
        public static final int ssdk_plurk = 2131165260;
        public static final int ssdk_pocket = 2131165261;
        public static final int ssdk_qq = 2131165262;
        public static final int ssdk_qq_client_inavailable = 2131165263;
        public static final int ssdk_qzone = 2131165264;
        public static final int ssdk_renren = 2131165265;
        public static final int ssdk_share_sina_web_close = 2131165266;
        public static final int ssdk_share_sina_web_net_error = 2131165267;
        public static final int ssdk_share_sina_web_refresh = 2131165268;
        public static final int ssdk_share_sina_web_title = 2131165269;
        public static final int ssdk_share_to_facebook = 2131165270;
        public static final int ssdk_share_to_googleplus = 2131165271;
        public static final int ssdk_share_to_mingdao = 2131165272;
        public static final int ssdk_share_to_qq = 2131165273;
        public static final int ssdk_share_to_qzone = 2131165274;
        public static final int ssdk_share_to_qzone_default = 2131165275;
        public static final int ssdk_share_to_youtube = 2131165276;
        public static final int ssdk_shortmessage = 2131165277;
        public static final int ssdk_sinaweibo = 2131165278;
        public static final int ssdk_sms_btn_next = 2131165371;
        public static final int ssdk_sms_btn_submit = 2131165372;
        public static final int ssdk_sms_dialog_btn_cancel = 2131165373;
        public static final int ssdk_sms_dialog_btn_ok = 2131165374;
        public static final int ssdk_sms_dialog_text = 2131165375;
        public static final int ssdk_sms_dialog_title = 2131165376;
        public static final int ssdk_sohumicroblog = 2131165279;
        public static final int ssdk_sohusuishenkan = 2131165280;
        public static final int ssdk_symbol_ellipsis = 2131165281;
        public static final int ssdk_tencentweibo = 2131165282;
        public static final int ssdk_tumblr = 2131165283;
        public static final int ssdk_twitter = 2131165284;
        public static final int ssdk_use_login_button = 2131165285;
        public static final int ssdk_vkontakte = 2131165286;
        public static final int ssdk_website = 2131165287;
        public static final int ssdk_wechat = 2131165288;
        public static final int ssdk_wechat_client_inavailable = 2131165289;
        public static final int ssdk_wechatfavorite = 2131165290;
        public static final int ssdk_wechatmoments = 2131165291;
        public static final int ssdk_weibo_oauth_regiseter = 2131165292;
        public static final int ssdk_weibo_upload_content = 2131165293;
        public static final int ssdk_whatsapp = 2131165294;
        public static final int ssdk_whatsapp_client_inavailable = 2131165295;
        public static final int ssdk_yixin = 2131165296;
        public static final int ssdk_yixin_client_inavailable = 2131165297;
        public static final int ssdk_yixinmoments = 2131165298;
        public static final int ssdk_youdao = 2131165299;
        public static final int ssdk_youtube = 2131165300;
    }
}
