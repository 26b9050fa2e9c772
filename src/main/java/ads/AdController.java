/*
 * Wraps an AdLoader to load one ad, show it, and pass its lifecycle on to the app's AdListener.
 * reportEvent hands its id to AdLoader.loadAd; show() acts only while the loader's isLoading() is
 * true, and then clears that flag. An ad is shown in one of two ways: its markup is served from a
 * LocalAdServer on port 9000 and opened with UrlOpener, or CaramelAdsActivity is started with the
 * ad data in intent extras. Display events go through AdEventForwarder, which sends an AdTracker
 * event before calling the app's listener.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.ads.loader.AdLoader;
import app.ads.net.AdTracker;

import com.caramelads.CaramelAdsActivity;
import com.caramelads.LocalAdServer;
import com.caramelads.UrlOpener;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

public class AdController {

    /**
     * Stays null until setAdListener is called; show() hands it to the forwarder as it is, and the
     * forwarder's NullPointerException catches cover the null case.
     */
    private AdListener listener;

    private AdLoader request;

    private Context context;

    private int adType;

    /**
     * Replaced by a new server each time show() takes the browser path with markup present.
     */
    private LocalAdServer proxyServer;

    public AdController(Context c1, String s, int b1) {
        context = c1;
        adType = b1;
        request = new AdLoader(c1, s, b1);
    }

    public void reportEvent(String analyticsid) {
        request.loadAd(analyticsid, 0);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
        // The adapter calls the parameter it captured, so changing the listener field later does
        // not change which listener gets loader callbacks.
        request.setLoaderListener(new AdLoader.AdLoaderListener() {
            @Override
            public void onAdFailedToLoad(@NotNull String s) {
                // Catching NullPointerException covers a null adListener, and also swallows any
                // NullPointerException thrown inside the listener's own method.
                try {
                    adListener.onAdFailedToLoad(s);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded() {
                try {
                    adListener.onAdLoaded();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The display listener goes to the loader, not to this controller's listener field.
     */
    public void applyOptions(AdDisplayListener displayListener) {
        request.setAdListener(displayListener);
    }

    public void show() {
        AdEventForwarder forwarder = new AdEventForwarder(context, listener, request);
        if (request.isLoading()) {
            // The loader's getNurl() URL is pinged before either display path starts.
            AdTracker.pingUrl(request.getNurl());
            if (request.isInBrowser()) {
                // Only ad type 2 with non-null markup is shown in the browser. Otherwise nothing
                // is displayed, but the loading flag is still cleared below.
                if (adType == 2 && request.getAdMarkup() != null) {
                    proxyServer = new LocalAdServer(9000, request.getAdMarkup(), request.getFallbackLink(), forwarder);
                    // serve() runs on a separate thread, so show() goes on to open the page and
                    // returns.
                    Thread serverThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            proxyServer.serve();
                        }
                    });
                    serverThread.start();
                    UrlOpener coreWebView = new UrlOpener();
                    coreWebView.open(context, Uri.parse("http://localhost:" + proxyServer.getPort() + "/"));
                    // The browser path fires the opened event right after the URL is opened.
                    // Nothing waits for the page to load.
                    forwarder.onAdOpened();
                }
            } else {
                Intent intent = new Intent(context, CaramelAdsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("htmlBody", request.getAdMarkup());
                intent.putExtra("uaWebView", request.getUserAgent());
                intent.putExtra("timeout", request.getTimeout());
                intent.putExtra("inbrowser", request.isInBrowser());
                intent.putExtra("adsid", request.getAdId());
                intent.putExtra("wvInternalRedirects", request.isWvInternalRedirects());
                intent.putExtra("resLogURL", request.getResLogUrl());
                intent.putExtra("addrLogURL", request.getAddrLogUrl());
                // The forwarder travels as a Serializable extra. Its static fields are not part of
                // the serialized state.
                intent.putExtra("adCallback", forwarder);
                ((Activity) context).startActivity(intent);
            }
            // Clearing the flag makes a second show() do nothing until the loader sets it again.
            request.setLoading(false);
        }
    }

    /**
     * Each callback first sends AdTracker an event code with request.adInfo, then calls the app
     * listener, catching NullPointerException the same way the controller's adapter does.
     */
    private static class AdEventForwarder implements AdListener, Serializable {

        /**
         * All three fields are static, so each new forwarder overwrites them, and every existing
         * instance then uses the latest controller's values.
         */
        private static Context context;

        private static AdListener listener;

        private static AdLoader request;

        public AdEventForwarder(Context ctx, AdListener adListener, AdLoader adLoader) {
            context = ctx;
            listener = adListener;
            request = adLoader;
        }

        @Override
        public void onAdLoaded() {
            AdTracker.sendEvent(12, request.adInfo);
            try {
                listener.onAdLoaded();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToLoad(@NotNull String s) {
            AdTracker.sendEvent(13, request.adInfo);
            try {
                listener.onAdFailedToLoad(s);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onAdClicked() {
            AdTracker.sendEvent(2, request.adInfo);
            try {
                listener.onAdClicked();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdOpened() {
            AdTracker.sendEvent(0, request.adInfo);
            try {
                listener.onAdOpened();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClosed() {
            // The stored close time is read with a default of 0 and converted to a string, for
            // example 1500 becomes "1500", before the close event is sent.
            SharedPreferences sPref = context.getSharedPreferences("CaramelCloseTime", 0);
            request.adInfo.setTimeBeforeClose("" + sPref.getLong("timeBeforeClose", 0));
            AdTracker.sendEvent(1, request.adInfo);
            try {
                listener.onAdClosed();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdRealImpression() {
            AdTracker.sendEvent(10, request.adInfo);
            try {
                listener.onAdRealImpression();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdRefreshRedirect() {
            AdTracker.sendEvent(11, request.adInfo);
            try {
                listener.onAdRefreshRedirect();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

}
