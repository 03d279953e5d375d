/*
 * Abstract API call base bound to Auth.GOOGLE_SIGN_IN_API; subclasses run their request through
 * the GoogleApiClient given to the constructor.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BaseImplementation$ApiMethodImpl;

public abstract class zzp extends BaseImplementation$ApiMethodImpl {

    public zzp(GoogleApiClient googleApiClient) {
        super(Auth.GOOGLE_SIGN_IN_API, googleApiClient);
    }
}
