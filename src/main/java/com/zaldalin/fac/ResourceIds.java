/*
 * Holds 379 int constants, one id per name, as public static final fields in a class that cannot
 * be instantiated or subclassed. The values rise by exactly one per field in declaration order,
 * from 2131230728 to 2131231106, and the fields are sorted by name in character-code order. So the
 * nth field has the value 2131230728 plus n minus one. Each field is a compile-time constant, so
 * other classes get the number copied in when they compile. A changed value here reaches them only
 * after they are recompiled.
 */
package com.zaldalin.fac;

// Drawable resource ids.
public final class ResourceIds {

    /**
     * First and smallest value. Each later field is one greater than the field above it, so all
     * values are distinct. Any int from 2131230728 through 2131231106 inclusive matches exactly
     * one field. For example, 2131230735 is 7 above this value, so it is the eighth field,
     * ab_rap_send_report. As constant expressions, these fields can serve as case labels in a
     * switch on an int, and the compiler rejects two labels with the same value.
     */
    public static final int ab_back_arrow = 2131230728;
    public static final int ab_btn_background = 2131230729;
    public static final int ab_btn_background_borderless = 2131230730;
    public static final int ab_details_directions = 2131230731;
    public static final int ab_help_icon = 2131230732;
    public static final int ab_map_contract = 2131230733;
    public static final int ab_map_expand = 2131230734;
    public static final int ab_rap_send_report = 2131230735;
    public static final int ab_rap_send_report_disabled = 2131230736;
    /**
     * Last of the ab_ names. It comes before abc_ab_share_pack_mtrl_alpha because names are
     * compared character by character, and the underscore after ab sorts before the letter c. So
     * 2131230737 here is followed directly by 2131230738.
     */
    public static final int ab_text_search = 2131230737;
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230738;
    public static final int abc_action_bar_item_background_material = 2131230739;
    public static final int abc_btn_borderless_material = 2131230740;
    public static final int abc_btn_check_material = 2131230741;
    public static final int abc_btn_check_material_anim = 2131230742;
    /**
     * The zero-padded suffixes 000 and 015 keep character order and numeric order the same, so the
     * lower frame number gets the lower value: 2131230743 before 2131230744. The five-digit
     * suffixes 00001 and 00012 further down are padded the same way and sort the same way.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230743;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230744;
    public static final int abc_btn_colored_material = 2131230745;
    public static final int abc_btn_default_mtrl_shape = 2131230746;
    public static final int abc_btn_radio_material = 2131230747;
    public static final int abc_btn_radio_material_anim = 2131230748;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230749;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230750;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230751;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230752;
    public static final int abc_cab_background_internal_bg = 2131230753;
    public static final int abc_cab_background_top_material = 2131230754;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230755;
    public static final int abc_control_background_material = 2131230756;
    public static final int abc_dialog_material_background = 2131230757;
    public static final int abc_edit_text_material = 2131230758;
    public static final int abc_ic_ab_back_material = 2131230759;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230760;
    public static final int abc_ic_clear_material = 2131230761;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230762;
    public static final int abc_ic_go_search_api_material = 2131230763;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230764;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230765;
    public static final int abc_ic_menu_overflow_material = 2131230766;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230767;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230768;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230769;
    public static final int abc_ic_search_api_material = 2131230770;
    public static final int abc_ic_star_black_16dp = 2131230771;
    public static final int abc_ic_star_black_36dp = 2131230772;
    public static final int abc_ic_star_black_48dp = 2131230773;
    public static final int abc_ic_star_half_black_16dp = 2131230774;
    public static final int abc_ic_star_half_black_36dp = 2131230775;
    public static final int abc_ic_star_half_black_48dp = 2131230776;
    public static final int abc_ic_voice_search_api_material = 2131230777;
    public static final int abc_item_background_holo_dark = 2131230778;
    public static final int abc_item_background_holo_light = 2131230779;
    public static final int abc_list_divider_material = 2131230780;
    public static final int abc_list_divider_mtrl_alpha = 2131230781;
    public static final int abc_list_focused_holo = 2131230782;
    public static final int abc_list_longpressed_holo = 2131230783;
    public static final int abc_list_pressed_holo_dark = 2131230784;
    public static final int abc_list_pressed_holo_light = 2131230785;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230786;
    public static final int abc_list_selector_background_transition_holo_light = 2131230787;
    public static final int abc_list_selector_disabled_holo_dark = 2131230788;
    public static final int abc_list_selector_disabled_holo_light = 2131230789;
    public static final int abc_list_selector_holo_dark = 2131230790;
    public static final int abc_list_selector_holo_light = 2131230791;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230792;
    public static final int abc_popup_background_mtrl_mult = 2131230793;
    public static final int abc_ratingbar_indicator_material = 2131230794;
    public static final int abc_ratingbar_material = 2131230795;
    public static final int abc_ratingbar_small_material = 2131230796;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230797;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230798;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230799;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230800;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230801;
    public static final int abc_seekbar_thumb_material = 2131230802;
    public static final int abc_seekbar_tick_mark_material = 2131230803;
    public static final int abc_seekbar_track_material = 2131230804;
    public static final int abc_spinner_mtrl_am_alpha = 2131230805;
    public static final int abc_spinner_textfield_background_material = 2131230806;
    public static final int abc_switch_thumb_material = 2131230807;
    public static final int abc_switch_track_mtrl_alpha = 2131230808;
    public static final int abc_tab_indicator_material = 2131230809;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230810;
    public static final int abc_text_cursor_material = 2131230811;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230812;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230813;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230814;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230815;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230816;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230817;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230818;
    public static final int abc_textfield_default_mtrl_alpha = 2131230819;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230820;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230821;
    public static final int abc_textfield_search_material = 2131230822;
    /**
     * Ends the abc_ run at 2131230823. about_centre differs at the third character, where o sorts
     * after c. The abc_ block therefore spans 2131230738 through 2131230823, which is 86
     * consecutive values.
     */
    public static final int abc_vector_test = 2131230823;
    public static final int about_centre = 2131230824;
    public static final int action_bar_filter = 2131230825;
    public static final int action_bar_filter_active = 2131230826;
    public static final int action_icon_copy = 2131230827;
    public static final int action_icon_details = 2131230828;
    public static final int action_icon_directions = 2131230829;
    public static final int action_icon_rap = 2131230830;
    public static final int action_icon_share = 2131230831;
    public static final int app_icon_background = 2131230832;
    public static final int app_icon_header = 2131230833;
    public static final int app_icon_transparent = 2131230834;
    public static final int app_logo = 2131230835;
    public static final int avd_hide_password = 2131230836;
    public static final int avd_show_password = 2131230837;
    public static final int brand_button_background = 2131230838;
    public static final int brand_button_down = 2131230839;
    public static final int brand_button_up = 2131230840;
    public static final int brand_logo = 2131230841;
    /**
     * Each of the four btn_ states is followed directly by the animation whose name starts with
     * that state. So state plus one gives that animation for all four here: btn_radio_on_mtrl is
     * 2131230848 and btn_radio_on_to_off_mtrl_animation is 2131230849. That offset comes only from
     * how the names sort and is declared nowhere.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230842;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230843;
    public static final int btn_checkbox_unchecked_mtrl = 2131230844;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230845;
    public static final int btn_radio_off_mtrl = 2131230846;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230847;
    public static final int btn_radio_on_mtrl = 2131230848;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230849;
    /**
     * button_white is a prefix of the three names after it, so it sorts first. Its variants follow
     * in character order of the suffix (disabled, enabled, pressed) at 2131230851 through
     * 2131230853. That is the order of the words, not of any interaction sequence.
     */
    public static final int button_white = 2131230850;
    public static final int button_white_disabled = 2131230851;
    public static final int button_white_enabled = 2131230852;
    public static final int button_white_pressed = 2131230853;
    /**
     * The six category icon fields occupy 2131230854 through 2131230859. category_default_icon is
     * first only because d sorts before the other first letters, not because of any default
     * handling here.
     */
    public static final int category_default_icon = 2131230854;
    public static final int category_featured_icon = 2131230855;
    public static final int category_indoor_icon = 2131230856;
    public static final int category_outdoor_icon = 2131230857;
    public static final int category_partner_icon = 2131230858;
    public static final int category_wawa_icon = 2131230859;
    public static final int coloured_search_bar = 2131230860;
    public static final int common_full_open_on_phone = 2131230861;
    /**
     * The eighteen sign-in button fields, 2131230862 to 2131230879, form two halves of nine: icon
     * first, then text. Within each half the order is dark, dark_focused, dark_normal,
     * dark_normal_background, disabled, then the four light names. So disabled sits between the
     * dark and light sets, at 2131230866 and 2131230875, rather than at either end.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230862;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230863;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230864;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230865;
    public static final int common_google_signin_btn_icon_disabled = 2131230866;
    public static final int common_google_signin_btn_icon_light = 2131230867;
    public static final int common_google_signin_btn_icon_light_focused = 2131230868;
    public static final int common_google_signin_btn_icon_light_normal = 2131230869;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230870;
    public static final int common_google_signin_btn_text_dark = 2131230871;
    public static final int common_google_signin_btn_text_dark_focused = 2131230872;
    public static final int common_google_signin_btn_text_dark_normal = 2131230873;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230874;
    public static final int common_google_signin_btn_text_disabled = 2131230875;
    public static final int common_google_signin_btn_text_light = 2131230876;
    public static final int common_google_signin_btn_text_light_focused = 2131230877;
    public static final int common_google_signin_btn_text_light_normal = 2131230878;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230879;
    /**
     * The two crosshair layers are adjacent at 2131230880 and 2131230881, because the names differ
     * only in their last digit.
     */
    public static final int crosshair_layer_1 = 2131230880;
    public static final int crosshair_layer_2 = 2131230881;
    public static final int cursor = 2131230882;
    public static final int datasets_install = 2131230883;
    public static final int design_bottom_navigation_item_background = 2131230884;
    public static final int design_fab_background = 2131230885;
    public static final int design_ic_visibility = 2131230886;
    public static final int design_ic_visibility_off = 2131230887;
    public static final int design_password_eye = 2131230888;
    public static final int design_snackbar_background = 2131230889;
    public static final int details_toolbar_gradient = 2131230890;
    public static final int dialog_frame_plain = 2131230891;
    public static final int dropshad_horizontal_bottom = 2131230892;
    public static final int dropshad_horizontal_top = 2131230893;
    public static final int edit_button_clear = 2131230894;
    public static final int fab_near_me = 2131230895;
    public static final int googleg_disabled_color_18 = 2131230896;
    public static final int googleg_standard_color_18 = 2131230897;
    public static final int hotspot_list_item_background = 2131230898;
    public static final int hotspot_list_pressed_background = 2131230899;
    public static final int ic_action_discard = 2131230900;
    public static final int ic_arrow_down_24dp = 2131230901;
    public static final int ic_arrow_drop_down = 2131230902;
    public static final int ic_circle = 2131230903;
    public static final int ic_clear = 2131230904;
    public static final int ic_details_call = 2131230905;
    public static final int ic_details_directions = 2131230906;
    public static final int ic_details_lat_lng = 2131230907;
    public static final int ic_details_rap = 2131230908;
    public static final int ic_details_share = 2131230909;
    public static final int ic_details_ssid = 2131230910;
    public static final int ic_details_star = 2131230911;
    public static final int ic_details_starred = 2131230912;
    public static final int ic_details_streetview = 2131230913;
    public static final int ic_details_web = 2131230914;
    public static final int ic_dot = 2131230915;
    public static final int ic_favourites_off = 2131230916;
    public static final int ic_favourites_starred = 2131230917;
    public static final int ic_menu = 2131230918;
    public static final int ic_more_vert = 2131230919;
    public static final int ic_mtrl_chip_checked_black = 2131230920;
    public static final int ic_mtrl_chip_checked_circle = 2131230921;
    public static final int ic_mtrl_chip_close_circle = 2131230922;
    public static final int ic_notification_icon = 2131230923;
    public static final int ic_rap_address = 2131230924;
    public static final int ic_rap_call = 2131230925;
    public static final int ic_rap_category = 2131230926;
    public static final int ic_rap_name = 2131230927;
    public static final int ic_rap_ssid = 2131230928;
    public static final int ic_rap_web = 2131230929;
    /**
     * The 74 icon_site_type fields span 2131230930 to 2131231003, but the number in each name has
     * no arithmetic link to its value. The suffixes are sparse and sorted as text, so _13 lies
     * between _1 and _2. For example, 2131230930 plus 13 is 2131230943, which is
     * icon_site_type_72. Mapping a suffix to an id therefore needs an explicit entry for each
     * name.
     */
    public static final int icon_site_type_1 = 2131230930;
    public static final int icon_site_type_13 = 2131230931;
    public static final int icon_site_type_2 = 2131230932;
    public static final int icon_site_type_24 = 2131230933;
    public static final int icon_site_type_4 = 2131230934;
    public static final int icon_site_type_6 = 2131230935;
    public static final int icon_site_type_637 = 2131230936;
    public static final int icon_site_type_667 = 2131230937;
    public static final int icon_site_type_696 = 2131230938;
    public static final int icon_site_type_697 = 2131230939;
    public static final int icon_site_type_698 = 2131230940;
    public static final int icon_site_type_705 = 2131230941;
    public static final int icon_site_type_710 = 2131230942;
    public static final int icon_site_type_72 = 2131230943;
    public static final int icon_site_type_723 = 2131230944;
    public static final int icon_site_type_725 = 2131230945;
    public static final int icon_site_type_726 = 2131230946;
    public static final int icon_site_type_728 = 2131230947;
    public static final int icon_site_type_729 = 2131230948;
    public static final int icon_site_type_730 = 2131230949;
    public static final int icon_site_type_731 = 2131230950;
    public static final int icon_site_type_732 = 2131230951;
    public static final int icon_site_type_734 = 2131230952;
    public static final int icon_site_type_735 = 2131230953;
    public static final int icon_site_type_76 = 2131230954;
    public static final int icon_site_type_77 = 2131230955;
    public static final int icon_site_type_7844 = 2131230956;
    public static final int icon_site_type_7849 = 2131230957;
    /**
     * Comes after 7849 and before 8059. The first characters already differ from 7849, and 7 sorts
     * before 8. The name 8 is also a prefix of 8059, and a shorter prefix sorts before the longer
     * string.
     */
    public static final int icon_site_type_8 = 2131230958;
    public static final int icon_site_type_8059 = 2131230959;
    public static final int icon_site_type_8060 = 2131230960;
    public static final int icon_site_type_8061 = 2131230961;
    public static final int icon_site_type_8062 = 2131230962;
    public static final int icon_site_type_8063 = 2131230963;
    public static final int icon_site_type_8064 = 2131230964;
    public static final int icon_site_type_8065 = 2131230965;
    public static final int icon_site_type_8066 = 2131230966;
    public static final int icon_site_type_8067 = 2131230967;
    public static final int icon_site_type_8068 = 2131230968;
    public static final int icon_site_type_8069 = 2131230969;
    public static final int icon_site_type_8070 = 2131230970;
    public static final int icon_site_type_8071 = 2131230971;
    public static final int icon_site_type_8072 = 2131230972;
    public static final int icon_site_type_8073 = 2131230973;
    public static final int icon_site_type_8074 = 2131230974;
    public static final int icon_site_type_8075 = 2131230975;
    public static final int icon_site_type_8076 = 2131230976;
    public static final int icon_site_type_8094 = 2131230977;
    public static final int icon_site_type_8095 = 2131230978;
    public static final int icon_site_type_8096 = 2131230979;
    public static final int icon_site_type_8097 = 2131230980;
    public static final int icon_site_type_8098 = 2131230981;
    public static final int icon_site_type_8099 = 2131230982;
    public static final int icon_site_type_8100 = 2131230983;
    public static final int icon_site_type_8104 = 2131230984;
    public static final int icon_site_type_8141 = 2131230985;
    public static final int icon_site_type_8142 = 2131230986;
    public static final int icon_site_type_8143 = 2131230987;
    public static final int icon_site_type_8144 = 2131230988;
    public static final int icon_site_type_8146 = 2131230989;
    public static final int icon_site_type_8147 = 2131230990;
    public static final int icon_site_type_8148 = 2131230991;
    public static final int icon_site_type_8149 = 2131230992;
    public static final int icon_site_type_8150 = 2131230993;
    public static final int icon_site_type_8151 = 2131230994;
    public static final int icon_site_type_8152 = 2131230995;
    public static final int icon_site_type_8153 = 2131230996;
    public static final int icon_site_type_8154 = 2131230997;
    public static final int icon_site_type_8155 = 2131230998;
    public static final int icon_site_type_8156 = 2131230999;
    public static final int icon_site_type_8157 = 2131231000;
    public static final int icon_site_type_8158 = 2131231001;
    public static final int icon_site_type_8169 = 2131231002;
    /**
     * Closes the icon_site_type group at 2131231003, since its leading 9 is greater than the first
     * digit of every other suffix in the group.
     */
    public static final int icon_site_type_99 = 2131231003;
    public static final int info_icon = 2131231004;
    public static final int item_remove = 2131231005;
    public static final int line_divider = 2131231006;
    public static final int list_item_activated = 2131231007;
    /**
     * map_icon_ar is followed by _1 through _5, so map_icon_ar_k equals 2131231008 plus k for k
     * from 1 to 5. For k = 3 that gives 2131231011. This holds only while the suffixes are single
     * digits, because under this ordering a two-digit suffix starting with 1 would sort between _1
     * and _2.
     */
    public static final int map_icon_ar = 2131231008;
    public static final int map_icon_ar_1 = 2131231009;
    public static final int map_icon_ar_2 = 2131231010;
    public static final int map_icon_ar_3 = 2131231011;
    public static final int map_icon_ar_4 = 2131231012;
    public static final int map_icon_ar_5 = 2131231013;
    public static final int map_icon_radar = 2131231014;
    /**
     * Digits sort before the underscore. So after map_pin_1000 (2131231018) come
     * map_pin_1000_amenity, map_pin_100_amenity, map_pin_10_amenity and then map_pin_1_amenity. A
     * count and its amenity variant are not a fixed distance apart: for 1000 the gap is 1, while
     * map_pin_1 (2131231015) and map_pin_1_amenity (2131231022) are 7 apart.
     */
    public static final int map_pin_1 = 2131231015;
    public static final int map_pin_10 = 2131231016;
    public static final int map_pin_100 = 2131231017;
    public static final int map_pin_1000 = 2131231018;
    public static final int map_pin_1000_amenity = 2131231019;
    public static final int map_pin_100_amenity = 2131231020;
    public static final int map_pin_10_amenity = 2131231021;
    public static final int map_pin_1_amenity = 2131231022;
    /**
     * The only offline variant. It sorts after map_pin_1_amenity because o follows a, and the next
     * field, map_pin_2, takes 2131231024.
     */
    public static final int map_pin_1_offline = 2131231023;
    public static final int map_pin_2 = 2131231024;
    public static final int map_pin_25 = 2131231025;
    public static final int map_pin_250 = 2131231026;
    public static final int map_pin_250_amenity = 2131231027;
    public static final int map_pin_25_amenity = 2131231028;
    public static final int map_pin_2_amenity = 2131231029;
    public static final int map_pin_5 = 2131231030;
    public static final int map_pin_50 = 2131231031;
    public static final int map_pin_500 = 2131231032;
    public static final int map_pin_5000 = 2131231033;
    public static final int map_pin_5000_amenity = 2131231034;
    public static final int map_pin_500_amenity = 2131231035;
    public static final int map_pin_50_amenity = 2131231036;
    public static final int map_pin_5_amenity = 2131231037;
    /**
     * The two map_type fields sit at 2131231038 and 2131231039 because their names differ only in
     * the final word. That adjacency comes from the sort, not from any link declared here.
     */
    public static final int map_type_map = 2131231038;
    public static final int map_type_satellite = 2131231039;
    public static final int mtrl_snackbar_background = 2131231040;
    public static final int mtrl_tabs_default_indicator = 2131231041;
    public static final int navigation_empty_icon = 2131231042;
    /**
     * Seventeen fields from here through notify_panel_notification_icon_bg run from 2131231043 to
     * 2131231059. notify_panel sorts after every notification_ name because the sixth character is
     * y in one and i in the others.
     */
    public static final int notification_action_background = 2131231043;
    public static final int notification_bar_icon_notification = 2131231044;
    public static final int notification_bar_icon_notification_multiple = 2131231045;
    public static final int notification_bg = 2131231046;
    public static final int notification_bg_low = 2131231047;
    public static final int notification_bg_low_normal = 2131231048;
    public static final int notification_bg_low_pressed = 2131231049;
    public static final int notification_bg_normal = 2131231050;
    public static final int notification_bg_normal_pressed = 2131231051;
    public static final int notification_icon_background = 2131231052;
    public static final int notification_icon_large = 2131231053;
    public static final int notification_icon_small = 2131231054;
    public static final int notification_item = 2131231055;
    public static final int notification_template_icon_bg = 2131231056;
    public static final int notification_template_icon_low_bg = 2131231057;
    public static final int notification_tile_bg = 2131231058;
    public static final int notify_panel_notification_icon_bg = 2131231059;
    /**
     * The two permission icons are adjacent at 2131231060 and 2131231061, in the character order
     * of location and storage.
     */
    public static final int permission_location_icon = 2131231060;
    public static final int permission_storage_icon = 2131231061;
    public static final int popup_background = 2131231062;
    public static final int preference_list_divider_material = 2131231063;
    /**
     * The four profile_ fields take 2131231064 through 2131231067. The action_ pair comes first
     * because a sorts before o and s.
     */
    public static final int profile_action_error = 2131231064;
    public static final int profile_action_success = 2131231065;
    public static final int profile_open = 2131231066;
    public static final int profile_secure = 2131231067;
    public static final int radar_sweep = 2131231068;
    public static final int radius_circle_transparent = 2131231069;
    public static final int rap_selected_icon = 2131231070;
    public static final int register_button_down = 2131231071;
    public static final int register_button_up = 2131231072;
    public static final int register_shape_button = 2131231073;
    public static final int registration_icon = 2131231074;
    public static final int rounded_corner_translucent_white_button = 2131231075;
    public static final int searchview_history_icon = 2131231076;
    public static final int searchview_results_icon = 2131231077;
    /**
     * The twelve side_menu fields occupy 2131231078 through 2131231089 in character order of the
     * item name. So their values say nothing about where each item would appear in a menu.
     */
    public static final int side_menu_about = 2131231078;
    public static final int side_menu_ar = 2131231079;
    public static final int side_menu_favourites = 2131231080;
    public static final int side_menu_find_hotspots = 2131231081;
    public static final int side_menu_help = 2131231082;
    public static final int side_menu_manage_devices = 2131231083;
    public static final int side_menu_map_key = 2131231084;
    public static final int side_menu_notifications = 2131231085;
    public static final int side_menu_product_info = 2131231086;
    public static final int side_menu_profiles = 2131231087;
    public static final int side_menu_register = 2131231088;
    public static final int side_menu_settings = 2131231089;
    /**
     * sign_in_button is a prefix of the next two names, so it precedes sign_in_button_down and
     * sign_in_button_up. sign_in_logo follows at 2131231093 because l sorts after b.
     */
    public static final int sign_in_button = 2131231090;
    public static final int sign_in_button_down = 2131231091;
    public static final int sign_in_button_up = 2131231092;
    public static final int sign_in_logo = 2131231093;
    /**
     * The five splash fields run 2131231094 through 2131231098. The bare name comes first as a
     * prefix of the rest, and the phone and tablet variants follow splash_centre.
     */
    public static final int splash = 2131231094;
    public static final int splash_background_gradient = 2131231095;
    public static final int splash_centre = 2131231096;
    public static final int splash_centre_phone = 2131231097;
    public static final int splash_centre_tablet = 2131231098;
    public static final int toast_background = 2131231099;
    public static final int tooltip_frame_dark = 2131231100;
    public static final int tooltip_frame_light = 2131231101;
    /**
     * The five whats_new fields end the list at 2131231102 through 2131231106, in character order
     * of the last word: connect, locate_me, offline_data, refine, search.
     */
    public static final int whats_new_icon_connect = 2131231102;
    public static final int whats_new_icon_locate_me = 2131231103;
    public static final int whats_new_icon_offline_data = 2131231104;
    public static final int whats_new_icon_refine = 2131231105;
    /**
     * Last and largest value. It is 16252541 below Integer.MAX_VALUE, so the values stay positive
     * ints for that many more consecutive entries.
     */
    public static final int whats_new_icon_search = 2131231106;

    /**
     * Private and empty, so no code outside the class can create an instance, and final on the
     * class blocks subclassing. Together these leave the static fields as the only use of the
     * class. Nothing inside the class calls this constructor.
     */
    private ResourceIds() {
    }
}
