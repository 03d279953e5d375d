/*
 * Drives the account screens and the main activity's sign-in menu under Robolectric against a
 * StubServer, then checks field errors, the user that LoginRepository.Companion holds and the
 * activity's ad flags. Each test gets its own server from start and loses it in stop. The static
 * helpers build a screen, type into its fields, read a field's error, log in and pick a menu item.
 * MainActivityTest.await polls until the screens' asynchronous work has landed.
 */
package com.nortaro.ontz;

import static com.nortaro.ontz.MainActivityTest.await;
import static com.nortaro.ontz.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nortaro.ontz.auth.EditProfileActivity;
import com.nortaro.ontz.auth.LoginActivity;
import com.nortaro.ontz.auth.RecoverActivity;
import com.nortaro.ontz.auth.RegistrationActivity;
import com.nortaro.ontz.data.LoginRepository;
import com.nortaro.ontz.data.model.LoggedInUser;
import com.nortaro.tvhd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stub.GoogleSignInStandIn;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    StubServer server;

    @Before
    public void start() throws Exception {
        // Also writes the server's URL into the app's preferences, so it has to run before any
        // screen is built for the screens to reach this server.
        server = MainActivityTest.startStubServer();
        StartUpChecksTest.inTheEea(false);
    }

    @After
    public void stop() {
        // Runs after every test, failed ones too, so no server outlives its test.
        server.stop();
    }

    /**
     * setup drives the activity through create, start and resume, so its views exist and
     * findViewById works as soon as this returns.
     */
    static <T extends Activity> T screen(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * The id must name an EditText in the screen's layout; any other view type throws
     * ClassCastException.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Null until the screen sets an error on the field, which is why the tests await a non-null
     * value before reading its text.
     */
    static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    /**
     * Returns only once the login screen has called finish; a rejected login leaves it open, so
     * await fails with timed out after its 500 tries.
     */
    static void logIn(String email, String password) throws Exception {
        LoginActivity login = screen(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
    }

    /**
     * The menu is the latest AlertDialog shown, and the item is found by its exact title text, so
     * a renamed menu entry breaks the lookup.
     */
    static void clickMenu(MainActivity activity, String title) {
        activity.showMenuPopup();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(title));
    }

    @Test
    public void registrationStoresTheUserOrShowsTheFieldError() throws Exception {
        RegistrationActivity registration = screen(RegistrationActivity.class);
        type(registration, R.id.name, "Анна");
        type(registration, R.id.surname, "Новикова");
        type(registration, R.id.patronymic, "Сергеевна");
        type(registration, R.id.email, "sport@mail.example");
        type(registration, R.id.password, "password8");
        type(registration, R.id.password_repeat, "password8");
        registration.findViewById(R.id.registration).performClick();
        // The first email is one the server already knows, so the request comes back with an error
        // on the email field instead of finishing the screen.
        await(() -> error(registration, R.id.email) != null);
        assertEquals("Пользователь с таким email уже существует", error(registration, R.id.email).toString());

        // Only the email changes; the names and both passwords keep the text typed above.
        type(registration, R.id.email, "anna@mail.example");
        registration.findViewById(R.id.registration).performClick();
        await(registration::isFinishing);
        // Logging in as the new user on a separate login screen shows the server stored the
        // account with the typed name.
        logIn("anna@mail.example", "password8");
        assertEquals("Анна", LoginRepository.Companion.getLoggedInUser().getName());
    }

    @Test
    public void logInChecksThePassword() throws Exception {
        LoginActivity login = screen(LoginActivity.class);
        type(login, R.id.email, "sport@mail.example");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        // A rejected password leaves nothing on screen to wait for, so the test waits for the
        // server to have seen the auth request, then checks the screen stayed open with no user.
        await(() -> server.requests.contains("POST /api/auth"));
        assertFalse(login.isFinishing());
        assertNull(LoginRepository.Companion.getLoggedInUser());

        logIn("sport@mail.example", "sportsecret");
        LoggedInUser user = LoginRepository.Companion.getLoggedInUser();
        assertEquals("Пётр", user.getName());
        // Email login records the source Web; the Google sign-in test below expects Google.
        assertEquals("Web", user.getSource());
    }

    @Test
    public void editProfileUpdatesTheNameOrShowsTheFieldError() throws Exception {
        logIn("sport@mail.example", "sportsecret");
        EditProfileActivity profile = screen(EditProfileActivity.class);
        assertEquals("Пётр", ((EditText) profile.findViewById(R.id.name)).getText().toString());
        type(profile, R.id.name, " ");
        profile.findViewById(R.id.update).performClick();
        // No await here: the error is set during the click itself.
        assertEquals("Имя не должно быть пустым", error(profile, R.id.name).toString());

        type(profile, R.id.name, "Павел");
        profile.findViewById(R.id.update).performClick();
        await(profile::isFinishing);
        assertEquals("Павел", LoginRepository.Companion.getLoggedInUser().getName());
        // Logging in again reloads the user from the server, so this shows the new name was saved
        // there and not only in LoginRepository.
        logIn("sport@mail.example", "sportsecret");
        assertEquals("Павел", LoginRepository.Companion.getLoggedInUser().getName());
    }

    @Test
    public void recoverSendsTheTypedEmail() throws Exception {
        RecoverActivity recover = screen(RecoverActivity.class);
        type(recover, R.id.email, "nobody@mail.example");
        recover.findViewById(R.id.restore).performClick();
        await(() -> error(recover, R.id.email) != null);
        assertEquals("Пользователь с таким email не найден", error(recover, R.id.email).toString());

        type(recover, R.id.email, "sport@mail.example");
        recover.findViewById(R.id.restore).performClick();
        await(recover::isFinishing);
        // The screen finishes with result code 200, not Activity.RESULT_OK; the subscription test
        // hands the same 200 back to MainActivity as the login result.
        assertEquals(200, shadowOf(recover).getResultCode());
    }

    @Test
    public void siteSubscriptionHidesAdsAndLogOutShowsThemAgain() throws Exception {
        MainActivity activity = launch();
        // Waits for the group request and for loadPermit to have its one permit free again, which
        // the test takes as the activity being idle between loads.
        await(() -> server.requests.contains("GET /api/groups") && activity.loadPermit.availablePermits() == 1);
        assertFalse(activity.adsHidden);

        clickMenu(activity, "Войти");
        // The email button starts LoginActivity for a result; Robolectric records the intent
        // instead of running it, so the test logs in on its own LoginActivity and feeds the result
        // back by hand.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.emailButton).performClick();
        Intent loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        logIn("sport@mail.example", "sportsecret");
        // The intent must be the one recorded above for the result to reach the activity.
        shadowOf(activity).receiveResult(loginIntent, 200, null);
        await(() -> activity.adsHidden && activity.loadPermit.availablePermits() == 1);
        assertTrue(activity.sportSubscriptionViaSite);
        assertFalse(activity.filmSubscriptionViaSite);
        // The false default makes this pass only if the flag was actually stored as true.
        assertTrue(activity.preferences.getBoolean("noAdSubIsActive", false));

        // Logging out shows ads again at once, without any await.
        clickMenu(activity, "Выйти");
        assertNull(LoginRepository.Companion.getLoggedInUser());
        assertFalse(activity.adsHidden);
    }

    @Test
    public void userWithoutSiteSubscriptionsKeepsAds() throws Exception {
        MainActivity activity = launch();
        clickMenu(activity, "Войти");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.googleButton).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the recorded sign-in request with RESULT_OK and the account that
        // GoogleSignInStandIn.result builds.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                GoogleSignInStandIn.result("gleb@mail.example", "Глеб", "Гуглов"));
        // Two group requests: the one at launch and a reload after sign-in; waiting for the
        // second, with the permit free, lets the ad flags settle first.
        await(() -> LoginRepository.Companion.isLoggedIn() && server.requests.stream().filter("GET /api/groups"::equals).count() == 2
                && activity.loadPermit.availablePermits() == 1);
        assertEquals("Google", LoginRepository.Companion.getLoggedInUser().getSource());
        assertEquals("Глеб", LoginRepository.Companion.getLoggedInUser().getName());
        assertFalse(activity.adsHidden);
        // The true default makes this pass only if noAdSubIsActive was stored as false, so the
        // flag must have been written.
        assertFalse(activity.preferences.getBoolean("noAdSubIsActive", true));
    }
}
