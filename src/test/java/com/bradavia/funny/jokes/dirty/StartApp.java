package com.bradavia.funny.jokes.dirty;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start under Robolectric, its host here (not part of the test suite):
 * mvn -q test -Dtest=StartApp
 * Launches the launcher activity, Main, through its lifecycle, lets its start-up task
 * finish and prints what the screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Main main = startMain();
        System.out.println("Started " + main.getLocalClassName() + ", " + main.getString(R.string.app_name) + ":");
        print(main.getWindow().getDecorView());
    }

    void print(View view) {
        // A hidden view and all of its children are skipped.
        if (!view.isShown()) {
            return;
        }
        // Only views with ids from the app's own package are printed, so framework views such as
        // the decor's are left out.
        if (view.getId() != View.NO_ID
                && view.getContext().getPackageName().equals(view.getResources().getResourcePackageName(view.getId()))) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
