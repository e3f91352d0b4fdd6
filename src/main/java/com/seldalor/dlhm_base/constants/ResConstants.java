/*
 * Keeps fifteen resource names as string constants in three groups of one, two and twelve, so
 * every by-name lookup of a resource uses one shared spelling.
 */
package com.seldalor.dlhm_base.constants;

/**
 * Each value equals a resource name in R, looked up by name at run time. Renaming a resource
 * requires changing the matching string here.
 */
public class ResConstants {

    /**
     * Each value is spelled the same as its field name; renaming a field leaves the looked-up
     * string as it was, while editing a value changes which resource is found.
     */
    public static String dlhm_windows_trip = "dlhm_windows_trip";

    public static String dlhm_float_open_hint_text = "dlhm_float_open_hint_text";
    public static String dlhm_float_close_hint_text = "dlhm_float_close_hint_text";

    /**
     * The last group holds twelve names, each used only as the string it contains.
     */
    public static String dlhm_uc_float_button_show = "dlhm_uc_float_button_show";
    public static String dlhm_tail_l = "dlhm_tail_l";
    public static String dlhm_uc_float_button_show_right = "dlhm_uc_float_button_show_right";
    public static String dlhm_tail_r = "dlhm_tail_r";
    public static String dlhm_uc_float_button_show_left_red = "dlhm_uc_float_button_show_left_red";
    public static String dlhm_tail_red_l = "dlhm_tail_red_l";
    public static String dlhm_uc_float_button_show_right_red = "dlhm_uc_float_button_show_right_red";
    public static String dlhm_tail_red_r = "dlhm_tail_red_r";
    public static String dlhm_uc_red_packet_2 = "dlhm_uc_red_packet_2";
    public static String dlhm_uc_red_packet_2_l = "dlhm_uc_red_packet_2_l";
    public static String dlhm_uc_red_packet_2_r = "dlhm_uc_red_packet_2_r";
    public static String dlhm_uc_default_packet = "dlhm_uc_default_packet";
}
