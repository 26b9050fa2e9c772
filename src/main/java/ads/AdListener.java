/*
 * Callbacks for an ad's loading and display; AdEventForwarder calls each one after sending its
 * tracking event.
 */
package ads;

public interface AdListener {

    public void onAdLoaded();

    public void onAdFailedToLoad(String s);
    
    public void onAdClicked();

    public void onAdOpened();

    public void onAdClosed();

    public void onAdRealImpression();

    public void onAdRefreshRedirect();

}
