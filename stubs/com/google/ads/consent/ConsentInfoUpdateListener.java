// Stand-in for Google's consent SDK, which no registry here serves: only what AndPrivacy uses.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener
{
    public void onConsentInfoUpdated(ConsentStatus consentStatus);
    public void onFailedToUpdateConsentInfo(String errorDescription);
}
