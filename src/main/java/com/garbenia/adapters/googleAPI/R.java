package com.garbenia.adapters.googleAPI;

public final class R {
	public static final class attr {

		public static final int adSize = 0x7f010000;

		public static final int adSizes = 0x7f010001;

		public static final int adUnitId = 0x7f010002;

		public static final int imageAspectRatioAdjust = 0x7f010005;

		public static final int imageAspectRatio = 0x7f010006;

		public static final int circleCrop = 0x7f010007;

		public static final int buttonSize = 0x7f010008;

		public static final int colorScheme = 0x7f010009;

		public static final int scopeUris = 0x7f01000a;
	}
	public static final class color {
		public static final int AccentColor = 0x7f0a0008;

		public static final int BlurbColor = 0x7f0a0009;

		public static final int ButtonTextColor = 0x7f0a000a;

		public static final int PopupColor = 0x7f0a000b;

		public static final int PopupTextColor = 0x7f0a000c;

		public static final int SignOutButtonBackground = 0x7f0a000d;

		public static final int SignOutButtonTextColor = 0x7f0a000e;

		public static final int common_google_signin_btn_text_dark = 0x7f0a0017;

		public static final int common_google_signin_btn_text_dark_default = 0x7f0a0000;

		public static final int common_google_signin_btn_text_dark_disabled = 0x7f0a0001;

		public static final int common_google_signin_btn_text_dark_focused = 0x7f0a0002;

		public static final int common_google_signin_btn_text_dark_pressed = 0x7f0a0003;

		public static final int common_google_signin_btn_text_light = 0x7f0a0018;

		public static final int common_google_signin_btn_text_light_default = 0x7f0a0004;

		public static final int common_google_signin_btn_text_light_disabled = 0x7f0a0005;

		public static final int common_google_signin_btn_text_light_focused = 0x7f0a0006;

		public static final int common_google_signin_btn_text_light_pressed = 0x7f0a0007;

		public static final int common_google_signin_btn_tint = 0x7f0a0019;
	}
	public static final class dimen {
		public static final int TitleSize = 2131230721;

		public static final int activity_horizontal_margin = 2131230720;

		/**
		 * @dimen name="activity_vertical_margin"
		 */
		public static final int activity_vertical_margin = 2131230722;
	}
	public static final class drawable {
		/**
		 * @drawable name="common_full_open_on_phone"
		 */
		public static final int common_full_open_on_phone = 2130837520;

		/**
		 * @drawable name="common_google_signin_btn_icon_dark"
		 */
		public static final int common_google_signin_btn_icon_dark = 2130837521;

		/**
		 * @drawable name="common_google_signin_btn_icon_dark_focused"
		 */
		public static final int common_google_signin_btn_icon_dark_focused = 2130837522;

		/**
		 * @drawable name="common_google_signin_btn_icon_dark_normal"
		 */
		public static final int common_google_signin_btn_icon_dark_normal = 2130837523;

		/**
		 * @drawable name="common_google_signin_btn_icon_dark_normal_background"
		 */
		public static final int common_google_signin_btn_icon_dark_normal_background = 2130837524;

		/**
		 * @drawable name="common_google_signin_btn_icon_disabled"
		 */
		public static final int common_google_signin_btn_icon_disabled = 2130837525;

		public static final int common_google_signin_btn_icon_light = 2130837526;

		public static final int common_google_signin_btn_icon_light_focused = 2130837527;

		public static final int common_google_signin_btn_icon_light_normal = 2130837528;

		public static final int common_google_signin_btn_icon_light_normal_background = 2130837529;

		public static final int common_google_signin_btn_text_dark = 2130837530;

		public static final int common_google_signin_btn_text_dark_focused = 2130837531;

		public static final int common_google_signin_btn_text_dark_normal = 2130837532;

		public static final int common_google_signin_btn_text_dark_normal_background = 2130837533;

		public static final int common_google_signin_btn_text_disabled = 2130837534;

		public static final int common_google_signin_btn_text_light = 2130837535;

		public static final int common_google_signin_btn_text_light_focused = 2130837536;

		/**
		 * @drawable name="common_google_signin_btn_text_light_normal"
		 */
		public static final int common_google_signin_btn_text_light_normal = 2130837537;

		/**
		 * @drawable name="common_google_signin_btn_text_light_normal_background"
		 */
		public static final int common_google_signin_btn_text_light_normal_background = 2130837538;

		public static final int googleg_disabled_color_18 = 2130837558;

		public static final int googleg_standard_color_18 = 2130837559;

		public static final int ic_launcher = 2130837560;
	}
	public static final class id {
		public static final int adjust_height = 2131623936;

		public static final int adjust_width = 2131623937;

		public static final int auto = 2131623942;

		public static final int button_accept_popup_invitation = 2131624006;

		public static final int button_sign_in = 2131623968;

		public static final int button_sign_out = 2131624010;

		public static final int dark = 2131623943;

		public static final int icon_only = 2131623939;

		public static final int incoming_invitation_text = 2131624007;

		public static final int invitation_popup = 2131624011;

		public static final int light = 2131623944;

		public static final int none = 2131623938;

		/**
		 * @id name="screen_main"
		 */
		public static final int screen_main = 2131624009;

		public static final int screen_sign_in = 2131623964;

		public static final int screen_wait = 2131623969;

		public static final int standard = 2131623940;

		public static final int wide = 2131623941;
	}
	public static final class integer {
		/**
		 * @integer name="google_play_services_version"
		 */
		public static final int google_play_services_version = 2131492864;
	}
	public static final class layout {
		public static final int activity_main_multi_player = 2130903057;
	}
	public static final class string {

		public static final int accept_popup_invite = 2131165207;

		/**
		 * @string name="action_settings"
		 */
		public static final int action_settings = 2131165218;

		public static final int app_misconfigured = 2131165222;

		/**
		 * @string name="app_name"
		 */
		public static final int app_name = 2131165223;

		public static final int ask_out = 2131165224;

		public static final int click_me = 2131165228;

		public static final int close_popup_invite = 2131165229;

		public static final int common_google_play_services_enable_button = 2131165184;

		public static final int common_google_play_services_enable_text = 2131165185;

		public static final int common_google_play_services_enable_title = 2131165186;

		public static final int common_google_play_services_install_button = 2131165187;

		public static final int common_google_play_services_install_text = 2131165188;

		public static final int common_google_play_services_install_title = 2131165189;

		public static final int common_google_play_services_notification_ticker = 2131165190;

		public static final int common_google_play_services_unknown_issue = 2131165191;

		public static final int common_google_play_services_unsupported_text = 2131165192;

		public static final int common_google_play_services_update_button = 2131165193;

		public static final int common_google_play_services_update_text = 2131165194;

		public static final int common_google_play_services_update_title = 2131165195;

		public static final int common_google_play_services_updating_text = 2131165196;

		public static final int common_google_play_services_wear_update_text = 2131165197;

		public static final int common_open_on_phone = 2131165198;

		public static final int common_signin_button_text = 2131165199;

		public static final int common_signin_button_text_long = 2131165200;

		public static final int config = 2131165230;

		public static final int dismiss = 2131165231;

		public static final int error = 2131165233;

		public static final int game_blurb = 2131165234;

		public static final int game_problem = 2131165235;

		public static final int game_title = 2131165236;

		public static final int gamehelper_app_misconfigured = 2131165237;

		public static final int gamehelper_license_failed = 2131165238;

		public static final int gamehelper_sign_in_failed = 2131165239;

		public static final int gamehelper_unknown_error = 2131165240;

		public static final int hello_world = 2131165241;

		public static final int instructions = 2131165243;

		public static final int inv_popup_text = 2131165244;

		public static final int invite_players = 2131165245;

		public static final int invite_players_explanation = 2131165246;

		public static final int is_inviting_you = 2131165247;

		public static final int license_failed = 2131165264;

		/**
		 * @string name="main_logo"
		 */
		public static final int main_logo = 2131165267;

		public static final int multi_player = 2131165354;

		public static final int multi_player_explanation = 2131165355;

		public static final int multi_player_module = 2131165356;

		public static final int play = 2131165358;

		public static final int please_wait = 2131165359;

		public static final int quick_game = 2131165360;

		public static final int quick_game_explanation = 2131165361;

		/**
		 * @string name="s1"
		 */
		public static final int s1 = 2131165201;

		/**
		 * @string name="s2"
		 */
		public static final int s2 = 2131165202;

		/**
		 * @string name="s3"
		 */
		public static final int s3 = 2131165203;

		/**
		 * @string name="s4"
		 */
		public static final int s4 = 2131165204;

		/**
		 * @string name="s5"
		 */
		public static final int s5 = 2131165205;

		/**
		 * @string name="s6"
		 */
		public static final int s6 = 2131165206;

		public static final int see_invitations = 2131165373;

		public static final int see_invitations_explanation = 2131165374;

		public static final int sign_in_failed = 2131165375;

		public static final int sign_out = 2131165377;

		public static final int signing_in = 2131165379;

		public static final int signing_out = 2131165380;

		public static final int single_player = 2131165381;

		public static final int single_player_explanation = 2131165382;

		public static final int title_activity_configurations = 2131165383;

		public static final int title_activity_credit = 2131165384;

		public static final int title_activity_exit_dialog = 2131165385;

		public static final int title_activity_level = 2131165386;

		public static final int title_activity_levels = 2131165387;

		public static final int title_activity_options = 2131165388;

		public static final int title_activity_performance = 2131165389;

		public static final int title_activity_poster = 2131165390;

		/**
		 * @string name="title_activity_shop"
		 */
		public static final int title_activity_shop = 2131165392;

		public static final int title_activity_splash = 2131165393;

		public static final int your_score = 2131165398;
	}
	public static final class style {

		public static final int AppBaseTheme = 2131296256;

		public static final int AppTheme = 2131296258;

		public static final int Blurb = 2131296260;

		public static final int ButtonsBox = 2131296261;

		public static final int FigureLabel = 2131296262;

		public static final int FigureView = 2131296263;

		public static final int GameBlurb = 2131296266;

		public static final int GameButton = 2131296267;

		public static final int GameScreen = 2131296268;

		public static final int GameTitle = 2131296269;

		public static final int GameplayScreen = 2131296270;

		public static final int Instructions = 2131296271;

		public static final int InvPopup = 2131296272;

		public static final int InvPopupButton = 2131296273;

		public static final int InvPopupText = 2131296274;

		public static final int LLScreen = 2131296275;

		public static final int MainScreenButton = 2131296278;

		public static final int MainScreenButtonBlurb = 2131296279;

		public static final int PlacementDisplay = 2131296281;

		public static final int ScoreDisplay = 2131296282;

		public static final int ScoreLabel = 2131296283;

		public static final int ScoreText = 2131296284;

		public static final int ScoreToast = 2131296285;

		public static final int ScoresBox = 2131296286;

		public static final int SectionLabel = 2131296287;

		public static final int SignInButton = 2131296288;

		public static final int SignOutButton = 2131296289;

		public static final int Theme_IAPTheme = 2131296290;

		public static final int menuButtons = 2131296293;
	}
	public static final class styleable {
		public static final int AdsAttrs_adSize = 0;

		public static final int AdsAttrs_adSizes = 1;

		public static final int AdsAttrs_adUnitId = 2;

		public static final int LoadingImageView_circleCrop = 2;

		public static final int LoadingImageView_imageAspectRatio = 1;

		public static final int LoadingImageView_imageAspectRatioAdjust = 0;

		public static final int SignInButton_buttonSize = 0;

		public static final int SignInButton_colorScheme = 1;

		public static final int SignInButton_scopeUris = 2;

		public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };

		public static final int[] LoadingImageView = { 0x7f010005, 0x7f010006, 0x7f010007 };

		public static final int[] SignInButton = { 0x7f010008, 0x7f010009, 0x7f01000a };
	}
}
