package de.talnolor.android;

/**
 * Every field is an integer ID for a view or item named by android:id in the app's layout and menu
 * resources. Values follow the Android resource ID layout: the top byte 0x7f marks the app's own
 * package, the next byte is the resource type (0x0b for every field here), and the low 16 bits are
 * the entry index. For example, LinearLayout01 = 0x7f0b01d8 has entry 0x01d8, which is 472. The
 * Android resource build assigns these numbers from the XML. A name is added, renamed or removed
 * in the XML, not here, and a number changed here by hand would no longer match any view inflated
 * from that XML.
 */
public final class R$id {
  public static final int LinearLayout01 = 0x7f0b01d8;
  
  public static final int about_entry_content = 0x7f0b00f0;
  
  public static final int about_entry_head = 0x7f0b00ef;
  
  public static final int aboutList = 0x7f0b00f1;
  
  public static final int action_bar = 0x7f0b0066;
  
  public static final int action_bar_activity_content = 0x7f0b0001;
  
  public static final int action_bar_container = 0x7f0b0065;
  
  public static final int action_bar_overlay_layout = 0x7f0b0069;
  
  public static final int action_bar_root = 0x7f0b0064;
  
  public static final int action_bar_subtitle = 0x7f0b006d;
  
  public static final int action_bar_title = 0x7f0b006c;
  
  public static final int action_cart = 0x7f0b04b0;
  
  public static final int action_cart_add = 0x7f0b04bb;
  
  public static final int action_cart_clear = 0x7f0b04bc;
  
  public static final int action_context_bar = 0x7f0b0067;
  
  public static final int action_delete = 0x7f0b04b6;
  
  public static final int action_favorite_add = 0x7f0b04b8;
  
  public static final int action_favorite_save = 0x7f0b04b7;
  
  public static final int action_favorite_show = 0x7f0b04ba;
  
  public static final int action_menu_divider = 0x7f0b0002;
  
  public static final int action_menu_presenter = 0x7f0b0003;
  
  public static final int action_mode_close_button = 0x7f0b006e;
  
  public static final int action_refresh = 0x7f0b04b9;
  
  public static final int action_set_default = 0x7f0b04b5;
  
  public static final int activity_chooser_view_content = 0x7f0b006f;
  
  public static final int activity_indicator = 0x7f0b01dc;
  
  public static final int addresse_error = 0x7f0b02ba;
  
  public static final int addresse_label = 0x7f0b02b9;
  
  public static final int agb_datenschutz_error = 0x7f0b01f1;
  
  public static final int always = 0x7f0b0035;
  
  public static final int amPm = 0x7f0b03fe;
  
  public static final int anchorMiddle = 0x7f0b026b;
  
  public static final int anchorMiddle2 = 0x7f0b0290;
  
  public static final int arrival_button = 0x7f0b0160;
  
  public static final int avenirBold = 0x7f0b005a;
  
  public static final int avenirCond = 0x7f0b005b;
  
  public static final int avenirDemi = 0x7f0b005c;
  
  public static final int avenirDemiCond = 0x7f0b005d;
  
  public static final int avenirMed = 0x7f0b005e;
  
  public static final int avenirReg = 0x7f0b005f;
  
  public static final int avenirRoundBold = 0x7f0b0060;
  
  public static final int avenirRoundDemi = 0x7f0b0061;
  
  public static final int avenirRoundMed = 0x7f0b0062;
  
  public static final int avenirRoundReg = 0x7f0b0063;
  
  public static final int background = 0x7f0b04ad;
  
  public static final int beginning = 0x7f0b003c;
  
  public static final int bgSplash = 0x7f0b01a3;
  
  public static final int bigtitle = 0x7f0b01e7;
  
  public static final int book_feedback_abort_btn = 0x7f0b03af;
  
  public static final int book_feedback_description = 0x7f0b0303;
  
  public static final int book_feedback_help_btn = 0x7f0b0307;
  
  public static final int book_feedback_help_btn_subline = 0x7f0b0308;
  
  public static final int book_feedback_mail_addr = 0x7f0b03ad;
  
  public static final int book_feedback_message = 0x7f0b03ae;
  
  public static final int book_feedback_send_btn = 0x7f0b03b0;
  
  public static final int book_feedback_service = 0x7f0b0304;
  
  public static final int book_feedback_service_contact = 0x7f0b0306;
  
  public static final int book_feedback_service_tickets = 0x7f0b0305;
  
  public static final int book_now = 0x7f0b004a;
  
  public static final int bookingList = 0x7f0b03d2;
  
  public static final int booking_bg = 0x7f0b03f4;
  
  public static final int booking_button_delete = 0x7f0b041e;
  
  public static final int booking_button_route = 0x7f0b041f;
  
  public static final int booking_button_ticket = 0x7f0b041d;
  
  public static final int booking_buttons = 0x7f0b041c;
  
  public static final int booking_consections = 0x7f0b041b;
  
  public static final int booking_next = 0x7f0b03d1;
  
  public static final int booking_other = 0x7f0b0428;
  
  public static final int booking_overview_book_btn = 0x7f0b0320;
  
  public static final int booking_overview_creditcard_validation = 0x7f0b0319;
  
  public static final int booking_overview_creditcard_validation_code = 0x7f0b031b;
  
  public static final int booking_overview_creditcard_validation_code_label = 0x7f0b031a;
  
  public static final int booking_overview_id_hint = 0x7f0b031f;
  
  public static final int booking_overview_offers_view = 0x7f0b0311;
  
  public static final int booking_overview_pay_method_divider = 0x7f0b0315;
  
  public static final int booking_overview_pay_method_view = 0x7f0b0316;
  
  public static final int booking_overview_price_img = 0x7f0b030d;
  
  public static final int booking_overview_price_sum = 0x7f0b030f;
  
  public static final int booking_overview_price_title_details = 0x7f0b0310;
  
  public static final int booking_overview_price_title_num = 0x7f0b030e;
  
  public static final int booking_overview_register_agb = 0x7f0b031c;
  
  public static final int booking_overview_register_hvv_crm = 0x7f0b031d;
  
  public static final int booking_overview_reservation = 0x7f0b0313;
  
  public static final int booking_overview_reservation_divider = 0x7f0b0312;
  
  public static final int booking_overview_scroll = 0x7f0b030b;
  
  public static final int booking_overview_total_price = 0x7f0b0318;
  
  public static final int booking_overview_total_price_container = 0x7f0b0317;
  
  public static final int booking_slider = 0x7f0b0309;
  
  public static final int booking_slider_divider = 0x7f0b030a;
  
  public static final int booking_succes_more_tickets = 0x7f0b033d;
  
  public static final int booking_ticket_frame = 0x7f0b0420;
  
  public static final int booking_validation = 0x7f0b041a;
  
  public static final int bookingopts_scroll_container = 0x7f0b03cb;
  
  public static final int bottom = 0x7f0b0054;
  
  public static final int btn_send = 0x7f0b0481;
  
  public static final int buttonCountry = 0x7f0b01e1;
  
  public static final int buttonDel = 0x7f0b01a6;
  
  public static final int buttonMic = 0x7f0b01a7;
  
  public static final int buttons = 0x7f0b015b;
  
  public static final int buyButton = 0x7f0b0046;
  
  public static final int buy_now = 0x7f0b004b;
  
  public static final int buy_with_google = 0x7f0b004c;
  
  public static final int cancel_button = 0x7f0b03c7;
  
  public static final int car2go_button_close = 0x7f0b0127;
  
  public static final int center_border = 0x7f0b03f8;
  
  public static final int center_border_top = 0x7f0b03f6;
  
  public static final int checkbox = 0x7f0b0077;
  
  public static final int circle_button = 0x7f0b011c;
  
  public static final int classic = 0x7f0b004d;
  
  public static final int collapseActionView = 0x7f0b0036;
  
  public static final int com_facebook_body_frame = 0x7f0b009b;
  
  public static final int com_facebook_button_xout = 0x7f0b009d;
  
  public static final int com_facebook_login_activity_progress_bar = 0x7f0b008b;
  
  public static final int com_facebook_picker_activity_circle = 0x7f0b008a;
  
  public static final int com_facebook_picker_checkbox = 0x7f0b008d;
  
  public static final int com_facebook_picker_checkbox_stub = 0x7f0b0091;
  
  public static final int com_facebook_picker_divider = 0x7f0b0095;
  
  public static final int com_facebook_picker_done_button = 0x7f0b0094;
  
  public static final int com_facebook_picker_image = 0x7f0b008e;
  
  public static final int com_facebook_picker_list_section_header = 0x7f0b0092;
  
  public static final int com_facebook_picker_list_view = 0x7f0b0089;
  
  public static final int com_facebook_picker_profile_pic_stub = 0x7f0b008f;
  
  public static final int com_facebook_picker_row_activity_circle = 0x7f0b008c;
  
  public static final int com_facebook_picker_search_text = 0x7f0b009a;
  
  public static final int com_facebook_picker_title = 0x7f0b0090;
  
  public static final int com_facebook_picker_title_bar = 0x7f0b0097;
  
  public static final int com_facebook_picker_title_bar_stub = 0x7f0b0096;
  
  public static final int com_facebook_picker_top_bar = 0x7f0b0093;
  
  public static final int com_facebook_search_bar_view = 0x7f0b0099;
  
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0b009f;
  
  public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0b009e;
  
  public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0b009c;
  
  public static final int com_facebook_usersettingsfragment_login_button = 0x7f0b00a2;
  
  public static final int com_facebook_usersettingsfragment_logo_image = 0x7f0b00a0;
  
  public static final int com_facebook_usersettingsfragment_profile_name = 0x7f0b00a1;
  
  public static final int conn_date_from = 0x7f0b012f;
  
  public static final int conn_date_to = 0x7f0b013c;
  
  public static final int conn_destination = 0x7f0b013a;
  
  public static final int conn_empty_spacer = 0x7f0b0136;
  
  public static final int conn_favorites = 0x7f0b013d;
  
  public static final int conn_mapsearch = 0x7f0b0131;
  
  public static final int conn_search = 0x7f0b013b;
  
  public static final int conn_start = 0x7f0b0130;
  
  public static final int conn_via = 0x7f0b0137;
  
  public static final int conndetail_scroll_container = 0x7f0b0352;
  
  public static final int conndetailsGuidanceNextBtn = 0x7f0b035b;
  
  public static final int conndetailsGuidancePrevBtn = 0x7f0b035a;
  
  public static final int conndetails_back_button = 0x7f0b036b;
  
  public static final int conndetails_booking_button = 0x7f0b0367;
  
  public static final int conndetails_booking_choice = 0x7f0b0355;
  
  public static final int conndetails_booking_close = 0x7f0b0356;
  
  public static final int conndetails_booking_hint = 0x7f0b0357;
  
  public static final int conndetails_booking_store = 0x7f0b0358;
  
  public static final int conndetails_booking_web = 0x7f0b0359;
  
  public static final int conndetails_buttonbar = 0x7f0b034e;
  
  public static final int conndetails_conncontainer = 0x7f0b034d;
  
  public static final int conndetails_connrow = 0x7f0b0350;
  
  public static final int conndetails_connview = 0x7f0b0354;
  
  public static final int conndetails_divider = 0x7f0b035d;
  
  public static final int conndetails_durandprice_cont = 0x7f0b035e;
  
  public static final int conndetails_duration = 0x7f0b035f;
  
  public static final int conndetails_guidance_before_start = 0x7f0b0351;
  
  public static final int conndetails_guidance_button = 0x7f0b036a;
  
  public static final int conndetails_offer_button = 0x7f0b0368;
  
  public static final int conndetails_price = 0x7f0b0360;
  
  public static final int conndetails_priceinfo = 0x7f0b0362;
  
  public static final int conndetails_save_and_next_button = 0x7f0b0369;
  
  public static final int conndetails_scroll = 0x7f0b0353;
  
  public static final int conndetails_traveller = 0x7f0b0361;
  
  public static final int connection_request = 0x7f0b012c;
  
  public static final int connection_start = 0x7f0b012e;
  
  public static final int connoverview = 0x7f0b0371;
  
  public static final int connoverviewNextBtn = 0x7f0b0363;
  
  public static final int connoverviewPrevBtn = 0x7f0b034f;
  
  public static final int connoverview_backgroud = 0x7f0b036c;
  
  public static final int connoverview_conn_duration = 0x7f0b0378;
  
  public static final int connoverview_conn_price_ca = 0x7f0b0375;
  
  public static final int connoverview_conn_price_one_way = 0x7f0b0376;
  
  public static final int connoverview_divider = 0x7f0b0372;
  
  public static final int connoverview_eco_indicator = 0x7f0b0370;
  
  public static final int connoverview_hscroll = 0x7f0b036d;
  
  public static final int connoverview_is_cheapest = 0x7f0b0377;
  
  public static final int connoverview_is_ecological = 0x7f0b0379;
  
  public static final int connoverview_left_side = 0x7f0b036e;
  
  public static final int connoverview_no_found_back = 0x7f0b03a8;
  
  public static final int connoverview_price_layout = 0x7f0b0374;
  
  public static final int connoverview_returnfilter_no_found_back = 0x7f0b03ab;
  
  public static final int connoverview_right_side = 0x7f0b036f;
  
  public static final int connoverview_traveller = 0x7f0b0373;
  
  public static final int consection_arrival = 0x7f0b00fc;
  
  public static final int consection_arrival_time = 0x7f0b00fd;
  
  public static final int consection_departure = 0x7f0b00fa;
  
  public static final int consection_departure_time = 0x7f0b00fb;
  
  public static final int consection_divider = 0x7f0b00f9;
  
  public static final int consection_product = 0x7f0b00f8;
  
  public static final int contact_label = 0x7f0b013f;
  
  public static final int contact_overview = 0x7f0b0140;
  
  public static final int content_field_tab = 0x7f0b020a;
  
  public static final int content_field_view1 = 0x7f0b0206;
  
  public static final int content_field_view2 = 0x7f0b020b;
  
  public static final int content_tab_scroll_content_view_content1 = 0x7f0b0207;
  
  public static final int content_tab_scroll_content_view_content2 = 0x7f0b0209;
  
  public static final int content_tab_scroll_content_view_tab = 0x7f0b0208;
  
  public static final int date = 0x7f0b015e;
  
  public static final int dateLabel = 0x7f0b0161;
  
  public static final int dateSliderButLayout = 0x7f0b00a5;
  
  public static final int datetime_abort_button = 0x7f0b0162;
  
  public static final int datetime_accept_button = 0x7f0b0164;
  
  public static final int datetime_current_time_button = 0x7f0b0163;
  
  public static final int day = 0x7f0b0158;
  
  public static final int decrement = 0x7f0b02d5;
  
  public static final int default_activity_button = 0x7f0b0072;
  
  public static final int delete_button = 0x7f0b0138;
  
  public static final int depButton = 0x7f0b0165;
  
  public static final int depart_button = 0x7f0b015f;
  
  public static final int dialog = 0x7f0b003a;
  
  public static final int dialog_cancel = 0x7f0b016f;
  
  public static final int dialog_desc = 0x7f0b00a3;
  
  public static final int dialog_error = 0x7f0b00a4;
  
  public static final int dialog_list = 0x7f0b016d;
  
  public static final int dialog_row_text = 0x7f0b016a;
  
  public static final int dialog_row_toggle = 0x7f0b016b;
  
  public static final int dialog_submit = 0x7f0b016e;
  
  public static final int dialog_title = 0x7f0b016c;
  
  public static final int disableHome = 0x7f0b002f;
  
  public static final int div1 = 0x7f0b03ca;
  
  public static final int div2 = 0x7f0b03cd;
  
  /**
   * Short shared names such as divider, title, text, icon and label can appear in many layouts at
   * once. findViewById returns the first match in the hierarchy it searches, so look these up on
   * the nearest enclosing view, not on the whole screen.
   */
  public static final int divider = 0x7f0b0141;
  
  public static final int divider1 = 0x7f0b02ec;
  
  public static final int divider2 = 0x7f0b0148;
  
  public static final int divider3 = 0x7f0b014d;
  
  public static final int divider4 = 0x7f0b02fa;
  
  public static final int divider6 = 0x7f0b0287;
  
  public static final int divider_booking_overview_id_hint = 0x7f0b031e;
  
  public static final int divider_creditcard_validation = 0x7f0b0332;
  
  public static final int dropdown = 0x7f0b003b;
  
  public static final int edit = 0x7f0b01ae;
  
  public static final int edit_query = 0x7f0b007a;
  
  public static final int edittextSearch = 0x7f0b01a5;
  
  public static final int end = 0x7f0b003d;
  
  public static final int expand_activities_button = 0x7f0b0070;
  
  public static final int expanded_menu = 0x7f0b0076;
  
  public static final int facebook_screen_progress = 0x7f0b0176;
  
  public static final int facebook_screen_webview = 0x7f0b0175;
  
  public static final int favTexteView = 0x7f0b017e;
  
  public static final int fav_adresse = 0x7f0b0180;
  
  public static final int fav_icon = 0x7f0b017b;
  
  public static final int fav_image_femeale = 0x7f0b02c3;
  
  public static final int fav_image_heart = 0x7f0b02c2;
  
  public static final int fav_image_home = 0x7f0b02c1;
  
  public static final int fav_image_male = 0x7f0b02c0;
  
  public static final int fav_image_office = 0x7f0b02c4;
  
  public static final int fav_image_own = 0x7f0b02bd;
  
  public static final int fav_image_selector = 0x7f0b02bc;
  
  public static final int fav_image_star = 0x7f0b02bf;
  
  public static final int fav_loadfoto = 0x7f0b02be;
  
  public static final int fav_name = 0x7f0b017c;
  
  public static final int fav_shortname = 0x7f0b017f;
  
  public static final int fav_shortname_helptext = 0x7f0b02b8;
  
  public static final int favicon = 0x7f0b017d;
  
  public static final int favoritenList = 0x7f0b017a;
  
  public static final int feedback_agb = 0x7f0b014c;
  
  public static final int feedback_button = 0x7f0b014b;
  
  public static final int feedback_description = 0x7f0b0186;
  
  public static final int feedback_fabook = 0x7f0b0144;
  
  public static final int feedback_firstname = 0x7f0b0149;
  
  public static final int feedback_goplus = 0x7f0b0145;
  
  public static final int feedback_label = 0x7f0b0142;
  
  public static final int feedback_lastname = 0x7f0b014a;
  
  public static final int feedback_mail = 0x7f0b0184;
  
  public static final int feedback_text = 0x7f0b0143;
  
  public static final int feedback_title = 0x7f0b0185;
  
  public static final int feedback_twit = 0x7f0b0146;
  
  public static final int feedback_website = 0x7f0b014e;
  
  public static final int feedback_yutube = 0x7f0b0147;
  
  public static final int field2_error = 0x7f0b00ac;
  
  public static final int field2_hint = 0x7f0b00ab;
  
  public static final int field2_input = 0x7f0b00ad;
  
  public static final int footer = 0x7f0b03d0;
  
  public static final int forgotpassword_message = 0x7f0b00a9;
  
  public static final int forgotpassword_username = 0x7f0b00aa;
  
  public static final int foto_label = 0x7f0b02bb;
  
  public static final int fromto = 0x7f0b0132;
  
  public static final int fullscreen = 0x7f0b0058;
  
  public static final int grayscale = 0x7f0b004e;
  
  public static final int h1Button = 0x7f0b0168;
  
  public static final int hacon_simple_dropdown_item_1line = 0x7f0b0199;
  
  public static final int hacon_simple_list_item = 0x7f0b019a;
  
  public static final int haf_adress_data = 0x7f0b0224;
  
  public static final int haf_benefit_item_description = 0x7f0b00f7;
  
  public static final int haf_benefit_item_header = 0x7f0b00f6;
  
  public static final int haf_benefit_item_image = 0x7f0b00f5;
  
  public static final int haf_book_bahnbonus_edit = 0x7f0b0115;
  
  public static final int haf_book_name = 0x7f0b0112;
  
  public static final int haf_book_name_edit = 0x7f0b0113;
  
  public static final int haf_book_surname_edit = 0x7f0b0114;
  
  public static final int haf_book_traveller_age_error = 0x7f0b010d;
  
  public static final int haf_book_traveller_error = 0x7f0b0116;
  
  public static final int haf_booking_load_img = 0x7f0b0384;
  
  public static final int haf_booking_text = 0x7f0b03ac;
  
  public static final int haf_btn_circle = 0x7f0b011e;
  
  public static final int haf_button_car2go_book = 0x7f0b021e;
  
  public static final int haf_button_close_station = 0x7f0b0218;
  
  public static final int haf_button_set_station = 0x7f0b021f;
  
  public static final int haf_car2go_cars_flyout_list = 0x7f0b0217;
  
  public static final int haf_car2go_info_condition_value = 0x7f0b0124;
  
  public static final int haf_car2go_info_info = 0x7f0b0126;
  
  public static final int haf_car2go_info_inner_condition_value = 0x7f0b021c;
  
  public static final int haf_car2go_info_license_plate_value = 0x7f0b0125;
  
  public static final int haf_car2go_info_outer_condition_value = 0x7f0b021d;
  
  public static final int haf_car2go_info_tank_value = 0x7f0b0123;
  
  public static final int haf_car2go_vehicle_address = 0x7f0b021a;
  
  public static final int haf_car2go_vehicle_table = 0x7f0b021b;
  
  public static final int haf_change_circle_container = 0x7f0b0128;
  
  public static final int haf_change_prev_hint = 0x7f0b012a;
  
  public static final int haf_change_prev_minutes = 0x7f0b0129;
  
  public static final int haf_change_preview_external_booking = 0x7f0b0023;
  
  public static final int haf_change_preview_feedback = 0x7f0b0025;
  
  public static final int haf_change_preview_interal_buttons = 0x7f0b0027;
  
  public static final int haf_change_preview_new_route = 0x7f0b0022;
  
  public static final int haf_change_preview_survey = 0x7f0b0026;
  
  public static final int haf_change_preview_vote = 0x7f0b0024;
  
  public static final int haf_conn_registernsave = 0x7f0b0364;
  
  public static final int haf_conn_save = 0x7f0b0365;
  
  public static final int haf_conn_save_help = 0x7f0b0366;
  
  public static final int haf_conndetails_route_ended = 0x7f0b0021;
  
  public static final int haf_dep_header = 0x7f0b0234;
  
  public static final int haf_departures = 0x7f0b0235;
  
  public static final int haf_divider = 0x7f0b0219;
  
  public static final int haf_dlg_message = 0x7f0b0170;
  
  public static final int haf_eco_close = 0x7f0b0172;
  
  public static final int haf_eco_open = 0x7f0b0173;
  
  public static final int haf_eco_scroll = 0x7f0b0171;
  
  public static final int haf_email_exporter_button_cancel = 0x7f0b03c6;
  
  public static final int haf_email_exporter_button_send = 0x7f0b03c5;
  
  public static final int haf_email_exporter_edittext_email = 0x7f0b03c4;
  
  public static final int haf_email_exporter_edittext_name = 0x7f0b03c3;
  
  public static final int haf_filter_bike = 0x7f0b0401;
  
  public static final int haf_filter_bus = 0x7f0b0403;
  
  public static final int haf_filter_callbike = 0x7f0b040a;
  
  public static final int haf_filter_car = 0x7f0b0402;
  
  public static final int haf_filter_carpooling = 0x7f0b0407;
  
  public static final int haf_filter_carsharing = 0x7f0b0409;
  
  public static final int haf_filter_fernbus = 0x7f0b040b;
  
  public static final int haf_filter_flug = 0x7f0b040c;
  
  public static final int haf_filter_regio = 0x7f0b0405;
  
  public static final int haf_filter_return_car = 0x7f0b0408;
  
  public static final int haf_filter_taxi = 0x7f0b0406;
  
  public static final int haf_filter_train = 0x7f0b040d;
  
  public static final int haf_filter_tram = 0x7f0b0404;
  
  public static final int haf_filter_walk = 0x7f0b0400;
  
  public static final int haf_guide_indicator = 0x7f0b019f;
  
  public static final int haf_guide_pager = 0x7f0b019e;
  
  public static final int haf_image_type = 0x7f0b011f;
  
  public static final int haf_imprint_checked = 0x7f0b01ad;
  
  public static final int haf_imprint_dialog_logged = 0x7f0b01ac;
  
  public static final int haf_information_adjust_caption = 0x7f0b0155;
  
  public static final int haf_information_adobe_caption = 0x7f0b0152;
  
  public static final int haf_information_sep_1 = 0x7f0b0151;
  
  public static final int haf_information_sep_2 = 0x7f0b0154;
  
  public static final int haf_label_ca2go_adr = 0x7f0b0122;
  
  public static final int haf_label_header = 0x7f0b0120;
  
  public static final int haf_label_station = 0x7f0b0121;
  
  public static final int haf_legal_notice_google = 0x7f0b014f;
  
  public static final int haf_legal_track_opt_out_adjust_toggle = 0x7f0b0156;
  
  public static final int haf_legal_track_opt_out_adobe_toggle = 0x7f0b0153;
  
  public static final int haf_list_header = 0x7f0b0233;
  
  public static final int haf_loading = 0x7f0b0321;
  
  public static final int haf_loading_image = 0x7f0b0101;
  
  /**
   * The numbers in these fourteen names do not follow their values: imageView1 is 0x01cb,
   * imageView2 is 0x01ca, imageView3 is 0x01c9 and imageView10 is 0x01d2. Code that walks through
   * them must name each field rather than add an offset to imageView1.
   */
  public static final int haf_loading_imageView1 = 0x7f0b01cb;
  
  public static final int haf_loading_imageView10 = 0x7f0b01d2;
  
  public static final int haf_loading_imageView11 = 0x7f0b01d6;
  
  public static final int haf_loading_imageView12 = 0x7f0b01d1;
  
  public static final int haf_loading_imageView13 = 0x7f0b01cf;
  
  public static final int haf_loading_imageView14 = 0x7f0b01d0;
  
  public static final int haf_loading_imageView2 = 0x7f0b01ca;
  
  public static final int haf_loading_imageView3 = 0x7f0b01c9;
  
  public static final int haf_loading_imageView4 = 0x7f0b01cc;
  
  public static final int haf_loading_imageView5 = 0x7f0b01cd;
  
  public static final int haf_loading_imageView6 = 0x7f0b01ce;
  
  public static final int haf_loading_imageView7 = 0x7f0b01d3;
  
  public static final int haf_loading_imageView8 = 0x7f0b01d4;
  
  public static final int haf_loading_imageView9 = 0x7f0b01d5;
  
  public static final int haf_loading_message = 0x7f0b01d7;
  
  public static final int haf_mainview_content = 0x7f0b0200;
  
  public static final int haf_mainview_content_tab_scrollview_content = 0x7f0b0203;
  
  public static final int haf_mainview_tab_content = 0x7f0b0201;
  
  public static final int haf_mainview_tab_scrollview_content = 0x7f0b0202;
  
  public static final int haf_map_flyout_additional_content_bottom = 0x7f0b022e;
  
  public static final int haf_map_flyout_additional_content_horizontal = 0x7f0b0228;
  
  public static final int haf_map_flyout_additional_content_top = 0x7f0b022c;
  
  public static final int haf_map_flyout_content_bottom = 0x7f0b022f;
  
  public static final int haf_map_flyout_content_left = 0x7f0b0227;
  
  public static final int haf_map_flyout_content_right = 0x7f0b0229;
  
  public static final int haf_map_flyout_content_top = 0x7f0b022b;
  
  public static final int haf_map_flyout_horizontal = 0x7f0b0226;
  
  public static final int haf_map_flyout_vertical_bottom = 0x7f0b022d;
  
  public static final int haf_map_flyout_vertical_top = 0x7f0b022a;
  
  public static final int haf_msg_view = 0x7f0b02b3;
  
  public static final int haf_msgitems_dlg_list = 0x7f0b0242;
  
  public static final int haf_msgitems_dlg_msg = 0x7f0b0241;
  
  public static final int haf_mysearch_layout = 0x7f0b02a8;
  
  public static final int haf_payident_group_error = 0x7f0b037f;
  
  public static final int haf_payment_creditcard_scanner = 0x7f0b0028;
  
  public static final int haf_payment_creditcard_scanner_sub = 0x7f0b0387;
  
  public static final int haf_payment_error = 0x7f0b0337;
  
  public static final int haf_payment_identification_birth_date_day_spinner = 0x7f0b038f;
  
  public static final int haf_payment_identification_birth_date_month_spinner = 0x7f0b0390;
  
  public static final int haf_payment_identification_birth_date_year_spinner = 0x7f0b0391;
  
  public static final int haf_payment_identification_method_back_btn = 0x7f0b0382;
  
  public static final int haf_payment_identification_method_buttons = 0x7f0b0381;
  
  public static final int haf_payment_identification_method_day_spinner = 0x7f0b037c;
  
  public static final int haf_payment_identification_method_expiration_label = 0x7f0b037b;
  
  public static final int haf_payment_identification_method_month_spinner = 0x7f0b037d;
  
  public static final int haf_payment_identification_method_proceed_btn = 0x7f0b0383;
  
  public static final int haf_payment_identification_method_save_hint = 0x7f0b0380;
  
  public static final int haf_payment_identification_method_year_spinner = 0x7f0b037e;
  
  public static final int haf_places_data = 0x7f0b0223;
  
  public static final int haf_poi_adresse = 0x7f0b0221;
  
  public static final int haf_poi_content = 0x7f0b0220;
  
  public static final int haf_poi_places = 0x7f0b0222;
  
  public static final int haf_pricedetails_additional = 0x7f0b02dc;
  
  public static final int haf_pricedetails_header = 0x7f0b02d7;
  
  public static final int haf_pricedetails_icon = 0x7f0b02d6;
  
  public static final int haf_pricedetails_infotext = 0x7f0b02d8;
  
  public static final int haf_pricedetails_key = 0x7f0b02da;
  
  public static final int haf_pricedetails_subheader = 0x7f0b02dd;
  
  public static final int haf_pricedetails_url = 0x7f0b02d9;
  
  public static final int haf_pricedetails_value = 0x7f0b02db;
  
  public static final int haf_qixxit_product_filter_container = 0x7f0b03b1;
  
  public static final int haf_qixxit_product_filter_label = 0x7f0b03b2;
  
  public static final int haf_qixxit_product_filter_scroll = 0x7f0b0293;
  
  public static final int haf_route_entry_arrival_address = 0x7f0b02a2;
  
  public static final int haf_route_entry_arrival_alias = 0x7f0b02a1;
  
  public static final int haf_route_entry_arrival_icon = 0x7f0b0190;
  
  public static final int haf_route_entry_arrival_station = 0x7f0b02a0;
  
  public static final int haf_route_entry_delete = 0x7f0b02a7;
  
  public static final int haf_route_entry_departure = 0x7f0b029c;
  
  public static final int haf_route_entry_departure_address = 0x7f0b029f;
  
  public static final int haf_route_entry_departure_alias = 0x7f0b029e;
  
  public static final int haf_route_entry_departure_icon = 0x7f0b018a;
  
  public static final int haf_route_entry_departure_station = 0x7f0b029d;
  
  public static final int haf_route_entry_details = 0x7f0b02a5;
  
  public static final int haf_route_entry_new_request = 0x7f0b02a6;
  
  public static final int haf_route_entry_radial = 0x7f0b02a3;
  
  public static final int haf_route_entry_warning = 0x7f0b029b;
  
  public static final int haf_route_preview_arrival_address = 0x7f0b0194;
  
  public static final int haf_route_preview_arrival_alias = 0x7f0b0192;
  
  public static final int haf_route_preview_arrival_station = 0x7f0b0191;
  
  public static final int haf_route_preview_arrival_time = 0x7f0b0193;
  
  public static final int haf_route_preview_close = 0x7f0b0195;
  
  public static final int haf_route_preview_departure_address = 0x7f0b018e;
  
  public static final int haf_route_preview_departure_alias = 0x7f0b018c;
  
  public static final int haf_route_preview_departure_station = 0x7f0b018b;
  
  public static final int haf_route_preview_departure_time = 0x7f0b018d;
  
  public static final int haf_route_preview_details = 0x7f0b0198;
  
  public static final int haf_route_preview_guidance = 0x7f0b0196;
  
  public static final int haf_route_preview_hint = 0x7f0b0188;
  
  public static final int haf_route_preview_radial = 0x7f0b0187;
  
  public static final int haf_route_preview_share = 0x7f0b0197;
  
  public static final int haf_route_preview_window = 0x7f0b03f2;
  
  public static final int haf_route_ticket_container = 0x7f0b02a4;
  
  public static final int haf_search_entry_arrival_address = 0x7f0b02b0;
  
  public static final int haf_search_entry_arrival_alias = 0x7f0b02af;
  
  public static final int haf_search_entry_arrival_icon = 0x7f0b02ad;
  
  public static final int haf_search_entry_arrival_station = 0x7f0b02ae;
  
  public static final int haf_search_entry_departure_address = 0x7f0b02ac;
  
  public static final int haf_search_entry_departure_alias = 0x7f0b02ab;
  
  public static final int haf_search_entry_departure_icon = 0x7f0b02a9;
  
  public static final int haf_search_entry_departure_station = 0x7f0b02aa;
  
  public static final int haf_simple_spinner_item = 0x7f0b03d3;
  
  public static final int haf_sort_entry_header = 0x7f0b03ec;
  
  public static final int haf_sort_entry_hint = 0x7f0b03ee;
  
  public static final int haf_sort_entry_radio = 0x7f0b03ed;
  
  public static final int haf_stboard_circle = 0x7f0b0237;
  
  public static final int haf_stboard_countdown = 0x7f0b0238;
  
  public static final int haf_stboard_direction = 0x7f0b023e;
  
  public static final int haf_stboard_name = 0x7f0b023d;
  
  public static final int haf_stboard_platform = 0x7f0b023f;
  
  public static final int haf_stboard_product = 0x7f0b0236;
  
  public static final int haf_stboard_rtcountdown = 0x7f0b0239;
  
  public static final int haf_stboard_rttime = 0x7f0b023b;
  
  public static final int haf_stboard_time = 0x7f0b023a;
  
  public static final int haf_stboard_time_single = 0x7f0b023c;
  
  public static final int haf_survey_cancel = 0x7f0b03ef;
  
  public static final int haf_survey_yes = 0x7f0b03f1;
  
  public static final int haf_tell_facebook = 0x7f0b03e7;
  
  public static final int haf_tell_google = 0x7f0b03e8;
  
  public static final int haf_tell_mail = 0x7f0b03ea;
  
  public static final int haf_tell_socials = 0x7f0b03e6;
  
  public static final int haf_tell_text = 0x7f0b03e5;
  
  public static final int haf_tell_twitter = 0x7f0b03e9;
  
  public static final int haf_ticket_container = 0x7f0b0349;
  
  public static final int haf_ticket_information = 0x7f0b03fb;
  
  public static final int haf_ticket_information_title = 0x7f0b03fa;
  
  public static final int haf_ticket_zacken_bottom = 0x7f0b034c;
  
  public static final int haf_transport_filter = 0x7f0b03ff;
  
  public static final int haf_transport_filter_small = 0x7f0b040e;
  
  public static final int haf_view_loading = 0x7f0b0240;
  
  public static final int haf_view_web = 0x7f0b0225;
  
  public static final int haf_webview_information_screen = 0x7f0b0150;
  
  public static final int haf_widget_top_image = 0x7f0b0452;
  
  public static final int helper = 0x7f0b047b;
  
  /**
   * This is the lowest entry in the class. Because of the 0x7f package byte it is still positive
   * and far from zero, so a test against 0 or View.NO_ID (-1) never mistakes a real ID here for
   * "no ID".
   */
  public static final int home = 0x7f0b0000;
  
  public static final int homeAsUp = 0x7f0b0030;
  
  public static final int hour = 0x7f0b03fc;
  
  public static final int hybrid = 0x7f0b0040;
  
  public static final int ic_add = 0x7f0b01c1;
  
  public static final int ic_book = 0x7f0b01c3;
  
  public static final int ic_ca = 0x7f0b01b9;
  
  public static final int ic_cheap = 0x7f0b01b6;
  
  public static final int ic_delay = 0x7f0b01bb;
  
  public static final int ic_eco = 0x7f0b01b7;
  
  public static final int ic_info = 0x7f0b01bf;
  
  public static final int ic_warn = 0x7f0b01bd;
  
  /**
   * Same rule as for title and text: several layouts can carry an icon with this ID, so search
   * from the view that holds the wanted one.
   */
  public static final int icon = 0x7f0b0074;
  
  /**
   * This is a separate ID from icon (0x0074). A view declared with one is never found by a lookup
   * for the other.
   */
  public static final int icon1 = 0x7f0b01d9;
  
  public static final int ifRoom = 0x7f0b0037;
  
  public static final int image = 0x7f0b0071;
  
  public static final int image_error = 0x7f0b02e3;
  
  public static final int img_logo = 0x7f0b0496;
  
  public static final int imgsecond = 0x7f0b0088;
  
  public static final int impressum_header = 0x7f0b01a8;
  
  public static final int impressum_overview = 0x7f0b01a9;
  
  /**
   * increment (0x02d2) and decrement (0x02d5) are not adjacent. Any mapping from a clicked ID to a
   * step of +1 or -1 needs both fields named explicitly.
   */
  public static final int increment = 0x7f0b02d2;
  
  public static final int info_checkbox = 0x7f0b046f;
  
  public static final int info_group_child_hint = 0x7f0b046e;
  
  public static final int info_group_child_name = 0x7f0b046d;
  
  public static final int info_group_icon = 0x7f0b046c;
  
  public static final int info_layer = 0x7f0b035c;
  
  public static final int info_message = 0x7f0b0179;
  
  public static final int info_progress = 0x7f0b0178;
  
  public static final int infobox_close = 0x7f0b0231;
  
  public static final int infobox_submit = 0x7f0b0232;
  
  public static final int infobox_title = 0x7f0b0230;
  
  public static final int inputDate = 0x7f0b0169;
  
  public static final int input_view = 0x7f0b01da;
  
  public static final int input_view_dummy = 0x7f0b01db;
  
  public static final int label = 0x7f0b011d;
  
  public static final int labelDate = 0x7f0b01b1;
  
  public static final int large = 0x7f0b0050;
  
  public static final int layer_login_register = 0x7f0b01ee;
  
  public static final int layer_login_register_waiting = 0x7f0b0177;
  
  public static final int layer_register_success = 0x7f0b01e8;
  
  public static final int layout = 0x7f0b01a4;
  
  public static final int layoutRulerLeft = 0x7f0b0267;
  
  public static final int layoutRulerRight = 0x7f0b0268;
  
  public static final int layout_arrival = 0x7f0b018f;
  
  public static final int layout_departure = 0x7f0b0189;
  
  public static final int layout_divider = 0x7f0b0117;
  
  public static final int layout_lets_go = 0x7f0b01e9;
  
  public static final int layout_login_register_switch = 0x7f0b01fe;
  
  public static final int layout_radio = 0x7f0b03eb;
  
  public static final int layout_shortname = 0x7f0b02b7;
  
  public static final int layout_spacer = 0x7f0b0133;
  
  public static final int layout_spacer_short_01 = 0x7f0b0135;
  
  public static final int layout_spacer_short_02 = 0x7f0b0139;
  
  public static final int layout_tariff = 0x7f0b03ce;
  
  public static final int layout_text = 0x7f0b03f0;
  
  public static final int layout_via = 0x7f0b0134;
  
  public static final int left = 0x7f0b0056;
  
  public static final int left_border = 0x7f0b03f5;
  
  public static final int leg_add = 0x7f0b01c2;
  
  public static final int leg_ca = 0x7f0b01ba;
  
  public static final int leg_delay = 0x7f0b01bc;
  
  public static final int leg_eco = 0x7f0b01b8;
  
  public static final int leg_info = 0x7f0b01c0;
  
  public static final int leg_warn = 0x7f0b01be;
  
  public static final int lets_go = 0x7f0b01ed;
  
  /**
   * linearLayout1 (0x045b) is a separate ID from LinearLayout01 (0x01d8). The names differ in case
   * and digits, and mixing them up finds a different view or none.
   */
  public static final int linearLayout1 = 0x7f0b045b;
  
  public static final int linearLayout2 = 0x7f0b045a;
  
  public static final int link = 0x7f0b00f3;
  
  public static final int listMode = 0x7f0b002c;
  
  public static final int list_item = 0x7f0b0073;
  
  public static final int listitem_edit_card_item = 0x7f0b01c8;
  
  public static final int listitem_method_edit = 0x7f0b01c5;
  
  public static final int listitem_method_radio = 0x7f0b01c4;
  
  public static final int listitem_method_subtitle = 0x7f0b01c7;
  
  public static final int listitem_method_title = 0x7f0b01c6;
  
  public static final int listview = 0x7f0b0483;
  
  public static final int loginPreview = 0x7f0b01a1;
  
  public static final int login_error = 0x7f0b01fc;
  
  public static final int login_facebook = 0x7f0b002a;
  
  public static final int login_register_button = 0x7f0b01fd;
  
  public static final int login_register_by_email = 0x7f0b01f3;
  
  public static final int login_register_label = 0x7f0b01ef;
  
  /**
   * This input keeps its entered text across a configuration change only while it has this
   * distinct ID within its screen, since Android keys saved view state by ID.
   */
  public static final int login_register_password = 0x7f0b01f2;
  
  public static final int login_register_switch = 0x7f0b01ff;
  
  public static final int login_register_username = 0x7f0b0029;
  
  public static final int map_current_pos = 0x7f0b0211;
  
  public static final int map_live = 0x7f0b0213;
  
  public static final int map_mapmode = 0x7f0b0210;
  
  public static final int map_products = 0x7f0b0216;
  
  public static final int map_stations = 0x7f0b0212;
  
  public static final int map_zoom_in = 0x7f0b0215;
  
  public static final int map_zoom_out = 0x7f0b0214;
  
  public static final int margin = 0x7f0b0059;
  
  public static final int match_parent = 0x7f0b0048;
  
  public static final int menu_addvia = 0x7f0b0018;
  
  public static final int menu_book_feedback = 0x7f0b001c;
  
  public static final int menu_book_login = 0x7f0b001d;
  
  public static final int menu_change_language = 0x7f0b000d;
  
  public static final int menu_details_calendar = 0x7f0b0015;
  
  public static final int menu_details_feedback = 0x7f0b0013;
  
  public static final int menu_details_guidance_book = 0x7f0b0010;
  
  public static final int menu_details_guidance_map = 0x7f0b0011;
  
  public static final int menu_details_guidance_zoomin = 0x7f0b000f;
  
  public static final int menu_details_guidance_zoomout = 0x7f0b000e;
  
  public static final int menu_details_map = 0x7f0b0014;
  
  public static final int menu_details_share_route = 0x7f0b0012;
  
  public static final int menu_filter = 0x7f0b001b;
  
  public static final int menu_home = 0x7f0b000a;
  
  public static final int menu_legend = 0x7f0b0019;
  
  public static final int menu_livesearch_off = 0x7f0b0016;
  
  public static final int menu_livesearch_on = 0x7f0b0017;
  
  public static final int menu_products = 0x7f0b000b;
  
  public static final int menu_return = 0x7f0b0009;
  
  public static final int menu_searches = 0x7f0b0007;
  
  public static final int menu_set_reductions = 0x7f0b001e;
  
  public static final int menu_share_position = 0x7f0b000c;
  
  public static final int menu_sort = 0x7f0b001a;
  
  public static final int menu_travellers = 0x7f0b0008;
  
  public static final int menuitem_about = 0x7f0b03e0;
  
  public static final int menuitem_agb = 0x7f0b03e2;
  
  public static final int menuitem_bookings = 0x7f0b03dc;
  
  public static final int menuitem_favoriten = 0x7f0b03de;
  
  public static final int menuitem_impressum = 0x7f0b03e3;
  
  public static final int menuitem_kontakt = 0x7f0b03e1;
  
  public static final int menuitem_login = 0x7f0b03df;
  
  public static final int menuitem_logout = 0x7f0b03e4;
  
  public static final int menuitem_myqixxit = 0x7f0b03dd;
  
  public static final int menuitem_planen = 0x7f0b03da;
  
  public static final int menuitem_qt = 0x7f0b03d7;
  
  public static final int menuitem_routen = 0x7f0b03db;
  
  public static final int message = 0x7f0b01e3;
  
  public static final int method_quick_booking_card_list = 0x7f0b0249;
  
  public static final int method_quick_booking_collapse_btn = 0x7f0b024a;
  
  public static final int method_quick_booking_method_edit = 0x7f0b0246;
  
  public static final int method_quick_booking_method_last4nr = 0x7f0b0245;
  
  public static final int method_quick_booking_method_new = 0x7f0b0247;
  
  public static final int method_quick_booking_method_title = 0x7f0b0244;
  
  public static final int method_quick_booking_title = 0x7f0b0243;
  
  public static final int method_quick_new_card_item = 0x7f0b0248;
  
  public static final int middle = 0x7f0b003e;
  
  public static final int min15Button = 0x7f0b0167;
  
  public static final int minute = 0x7f0b03fd;
  
  public static final int mobile_ticket_consections = 0x7f0b03a2;
  
  public static final int mobile_ticket_images = 0x7f0b03a3;
  
  public static final int monochrome = 0x7f0b004f;
  
  public static final int month = 0x7f0b0159;
  
  public static final int myqixxit_additional_costs = 0x7f0b027e;
  
  public static final int myqixxit_bahn_bonus_help = 0x7f0b0253;
  
  public static final int myqixxit_bahn_card_label = 0x7f0b024f;
  
  public static final int myqixxit_bahn_card_number = 0x7f0b0252;
  
  public static final int myqixxit_bahn_card_number_label = 0x7f0b0251;
  
  public static final int myqixxit_bahn_cards = 0x7f0b0250;
  
  public static final int myqixxit_bahn_class = 0x7f0b024e;
  
  public static final int myqixxit_bahn_class_label = 0x7f0b024d;
  
  public static final int myqixxit_bahn_reservationprefs = 0x7f0b0256;
  
  public static final int myqixxit_bahn_reservationprefs_carriage = 0x7f0b025a;
  
  public static final int myqixxit_bahn_reservationprefs_carriage_label = 0x7f0b0259;
  
  public static final int myqixxit_bahn_reservationprefs_info = 0x7f0b0257;
  
  public static final int myqixxit_bahn_reservationprefs_seat = 0x7f0b025c;
  
  public static final int myqixxit_bahn_reservationprefs_seat_label = 0x7f0b025b;
  
  public static final int myqixxit_bahn_reservationprefs_zone = 0x7f0b025e;
  
  public static final int myqixxit_bahn_reservationprefs_zone_label = 0x7f0b025d;
  
  public static final int myqixxit_bahn_sep_1 = 0x7f0b0254;
  
  public static final int myqixxit_bike = 0x7f0b0263;
  
  public static final int myqixxit_bike_1 = 0x7f0b0264;
  
  public static final int myqixxit_bike_2 = 0x7f0b0265;
  
  public static final int myqixxit_bike_3 = 0x7f0b0266;
  
  public static final int myqixxit_bike_distance_label = 0x7f0b0269;
  
  public static final int myqixxit_bike_distance_picker = 0x7f0b026d;
  
  public static final int myqixxit_bike_distance_value = 0x7f0b026a;
  
  public static final int myqixxit_bike_info = 0x7f0b0260;
  
  public static final int myqixxit_bike_kilometers_label = 0x7f0b026c;
  
  public static final int myqixxit_bike_label = 0x7f0b025f;
  
  public static final int myqixxit_cancel = 0x7f0b0299;
  
  public static final int myqixxit_car_info = 0x7f0b0279;
  
  public static final int myqixxit_distance_picker = 0x7f0b0277;
  
  public static final int myqixxit_foot_distance_label = 0x7f0b0274;
  
  public static final int myqixxit_foot_distance_value = 0x7f0b0275;
  
  public static final int myqixxit_foot_info = 0x7f0b026f;
  
  public static final int myqixxit_foot_kilometers_label = 0x7f0b0276;
  
  public static final int myqixxit_individual_costs_input = 0x7f0b027f;
  
  public static final int myqixxit_individual_costs_label = 0x7f0b0280;
  
  public static final int myqixxit_means_label = 0x7f0b0294;
  
  public static final int myqixxit_own_bike = 0x7f0b0262;
  
  public static final int myqixxit_own_bike_label = 0x7f0b0261;
  
  public static final int myqixxit_own_pkw = 0x7f0b027b;
  
  public static final int myqixxit_own_pkw_label = 0x7f0b027a;
  
  public static final int myqixxit_pause_time_picker = 0x7f0b028c;
  
  public static final int myqixxit_pkw_classes = 0x7f0b0282;
  
  public static final int myqixxit_pkw_classes_label = 0x7f0b0281;
  
  public static final int myqixxit_pkw_costs = 0x7f0b027d;
  
  public static final int myqixxit_pkw_costs_label = 0x7f0b027c;
  
  public static final int myqixxit_pkw_kilometers = 0x7f0b0284;
  
  public static final int myqixxit_pkw_kilometers_label = 0x7f0b0283;
  
  public static final int myqixxit_pkw_label = 0x7f0b0278;
  
  public static final int myqixxit_pkw_minute_label = 0x7f0b028b;
  
  public static final int myqixxit_pkw_minute_value = 0x7f0b028a;
  
  public static final int myqixxit_pkw_motor = 0x7f0b0286;
  
  public static final int myqixxit_pkw_motor_label = 0x7f0b0285;
  
  public static final int myqixxit_pkw_pause = 0x7f0b0288;
  
  public static final int myqixxit_pkw_pause_label = 0x7f0b0289;
  
  public static final int myqixxit_pkw_percent_label = 0x7f0b0291;
  
  public static final int myqixxit_pkw_time = 0x7f0b028d;
  
  public static final int myqixxit_pkw_time_label = 0x7f0b028e;
  
  public static final int myqixxit_pkw_time_value = 0x7f0b028f;
  
  public static final int myqixxit_plane_classes = 0x7f0b0298;
  
  public static final int myqixxit_plane_classes_label = 0x7f0b0297;
  
  public static final int myqixxit_plane_info = 0x7f0b0296;
  
  public static final int myqixxit_plane_label = 0x7f0b0295;
  
  public static final int myqixxit_reservationpres_container = 0x7f0b0258;
  
  public static final int myqixxit_reservationpres_info_container = 0x7f0b0255;
  
  public static final int myqixxit_save = 0x7f0b029a;
  
  public static final int myqixxit_train_info = 0x7f0b024c;
  
  public static final int myqixxit_train_label = 0x7f0b024b;
  
  public static final int myqixxit_useable_time_picker = 0x7f0b0292;
  
  public static final int myqixxit_walk = 0x7f0b0270;
  
  public static final int myqixxit_walk_1 = 0x7f0b0271;
  
  public static final int myqixxit_walk_2 = 0x7f0b0272;
  
  public static final int myqixxit_walk_3 = 0x7f0b0273;
  
  public static final int myqixxit_walk_label = 0x7f0b026e;
  
  public static final int name_label = 0x7f0b02b6;
  
  public static final int navBar = 0x7f0b0204;
  
  public static final int never = 0x7f0b0038;
  
  public static final int newfav = 0x7f0b02c8;
  
  public static final int newfav_abort_button = 0x7f0b02c6;
  
  public static final int newfav_delete_button = 0x7f0b02c7;
  
  public static final int newfav_save_button = 0x7f0b02c5;
  
  public static final int newsearch_button = 0x7f0b02b5;
  
  public static final int newsletter_button = 0x7f0b02d1;
  
  public static final int newsletter_datenschutz = 0x7f0b02d0;
  
  public static final int newsletter_email = 0x7f0b02ce;
  
  public static final int newsletter_error = 0x7f0b02cf;
  
  public static final int newsletter_forename = 0x7f0b02cc;
  
  public static final int newsletter_gender_man = 0x7f0b02ca;
  
  public static final int newsletter_radiogroup = 0x7f0b02c9;
  
  public static final int newsletter_surname = 0x7f0b02cd;
  
  public static final int night_rider_img = 0x7f0b0470;
  
  public static final int none = 0x7f0b003f;
  
  public static final int normal = 0x7f0b002d;
  
  public static final int nowButton = 0x7f0b0166;
  
  public static final int partnerView = 0x7f0b00f2;
  
  public static final int passed_stop_id = 0x7f0b002b;
  
  public static final int payident_delete_btn = 0x7f0b0386;
  
  public static final int payident_method_name = 0x7f0b0389;
  
  public static final int payment_bic_check_error = 0x7f0b039f;
  
  public static final int payment_billing_email = 0x7f0b032d;
  
  public static final int payment_billing_email_confirm = 0x7f0b032e;
  
  public static final int payment_billing_name = 0x7f0b0326;
  
  public static final int payment_billing_plz = 0x7f0b032a;
  
  public static final int payment_billing_street = 0x7f0b0328;
  
  public static final int payment_billing_street_nr = 0x7f0b0329;
  
  public static final int payment_billing_surname = 0x7f0b0327;
  
  public static final int payment_billing_town = 0x7f0b032b;
  
  public static final int payment_check_disclaimer = 0x7f0b039d;
  
  public static final int payment_check_error = 0x7f0b03a0;
  
  public static final int payment_check_logpay = 0x7f0b039c;
  
  public static final int payment_check_save_for_next_booking = 0x7f0b0331;
  
  public static final int payment_creditcard_input_view = 0x7f0b0330;
  
  public static final int payment_creditcard_validation = 0x7f0b0333;
  
  public static final int payment_creditcard_validation_code = 0x7f0b0335;
  
  public static final int payment_creditcard_validation_code_help = 0x7f0b0336;
  
  public static final int payment_creditcard_validation_label = 0x7f0b0334;
  
  public static final int payment_creditcard_view = 0x7f0b032f;
  
  public static final int payment_edit_identification_bahncard_nr = 0x7f0b037a;
  
  public static final int payment_edit_identification_maestro_account_nr = 0x7f0b038b;
  
  public static final int payment_edit_identification_maestro_blz = 0x7f0b038a;
  
  public static final int payment_edit_identification_othercreditcard_nr = 0x7f0b038c;
  
  public static final int payment_edit_identification_othercreditcard_provider = 0x7f0b038e;
  
  public static final int payment_edit_sepa_bic = 0x7f0b039b;
  
  public static final int payment_edit_sepa_birthday_day_spinner = 0x7f0b0397;
  
  public static final int payment_edit_sepa_birthday_label = 0x7f0b0396;
  
  public static final int payment_edit_sepa_birthday_month_spinner = 0x7f0b0398;
  
  public static final int payment_edit_sepa_birthday_year_spinner = 0x7f0b0399;
  
  public static final int payment_edit_sepa_iban = 0x7f0b039a;
  
  public static final int payment_edit_sepa_name = 0x7f0b0394;
  
  public static final int payment_edit_sepa_surname = 0x7f0b0395;
  
  public static final int payment_gender_choice = 0x7f0b0323;
  
  public static final int payment_gender_female = 0x7f0b0325;
  
  public static final int payment_gender_male = 0x7f0b0324;
  
  public static final int payment_iban_check_error = 0x7f0b039e;
  
  public static final int payment_identification_method_sub_title = 0x7f0b0385;
  
  public static final int payment_logo_view_checked = 0x7f0b0497;
  
  public static final int payment_perso_last4nr = 0x7f0b0392;
  
  public static final int payment_proceed_btn = 0x7f0b0338;
  
  public static final int payment_scroll_container = 0x7f0b0322;
  
  public static final int payment_spinner_billing_country = 0x7f0b032c;
  
  public static final int payment_spinner_identification_method_sub = 0x7f0b0388;
  
  public static final int payment_spinner_identification_othercreditcard_provider = 0x7f0b038d;
  
  public static final int payment_spinner_perso_country = 0x7f0b0393;
  
  public static final int payment_succes_back_to_route = 0x7f0b033c;
  
  public static final int payment_succes_passwd_policy = 0x7f0b0348;
  
  public static final int payment_succes_register_btn = 0x7f0b0347;
  
  public static final int payment_success_accept_agb_checkbox = 0x7f0b0344;
  
  /**
   * As with the other input fields, state saved by ID means this field and
   * payment_success_register_passwrd_repeat (0x0346) must stay separate IDs, or a restored screen
   * could put one field's text into the other.
   */
  public static final int payment_success_register_passwrd = 0x7f0b0345;
  
  public static final int payment_success_register_passwrd_repeat = 0x7f0b0346;
  
  public static final int payment_success_save_cc = 0x7f0b0343;
  
  public static final int pfeil = 0x7f0b01e6;
  
  public static final int picker_input = 0x7f0b02d4;
  
  public static final int picker_subtext = 0x7f0b02d3;
  
  public static final int picker_subtitle = 0x7f0b0098;
  
  public static final int pickers = 0x7f0b0157;
  
  public static final int productfilter_abort_button = 0x7f0b03b3;
  
  public static final int productfilter_ok_button = 0x7f0b03b4;
  
  public static final int production = 0x7f0b0043;
  
  public static final int profile_address = 0x7f0b02ed;
  
  public static final int profile_address_delete = 0x7f0b02ee;
  
  public static final int profile_alter = 0x7f0b02eb;
  
  public static final int profile_button = 0x7f0b02fc;
  
  public static final int profile_button_cancel = 0x7f0b0301;
  
  public static final int profile_button_delete = 0x7f0b0302;
  
  public static final int profile_city = 0x7f0b02f2;
  
  public static final int profile_country = 0x7f0b02f3;
  
  public static final int profile_delete = 0x7f0b02fb;
  
  public static final int profile_error_message = 0x7f0b02fd;
  
  public static final int profile_forename = 0x7f0b02e9;
  
  /**
   * These three values are not even adjacent: _1 is 0x02e0, _2 is 0x02cb and _3 is 0x02e1. A loop
   * computing profile_image_1 + i would reach unrelated IDs.
   */
  public static final int profile_image_1 = 0x7f0b02e0;
  
  public static final int profile_image_2 = 0x7f0b02cb;
  
  public static final int profile_image_3 = 0x7f0b02e1;
  
  public static final int profile_image_button = 0x7f0b02e2;
  
  public static final int profile_image_label = 0x7f0b02de;
  
  public static final int profile_label = 0x7f0b02e4;
  
  public static final int profile_mr = 0x7f0b02e7;
  
  public static final int profile_ms = 0x7f0b02e8;
  
  public static final int profile_new_card_item = 0x7f0b02f7;
  
  public static final int profile_nr = 0x7f0b02f0;
  
  public static final int profile_payment = 0x7f0b02f4;
  
  public static final int profile_payment_emptyview = 0x7f0b0174;
  
  public static final int profile_payment_list = 0x7f0b02f5;
  
  public static final int profile_payment_new = 0x7f0b02f6;
  
  public static final int profile_payment_preferred = 0x7f0b02f9;
  
  public static final int profile_payment_preferred_label = 0x7f0b02f8;
  
  public static final int profile_personal_info = 0x7f0b02e5;
  
  public static final int profile_postcode = 0x7f0b02f1;
  
  public static final int profile_radiogroup = 0x7f0b02df;
  
  public static final int profile_salutation = 0x7f0b02e6;
  
  public static final int profile_street = 0x7f0b02ef;
  
  public static final int profile_surname = 0x7f0b02ea;
  
  public static final int profile_warn = 0x7f0b02fe;
  
  public static final int profile_warn_header = 0x7f0b02ff;
  
  public static final int profile_warn_message = 0x7f0b0300;
  
  public static final int progress = 0x7f0b04af;
  
  public static final int progress_circular = 0x7f0b0004;
  
  public static final int progress_horizontal = 0x7f0b0005;
  
  public static final int progress_load = 0x7f0b019b;
  
  /**
   * Views without an ID, or two views sharing one in the same hierarchy, cannot keep separate
   * saved view state across a restart of the screen. Android stores that state keyed by ID, so IDs
   * for input fields like this one should stay unique within a screen.
   */
  public static final int pw_reset_button = 0x7f0b01f6;
  
  public static final int qt_banner = 0x7f0b013e;
  
  public static final int qt_button = 0x7f0b03d9;
  
  public static final int qt_q = 0x7f0b03d8;
  
  public static final int radio = 0x7f0b0079;
  
  public static final int radioButton1 = 0x7f0b0422;
  
  public static final int radiogroup = 0x7f0b0421;
  
  public static final int registerPreview = 0x7f0b01a0;
  
  public static final int register_agb_datenschutz = 0x7f0b01fb;
  
  public static final int register_agb_datenschutz_facebook = 0x7f0b01f0;
  
  public static final int register_by_email = 0x7f0b01f7;
  
  public static final int register_complete_label = 0x7f0b03bd;
  
  public static final int register_error_password = 0x7f0b01f5;
  
  public static final int register_error_password_check = 0x7f0b01f9;
  
  public static final int register_error_username = 0x7f0b01f4;
  
  public static final int register_info_label = 0x7f0b03c2;
  
  public static final int register_label = 0x7f0b01ea;
  
  public static final int register_message = 0x7f0b01eb;
  
  public static final int register_next_label = 0x7f0b03bf;
  
  public static final int register_passwd_policy = 0x7f0b01fa;
  
  public static final int register_password_check = 0x7f0b01f8;
  
  public static final int register_start_app = 0x7f0b03c0;
  
  public static final int register_start_myqixxit = 0x7f0b03c1;
  
  public static final int register_success_login_button = 0x7f0b01ec;
  
  public static final int registration_preview = 0x7f0b019d;
  
  public static final int request_scroller = 0x7f0b012b;
  
  public static final int reservation_alt_error = 0x7f0b042b;
  
  public static final int reservation_alt_img = 0x7f0b042a;
  
  public static final int reservation_alt_none = 0x7f0b042e;
  
  public static final int reservation_alt_other = 0x7f0b042c;
  
  public static final int reservation_alt_sum = 0x7f0b042d;
  
  public static final int reservation_caption = 0x7f0b042f;
  
  public static final int reservation_carriage = 0x7f0b043a;
  
  public static final int reservation_carriage_any = 0x7f0b043b;
  
  public static final int reservation_carriage_compartment = 0x7f0b043c;
  
  public static final int reservation_carriage_open = 0x7f0b043d;
  
  public static final int reservation_carriage_table = 0x7f0b043e;
  
  public static final int reservation_carriage_title = 0x7f0b0439;
  
  public static final int reservation_checkBox = 0x7f0b0431;
  
  public static final int reservation_edit = 0x7f0b0436;
  
  public static final int reservation_edit_close = 0x7f0b044a;
  
  public static final int reservation_img = 0x7f0b0430;
  
  public static final int reservation_more_information = 0x7f0b0437;
  
  public static final int reservation_preferences = 0x7f0b0438;
  
  public static final int reservation_price = 0x7f0b0433;
  
  public static final int reservation_price_included = 0x7f0b0435;
  
  public static final int reservation_seat = 0x7f0b0441;
  
  public static final int reservation_seat_aisle = 0x7f0b0443;
  
  public static final int reservation_seat_any = 0x7f0b0442;
  
  public static final int reservation_seat_auto = 0x7f0b0440;
  
  public static final int reservation_seat_title = 0x7f0b043f;
  
  public static final int reservation_seat_window = 0x7f0b0444;
  
  public static final int reservation_title = 0x7f0b0432;
  
  public static final int reservation_title_details = 0x7f0b0434;
  
  public static final int reservation_unavailable = 0x7f0b0429;
  
  public static final int reservation_zone = 0x7f0b0446;
  
  public static final int reservation_zone_any = 0x7f0b0447;
  
  public static final int reservation_zone_mobile = 0x7f0b0449;
  
  public static final int reservation_zone_quiet = 0x7f0b0448;
  
  public static final int reservation_zone_title = 0x7f0b0445;
  
  public static final int result_caption = 0x7f0b01e2;
  
  public static final int result_list = 0x7f0b01e4;
  
  public static final int right = 0x7f0b0057;
  
  public static final int right_border = 0x7f0b03f7;
  
  public static final int sandbox = 0x7f0b0044;
  
  public static final int satellite = 0x7f0b0041;
  
  public static final int seach_divider = 0x7f0b02b2;
  
  public static final int searchList = 0x7f0b02b4;
  
  public static final int search_badge = 0x7f0b007c;
  
  public static final int search_bar = 0x7f0b007b;
  
  public static final int search_button = 0x7f0b007d;
  
  public static final int search_close_btn = 0x7f0b0082;
  
  public static final int search_edit_frame = 0x7f0b007e;
  
  public static final int search_go_btn = 0x7f0b0084;
  
  public static final int search_infotext = 0x7f0b02b1;
  
  public static final int search_mag_icon = 0x7f0b007f;
  
  public static final int search_plate = 0x7f0b0080;
  
  public static final int search_src_text = 0x7f0b0081;
  
  public static final int search_voice_btn = 0x7f0b0085;
  
  public static final int secondaryProgress = 0x7f0b04ae;
  
  public static final int selected_view = 0x7f0b0006;
  
  public static final int selectionDetails = 0x7f0b0047;
  
  public static final int separator = 0x7f0b03be;
  
  public static final int shortcut = 0x7f0b0078;
  
  public static final int showCustom = 0x7f0b0031;
  
  public static final int showHome = 0x7f0b0032;
  
  public static final int showTitle = 0x7f0b0033;
  
  public static final int simple_content_view = 0x7f0b0205;
  
  public static final int slidingmenu_items = 0x7f0b03d5;
  
  public static final int slidingmenulayout = 0x7f0b03d4;
  
  public static final int slidingmenumain = 0x7f0b0471;
  
  public static final int small = 0x7f0b0051;
  
  public static final int sortButtons = 0x7f0b0181;
  
  /**
   * sortdown (0x0183) is one above sortup (0x0182), the reverse of what the names might suggest.
   * Code must compare with the field itself.
   */
  public static final int sortdown = 0x7f0b0183;
  
  public static final int sortup = 0x7f0b0182;
  
  public static final int spacer = 0x7f0b03b9;
  
  public static final int spacer2 = 0x7f0b03ba;
  
  public static final int split_action_bar = 0x7f0b0068;
  
  public static final int station_animation = 0x7f0b012d;
  
  public static final int stations_clear_input = 0x7f0b01e0;
  
  public static final int stations_from_map_button = 0x7f0b01dd;
  
  public static final int stations_nearby_button = 0x7f0b01de;
  
  public static final int stations_voice_search = 0x7f0b01df;
  
  public static final int strict_sandbox = 0x7f0b0045;
  
  public static final int submit_area = 0x7f0b0083;
  
  public static final int submit_button = 0x7f0b03c8;
  
  public static final int subtitle = 0x7f0b01e5;
  
  public static final int suggestion_desc = 0x7f0b0472;
  
  public static final int suggestion_dialog_description = 0x7f0b0473;
  
  public static final int suggestion_dialog_list = 0x7f0b0474;
  
  public static final int tabMode = 0x7f0b002e;
  
  public static final int tab_content_view_content = 0x7f0b020d;
  
  public static final int tab_content_view_tab = 0x7f0b020c;
  
  public static final int tab_scroll_content_view_content = 0x7f0b020f;
  
  public static final int tab_scroll_content_view_tab = 0x7f0b020e;
  
  public static final int tabhorizontal = 0x7f0b03f3;
  
  /**
   * tabhost (0x0020) and tabpager (0x001f) are among the lowest entries in the class. That
   * position says nothing about their role; only the name links them to the views in the XML.
   */
  public static final int tabhost = 0x7f0b0020;
  
  /**
   * The four rows are consecutive here, 0x040f to 0x0412, but the same caution applies: list each
   * field rather than counting up from tableRow1.
   */
  public static final int tableRow1 = 0x7f0b040f;
  
  public static final int tableRow2 = 0x7f0b0410;
  
  public static final int tableRow3 = 0x7f0b0411;
  
  public static final int tableRow4 = 0x7f0b0412;
  
  public static final int tabpager = 0x7f0b001f;
  
  public static final int terrain = 0x7f0b0042;
  
  /**
   * Same rule as for title. A lookup from too high in the view tree returns whichever text view
   * comes first, not necessarily the one in the current row.
   */
  public static final int text = 0x7f0b00f4;
  
  public static final int text_filter_no_connections_found = 0x7f0b03a9;
  
  public static final int text_load = 0x7f0b019c;
  
  public static final int text_no_connections_found = 0x7f0b03a7;
  
  public static final int text_returnfilter_no_connections_found = 0x7f0b03aa;
  
  public static final int tickeos_account_inflation_area = 0x7f0b00b1;
  
  public static final int tickeos_account_scrollview = 0x7f0b00b0;
  
  public static final int tickeos_activity_root = 0x7f0b0475;
  
  public static final int tickeos_analog_clock_layout = 0x7f0b0086;
  
  public static final int tickeos_analog_second_clock = 0x7f0b0087;
  
  public static final int tickeos_autocomplete_location_row_text = 0x7f0b047e;
  
  public static final int tickeos_autocomplete_view = 0x7f0b047c;
  
  public static final int tickeos_consent_inflation_area = 0x7f0b00ae;
  
  public static final int tickeos_customer_credit_inflation_area = 0x7f0b00af;
  
  public static final int tickeos_dateSliderCancelButton = 0x7f0b00a7;
  
  public static final int tickeos_dateSliderOkButton = 0x7f0b00a6;
  
  public static final int tickeos_dateSliderTitleText = 0x7f0b00a8;
  
  public static final int tickeos_datepicker = 0x7f0b0480;
  
  public static final int tickeos_dialog_progress = 0x7f0b047d;
  
  public static final int tickeos_divider = 0x7f0b00d0;
  
  public static final int tickeos_drawer_layout = 0x7f0b0479;
  
  public static final int tickeos_edt_narrow = 0x7f0b0484;
  
  public static final int tickeos_empty_view = 0x7f0b00b5;
  
  public static final int tickeos_fav_description = 0x7f0b00b9;
  
  public static final int tickeos_fav_name = 0x7f0b00b8;
  
  public static final int tickeos_favorite_listview = 0x7f0b00b4;
  
  public static final int tickeos_field_layout = 0x7f0b0490;
  
  public static final int tickeos_fragment_container = 0x7f0b0478;
  
  public static final int tickeos_fragment_layout = 0x7f0b00b2;
  
  public static final int tickeos_img_direction = 0x7f0b04a0;
  
  public static final int tickeos_info_divider = 0x7f0b00bb;
  
  public static final int tickeos_info_listview = 0x7f0b00bc;
  
  public static final int tickeos_layout_field_checkbox = 0x7f0b0489;
  
  public static final int tickeos_layout_field_correction = 0x7f0b048e;
  
  public static final int tickeos_layout_field_description = 0x7f0b048d;
  
  public static final int tickeos_layout_field_divider = 0x7f0b048a;
  
  public static final int tickeos_layout_field_error = 0x7f0b048f;
  
  public static final int tickeos_layout_field_horizontal = 0x7f0b0487;
  
  public static final int tickeos_layout_field_label = 0x7f0b0488;
  
  public static final int tickeos_layout_field_root = 0x7f0b0486;
  
  public static final int tickeos_layout_field_value = 0x7f0b048b;
  
  public static final int tickeos_list_candidates = 0x7f0b0485;
  
  public static final int tickeos_listview_action_delete = 0x7f0b00b7;
  
  public static final int tickeos_listview_action_rename = 0x7f0b00b6;
  
  public static final int tickeos_listview_actions = 0x7f0b00b3;
  
  public static final int tickeos_listview_footer = 0x7f0b00ba;
  
  public static final int tickeos_login_btn_buy_unregistered = 0x7f0b00c5;
  
  public static final int tickeos_login_btn_forgot_pwd = 0x7f0b00c2;
  
  public static final int tickeos_login_btn_login = 0x7f0b00c1;
  
  public static final int tickeos_login_btn_register = 0x7f0b00c4;
  
  public static final int tickeos_login_chk_stay_logged_in = 0x7f0b00c0;
  
  public static final int tickeos_login_linear_parent = 0x7f0b00bd;
  
  public static final int tickeos_login_pass = 0x7f0b00bf;
  
  public static final int tickeos_login_textview_register = 0x7f0b00c3;
  
  public static final int tickeos_login_user = 0x7f0b00be;
  
  public static final int tickeos_main_menu_buy = 0x7f0b04b3;
  
  public static final int tickeos_main_menu_info = 0x7f0b04b1;
  
  public static final int tickeos_main_menu_purchases = 0x7f0b04b4;
  
  public static final int tickeos_main_menu_services = 0x7f0b04b2;
  
  public static final int tickeos_menu_item_cart_image = 0x7f0b0491;
  
  public static final int tickeos_menu_item_cart_quantity = 0x7f0b0492;
  
  public static final int tickeos_navigation = 0x7f0b0476;
  
  public static final int tickeos_navigation_button = 0x7f0b0477;
  
  public static final int tickeos_navigation_container = 0x7f0b047a;
  
  public static final int tickeos_navigation_price = 0x7f0b00cf;
  
  public static final int tickeos_passwordchange_inflation_area = 0x7f0b00c6;
  
  public static final int tickeos_payment_headline = 0x7f0b00cd;
  
  public static final int tickeos_payment_headline_hint = 0x7f0b0495;
  
  public static final int tickeos_payment_headline_logo = 0x7f0b0493;
  
  public static final int tickeos_payment_headline_name = 0x7f0b0494;
  
  public static final int tickeos_payment_hint = 0x7f0b00cb;
  
  public static final int tickeos_payment_isdefault = 0x7f0b00cc;
  
  public static final int tickeos_payment_list_exp_view = 0x7f0b00c7;
  
  public static final int tickeos_payment_logo = 0x7f0b00c9;
  
  public static final int tickeos_payment_name = 0x7f0b00ca;
  
  public static final int tickeos_payment_parameter_inflation_area = 0x7f0b00ce;
  
  public static final int tickeos_paymentlist_empty = 0x7f0b00c8;
  
  public static final int tickeos_prod_desc = 0x7f0b00d3;
  
  public static final int tickeos_prod_name = 0x7f0b00d2;
  
  public static final int tickeos_product_inflation_area = 0x7f0b00d4;
  
  public static final int tickeos_product_list_category = 0x7f0b00d7;
  
  public static final int tickeos_product_list_entry_description = 0x7f0b00da;
  
  public static final int tickeos_product_list_entry_name = 0x7f0b00d9;
  
  public static final int tickeos_product_parent_view = 0x7f0b00d1;
  
  public static final int tickeos_productlist_divider = 0x7f0b00d5;
  
  public static final int tickeos_productlist_listview = 0x7f0b00d6;
  
  public static final int tickeos_progressbar = 0x7f0b048c;
  
  public static final int tickeos_progressbar_big_bar = 0x7f0b0498;
  
  public static final int tickeos_progressbar_big_text = 0x7f0b0499;
  
  public static final int tickeos_registration_container = 0x7f0b00ed;
  
  public static final int tickeos_row_image_frame = 0x7f0b00e5;
  
  public static final int tickeos_row_ticket_desc = 0x7f0b00ea;
  
  public static final int tickeos_row_ticket_name = 0x7f0b00e9;
  
  public static final int tickeos_row_ticket_nr = 0x7f0b00ec;
  
  public static final int tickeos_row_ticket_validity = 0x7f0b00eb;
  
  public static final int tickeos_selector_background = 0x7f0b00e4;
  
  public static final int tickeos_selector_background_view = 0x7f0b00d8;
  
  public static final int tickeos_summary_inflation_area = 0x7f0b00db;
  
  public static final int tickeos_text_error = 0x7f0b047f;
  
  public static final int tickeos_ticket_center = 0x7f0b04a8;
  
  public static final int tickeos_ticket_header = 0x7f0b04a3;
  
  public static final int tickeos_ticket_header_background = 0x7f0b04a5;
  
  public static final int tickeos_ticket_header_buttom = 0x7f0b04aa;
  
  public static final int tickeos_ticket_header_left = 0x7f0b04a6;
  
  public static final int tickeos_ticket_header_right = 0x7f0b04a7;
  
  public static final int tickeos_ticket_header_top = 0x7f0b04a9;
  
  public static final int tickeos_ticket_nfc_logo = 0x7f0b04a4;
  
  public static final int tickeos_ticket_page_indicator = 0x7f0b04ac;
  
  public static final int tickeos_ticket_pager = 0x7f0b04a2;
  
  public static final int tickeos_ticket_row_arrow = 0x7f0b00e6;
  
  public static final int tickeos_ticket_row_error = 0x7f0b00e7;
  
  public static final int tickeos_ticket_row_progressbar = 0x7f0b00e8;
  
  public static final int tickeos_ticket_view = 0x7f0b04a1;
  
  public static final int tickeos_ticket_view_pager = 0x7f0b04ab;
  
  public static final int tickeos_ticketlist_divider = 0x7f0b00dc;
  
  public static final int tickeos_ticketlist_empty = 0x7f0b00de;
  
  public static final int tickeos_ticketlist_listview = 0x7f0b00dd;
  
  public static final int tickeos_ticketlist_login = 0x7f0b00e1;
  
  public static final int tickeos_ticketlist_login_change_backend = 0x7f0b00e3;
  
  public static final int tickeos_ticketlist_login_register = 0x7f0b00e2;
  
  public static final int tickeos_ticketlist_pager = 0x7f0b00df;
  
  public static final int tickeos_ticketlist_tabstrip = 0x7f0b00e0;
  
  public static final int tickeos_tv_content = 0x7f0b049e;
  
  public static final int tickeos_tv_distance = 0x7f0b049f;
  
  public static final int tickeos_webview = 0x7f0b00ee;
  
  public static final int ticket_bg_prod_icon = 0x7f0b03b6;
  
  public static final int ticket_bg_ticket_line_1 = 0x7f0b03b8;
  
  public static final int ticket_bg_ticket_line_2 = 0x7f0b03b5;
  
  public static final int ticket_bg_vendor_icon = 0x7f0b03b7;
  
  public static final int ticket_button = 0x7f0b03f9;
  
  public static final int ticket_button_route = 0x7f0b03a1;
  
  /**
   * ticket_class_1 (0x011a) is one above ticket_class_2 (0x0119), the reverse of the digits in the
   * names. The class number must not be derived from the ID or the ID from the class number.
   */
  public static final int ticket_class = 0x7f0b0118;
  
  public static final int ticket_class_1 = 0x7f0b011a;
  
  public static final int ticket_class_2 = 0x7f0b0119;
  
  public static final int ticket_consections = 0x7f0b03cc;
  
  public static final int ticket_empty = 0x7f0b00ff;
  
  public static final int ticket_header = 0x7f0b00fe;
  
  public static final int ticket_label = 0x7f0b03c9;
  
  public static final int ticket_line1 = 0x7f0b0102;
  
  public static final int ticket_line2 = 0x7f0b0104;
  
  public static final int ticket_logo_right = 0x7f0b0103;
  
  public static final int ticket_more_information = 0x7f0b0425;
  
  public static final int ticket_overview_consections = 0x7f0b030c;
  
  public static final int ticket_price = 0x7f0b0426;
  
  public static final int ticket_prices = 0x7f0b0100;
  
  public static final int ticket_remove = 0x7f0b03a4;
  
  public static final int ticket_reservation = 0x7f0b0314;
  
  public static final int ticket_reservations = 0x7f0b03cf;
  
  public static final int ticket_show_mot_ticket = 0x7f0b034b;
  
  public static final int ticket_storno = 0x7f0b03a5;
  
  public static final int ticket_storno_vendor = 0x7f0b03a6;
  
  public static final int ticket_subline = 0x7f0b0427;
  
  public static final int ticket_success_consections = 0x7f0b034a;
  
  public static final int ticket_success_email = 0x7f0b033e;
  
  public static final int ticket_success_email_adr = 0x7f0b033a;
  
  public static final int ticket_success_email_adr_sent = 0x7f0b033b;
  
  public static final int ticket_success_email_adr_sent_to = 0x7f0b0342;
  
  public static final int ticket_success_ticket = 0x7f0b0341;
  
  public static final int ticket_success_vendor_icon = 0x7f0b0340;
  
  public static final int ticket_success_vendor_product = 0x7f0b033f;
  
  public static final int ticket_success_where_is_ticket_txt = 0x7f0b0339;
  
  public static final int ticket_title = 0x7f0b0424;
  
  public static final int ticket_title_container = 0x7f0b0423;
  
  public static final int ticket_travellers = 0x7f0b0105;
  
  public static final int time = 0x7f0b015d;
  
  public static final int timeLabel = 0x7f0b015c;
  
  /**
   * When several rows or fragments inflate layouts that share this ID, a search from the activity
   * root finds only the first one. Search from the row or fragment view that owns the wanted
   * title.
   */
  public static final int title = 0x7f0b0075;
  
  public static final int toast_layout_root = 0x7f0b03bb;
  
  public static final int toast_text = 0x7f0b03bc;
  
  public static final int top = 0x7f0b0055;
  
  public static final int top_action_bar = 0x7f0b006a;
  
  public static final int traveller_abort_button = 0x7f0b0414;
  
  public static final int traveller_accept_button = 0x7f0b0415;
  
  public static final int traveller_age = 0x7f0b0110;
  
  public static final int traveller_bahn_class = 0x7f0b0418;
  
  public static final int traveller_caption = 0x7f0b0106;
  
  public static final int traveller_icon = 0x7f0b010f;
  
  public static final int traveller_list = 0x7f0b010e;
  
  /**
   * traveller_num_down (0x010b) and traveller_num_up (0x010c) differ by one, but the direction
   * comes from the field used, not from the value. Code must compare against the field, never
   * against a computed neighbour.
   */
  public static final int traveller_num_down = 0x7f0b010b;
  
  public static final int traveller_num_up = 0x7f0b010c;
  
  public static final int traveller_reduction = 0x7f0b0111;
  
  public static final int traveller_reduction_button = 0x7f0b0419;
  
  public static final int travellers_edit = 0x7f0b010a;
  
  public static final int travellers_edit_close = 0x7f0b011b;
  
  public static final int travellers_img = 0x7f0b0107;
  
  public static final int travellers_passenger_number = 0x7f0b0416;
  
  public static final int travellers_person_list = 0x7f0b0413;
  
  public static final int travellers_person_picker = 0x7f0b0417;
  
  public static final int travellers_title_details = 0x7f0b0109;
  
  public static final int travellers_title_num = 0x7f0b0108;
  
  public static final int triangle = 0x7f0b0052;
  
  public static final int tryOutPreview = 0x7f0b01a2;
  
  public static final int tv_args = 0x7f0b049c;
  
  public static final int tv_content = 0x7f0b0482;
  
  public static final int tv_method = 0x7f0b049b;
  
  public static final int tv_result = 0x7f0b049d;
  
  public static final int tv_time = 0x7f0b049a;
  
  public static final int underline = 0x7f0b0053;
  
  public static final int up = 0x7f0b006b;
  
  public static final int useLogo = 0x7f0b0034;
  
  public static final int user = 0x7f0b03d6;
  
  /**
   * value1 and value2 are adjacent (0x01af, 0x01b0), but as with the other numbered names, the
   * order of the digits in the name is no guide to the value.
   */
  public static final int value1 = 0x7f0b01af;
  
  public static final int value2 = 0x7f0b01b0;
  
  public static final int valueAnAb = 0x7f0b01b5;
  
  public static final int valueDate = 0x7f0b01b4;
  
  public static final int valueNow = 0x7f0b01b2;
  
  public static final int valueTime = 0x7f0b01b3;
  
  public static final int version_code = 0x7f0b01ab;
  
  public static final int version_number = 0x7f0b01aa;
  
  /**
   * This generic name is one ID wherever it is used. Two pagers with this ID on one screen would
   * collide in both lookup and saved state.
   */
  public static final int viewpager = 0x7f0b044b;
  
  public static final int widget_conn_list = 0x7f0b0460;
  
  public static final int widget_continue_button = 0x7f0b0466;
  
  public static final int widget_default_text = 0x7f0b0453;
  
  public static final int widget_delay = 0x7f0b0455;
  
  public static final int widget_direction = 0x7f0b0458;
  
  public static final int widget_end_time = 0x7f0b045e;
  
  public static final int widget_favlist = 0x7f0b0468;
  
  public static final int widget_gleis = 0x7f0b045f;
  
  public static final int widget_line_haf_icon = 0x7f0b0456;
  
  public static final int widget_line_icon = 0x7f0b0459;
  
  public static final int widget_logo = 0x7f0b0464;
  
  public static final int widget_map_button = 0x7f0b0465;
  
  public static final int widget_member_layout = 0x7f0b044c;
  
  public static final int widget_name = 0x7f0b0457;
  
  /**
   * These three values happen to form a run, 0x0469, 0x046a, 0x046b, in this build. Nothing keeps
   * that run intact when another ID is added, so each quick slot should be looked up by its own
   * field, not as widget_quick_0 plus an index.
   */
  public static final int widget_quick_0 = 0x7f0b0469;
  
  public static final int widget_quick_1 = 0x7f0b046a;
  
  public static final int widget_quick_2 = 0x7f0b046b;
  
  public static final int widget_quickinput_title = 0x7f0b0467;
  
  public static final int widget_rt_icon = 0x7f0b0461;
  
  public static final int widget_rt_text = 0x7f0b0462;
  
  public static final int widget_start_delay = 0x7f0b045d;
  
  public static final int widget_start_time = 0x7f0b045c;
  
  public static final int widget_top_layout = 0x7f0b044d;
  
  public static final int widget_top_location = 0x7f0b044e;
  
  public static final int widget_top_progress = 0x7f0b0450;
  
  public static final int widget_top_refresh = 0x7f0b0451;
  
  public static final int widget_top_update = 0x7f0b044f;
  
  public static final int widget_train_name = 0x7f0b0463;
  
  public static final int widget_update = 0x7f0b0454;
  
  public static final int withText = 0x7f0b0039;
  
  public static final int wrap_content = 0x7f0b0049;
  
  public static final int year = 0x7f0b015a;
}
