/*
 * Callbacks AndPrivacy uses to report finished privacy setup and remove-ads requests.
 */
package ixbevik.solitairespiderhd;

public interface AndPrivacyInterface
{
    public void privacyInitialized();
    public void privacyRemoveAds();
}
