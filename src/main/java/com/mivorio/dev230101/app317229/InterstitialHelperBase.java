/*
 * Base for interstitial ad helpers: a subclass supplies ad requests, display and a state code, and
 * this class runs a caller's deferred action at the point that state selects, then calls
 * AdHelper.onInterstitialDone. BEFORE_AD runs the action before the request and AFTER_REQUEST runs
 * it right after; AFTER_CLOSE and AFTER_ANY run it from the finish hooks. The first instance also
 * registers one receiver on the local broadcast manager, which keeps its state in static fields
 * shared by all helpers.
 */
package com.mivorio.dev230101.app317229;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {

    boolean enabled = true;

    /**
     * Holds at most one action; it is cleared after running, so later checks in showAdAndRun and
     * the finish hooks find nothing to run again.
     */
    private Runnable pendingAction;

    /**
     * Registers the app's one AudioServiceReceiver on the local broadcasts, with the first helper.
     */
    protected InterstitialHelperBase(Context context) {
        if (audioReceiver == null) {
            appContext = context.getApplicationContext();
            broadcastManager = LocalBroadcastManager.getInstance(appContext);
            audioReceiver = new AudioServiceReceiver();
            broadcastManager.registerReceiver(audioReceiver, new IntentFilter(""));
        }
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public String getPlacement() {
        return "developer_forgot_about_this_one";
    }

    protected abstract boolean isAdAvailable();

    protected abstract void showAdNow();

    protected abstract int getState();

    protected abstract boolean isAdLoaded();

    protected abstract boolean showAd(Activity activity);

    protected abstract boolean requestAd();

    protected final void finishAdIfDone() {
        // Runs the pending action for AFTER_CLOSE or AFTER_ANY, and always signals done.
        if (this.getState() == AdSlotIds.AFTER_CLOSE || this.getState() == AdSlotIds.AFTER_ANY) {
            runPendingAction();
        }
        AdHelper.onInterstitialDone();
    }

    protected final void finishAdFlow() {
        // Unlike finishAdIfDone, this runs the action only for AFTER_ANY.
        if (this.getState() == AdSlotIds.AFTER_ANY) {
            runPendingAction();
        }
        AdHelper.onInterstitialDone();
    }

    /**
     * Stores runnable in place of any earlier action; with BEFORE_AD it runs at once and the ad is
     * still requested, and a false requestAd result or the AFTER_REQUEST state runs it right after
     * the request. The requestAd result is returned either way.
     */
    public final boolean showAdAndRun(Runnable runnable) {
        pendingAction = runnable;

        if (getState() == AdSlotIds.BEFORE_AD) {
            runPendingAction();
            AdHelper.onInterstitialDone();
        }

        boolean stateLooksGood = requestAd();

        if (!stateLooksGood || getState() == AdSlotIds.AFTER_REQUEST) {
            runPendingAction();
            AdHelper.onInterstitialDone();
        }

        return stateLooksGood;
    }

    static LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver audioReceiver;
    static AudioItem pausedAudioItem;
    /**
     * The receiver stores a paused item only while this is true and then resets it, so each arming
     * captures one pause.
     */
    static boolean awaitingAudioItem;
    static Context appContext;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("".equals(action)) {
                    String event = intent.getStringExtra("");
                    // Enum.valueOf throws for a null or unknown state name.
                    AudioStates.PlaybackState state = AudioStates.PlaybackState.valueOf(event);
                    switch (state) {
                        case Paused:
                            if (awaitingAudioItem) {
                                pausedAudioItem = intent.getParcelableExtra("");
                                awaitingAudioItem = false;
                            }
                            break;
                    }
                }
            }
        }
    }
}
