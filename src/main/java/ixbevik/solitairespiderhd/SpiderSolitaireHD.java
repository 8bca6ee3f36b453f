package ixbevik.solitairespiderhd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class SpiderSolitaireHD extends Activity implements AndPrivacyInterface
{
    public boolean isActivityVisible = false;
    public solitaireHDView view;
    AndPrivacy privacy = new AndPrivacy();
    boolean adLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        view = findViewById(R.id.solitaireview);
        view.theparent = this;
        view.state.background = getPreferences(Context.MODE_PRIVATE).getInt("background", 0);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        view.start(metrics.widthPixels, metrics.heightPixels, view.firstTime);
        if (savedInstanceState != null)
        {
            view.state.restoreState(savedInstanceState);
            // Touches wait for the saved animation frames, so the timer runs them out
            if (view.state.frames > 0) view.runAnimationTimer();
        }

        privacy.init(this, AndPrivacy.admobId, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        view.state.saveState(outState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isActivityVisible = true;
        // Pausing dismisses an unanswered consent page, so it is asked again
        privacy.tryShowingConsentDialog(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isActivityVisible = false;
        privacy.pause();
    }

    @Override
    protected void onDestroy()
    {
        privacy.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        view.onBackPressed();
    }

    // Readies one ad, once the user has consented
    public void loadAds()
    {
        if (privacy.privacyInitialised) adLoaded = true;
    }

    public void showAds()
    {
        if (!adLoaded) return;
        adLoaded = false;
        privacy.selfpromo.maybeShow(this);
    }

    public void privacyInitialized()
    {
        loadAds();
    }

    public void privacyRemoveAds()
    {
        // Nothing is sold here and there is no billing, so ads are never removed
    }
}
