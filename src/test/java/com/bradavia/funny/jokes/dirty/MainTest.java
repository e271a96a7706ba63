/*
 * Tests the launcher screen: full-screen start, the three menu buttons, the exit dialog on back,
 * and the network toast that blocks navigation while offline. It also checks that the joke
 * database is copied into place when it is missing or smaller than 20480 bytes. Network state is
 * faked through the connectivity manager's shadow. The database is checked at the path Android
 * gives for MyDatabase's database name.
 */
package com.bradavia.funny.jokes.dirty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class MainTest extends AppTestBase {

    File database() {
        return RuntimeEnvironment.getApplication().getDatabasePath(MyDatabase.DB_NAME_M);
    }

    void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // null means no active network, which NetWorkStatus reads as offline; otherwise a
        // connected Wi-Fi network is installed.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    String toastText() {
        // The toast uses its own view, so the text is read from the toast_txt TextView inside it.
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.toast_txt)).getText().toString();
    }

    @Test
    public void startCopiesTheDatabaseAndShowsTheButtons() {
        Main main = startMain();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (int id : new int[]{R.id.btn_jokes, R.id.btn_favorite, R.id.btn_apps}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // 20480 bytes is the threshold these tests use: a file at least that large counts as
        // copied.
        assertTrue(database().length() >= 20480);
        // With Robolectric's default connected network, no offline toast appears.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void startReplacesADatabaseSmallerThan20480Bytes() throws Exception {
        database().getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(database());
        // A 100-byte file of zeros is under the threshold, so start must replace it.
        fos.write(new byte[100]);
        fos.close();
        startMain();
        assertTrue(database().length() >= 20480);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Main main = startMain();
        main.findViewById(R.id.btn_jokes).performClick();
        assertEquals(JokeACT.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_favorite).performClick();
        assertEquals(FavoriteJokeACT.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_apps).performClick();
        assertEquals(AppsListACT.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheToastShowsAndTheFirstClickAfterwardsCopiesTheDatabase() {
        setNetwork(false);
        Main main = startMain();
        assertEquals("Please Enable the Network!", toastText());
        // Offline, the copy is skipped at start, so no database file exists yet.
        assertFalse(database().exists());

        ShadowToast.reset();
        main.findViewById(R.id.btn_jokes).performClick();
        assertEquals("Please Enable the Network!", toastText());
        // While offline the click shows the toast again and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        setNetwork(true);
        // Once online, the same button copies the database first and then opens the jokes at 1/30.
        JokeACT jokes = open(main, R.id.btn_jokes, JokeACT.class);
        assertTrue(database().length() >= 20480);
        assertEquals("1/30", text(jokes, R.id.page_info));
    }

    @Test
    public void backAsksBeforeExitingAndNoKeepsTheApp() {
        Main main = startMain();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Funny Dirty Jokes", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to exit Funny Dirty Jokes?", shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
