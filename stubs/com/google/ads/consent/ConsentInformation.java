// Stand-in for Google's consent SDK, which no registry here serves: only what AndPrivacy uses.
// The consent status is kept in this app's preferences; no location server is asked, so every
// request counts as coming from the EEA or an unknown place.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation
{
    SharedPreferences pref;

    private ConsentInformation(Context context)
    {
        pref = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context)
    {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener)
    {
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(pref.getString("status", ConsentStatus.UNKNOWN.name())));
    }

    public void setConsentStatus(ConsentStatus status)
    {
        pref.edit().putString("status", status.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown()
    {
        return true;
    }
}
