/*
 * Tests the checks MainActivity makes at startup: in-app subscription purchases, the EEA consent,
 * the update offer and its version comparison, the region from the IP info, and the advertising
 * id. Each test gets a fresh stub server from the Before and After methods. inTheEea sets the
 * consent location, which must happen before launch, since launch reads it. buy and dataFile are
 * static helpers that Start also uses.
 */
package com.nortaro.ontz;

import static com.nortaro.ontz.MainActivityTest.await;
import static com.nortaro.ontz.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

/** The in-app subscriptions, the consent check and the advertising id. */
@RunWith(RobolectricTestRunner.class)
public class StartUpChecksTest {

    StubServer server;

    @Before
    public void start() throws Exception {
        server = MainActivityTest.startStubServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sets the location on the shared ConsentInformation instance. Call it before launch, because
     * the activity reads it during startup.
     */
    static void inTheEea(boolean inEea) {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setLocationInEea(inEea);
    }

    /** Buys the subscription with the title through the menu's subscriptions entry. */
    static void buy(MainActivity activity, String title) throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the update offer, before the list
        AccountsTest.clickMenu(activity, "Подписки");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Fixes the order of the six products, which Start relies on when it picks index 2. The
        // title must be one of them for the indexOf lookup that follows to find it.
        assertEquals(List.of("no_ads", "no_ads2", "sport", "sporthd", "sport2", "film"), Arrays.asList(list.getItems()).stream().map(Object::toString).toList());
        list.clickOnItem(Arrays.asList(list.getItems()).indexOf(title));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseEndsUnpaidAndLeavesTheFlags() throws Exception {
        inTheEea(false);
        MainActivity activity = launch();
        buy(activity, "sport");
        assertFalse(activity.sportSubscriptionActive);
        assertFalse(activity.adsHidden);
    }

    @Test
    public void purchaseWithoutTheStoresSignatureSetsNothing() throws Exception {
        inTheEea(false);
        MainActivity activity = launch();
        // Going through the billing flow leaves the ads shown. The same Purchase passed to
        // onPurchasesUpdated directly does hide them, so the difference lies in how the purchase
        // arrives, not in its contents.
        BillingClient.setNextPurchase(new Purchase("{\"productId\":\"no_ads\"}", "c2lnbmF0dXJl"));
        buy(activity, "no_ads");
        assertFalse(activity.adsHidden);
        activity.onPurchasesUpdated(List.of(new Purchase("{\"productId\":\"no_ads\"}", "c2lnbmF0dXJl")));
        assertTrue("a checked purchase would hide the ads", activity.adsHidden);
    }

    @Test
    public void consentHidesAdsInsideTheEeaOnly() {
        // Launches twice in the same test, flipping the location between launches. Inside the EEA
        // the ads are hidden and the toast explains why.
        inTheEea(true);
        assertTrue(launch().adsHidden);
        assertEquals("We do not show ads for users outside Russia. TV+ works only in Russia.", ShadowToast.getTextOfLatestToast());
        inTheEea(false);
        assertFalse(launch().adsHidden);
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
        MainActivity activity = launch();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Доступна новая версия 1.1.15.0", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.nortaro.ontz", shadowOf(activity).getNextStartedActivity().getDataString());

        // Resets the shadow dialogs, then writes the app's own version name as the server version.
        // When the config is loaded again, no offer may appear, because equal is not newer.
        ShadowAlertDialog.reset();
        Files.writeString(dataFile(activity, MainActivity.VERSION_FILE), BuildConfig.VERSION_NAME + "\nmarket://details?id=com.nortaro.ontz\n");
        activity.loadVersionConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // The parts are compared as numbers: 10 beats 7 even though "10" sorts before "7" as a
        // string, and "1.2" wins at its second part despite having fewer parts. A trailing .0 does
        // not make a version newer, and 9 is below 14.
        assertTrue(MainActivity.isNewer("1.1.14.10", "1.1.14.7"));
        assertTrue(MainActivity.isNewer("1.2", "1.1.14.7"));
        assertFalse(MainActivity.isNewer("1.1.14.7.0", "1.1.14.7"));
        assertFalse(MainActivity.isNewer("1.1.9", "1.1.14.7"));
    }

    @Test
    public void adsAreHiddenOutsideRussiaOnly() throws Exception {
        inTheEea(false);
        MainActivity activity = launch();
        // The file the app wrote from the stub's answer leaves the ads shown. Overwriting it with
        // DE and loading it again hides them.
        await(() -> dataFile(activity, MainActivity.IP_INFO_FILE).toFile().exists());
        activity.loadIpInfoFile();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.adsHidden);

        Files.writeString(dataFile(activity, MainActivity.IP_INFO_FILE), "DE\n");
        activity.loadIpInfoFile();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.adsHidden);
    }

    /**
     * The app keeps its data files under DATA_DIR inside filesDir.
     */
    static Path dataFile(MainActivity activity, String name) {
        return activity.getFilesDir().toPath().resolve(MainActivity.DATA_DIR).resolve(name);
    }

    @Test
    public void advertisingIdIsStored() throws Exception {
        MainActivity activity = launch();
        // The AdvId preference is checked against a fixed value, and AdvIdForReport must equal the
        // advertisingId field.
        await(() -> activity.advertisingId != null);
        assertEquals("00000000-0000-0000-0000-000000000000", activity.preferences.getString("AdvId", null));
        assertEquals(activity.advertisingId, activity.preferences.getString("AdvIdForReport", null));
    }
}
