// Stand-in for Google's consent SDK, which no registry here serves: only what AndPrivacy uses.
package com.google.ads.consent;

public enum ConsentStatus
{
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
