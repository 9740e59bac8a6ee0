/*
 * Drives InterstitialHelperBase through a subclass whose state and request outcome are fixed. A
 * shared log records when the ad is requested and when the caller's action runs. The first test
 * walks each AdSlotIds state through finishAdIfDone and finishAdFlow. The second covers a failed
 * request. The third covers the static fields the Paused broadcast touches, after an item is
 * opened from a live grid.
 */
package com.mivorio.dev230101.app317229;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /**
     * Shared by the action and by requestAd, so the order of entries shows which ran first; start
     * clears it before each run.
     */
    private final List<String> log = new ArrayList<>();
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            log.add("action");
        }
    };

    /** A helper whose state and request result the test sets. */
    private final class ScriptedHelper extends InterstitialHelperBase {
        private final int state;
        private final boolean requestSucceeds;

        ScriptedHelper(int state, boolean requestSucceeds) {
            super(RuntimeEnvironment.getApplication());
            this.state = state;
            this.requestSucceeds = requestSucceeds;
        }

        /**
         * Every availability answer follows requestSucceeds, so a helper has an ad at every check
         * or at none.
         */
        @Override protected boolean isAdAvailable() { return requestSucceeds; }
        @Override protected void showAdNow() { }
        @Override protected int getState() { return state; }
        @Override protected boolean isAdLoaded() { return requestSucceeds; }
        @Override protected boolean showAd(Activity activity) { return requestSucceeds; }

        @Override
        protected boolean requestAd() {
            log.add("request");
            return requestSucceeds;
        }
    }

    private ScriptedHelper start(int state, boolean requestSucceeds) {
        log.clear();
        ScriptedHelper helper = new ScriptedHelper(state, requestSucceeds);
        // The return of showAdAndRun must equal the request outcome.
        assertEquals(requestSucceeds, helper.showAdAndRun(action));
        return helper;
    }

    @Test
    public void eachStateRunsTheActionOnceAtItsMoment() {
        start(AdSlotIds.BEFORE_AD, true).finishAdIfDone();
        // BEFORE_AD: the action runs before the request, and finishing does not run it again.
        assertEquals(Arrays.asList("action", "request"), log);
        start(AdSlotIds.AFTER_REQUEST, true).finishAdIfDone();
        // AFTER_REQUEST: by the time finishAdIfDone returns, the action has followed the request,
        // once.
        assertEquals(Arrays.asList("request", "action"), log);

        ScriptedHelper closing = start(AdSlotIds.AFTER_CLOSE, true);
        closing.finishAdFlow();
        // AFTER_CLOSE: finishAdFlow alone does not run the action.
        assertEquals(Arrays.asList("request"), log);
        closing.finishAdIfDone();
        closing.finishAdIfDone();
        // The first finishAdIfDone runs it, and a second call must not repeat it.
        assertEquals(Arrays.asList("request", "action"), log);

        // AFTER_ANY: finishAdFlow on its own runs the action.
        start(AdSlotIds.AFTER_ANY, true).finishAdFlow();
        assertEquals(Arrays.asList("request", "action"), log);
        ScriptedHelper any = start(AdSlotIds.AFTER_ANY, true);
        any.finishAdIfDone();
        any.finishAdFlow();
        // When finishAdIfDone comes first, it runs the action, and the later finishAdFlow adds
        // nothing.
        assertEquals(Arrays.asList("request", "action"), log);
    }

    @Test
    public void aFailedRequestRunsTheActionAtOnce() {
        start(AdSlotIds.AFTER_CLOSE, false);
        // When requestAd fails, the action runs at once, even under AFTER_CLOSE, with no finish
        // call, and showAdAndRun returns false.
        assertEquals(Arrays.asList("request", "action"), log);
    }

    @Test
    public void thePausedBroadcastIsTakenOnlyWhileAwaited() {
        Application app = RuntimeEnvironment.getApplication();
        Gallery31439 grid = Robolectric.buildActivity(Gallery31439.class).setup().get();
        // Selecting an item on a live, set-up grid comes before any broadcast is sent.
        grid.onIndexSelected(0);
        Intent paused = new Intent("").putExtra("", AudioStates.PlaybackState.Paused.name());

        InterstitialHelperBase.awaitingAudioItem = true;
        // sendBroadcastSync delivers to the registered receivers before it returns, so the fields
        // can be checked straight after.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(paused);
        // While awaited, the broadcast is taken and the waiting flag is cleared.
        assertFalse(InterstitialHelperBase.awaitingAudioItem);

        AudioItem kept = new AudioItem();
        InterstitialHelperBase.pausedAudioItem = kept;
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(paused);
        // Sent again with the flag now false, the broadcast must leave pausedAudioItem exactly as
        // the test set it.
        assertSame(kept, InterstitialHelperBase.pausedAudioItem);
    }
}
