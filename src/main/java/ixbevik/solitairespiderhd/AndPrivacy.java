package ixbevik.solitairespiderhd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class AndPrivacy
{
    /**
     * Static, so it applies to every instance; when true, onlyNonPersonalised always returns true
     * and the privacy link opens the non-personalised policy variant.
     */
    public static boolean alwaysNonPersonalised = false;
    /**
     * Static flag that sets the pay query value sent to the bundled page and decides whether a pay
     * click reaches callback.privacyRemoveAds.
     */
    public static boolean removeAdsOption;

    /**
     * Receives privacyInitialized and privacyRemoveAds; it is set by init, so init must run before
     * any path that calls it.
     */
    AndPrivacyInterface callback;
    Context context;

    /**
     * CONSENT_SHOWN means the SDK already held a consent status other than UNKNOWN or the user
     * tapped agree; tryShowingConsentDialog then skips the notice.
     */
    public static final int CONSENT_NOTSHOWN = -1;
    public static final int CONSENT_SHOWN   = 0;
    /**
     * Values of statusAdmob: UNCHECKED before init or after a failed SDK request, WAITING while
     * the request runs, then NONEUROPEAN or EUROPEAN_UNKNOWN from the reply.
     */
    public static final int PRIVACY_WAITING = -1;
    public static final int PRIVACY_UNCHECKED = -2;
    public static final int PRIVACY_NONEUROPEAN = 0;
    public static final int PRIVACY_EUROPEAN_UNKNOWN = 1;
    public static final int PRIVACY_EUROPEAN_COOKIECONSENTED  = 2;
    public static final int PRIVACY_EUROPEAN_CONSENTED = 3;

    public static final String admobId = "pub-0000000000000000";

    public AndSelfPromo selfpromo = new AndSelfPromo();

    /**
     * Both must be true before tryShowingConsentDialog acts: the Admob one is set in either SDK
     * listener callback, the Mopub one by onInitializationFinished.
     */
    boolean readyToShowConsentAdmob = false;
    boolean readyToShowConsentMopub = false;
    int statusAdmob = PRIVACY_UNCHECKED;
    int statusMopub = PRIVACY_UNCHECKED;
    int statusCombined = PRIVACY_UNCHECKED;
    /**
     * Stays CONSENT_NOTSHOWN after a failed SDK request, so that path leads to the cookie notice.
     */
    int statusConsentShown = CONSENT_NOTSHOWN;

    // Did we finish async initialisation?
    public boolean privacyInitialised = false;

    WebView webView = null;

    public void destroy()
    {
        if (dialog != null)
        {
            dialog.hide();
            dialog.dismiss();
        }
        if (webView != null)
            webView.destroy();
        if (selfpromo != null)
            selfpromo.destroy();
    }

    /**
     * An ordinary void method rather than a constructor, so it runs only when called; it puts the
     * state fields back to their initial values.
     */
    public void AndPrivacy()
    {
        statusAdmob = PRIVACY_UNCHECKED;
        statusMopub = PRIVACY_UNCHECKED;
        statusCombined = PRIVACY_UNCHECKED;
        readyToShowConsentAdmob = false;
        readyToShowConsentMopub = false;
        statusConsentShown = CONSENT_NOTSHOWN;
    }

    /**
     * Decision point called after each async step: it does nothing until both ready flags are set
     * and the request is no longer WAITING. A recorded consent then only signals
     * privacyInitialized once; otherwise the cookie notice is shown.
     */
    public void tryShowingConsentDialog(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        boolean cookieConsented = pref.getBoolean("cookieConsented", false);

        // Example: init calls onInitializationFinished straight away, which sets the Mopub flag,
        // but the Admob flag stays false until the SDK listener runs, so that first call returns
        // here.
        if (!readyToShowConsentMopub) return;
        if (!readyToShowConsentAdmob) return;
        if (statusAdmob == PRIVACY_WAITING) return;

        if (statusConsentShown == CONSENT_SHOWN)
        {
            // PREVIOUS state saved
            if ( !privacyInitialised )
            {
                privacyInitialised = true;
                callback.privacyInitialized();
            }

            privacyInitialised = true;
        }
        else
        {
            // Let the user consent
            showCookieDialog();
        }
    }

    /**
     * Records agreement: for a European-or-unknown location it tells the SDK to use
     * non-personalised ads, signals privacyInitialized once, and persists cookieConsented so
     * showCookieDialog later skips the notice.
     */
    public void cookieUserAgreed()
    {
        if (statusAdmob == PRIVACY_EUROPEAN_UNKNOWN)
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

        if ( !privacyInitialised )
        {
            privacyInitialised = true;
            callback.privacyInitialized();
        }

        privacyInitialised = true;

        SharedPreferences pref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        pref.edit().putBoolean("cookieConsented", true).apply();
    }

    /**
     * Reached from the page's pay action; does nothing unless removeAdsOption is set.
     */
    public void userWantsToPay()
    {
        if (removeAdsOption)
            callback.privacyRemoveAds();
    }

    /**
     * Static guard shared by all instances so repeated calls do not build another cookie dialog;
     * pause clears it when it dismisses a showing dialog.
     */
    public static boolean alreadyShown = false;

    /**
     * A labelRes of 0 means the label is not a string resource, so the raw nonLocalizedLabel is
     * used instead.
     */
    public static String getApplicationName(Context context)
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Closes the cookie notice if it is visible, without recording consent.
     */
    public void removeAds()
    {
        if (dialog!=null)
            if (dialog.isShowing())
                dialog.dismiss();
    }

    /**
     * Dismisses visible dialogs when the screen pauses; clearing alreadyShown lets the next
     * tryShowingConsentDialog rebuild the cookie notice, while the self-promo dialog is only
     * closed.
     */
    public void pause()
    {
        if (dialog!=null)
            if ( dialog.isShowing() )
            {
                dialog.dismiss();
                alreadyShown = false;
            }

        if (selfpromo!=null)
            if (selfpromo.dialog!=null)
                if (selfpromo.dialog.isShowing())
                {
                    selfpromo.dialog.dismiss();
                }
    }


    Dialog dialog = null;
    /**
     * Builds the cookie notice unless consent is already stored, in which case it goes straight to
     * cookieUserAgreed.
     */
    public void showCookieDialog()
    {
        SharedPreferences pref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (pref.getBoolean("cookieConsented", false)==true)
        {
            cookieUserAgreed();
            return;
        }

        if (alreadyShown) return;
        alreadyShown = true;

        if (dialog!=null)
            if (dialog.isShowing())
                dialog.dismiss();

        dialog = new Dialog(context);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dialogWid = metrics.widthPixels;
        float dialogHei = metrics.heightPixels;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(context);

        dialog.setContentView(webView);
        // Sized to 90% of the screen in each direction, e.g. 1080x1920 pixels gives 972x1728.
        dialog.getWindow().setLayout((int)(dialogWid*0.9f),(int)(dialogHei*0.9f));
        // Not cancelable, so back presses and outside taps do not close it; in the page, the agree
        // link is the way out.
        dialog.setCancelable(false);

        webView.getSettings().setJavaScriptEnabled(true);

        String appName =getApplicationName(context);

        // The bundled page gets whether a pay option exists and the app label as query parameters.
        if (removeAdsOption==false)
            webView.loadUrl("file:///android_asset/cookie.html?pay=false&name="+appName);
        else
            webView.loadUrl("file:///android_asset/cookie.html?pay=true&name="+appName);

        // Pins text zoom at 100 percent so the page is not rescaled by the text zoom setting.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebViewClient()
        {
            private boolean isInternalRedirect = false;

            private boolean isConsentFormUrl(String url)
            {
                return !TextUtils.isEmpty(url) &&  url.startsWith("consent://");
            }

            private void handleUrl(String url)
            {
                if (!isConsentFormUrl(url)) return;

                isInternalRedirect = true;
                Uri clickUri = Uri.parse(url);
                String action = clickUri.getQueryParameter("action");

                switch (action)
                {
                    case "privacy":
                    {
                        // Opens the policy page in an external app, choosing the non-personalised
                        // variant when alwaysNonPersonalised is set.
                        if (AndPrivacy.alwaysNonPersonalised)
                        {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/privacy-policy-for-ad-supported-games-npa"));
                            context.startActivity(browserIntent);
                        }
                        else
                        {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/privacy-policy-for-ad-supported-games"));
                            context.startActivity(browserIntent);
                        }
                    }
                    break;

                    case "pay":
                    {
                        userWantsToPay();
                    }
                    break;

                    case "agree":
                    {
                        // Marked shown before cookieUserAgreed so a later tryShowingConsentDialog
                        // takes the already-consented branch.
                        statusConsentShown = CONSENT_SHOWN;
                        dialog.dismiss();
                        cookieUserAgreed();
                    }
                    break;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                handleUrl(url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                String url = request.getUrl().toString();
                if (isConsentFormUrl(url))
                {
                    handleUrl(url);
                    return true;
                }

                return false;
            }
            // Older string-based overload with the same handling, for platform versions that call
            // it instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (isConsentFormUrl(url))
                {
                    handleUrl(url);
                    return true;
                }

                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
            }
        });

        dialog.show();
    }

    /**
     * Stores the callback and context, starts the SDK consent request only from the UNCHECKED
     * state, then marks the second ready flag through onInitializationFinished.
     */
    public void init(Context context, String AdmobPublisherId, AndPrivacyInterface navigation)
    {
        callback = navigation;
        this.context = context;

        if (statusAdmob == PRIVACY_UNCHECKED)
        {
            // WAITING blocks tryShowingConsentDialog and stops a second init from starting another
            // request.
            statusAdmob = PRIVACY_WAITING;
            ConsentInformation consentInformation = ConsentInformation.getInstance(context);

            String[] publisherIds = {admobId};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus)
                {
                    // User's consent status successfully updated.
                    readyToShowConsentAdmob = true;
                    // EEA-or-unknown locations count as European, which later makes
                    // onlyNonPersonalised return true.
                    boolean inEea = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
                    if (inEea)
                        statusAdmob = PRIVACY_EUROPEAN_UNKNOWN;
                    else
                        statusAdmob = PRIVACY_NONEUROPEAN;
                    if (consentStatus == ConsentStatus.UNKNOWN)
                        statusConsentShown  = CONSENT_NOTSHOWN;
                    else
                        statusConsentShown = CONSENT_SHOWN;

                    tryShowingConsentDialog(context);
                }
                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription)
                {
                    // User's consent status failed to update.
                    readyToShowConsentAdmob = true;
                    // Resetting to UNCHECKED lets a later init retry; meanwhile
                    // onlyNonPersonalised returns true.
                    statusAdmob = PRIVACY_UNCHECKED;
                    tryShowingConsentDialog(context);
                }
            });
        }

        onInitializationFinished();
    }

    /**
     * Returns false only when the SDK reported a non-European location and alwaysNonPersonalised
     * is off; UNCHECKED, WAITING and EUROPEAN_UNKNOWN all give true.
     */
    public boolean onlyNonPersonalised()
    {
        if (alwaysNonPersonalised) return true;
        return statusAdmob != PRIVACY_NONEUROPEAN;
    }

    public void onInitializationFinished() {
        readyToShowConsentMopub = true;
        tryShowingConsentDialog(context);
    }

}
