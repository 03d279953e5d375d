/* Stand-in for Google's consent library (see ConsentInformation): the user's consent to ads. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN
}
