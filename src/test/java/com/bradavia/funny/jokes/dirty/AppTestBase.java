/*
 * Base for the Robolectric tests. Before each test it swaps AsyncTask's executor for a paused one,
 * so background work runs only when a test drains it. It offers helpers to start Main, follow a
 * button to the activity it launches, and read texts, image resource ids and a joke's stored
 * favorite flag. runTasks alternates running queued tasks with idling the main looper until
 * nothing is left, because results posted to the looper can queue further tasks.
 */
package com.bradavia.funny.jokes.dirty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as Android does (Main first) and runs its AsyncTasks to their end. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    PausedExecutorService executor;

    @Before
    public void pauseTasks() {
        executor = new PausedExecutorService();
        // Done in @Before so every test gets a fresh executor; tasks the activities queue stay
        // pending until runTasks or executor.runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    void runTasks() {
        do {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.hasQueuedTasks());
    }

    /**
     * setup drives the activity through create, start and resume, then the start-up tasks are
     * drained so the screen is settled when it is returned.
     */
    Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        runTasks();
        return main;
    }

    /** Clicks the button and starts the screen that it asks for. */
    <T extends Activity> T open(Activity from, int buttonId, Class<T> type) {
        from.findViewById(buttonId).performClick();
        // getNextStartedActivity pops the latest pending intent, and the assertion fails the test
        // if the click launched some other activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from that very intent, so whatever the click put in it reaches the
        // new screen as on a device.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        runTasks();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(ImageView view) {
        // Gives the resource id the drawable was created from, so tests can compare it against
        // R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The joke's favorites column, read through MyDatabase; a starred or un-starred joke has its favortime. */
    static int favorite(int id) {
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        db.createDBM();
        // The query is passed id - 1 and 1, and its first row is read as that joke; for id 11 the
        // call is queryMJokes(10, 1).
        Cursor cursor = db.queryMJokes(id - 1, 1);
        cursor.moveToNext();
        int favorite = cursor.getInt(MyDatabase.ROW_JOKE_FAVOR_INDEX);
        assertTrue(cursor.getLong(MyDatabase.ROW_JOKE_FAVOR_TIME_INDEX) > 0);
        cursor.close();
        db.closeDBM();
        return favorite;
    }
}
