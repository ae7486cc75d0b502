package com.ixbetia.kartudigital;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int card_slide_in_up = 2130771992;
        public static final int enter_left_to_right = 2130771997;
        public static final int enter_right_to_left = 2130771998;
        public static final int exit_left_to_right = 2130771999;
        public static final int exit_right_to_left = 2130772000;
        public static final int fade_in = 2130772001;
        public static final int fade_out = 2130772002;
        public static final int push_down_in = 2130772019;
        public static final int push_static = 2130772020;
        public static final int push_up_in = 2130772021;
        public static final int slide_in_down = 2130772022;
        public static final int slide_in_up = 2130772023;
        public static final int slide_out_down = 2130772024;
        public static final int slide_out_up = 2130772025;
        public static final int slide_static = 2130772026;
        public static final int zoom_in = 2130772027;
        public static final int zoom_out = 2130772028;
        public static final int zoom_static = 2130772029;

        private anim() {
        }
    }

    public static final class drawable {
        public static final int background_card = 2131165305;
        public static final int background_card_1 = 2131165306;
        public static final int background_card_2 = 2131165307;
        public static final int baseline_auto_stories_24 = 2131165308;
        public static final int baseline_check_24 = 2131165309;
        public static final int baseline_home_24 = 2131165310;
        public static final int baseline_keyboard_arrow_down_24 = 2131165311;
        public static final int baseline_keyboard_double_arrow_down_24 = 2131165312;
        public static final int baseline_manage_accounts_24 = 2131165313;
        public static final int baseline_playlist_add_24 = 2131165314;
        public static final int baseline_qr_code_2_24 = 2131165315;
        public static final int baseline_sticky_note_2_24 = 2131165316;
        public static final int camera = 2131165325;
        public static final int dashed = 2131165345;
        public static final int intro_safety_qr = 2131165379;
        public static final int intro_scan_qr = 2131165380;
        public static final int intro_wallet = 2131165381;
        public static final int logo = 2131165382;
        public static final int logo_google_small = 2131165383;
        public static final int logo_icon_notif = 2131165384;
        public static final int logo_icon_transparent = 2131165385;
        public static final int logo_toolbar = 2131165386;
        public static final int menu_account_selector = 2131165408;
        public static final int menu_badge = 2131165409;
        public static final int menu_history_selector = 2131165410;
        public static final int menu_home_selector = 2131165411;
        public static final int menu_report_selector = 2131165412;
        public static final int my_card = 2131165450;
        public static final int my_card_0 = 2131165451;
        public static final int my_card_1 = 2131165452;
        public static final int my_card_2 = 2131165453;
        public static final int outline_auto_stories_24 = 2131165468;
        public static final int outline_home_24 = 2131165469;
        public static final int outline_manage_accounts_24 = 2131165470;
        public static final int outline_settings_24 = 2131165471;
        public static final int outline_sticky_note_2_24 = 2131165472;
        public static final int oval_background = 2131165473;
        public static final int progress_bar_background = 2131165474;
        public static final int rounded_button = 2131165475;
        public static final int rounded_button_background = 2131165476;
        public static final int rounded_edge = 2131165477;
        public static final int selector = 2131165478;
        public static final int tab_select = 2131165479;
        public static final int tab_selector = 2131165480;
        public static final int ticket_wall = 2131165482;
        public static final int unselected = 2131165485;
        public static final int usertile = 2131165486;
        public static final int wallet_inside = 2131165487;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int design_bottom_navigation_active_item_max_width = 2131099745;
        public static final int design_bottom_navigation_item_max_width = 2131099751;
        public static final int left_margin = 2131099807;
        public static final int right_margin = 2131100446;
        public static final int slide_anim_duration = 2131100447;
        public static final int space_box_text = 2131100448;

        private dimen() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820574;
        public static final int app_name_firebase = 2131820575;
        public static final int default_web_client_id = 2131820614;
        public static final int firebase_database_url = 2131820625;
        public static final int gcm_defaultSenderId = 2131820626;
        public static final int google_api_key = 2131820627;
        public static final int google_app_id = 2131820628;
        public static final int google_crash_reporting_api_key = 2131820629;
        public static final int google_storage_bucket = 2131820630;
        public static final int kode_qr_alamat = 2131820634;
        public static final int petunjuk_bayar_1 = 2131820749;
        public static final int petunjuk_bayar_2 = 2131820750;
        public static final int petunjuk_bayar_3 = 2131820751;
        public static final int petunjuk_bayar_4 = 2131820752;
        public static final int project_id = 2131820753;
        public static final int sound_notif_alamat = 2131820760;

        private string() {
        }
    }

    public static final class style {
        public static final int BottomNavigationView = 2131886367;
        public static final int MyCustomTextAppearance = 2131886391;
        public static final int MySnackBar = 2131886392;
        public static final int TextAppearance = 2131886486;
        public static final int TextAppearance_BottomNavigationView = 2131886535;
        public static final int TextAppearance_BottomNavigationView_Active = 2131886536;
        public static final int TextAppearance_BottomNavigationView_Inactive = 2131886537;
        public static final int Theme_KompleksPB2 = 2131886639;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
        public static final int fragmen_activity_main_home_scene = 2132017154;
        public static final int network_security_config = 2132017157;
        public static final int provider_paths = 2132017158;

        private xml() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int black_icon = 2131034146;
        public static final int blue_100 = 2131034147;
        public static final int button = 2131034158;
        public static final int cyan_100 = 2131034178;
        public static final int cyan_110 = 2131034179;
        public static final int cyan_200 = 2131034180;
        public static final int cyan_400 = 2131034181;
        public static final int cyan_500 = 2131034182;
        public static final int primary = 2131034887;
        public static final int primary_100 = 2131034888;
        public static final int primary_200 = 2131034889;
        public static final int purple_200 = 2131034898;
        public static final int purple_500 = 2131034899;
        public static final int purple_700 = 2131034900;
        public static final int teal_200 = 2131034913;
        public static final int teal_700 = 2131034914;
        public static final int white = 2131034917;

        private color() {
        }
    }

    public static final class menu {
        public static final int bottom_nav_menu_main = 2131558400;
        public static final int menu_delete = 2131558401;
        public static final int menu_main_home = 2131558402;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int activity_card01 = 2131427356;
        public static final int activity_card01_new = 2131427357;
        public static final int activity_card01_view = 2131427358;
        public static final int activity_intro = 2131427359;
        public static final int activity_login = 2131427360;
        public static final int activity_login_slide_screen = 2131427361;
        public static final int activity_main = 2131427362;
        public static final int activity_payment_method = 2131427363;
        public static final int activity_transaction_detail = 2131427364;
        public static final int activity_transaction_status = 2131427365;
        public static final int activity_view_qr = 2131427366;
        public static final int custom_dialog_alert = 2131427370;
        public static final int custom_dialog_transparent = 2131427371;
        public static final int custom_dialog_transparent_backup = 2131427372;
        public static final int custom_dialog_transparent_full = 2131427373;
        public static final int custom_dialog_update = 2131427374;
        public static final int fragmen_activity_main_account = 2131427390;
        public static final int fragmen_activity_main_history = 2131427391;
        public static final int fragmen_activity_main_history_backup = 2131427392;
        public static final int fragmen_activity_main_history_end = 2131427393;
        public static final int fragmen_activity_main_history_start = 2131427394;
        public static final int fragmen_activity_main_home_0 = 2131427395;
        public static final int fragmen_activity_main_home_2 = 2131427396;
        public static final int fragmen_activity_main_report = 2131427397;
        public static final int fragmen_activity_main_scan = 2131427398;
        public static final int layout_menu_badge = 2131427401;
        public static final int shimmer_activity_card01 = 2131427462;
        public static final int template_activity_card01 = 2131427464;
        public static final int template_activity_card01_view = 2131427465;
        public static final int template_activity_card01_view_backup = 2131427466;
        public static final int template_fragment_activity_main_history = 2131427467;
        public static final int template_fragment_activity_main_report = 2131427468;

        private layout() {
        }
    }

    public static final class id {
        public static final int background = 2131230809;
        public static final int badgeProses = 2131230810;
        public static final int badge_frame_layout = 2131230811;
        public static final int badge_text_view = 2131230812;
        public static final int bottom_app_bar = 2131230822;
        public static final int bottom_app_bar2 = 2131230823;
        public static final int bottom_nav_view = 2131230824;
        public static final int buttonAddCard = 2131230835;
        public static final int buttonCancel = 2131230836;
        public static final int buttonCardKIK = 2131230837;
        public static final int buttonConfirm = 2131230838;
        public static final int buttonLogout = 2131230839;
        public static final int buttonOK = 2131230840;
        public static final int buttonProses = 2131230842;
        public static final int buttonSelesai = 2131230843;
        public static final int cardKIK = 2131230847;
        public static final int cardKIK1 = 2131230848;
        public static final int cardKIK1Position = 2131230849;
        public static final int cardKIK2 = 2131230850;
        public static final int cardKIK2Position = 2131230851;
        public static final int cardKIKOther = 2131230852;
        public static final int cardKIKPosition = 2131230853;
        public static final int cardShimmer = 2131230854;
        public static final int cardShimmer1 = 2131230855;
        public static final int cardShimmer2 = 2131230856;
        public static final int cardShimmer3 = 2131230857;
        public static final int cardView = 2131230858;
        public static final int cbList = 2131230860;
        public static final int civProfile = 2131230873;
        public static final int countent_ticket = 2131230890;
        public static final int counterPayment = 2131230891;
        public static final int cv_main = 2131230898;
        public static final int description = 2131230908;
        public static final int dialogLayout = 2131230914;
        public static final int downBottom = 2131230923;
        public static final int end = 2131230942;
        public static final int fab = 2131230950;
        public static final int fabDownBottom = 2131230951;
        public static final int googleLogin = 2131230972;
        public static final int groupKIKLayout = 2131230975;
        public static final int groupKIKMotion = 2131230976;
        public static final int groupShimmerLayout = 2131230977;
        public static final int guideline = 2131230981;
        public static final int guideline2 = 2131230982;
        public static final int guideline3 = 2131230983;
        public static final int ind1 = 2131231001;
        public static final int ind2 = 2131231002;
        public static final int ind3 = 2131231003;
        public static final int indicator = 2131231005;
        public static final int introLayout = 2131231007;
        public static final int item1 = 2131231011;
        public static final int item2 = 2131231012;
        public static final int iv_output = 2131231014;
        public static final int keteranganLayout = 2131231017;
        public static final int lineCard = 2131231027;
        public static final int loadingLayout = 2131231031;
        public static final int loginLayout = 2131231032;
        public static final int logo = 2131231033;
        public static final int logoShimmer = 2131231034;
        public static final int mainLayout = 2131231036;
        public static final int mainLayoutActivity = 2131231037;
        public static final int main_layout = 2131231038;
        public static final int main_shimmer = 2131231039;
        public static final int menuCardView = 2131231065;
        public static final int menuMainHome = 2131231066;
        public static final int menuViewQR = 2131231067;
        public static final int menu_delete = 2131231068;
        public static final int menu_setting = 2131231069;
        public static final int middle_row = 2131231072;
        public static final int nav_host_fragment = 2131231105;
        public static final int navigation_account = 2131231106;
        public static final int navigation_history = 2131231114;
        public static final int navigation_home = 2131231115;
        public static final int navigation_report = 2131231116;
        public static final int navigation_scan = 2131231117;
        public static final int progressBar = 2131231164;
        public static final int progressBulan = 2131231165;
        public static final int progressSize = 2131231166;
        public static final int progressText = 2131231167;
        public static final int progressUpdate = 2131231168;
        public static final int qrShimmer = 2131231171;
        public static final int rbTransfer = 2131231175;
        public static final int rbTunai = 2131231176;
        public static final int refresh = 2131231178;
        public static final int rgPembayaran = 2131231183;
        public static final int rl_loading = 2131231189;
        public static final int rl_main = 2131231190;
        public static final int rl_offline = 2131231191;
        public static final int rowTanggal = 2131231193;
        public static final int rowTarif = 2131231194;
        public static final int rvReport = 2131231196;
        public static final int rvTransactionProcess = 2131231197;
        public static final int rvTransactionSuccess = 2131231198;
        public static final int scanner_view = 2131231204;
        public static final int scrollCard = 2131231207;
        public static final int scrollCardTransaction = 2131231208;
        public static final int start = 2131231253;
        public static final int textCardKIK = 2131231280;
        public static final int textDialog1 = 2131231281;
        public static final int textDialog2 = 2131231282;
        public static final int textDialog3 = 2131231283;
        public static final int textDialog4 = 2131231284;
        public static final int textDialog5 = 2131231285;
        public static final int textKeterangan = 2131231287;
        public static final int textProses = 2131231288;
        public static final int textReport = 2131231289;
        public static final int textTotal = 2131231294;
        public static final int ticketView = 2131231304;
        public static final int ticketViewBottom = 2131231305;
        public static final int title = 2131231307;
        public static final int tombolBayar = 2131231311;
        public static final int toolbar = 2131231312;
        public static final int tvAddCardKIK = 2131231330;
        public static final int tvAlamat = 2131231331;
        public static final int tvAlamat1 = 2131231332;
        public static final int tvAlamat2 = 2131231333;
        public static final int tvBulan = 2131231334;
        public static final int tvCountCardKIK = 2131231335;
        public static final int tvEmail = 2131231336;
        public static final int tvEmailShimmer = 2131231337;
        public static final int tvInfo = 2131231338;
        public static final int tvJumlah = 2131231339;
        public static final int tvJumlahPembayaran = 2131231340;
        public static final int tvKartu = 2131231341;
        public static final int tvKartuShimmer = 2131231342;
        public static final int tvNama = 2131231343;
        public static final int tvNama1 = 2131231344;
        public static final int tvNama2 = 2131231345;
        public static final int tvNamaShimmer = 2131231346;
        public static final int tvRupiah = 2131231347;
        public static final int tvTahun = 2131231348;
        public static final int tvTahun1 = 2131231349;
        public static final int tvTahun2 = 2131231350;
        public static final int tvTanggal = 2131231351;
        public static final int tvTanggalShimmer = 2131231352;
        public static final int tvTarif = 2131231353;
        public static final int tvUraian = 2131231354;
        public static final int tvUraianShimmer = 2131231355;
        public static final int tv_alamat = 2131231356;
        public static final int tv_alamatJudul = 2131231357;
        public static final int tv_alamatJudulShimmer = 2131231358;
        public static final int tv_alamatShimmer = 2131231359;
        public static final int tv_caraBayar = 2131231360;
        public static final int tv_jumlahBulan = 2131231361;
        public static final int tv_kodePos = 2131231362;
        public static final int tv_nama = 2131231363;
        public static final int tv_noReferensi = 2131231364;
        public static final int tv_noRumah = 2131231365;
        public static final int tv_statusPembayaran = 2131231366;
        public static final int tv_tarif = 2131231367;
        public static final int tv_tglTerima = 2131231368;
        public static final int tv_total = 2131231369;
        public static final int tv_uraianBulan = 2131231370;
        public static final int user_layout = 2131231376;
        public static final int viewPager = 2131231379;
        public static final int view_pager = 2131231381;
        public static final int volBulan = 2131231389;
        public static final int wallet = 2131231390;
        public static final int zigzag_view = 2131231401;

        private id() {
        }
    }
}
