/*
 * Tests H5MiniGameActivity, which loads a mini-game page in a WebView and hands the player's uid
 * and token to page script through the "android" interface. The callback given to start receives
 * true when the game reports it finished and false when the player backs out. An activity rebuilt
 * from its intent alone, with no callback, must still close on back.
 */
package com.lanvadex.means;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;

import com.lanvadex.msdk.api.LoginInfomayi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H5MiniGameActivityTest {

    /**
     * Collects every value the callback receives, in order.
     */
    private final List<Boolean> results = new ArrayList<>();

    /**
     * start only records the launch intent, so the activity is then built from that intent.
     */
    private H5MiniGameActivity open(Activity from) {
        H5MiniGameActivity.start(from, "http://h5.sdk.example/mini_game.html", results::add);
        return Robolectric.buildActivity(H5MiniGameActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void userFinishAndBackReachTheCallback() throws Exception {
        // getUser reads the uid and token from these static fields.
        LoginInfomayi.zhognshangUid = "u1";
        LoginInfomayi.zhognshangToken = "t1";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // recreated after process death: opened from its intent alone, with no callback given
        H5MiniGameActivity restored = Robolectric.buildActivity(H5MiniGameActivity.class,
                new Intent(from, H5MiniGameActivity.class).putExtra("url", "http://h5.sdk.example/mini_game.html")).setup().get();
        // results ends with only two entries, so backing out of this instance calls no callback.
        restored.onBackPressed();
        assertTrue(restored.isFinishing());

        H5MiniGameActivity game = open(from);
        assertEquals("http://h5.sdk.example/mini_game.html", shadowOf(game.webView).getLastLoadedUrl());
        // The page must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, game.webView.getSettings().getMixedContentMode());
        H5MiniGameActivity.WebScriptInterface js =
                (H5MiniGameActivity.WebScriptInterface) shadowOf(game.webView).getJavascriptInterface("android");
        JSONObject user = new JSONObject(js.getUser());
        assertEquals("u1", user.getString("uid"));
        assertEquals("t1", user.getString("token"));
        // Once a page from another host starts loading, getUser must no longer include the token.
        shadowOf(game.webView).getWebViewClient().onPageStarted(game.webView, "http://other.example/page.html", null);
        assertFalse(js.getUser().contains("t1"));
        js.gameFinish(true);
        assertTrue(game.isFinishing());

        H5MiniGameActivity again = open(from);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // true comes from gameFinish, then false from back.
        assertEquals("[true, false]", results.toString());
    }
}
