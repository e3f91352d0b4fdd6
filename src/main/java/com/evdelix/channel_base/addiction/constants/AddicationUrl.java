/*
 * Holds one public mutable static web address for the addiction page.
 */
package com.evdelix.channel_base.addiction.constants;

public class AddicationUrl {
    public static String ADDICATION_WEB_URL = "http://h5.sdk.example/addication.html";
}
