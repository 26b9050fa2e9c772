/*
 * Bridges a Smaato interstitial into MoPub's custom-event interstitial flow. MoPub calls
 * loadInterstitial, which stores MoPub's listener, binds a main-thread Handler, builds one
 * SmaatoInterstitial with this adapter as its listener if none exists, then sets the ids and
 * starts the load in a BackgroundTask. Each Smaato callback starts a BackgroundTask that posts the
 * matching MoPub listener call to the main thread. showInterstitial posts a guarded show, and
 * onInvalidate destroys and clears the ad. loadInterstitial has to run first, since the callbacks
 * and the show use the handler and listener it sets.
 */
package com.smaato.soma.mopubcustomevent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.smaato.soma.debug.LogLevel;
import com.smaato.soma.debug.LogMessage;
import com.smaato.soma.debug.Logger;
import com.smaato.soma.AdSettings;
import com.smaato.soma.interstitial.InterstitialListener;
import com.smaato.soma.multiformat.SmaatoInterstitial;
import com.smaato.soma.BackgroundTask;

import java.util.Map;

public class SomaMopubMultiFormatInterstitialAdapter extends CustomEventInterstitial implements InterstitialListener
{

    private static final String logTag = SomaMopubMultiFormatInterstitialAdapter.class.getSimpleName();
    /**
     * Created on the first load and reused by later loads until onInvalidate destroys it and sets
     * it to null.
     */
    private SmaatoInterstitial interstitial;
    private CustomEventInterstitial.CustomEventInterstitialListener interstitialListener;
    /**
     * Set on each loadInterstitial call; every callback posts through it so MoPub's listener runs
     * on the main thread.
     */
    private Handler mainHandler;


    @Override
    public void onAdDismissed()
    {
        new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        interstitialListener.onInterstitialDismissed();
                    }
                });
                return null;
            }
        }.execute();

    }

    @Override
    public void onAdFailed()
    {
        new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        // Any Smaato failure, including an id in the extras that does not parse,
                        // reaches MoPub as NO_FILL.
                        interstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
                    }
                });
                return null;
            }
        }.execute();

    }

    @Override
    public void onAdShown()
    {
        new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        // Logs the show before MoPub is told about it.
                        logMessage("onWillShow ", LogLevel.ERROR);
                        interstitialListener.onInterstitialShown();
                    }
                });
                return null;
            }
        }.execute();

    }

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    final Map<String, String> extras) {
        interstitialListener = customEventInterstitialListener;
        // Bound to the main looper before the background task starts, so the failure path in that
        // task can already post through it.
        mainHandler = new Handler(Looper.getMainLooper());
        if (interstitial == null) {
            // Registering this adapter routes Smaato's load, show, click, dismiss and failure
            // events to the onAd methods here.
            interstitial = new SmaatoInterstitial(context);
            interstitial.setInterstitialListener(this);
        }

        // Read here on the main thread, so the task keeps it if onInvalidate clears the field first.
        final SmaatoInterstitial loading = interstitial;
        new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    configureAdSettings(extras, loading.getAdSettings());
                } catch (NumberFormatException e) {
                    // onAdFailed posts the NO_FILL report through mainHandler, so MoPub hears
                    // about it on the main thread even though this runs in the background task.
                    onAdFailed();
                    return null;
                }
                // Starts only once both ids are set on this ad's settings; the outcome comes back
                // later through onAdLoaded or onAdFailed.
                loading.load();
                return null;
            }
        }.execute();
    }

    @Override
    protected void onInvalidate() {
        // After this, interstitial is null; a show that runs later finds null and shows nothing.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    @Override
    protected void showInterstitial() {
        {
            new BackgroundTask<Void>() {
                @Override
                public Void doInBackground() {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // Checked when the posted runnable runs, not when show was requested,
                            // so an invalidate or an ad that is not available by then leads to no
                            // show and no MoPub callback.
                            if (interstitial != null && interstitial.isAvailable()) {
                                interstitial.show();
                            }
                        }
                    });
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void onAdLoaded() {
        new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        // After MoPub hears this, it may call showInterstitial.
                        interstitialListener.onInterstitialLoaded();
                    }
                });
                return null;
            }
        }.execute();
    }

    @Override
    public void onAdClicked() {
        new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        interstitialListener.onInterstitialClicked();
                    }
                });
                return null;
            }
        }.execute();
    }

    private void logMessage(String msg, LogLevel level) {
        // Uses a fixed tag string rather than logTag.
        LogMessage logMessages = new LogMessage("SomaMopubMultiFormatInterstitialAdapter", msg, 1, level);
        Logger.log(logMessages);
    }


    /**
     * For example, extras with publisherId "1100" and adSpaceId "1300" give setPublisherId(1100)
     * and setAdSpaceId(1300) on the ad's settings.
     */
    private void configureAdSettings(Map<String, String> extras, AdSettings adSettings) {
        // Both ids come from the server extras as decimal strings; a missing key passes null to
        // Long.parseLong and a non-numeric value throws NumberFormatException, so the load never
        // starts and MoPub is told it failed.
        long publisherId        = Long.parseLong(extras.get("publisherId"));
        long adSpaceId          = Long.parseLong(extras.get("adSpaceId"));
        // Both ids are parsed before either is set, so a bad adSpaceId leaves the settings
        // untouched.
        adSettings.setPublisherId(publisherId);
        adSettings.setAdSpaceId(adSpaceId);
    }
}
