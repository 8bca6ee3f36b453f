package ixbevik.solitairespiderhd;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AndSelfPromo
{
    WebView webView = null;
    public Dialog dialog;
    /**
     * Limit on shows per instance; count rises in show itself, so direct show calls also use it
     * up.
     */
    final int maxShow = 1;
    int count = 0;

    public void destroy()
    {
        if (dialog != null)
        {
            dialog.hide();
            dialog.dismiss();
        }

        if (webView != null)
            webView.destroy();
    }

    /**
     * Returns true only when it showed the dialog: with count below maxShow, Math.random() exceeds
     * 0.5 about half the time, and after one show it always returns false.
     */
    public boolean maybeShow(Context context)
    {
        if (count<maxShow)
        {
            if (Math.random()>0.5)
            {
                show(context);
                return true;
            }
        }

        return false;
    }

    /**
     * A labelRes of 0 means the label is not a string resource, so nonLocalizedLabel is used.
     */
    public static String getApplicationName(Context context)
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

    }

    /**
     * Builds and shows the promo; the dialog and webView fields are replaced on each call.
     */
    public void show(Context context)
    {
        count++;

        dialog = new Dialog(context);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dialogWid = metrics.widthPixels;
        float dialogHei = metrics.heightPixels;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(context);
        // Cancelable, so a back press closes it.
        dialog.setCancelable(true);

        // A colour of 0 is fully transparent; it is applied again after load and after layout.
        webView.setBackgroundColor(0x0);
        webView.getSettings().setJavaScriptEnabled(true);
        dialog.setContentView(webView);

        String appName =getApplicationName(context);
        String pkgName = context.getPackageName();


        // The package name is passed as the g query parameter.
        webView.loadUrl("https://publisher.example/g/dds/?s=gplay&g="+pkgName);

        dialog.hide();
        webView.setWebViewClient(new WebViewClient()
        {
            private boolean isInternalRedirect = false;

            private boolean isFormUrl(String url)
            {
                return !TextUtils.isEmpty(url) &&  url.startsWith("selfad://");
            }

            private void handleUrl(String url)
            {
                if (!isFormUrl(url)) return;

                isInternalRedirect = true;
                Uri clickUri = Uri.parse(url);
                // action picks the case and what carries its argument: a package id for download,
                // a URL for openurl.
                String action = clickUri.getQueryParameter("action");

                switch (action)
                {
                    case "download":
                    {
                        String what = clickUri.getQueryParameter("what");
                        // Opens the store listing for the package; the dialog closes whether or
                        // not an app handled the intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + what));
                        try
                        {
                            context.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // No app store on the device: the page just closes
                        }
                        dialog.dismiss();
                    }
                    break;

                    case "openurl":
                    {
                        String what = clickUri.getQueryParameter("what");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(what));
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                    break;

                    case "close":
                    {
                        dialog.dismiss();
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
                if (isFormUrl(url))
                {
                    handleUrl(url);
                    return true;
                }

                return false;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (isFormUrl(url))
                {
                    handleUrl(url);
                    return true;
                }

                return false;
            }
            // Shows the dialog once the page has loaded and reapplies transparency.
            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.show();
                webView.setBackgroundColor(0x0);
                super.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
            }
        });

        dialog.show();

        // Square window of 90% of the shorter screen side, e.g. 1920x1080 gives 972x972; the
        // layout is set after show.
        if (dialogWid>dialogHei)
            dialog.getWindow().setLayout((int) (dialogHei * 0.9f), (int) (dialogHei * 0.9f));
        else
            dialog.getWindow().setLayout((int) (dialogWid * 0.9f), (int) (dialogWid * 0.9f));

        webView.setBackgroundColor(0x0);
    }
}
