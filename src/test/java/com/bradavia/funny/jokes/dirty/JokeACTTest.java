/*
 * Tests the joke browser over its 30 jokes: stepping and jumping, loading across the page boundary
 * at 25, restoring the saved position, starring, plain-text sharing and the banner's show and hide
 * timing. The JOKE_ constants hold the texts at positions 1, 25, 26 and 30, and the other screen
 * tests reuse them. Clicks drain the paused executor so content loaded off the main thread shows
 * before assertions.
 */
package com.bradavia.funny.jokes.dirty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

public class JokeACTTest extends AppTestBase {
    static final String JOKE_1 = "Why don't skeletons fight each other? They don't have the guts.";
    static final String JOKE_25 = "Teacher: Name two pronouns.\nStudent: Who, me?";
    static final String JOKE_26 = "My dog used to chase people on a bike. I had to take his bike away.";
    static final String JOKE_30 = "Why do cows wear bells? Because their horns don't work.";

    JokeACT openJokes() {
        return open(startMain(), R.id.btn_jokes, JokeACT.class);
    }

    void click(JokeACT jokes, int id) {
        jokes.findViewById(id).performClick();
        runTasks();
    }

    /** A finger held on the button past the long-press time, then lifted, as Android delivers it. */
    void longClick(JokeACT jokes, int id) {
        View button = jokes.findViewById(id);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so the
        // press lands at point 1,1 inside the button.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // One second of looper time passes the platform's long-press timeout, which fires the
        // pending long-press check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event at 1000 ms ends the gesture; after a long press a View does not also fire
        // its normal click.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        runTasks();
    }

    int visibility(JokeACT jokes, int id) {
        return jokes.findViewById(id).getVisibility();
    }

    @Test
    public void browseStepsThroughTheJokes() {
        JokeACT jokes = openJokes();
        assertEquals("All Jokes", text(jokes, R.id.cate_name));
        assertEquals("1/30", text(jokes, R.id.page_info));
        assertEquals(JOKE_1, text(jokes, R.id.text_content));
        // At position 1 the previous button is hidden, not just disabled.
        assertEquals(View.GONE, visibility(jokes, R.id.btn_prev));
        assertEquals(View.VISIBLE, visibility(jokes, R.id.btn_next));

        click(jokes, R.id.btn_next);
        assertEquals("2/30", text(jokes, R.id.page_info));
        assertEquals(View.VISIBLE, visibility(jokes, R.id.btn_prev));
        int bg = shadowOf(jokes.findViewById(R.id.content_layout).getBackground()).getCreatedFromResId();
        // The background must be one of the ids in bgs, and a failure message lists them.
        assertTrue(Arrays.toString(jokes.bgs), Arrays.stream(jokes.bgs).anyMatch(id -> id == bg));

        // A long press on next jumps to the last joke, 30 of 30, and hides next; a long press on
        // previous then jumps back to 1.
        longClick(jokes, R.id.btn_next);
        assertEquals("30/30", text(jokes, R.id.page_info));
        assertEquals(JOKE_30, text(jokes, R.id.text_content));
        assertEquals(View.GONE, visibility(jokes, R.id.btn_next));

        longClick(jokes, R.id.btn_prev);
        assertEquals("1/30", text(jokes, R.id.page_info));
        assertEquals(JOKE_1, text(jokes, R.id.text_content));

        click(jokes, R.id.btn_return);
        assertTrue(jokes.isFinishing());
    }

    @Test
    public void crossingThePageOf25LoadsTheOtherPageBothWays() {
        JokeACT jokes = openJokes();
        // Jumping to 30 and then stepping back four times gives 30, 29, 28, 27, 26. Position 26 is
        // the first past the 25-joke boundary, so one more step must load the earlier block to
        // show 25, and next must load the later block again.
        longClick(jokes, R.id.btn_next);
        for (int i = 0; i < 4; i++) {
            click(jokes, R.id.btn_prev);
        }
        assertEquals("26/30", text(jokes, R.id.page_info));
        assertEquals(JOKE_26, text(jokes, R.id.text_content));
        click(jokes, R.id.btn_prev);
        assertEquals("25/30", text(jokes, R.id.page_info));
        assertEquals(JOKE_25, text(jokes, R.id.text_content));
        click(jokes, R.id.btn_next);
        assertEquals("26/30", text(jokes, R.id.page_info));
        assertEquals(JOKE_26, text(jokes, R.id.text_content));
    }

    @Test
    public void thePositionIsSavedAndTheNextOpenStartsThere() {
        // as built for Android 7 or later, where world-writable preferences are refused
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        JokeACT jokes = openJokes();
        click(jokes, R.id.btn_next);
        click(jokes, R.id.btn_next);
        click(jokes, R.id.btn_return);
        JokeACT again = openJokes();
        // Two steps from 1 reach 3, so the next open starts at 3/30 with the scarecrow joke.
        assertEquals("3/30", text(again, R.id.page_info));
        assertEquals("Why did the scarecrow win an award? He was outstanding in his field.",
                text(again, R.id.text_content));
    }

    @Test
    public void theStarSwitchesAndStoresTheFavourite() {
        JokeACT jokes = openJokes();
        // UPDATE_FAVORITE is static and persists across tests in the same JVM, so it is reset
        // before checking that starring sets it.
        BaseACT.UPDATE_FAVORITE = false;
        click(jokes, R.id.btn_favorite);
        assertEquals(R.drawable.btn_favorite_s, image(jokes.findViewById(R.id.btn_favorite)));
        assertTrue(BaseACT.UPDATE_FAVORITE);
        // Starring writes 1 to joke 1's favorites column and unstarring writes 0, while both give
        // it a favorite time, which favorite() checks.
        assertEquals(1, favorite(1));

        click(jokes, R.id.btn_favorite);
        assertEquals(R.drawable.btn_favorite, image(jokes.findViewById(R.id.btn_favorite)));
        assertEquals(0, favorite(1));
    }

    @Test
    public void shareSendsTheJokeWithoutHtml() {
        // Saved index 10 opens the 11th joke, and the share subject is "11", so the stored index
        // counts from zero and the subject from one.
        new MyPreference(RuntimeEnvironment.getApplication()).savePageIndex(10);
        JokeACT jokes = openJokes();
        click(jokes, R.id.btn_share);
        Intent chooser = shadowOf(jokes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("11", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The expected body has no HTML markup, only plain newlines between the lines of the joke.
        assertEquals("Doctor: You need to stop drinking.\nPatient: Why?\nDoctor: Because this is a pet shop.",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theBannerShowsHidesOnAStepAndShowsAgain() {
        JokeACT jokes = openJokes();
        View show = jokes.findViewById(R.id.show);
        // The first child of mainLayout must be the ad banner view.
        assertTrue(((android.view.ViewGroup) jokes.findViewById(R.id.mainLayout)).getChildAt(0)
                instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, show.getVisibility());
        click(jokes, R.id.btn_next);
        // A step hides the banner area, and after 3.5 seconds of looper time it shows again.
        assertEquals(View.GONE, show.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.VISIBLE, show.getVisibility());

        // After a failed ad load the banner hides and stays hidden, even through a step and the
        // same 3.5-second wait.
        jokes.adListener.onAdFailedToLoad(0);
        assertEquals(View.GONE, show.getVisibility());
        click(jokes, R.id.btn_next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.GONE, show.getVisibility());
    }
}
