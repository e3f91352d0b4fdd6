/*
 * Age classes stored per user that decide which play-time limits apply.
 */
package com.lanvadex.msdk.api;

enum FatigueAgeType {
    AGE_UNAUTHORIZED,
    AGE_MINOR,
    AGE_ADULT,
}
