/*
 * Stand-in for Google's sign-in screen, which can't answer here: the result it hands back to the
 * activity that started sign-in, an account whose ID token is an unsigned JWT with the user's
 * e-mail and names (the claims the stub server reads).
 */
package stub;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

public class GoogleSignInStandIn {

    public static Intent result(String email, String givenName, String familyName) {
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", email);
        claims.addProperty("email", email);
        claims.addProperty("given_name", givenName);
        claims.addProperty("family_name", familyName);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        GoogleSignInAccount account = GoogleSignInAccount.zaa(email, idToken, email, givenName + " " + familyName,
                givenName, familyName, null, Long.MAX_VALUE / 1000, email, Collections.emptySet());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }
}
