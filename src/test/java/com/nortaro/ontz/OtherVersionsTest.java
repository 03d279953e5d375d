/*
 * Checks two pieces shared with other builds: how channel names map to subscription bits and
 * decide whether a channel may play, and the two dialogs opened from the menu. The first test
 * drives Sub directly. The second opens each dialog on a bare Robolectric activity and reads the
 * latest AlertDialog through its shadow.
 */
package com.nortaro.ontz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortaro.tvhd.R;
import com.nortaro.tvhd.Sub;
import com.nortaro.tvhd.others.SimpleDialog;
import com.nortaro.tvhd.others.WebViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The classes of other versions that are built: the subscription bits and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

    @Test
    public void subscriptionBitsFollowTheChannelName() {
        // A name can map to several bits, to a single large bit, or to none at all. The empty list
        // for an ordinary channel is what lets it play below without any purchase.
        assertEquals(List.of(1, 16), Sub.Companion.listFromName("Матч! Боец"));
        assertEquals(List.of(1048576), Sub.Companion.listFromName("Матч! Футбол 2 HD"));
        assertEquals(List.of(), Sub.Companion.listFromName("Первый канал"));

        Sub sub = new Sub();
        // With only bit 16 owned, a channel whose name yields 1 and 16 is active, so one matching
        // bit is enough. A channel not covered is inactive unless it is marked private or its name
        // maps to no bits at all.
        sub.setAndroid(16);
        assertTrue(sub.isActiveChannel(new Channel("Матч! Боец", "", "", "", 0, "")));
        assertFalse(sub.isActiveChannel(new Channel("Матч! Арена", "", "", "", 0, "")));
        Channel own = new Channel("Матч! Арена", "", "", "", 0, "");
        own.IsPrivate = true;
        assertTrue(sub.isActiveChannel(own));
        assertTrue(sub.isActiveChannel(new Channel("Первый канал", "", "", "", 0, "")));

        // Bit 1 holds a blank token and bit 16 a real one. The lookup by name returns the token
        // under 16, so the blank entry under the first bit is not handed back.
        sub.getPurchaseTokens().put(1, " ");
        sub.getPurchaseTokens().put(16, "token-16");
        assertEquals("token-16", sub.getPurchaseToken("Матч! Боец"));
    }

    @Test
    public void dialogsShowTheirTextAndHandMailLinksOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The body text is read back from text_view in the dialog's own layout, not from a plain
        // message.
        SimpleDialog.show(activity, "О приложении", "Поддержка: support@mail.example", true);
        AlertDialog simple = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("О приложении", shadowOf(simple).getTitle().toString());
        assertEquals("Поддержка: support@mail.example", ((TextView) simple.findViewById(R.id.text_view)).getText().toString());

        new WebViewDialog().show(activity, "https://tvplus.example/agreement", "Соглашение");
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("Соглашение", shadowOf(page).getTitle().toString());
        assertEquals("https://tvplus.example/agreement", shadowOf(webView).getLastLoadedUrl());

        // The page's client takes over any link that carries a to parameter. It returns true and
        // starts an ACTION_SEND intent whose first EXTRA_EMAIL entry is that parameter's address.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://tvplus.example/write?to=support@mail.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
