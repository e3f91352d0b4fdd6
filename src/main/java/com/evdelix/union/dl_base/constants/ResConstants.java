package com.evdelix.union.dl_base.constants;

/**
 * Each value equals a resource name in R, such as layout dl_activity_user_agreement or drawable
 * evdelix_agreement_bg. Renaming a resource requires changing the matching string here.
 */
public class ResConstants {

    public static String darkhorse_agreement_top_bg = "darkhorse_agreement_top_bg";
    public static String darkhorse_agreement_icon = "darkhorse_agreement_icon";
    public static String darkhorse_agreement_back = "darkhorse_agreement_back";
    public static String dl_activity_user_agreement = "dl_activity_user_agreement";
    public static String dl_sure_user_agreement = "dl_sure_user_agreement";

    public static String dl_activity_agree_web = "dl_activity_agree_web";

    public static String evdelix_agreement_bg = "evdelix_agreement_bg";
    public static String evdelix_agreement_agree = "evdelix_agreement_agree";
    public static String evdelix_agreement_refuse = "evdelix_agreement_refuse";

    public static String evdelix_agreement_all_cornor_bg = "evdelix_agreement_all_cornor_bg";

    public static String dlhmsdk_download_icon = "dlhmsdk_download_icon";

    public static String dlhm_update_tips_dialog = "dlhm_update_tips_dialog";
    public static String dlhm_update_button_blue_r6 = "dlhm_update_button_blue_r6";
}
