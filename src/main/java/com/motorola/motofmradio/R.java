package com.motorola.motofmradio;

public final class R {

    public static final class array {
        public static final int fm_region_entries = 2131099648;
        public static final int fm_region_entry_values = 2131099649;
    }

    public static final class anim {
        public static final int fade_in = 2130968576;
        public static final int fade_out = 2130968577;
        public static final int fm_large_in = 2130968578;
        public static final int fm_small_out = 2130968579;
    }

    public static final class attr {
    }

    public static final class bool {
        public static final int enable_fm_in_airplane_mode = 2131165184;
    }

    public static final class color {
        public static final int black = 2131230722;
        public static final int fm_disabled_overlay = 2131230724;
        public static final int gray = 2131230723;
        public static final int list_text_sep_bg = 2131230721;
        public static final int white = 2131230720;
    }

    public static final class drawable {
        public static final int bg_ads = 2130837534;
        public static final int bg_nowplaying = 2130837504;
        public static final int bg_progress_gradient = 2130837535;
        public static final int black = 2130837532;
        public static final int btn_player_bg_pressed = 2130837505;
        public static final int btn_player_bg_selected = 2130837506;
        public static final int fm_radio_card = 2130837507;
        public static final int fm_radio_card_fav = 2130837508;
        public static final int fm_radio_card_freq = 2130837509;
        public static final int fm_radio_card_pointer = 2130837510;
        public static final int fm_radio_fav_band = 2130837511;
        public static final int fm_radio_fav_band_needle = 2130837512;
        public static final int fm_radio_freq_band_bar = 2130837513;
        public static final int fm_radio_freq_band_bg = 2130837514;
        public static final int fm_radio_freq_band_needle = 2130837515;
        public static final int fm_radio_freq_band_shadow_left = 2130837516;
        public static final int fm_radio_freq_band_shadow_right = 2130837517;
        public static final int fm_radio_icon = 2130837518;
        public static final int ic_btn_media_mute_normal = 2130837519;
        public static final int ic_btn_media_unmute_normal = 2130837520;
        public static final int ic_fm_radio_preset_list = 2130837521;
        public static final int ic_launcher_folder_live_fm_radio = 2130837522;
        public static final int ic_menu_mute = 2130837523;
        public static final int ic_menu_scan = 2130837524;
        public static final int ic_menu_switch_to_headset = 2130837525;
        public static final int ic_menu_switch_to_speaker = 2130837526;
        public static final int ic_menu_unmute = 2130837527;
        public static final int list_header_gradient = 2130837536;
        public static final int mini_icon_favorite = 2130837537;
        public static final int mini_icon_favorite_down = 2130837538;
        public static final int newbg = 2130837533;
        public static final int player_control_bg = 2130837528;
        public static final int player_control_bg_sheen = 2130837529;
        public static final int stat_media_play = 2130837530;
        public static final int transparent_background = 2130837531;
    }

    public static final class id {
        public static final int abwidget = 2131296271;
        public static final int additional_message = 2131296296;
        public static final int button_seek_minus = 2131296279;
        public static final int button_seek_plus = 2131296282;
        public static final int card_tuned = 2131296287;
        public static final int contacts_edit_actionbar = 2131296265;
        public static final int dial_small = 2131296274;
        public static final int dial_tuner = 2131296285;
        public static final int dial_tuner_cover = 2131296286;
        public static final int fav_edit_title = 2131296268;
        public static final int favorite_stations = 2131296270;
        public static final int fm_card_bkground = 2131296291;
        public static final int fm_card_freq = 2131296256;
        public static final int fm_card_preset = 2131296257;
        public static final int fm_card_rds_pi = 2131296261;
        public static final int fm_card_rds_ps = 2131296260;
        public static final int fm_card_rds_rt = 2131296259;
        public static final int fm_card_stereo = 2131296258;
        public static final int fm_edit_discard_btn = 2131296267;
        public static final int fm_edit_save_btn = 2131296266;
        public static final int fm_fav_icon = 2131296290;
        public static final int fm_favorite_icon_container = 2131296289;
        public static final int fm_favorite_list = 2131296283;
        public static final int fm_favorites = 2131296277;
        public static final int fm_favorites_container = 2131296275;
        public static final int fm_motoflowview = 2131296273;
        public static final int fm_mute_unmute = 2131296280;
        public static final int fm_on_off = 2131296281;
        public static final int fm_seek_container = 2131296292;
        public static final int fm_seek_icon = 2131296293;
        public static final int fm_station_nickname = 2131296264;
        public static final int fm_tune_point = 2131296288;
        public static final int level = 2131296298;
        public static final int message = 2131296295;
        public static final int other_stream_icon = 2131296294;
        public static final int play_control_sheen = 2131296284;
        public static final int playback_bg = 2131296272;
        public static final int ringer_stream_icon = 2131296297;
        public static final int stub_fm_tuner = 2131296278;
        public static final int stub_preset_large = 2131296263;
        public static final int stub_preset_small = 2131296262;
        public static final int sv = 2131296269;
        public static final int touch_switch_mode = 2131296276;
    }

    public static final class layout {
        public static final int fm_card_parent = 2130903040;
        public static final int fm_edit_station_name = 2130903041;
        public static final int fm_fav_edit = 2130903042;
        public static final int fm_player = 2130903043;
        public static final int fm_player_tuner = 2130903044;
        public static final int fm_preset_card = 2130903045;
        public static final int fm_tuned_card = 2130903046;
        public static final int volume_adjust = 2130903047;
    }

    public static final class string {
        public static final int add_to_preset = 2131361796;
        public static final int airplane_mode_enabled = 2131361806;
        public static final int all_favorites = 2131361836;
        public static final int app_name = 2131361792;
        public static final int available = 2131361803;
        public static final int clear_all_presets = 2131361794;
        public static final int clear_preset = 2131361795;
        public static final int close = 2131361819;
        public static final int confirm_clear_presets = 2131361811;
        public static final int discard = 2131361844;
        public static final int edit_favorites = 2131361837;
        public static final int error_start_scan = 2131361824;
        public static final int exit = 2131361820;
        public static final int favorites = 2131361835;
        public static final int fm_add_as_favorite = 2131361797;
        public static final int fm_airplane_mode = 2131361807;
        public static final int fm_auto_seek_start = 2131361816;
        public static final int fm_cancel = 2131361841;
        public static final int fm_delete_confirm = 2131361839;
        public static final int fm_edit = 2131361838;
        public static final int fm_fav_added = 2131361847;
        public static final int fm_fav_removed = 2131361848;
        public static final int fm_folder = 2131361933;
        public static final int fm_key = 2131361938;
        public static final int fm_mute = 2131361845;
        public static final int fm_one_station_removed = 2131361849;
        public static final int fm_pref_settings = 2131361937;
        public static final int fm_pty_list_00 = 2131361869;
        public static final int fm_pty_list_01 = 2131361870;
        public static final int fm_pty_list_02 = 2131361871;
        public static final int fm_pty_list_03 = 2131361872;
        public static final int fm_pty_list_04 = 2131361873;
        public static final int fm_pty_list_05 = 2131361874;
        public static final int fm_pty_list_06 = 2131361875;
        public static final int fm_pty_list_07 = 2131361876;
        public static final int fm_pty_list_08 = 2131361877;
        public static final int fm_pty_list_09 = 2131361878;
        public static final int fm_pty_list_10 = 2131361879;
        public static final int fm_pty_list_11 = 2131361880;
        public static final int fm_pty_list_12 = 2131361881;
        public static final int fm_pty_list_13 = 2131361882;
        public static final int fm_pty_list_14 = 2131361883;
        public static final int fm_pty_list_15 = 2131361884;
        public static final int fm_pty_list_16 = 2131361885;
        public static final int fm_pty_list_17 = 2131361886;
        public static final int fm_pty_list_18 = 2131361887;
        public static final int fm_pty_list_19 = 2131361888;
        public static final int fm_pty_list_20 = 2131361889;
        public static final int fm_pty_list_21 = 2131361890;
        public static final int fm_pty_list_22 = 2131361891;
        public static final int fm_pty_list_23 = 2131361892;
        public static final int fm_pty_list_24 = 2131361893;
        public static final int fm_pty_list_25 = 2131361894;
        public static final int fm_pty_list_26 = 2131361895;
        public static final int fm_pty_list_27 = 2131361896;
        public static final int fm_pty_list_28 = 2131361897;
        public static final int fm_pty_list_29 = 2131361898;
        public static final int fm_pty_list_30 = 2131361899;
        public static final int fm_pty_list_31 = 2131361900;
        public static final int fm_pty_list_32 = 2131361901;
        public static final int fm_pty_list_33 = 2131361902;
        public static final int fm_pty_list_34 = 2131361903;
        public static final int fm_pty_list_35 = 2131361904;
        public static final int fm_pty_list_36 = 2131361905;
        public static final int fm_pty_list_37 = 2131361906;
        public static final int fm_pty_list_38 = 2131361907;
        public static final int fm_pty_list_39 = 2131361908;
        public static final int fm_pty_list_40 = 2131361909;
        public static final int fm_pty_list_41 = 2131361910;
        public static final int fm_pty_list_42 = 2131361911;
        public static final int fm_pty_list_43 = 2131361912;
        public static final int fm_pty_list_44 = 2131361913;
        public static final int fm_pty_list_45 = 2131361914;
        public static final int fm_pty_list_46 = 2131361915;
        public static final int fm_pty_list_47 = 2131361916;
        public static final int fm_pty_list_48 = 2131361917;
        public static final int fm_pty_list_49 = 2131361918;
        public static final int fm_pty_list_50 = 2131361919;
        public static final int fm_pty_list_51 = 2131361920;
        public static final int fm_pty_list_52 = 2131361921;
        public static final int fm_pty_list_53 = 2131361922;
        public static final int fm_pty_list_54 = 2131361923;
        public static final int fm_pty_list_55 = 2131361924;
        public static final int fm_pty_list_56 = 2131361925;
        public static final int fm_pty_list_57 = 2131361926;
        public static final int fm_pty_list_58 = 2131361927;
        public static final int fm_pty_list_59 = 2131361928;
        public static final int fm_pty_list_60 = 2131361929;
        public static final int fm_pty_list_61 = 2131361930;
        public static final int fm_pty_list_62 = 2131361931;
        public static final int fm_pty_list_63 = 2131361932;
        public static final int fm_rad = 2131361941;
        public static final int fm_radio = 2131361793;
        public static final int fm_radio_region_africa = 2131361852;
        public static final int fm_radio_region_asia = 2131361853;
        public static final int fm_radio_region_asia_indonesia = 2131361854;
        public static final int fm_radio_region_asia_japan = 2131361855;
        public static final int fm_radio_region_asia_south_korea = 2131361856;
        public static final int fm_radio_region_asia_thailand = 2131361857;
        public static final int fm_radio_region_australia = 2131361858;
        public static final int fm_radio_region_europe = 2131361859;
        public static final int fm_radio_region_europe_germany = 2131361860;
        public static final int fm_radio_region_europe_greece = 2131361861;
        public static final int fm_radio_region_europe_italy = 2131361862;
        public static final int fm_radio_region_europe_switzerland = 2131361863;
        public static final int fm_radio_region_india = 2131361864;
        public static final int fm_radio_region_latin_america = 2131361865;
        public static final int fm_radio_region_middle_east = 2131361866;
        public static final int fm_radio_region_russia = 2131361867;
        public static final int fm_radio_region_usa = 2131361868;
        public static final int fm_remove = 2131361840;
        public static final int fm_service_start_error_button = 2131361818;
        public static final int fm_service_start_error_msg = 2131361817;
        public static final int fm_service_start_error_title = 2131361815;
        public static final int fm_start_prompt = 2131361851;
        public static final int fm_station_name = 2131361842;
        public static final int fm_stations_removed = 2131361850;
        public static final int fm_summary = 2131361940;
        public static final int fm_title = 2131361939;
        public static final int fm_unmark_as_favorite = 2131361798;
        public static final int fm_unmute = 2131361846;
        public static final int fm_volume_message = 2131361804;
        public static final int fmradio_clear_confirm_msg = 2131361832;
        public static final int fmradio_found = 2131361826;
        public static final int fmradio_no_headset_at_begin = 2131361833;
        public static final int fmradio_no_station_found_msg = 2131361830;
        public static final int fmradio_scan_begin_msg = 2131361829;
        public static final int fmradio_scan_confirm_msg = 2131361831;
        public static final int fmradio_scanning_title = 2131361825;
        public static final int fmradio_service_label = 2131361813;
        public static final int fmradio_station = 2131361827;
        public static final int fmradio_stations = 2131361828;
        public static final int headphones_required = 2131361808;
        public static final int headphones_required_msg = 2131361809;
        public static final int headphones_unplugged = 2131361810;
        public static final int music_home = 2131361799;
        public static final int music_playing = 2131361814;
        public static final int ok = 2131361936;
        public static final int render_quit_confirm_no = 2131361935;
        public static final int render_quit_confirm_yes = 2131361934;
        public static final int save = 2131361843;
        public static final int scan = 2131361822;
        public static final int seek = 2131361823;
        public static final int settings = 2131361800;
        public static final int starting_up_fm = 2131361805;
        public static final int stereo = 2131361834;
        public static final int stop = 2131361821;
        public static final int switch_to_headset = 2131361802;
        public static final int switch_to_speaker = 2131361801;
        public static final int your_presets_are_empty = 2131361812;
    }

    public static final class style {
        public static final int BackgroundOnly = 2131427345;
        public static final int cardFMRadio = 2131427328;
        public static final int textFMFreqLarge = 2131427329;
        public static final int textFMPresetBlackLand = 2131427338;
        public static final int textFMPresetBlackPort = 2131427339;
        public static final int textFMPresetGrey = 2131427337;
        public static final int textFMRDSLarge = 2131427330;
        public static final int textFMRDSMed = 2131427331;
        public static final int textFMRDSSmall = 2131427332;
        public static final int textFMRDSSmallBlack = 2131427335;
        public static final int textFMRDSSmallBlackBold = 2131427336;
        public static final int textFMRDSSmallWhite = 2131427333;
        public static final int textFMSmallDial = 2131427342;
        public static final int textFMSmallWhite = 2131427334;
        public static final int textMinor = 2131427340;
        public static final int textMinorBlackBold = 2131427343;
        public static final int textMinorBold = 2131427344;
        public static final int textMinorGrey = 2131427341;
    }

    public static final class xml {
        public static final int preferences = 2131034112;
    }
}
