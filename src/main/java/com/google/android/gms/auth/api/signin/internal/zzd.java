/*
 * Abstract callback base whose overrides of zzs's zzc, zze and zzf all throw
 * UnsupportedOperationException, so a subclass must override whichever callback it actually
 * expects to receive.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class zzd extends zzs {
    @Override
    public void zzc(GoogleSignInAccount googleSignInAccount, Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zze(Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzf(Status status) {
        throw new UnsupportedOperationException();
    }
}
