/*
 * Tests searching from the joke and favorites screens, and searching again from the result screen.
 * search() expects the dialog's view to hold the keyword field as its first child, types into it
 * and taps the positive button. results() builds the result activity from the intent that tap
 * started. A search made from the result screen updates it in place and starts no new screen.
 */
package com.bradavia.funny.jokes.dirty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchJokeACTTest extends AppTestBase {

    /** Taps search, types the keyword into the dialog's field and taps its Search button. */
    void search(Activity activity, String keyword) {
        activity.findViewById(R.id.btn_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Search", shadowOf(dialog).getTitle().toString());
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(keyword);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
    }

    SearchJokeACT results(Activity from) {
        // Built from the intent the source screen started, so whatever the search put in it
        // reaches the results as on a device.
        SearchJokeACT search = Robolectric.buildActivity(SearchJokeACT.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        runTasks();
        return search;
    }

    @Test
    public void searchFromTheJokeAndFavouriteScreensShowsTheMatches() {
        Main main = startMain();
        JokeACT jokes = open(main, R.id.btn_jokes, JokeACT.class);
        search(jokes, "cow");
        SearchJokeACT search = results(jokes);
        assertEquals("Search Result", text(search, R.id.cate_name));
        assertEquals("1/1", text(search, R.id.page_info));
        // "cow" matches only joke 30.
        assertEquals(JokeACTTest.JOKE_30, text(search, R.id.text_content));

        FavoriteJokeACT favorites = open(main, R.id.btn_favorite, FavoriteJokeACT.class);
        search(favorites, "why");
        // No joke is starred in this test, yet searching "why" from favorites finds 13, the same
        // count as from the joke screen.
        assertEquals("1/13", text(results(favorites), R.id.page_info));
    }

    @Test
    public void searchAgainInPlaceAndNoMatch() {
        JokeACT jokes = open(startMain(), R.id.btn_jokes, JokeACT.class);
        search(jokes, "why");
        SearchJokeACT search = results(jokes);
        search.findViewById(R.id.btn_next).performClick();
        assertEquals("2/13", text(search, R.id.page_info));

        search(search, "pet shop");
        // No new activity starts; the existing result screen reloads with the single "pet shop"
        // match.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("1/1", text(search, R.id.page_info));
        search.findViewById(R.id.btn_favorite).performClick();
        // That match is joke 11, the one shared at saved index 10 in JokeACTTest, and starring it
        // from the results sets its favorites column to 1.
        assertEquals(1, favorite(11));

        search(search, "no such joke");
        assertEquals("Sorry,no search result.", text(search, R.id.text_content));
    }
}
