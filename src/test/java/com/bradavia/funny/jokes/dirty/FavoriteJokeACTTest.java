/*
 * Tests the favorites screen: the empty message, ordering newest first by favorite time, and what
 * happens when a joke is unstarred while browsing. Favorites are made either through the joke
 * screen's star button or written straight into the database. Each check reads back the screen's
 * page counter and text, or the stored favorite column.
 */
package com.bradavia.funny.jokes.dirty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

public class FavoriteJokeACTTest extends AppTestBase {

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Drains background tasks after each click so the reloaded content is on screen before the
        // next assertion.
        runTasks();
    }

    @Test
    public void noFavouriteSaysSo() {
        FavoriteJokeACT favorites = open(startMain(), R.id.btn_favorite, FavoriteJokeACT.class);
        assertEquals("Favorite Jokes", text(favorites, R.id.cate_name));
        assertEquals("Sorry,no favorite joke added.", text(favorites, R.id.text_content));
    }

    @Test
    public void favouritesComeNewestFirstAndUnstarringRemovesOne() {
        Main main = startMain();
        JokeACT jokes = open(main, R.id.btn_jokes, JokeACT.class);
        for (int i = 0; i < 3; i++) {
            click(jokes, R.id.btn_favorite);
            click(jokes, R.id.btn_next);
            // Advances the looper clock one second between stars so the three stars are not made
            // at the same moment.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        FavoriteJokeACT favorites = open(main, R.id.btn_favorite, FavoriteJokeACT.class);
        // Newest first means the last joke starred, joke 3 with the scarecrow text, comes first,
        // then joke 2.
        assertEquals("1/3", text(favorites, R.id.page_info));
        assertEquals("Why did the scarecrow win an award? He was outstanding in his field.",
                text(favorites, R.id.text_content));
        assertEquals(R.drawable.btn_favorite_s, image(favorites.findViewById(R.id.btn_favorite)));
        click(favorites, R.id.btn_next);
        assertEquals("I told my wife she was drawing her eyebrows too high. She looked surprised.",
                text(favorites, R.id.text_content));

        click(favorites, R.id.btn_favorite);
        // Unstarring joke 2 sets its column to 0; the count drops to 2 and the screen stays at
        // position 2, which now shows joke 1.
        assertEquals(0, favorite(2));
        assertEquals("2/2", text(favorites, R.id.page_info));
        assertEquals(JokeACTTest.JOKE_1, text(favorites, R.id.text_content));
    }

    @Test
    public void unstarringOnAFullPageKeepsTheNextFavouriteInPlace() {
        Main main = startMain();
        MyDatabase db = new MyDatabase(main);
        db.createDBM();
        for (int id = 1; id <= 27; id++) {
            JokeUnit joke = new JokeUnit();
            joke.id = id;
            joke.favorite = 1;
            // favorTime 100 - id gives joke 1 the largest time (99) and joke 27 the smallest (73),
            // so newest first lists them in id order.
            joke.favorTime = 100 - id;
            db.setAJokeFavorite(joke);
        }
        db.closeDBM();

        FavoriteJokeACT favorites = open(main, R.id.btn_favorite, FavoriteJokeACT.class);
        // Unstarring joke 1 leaves jokes 2 to 27, which is 26 favorites. Twenty-four steps reach
        // position 25 of 26, which must hold joke 26.
        click(favorites, R.id.btn_favorite);
        for (int i = 0; i < 24; i++) {
            click(favorites, R.id.btn_next);
        }
        assertEquals("25/26", text(favorites, R.id.page_info));
        assertEquals(JokeACTTest.JOKE_26, text(favorites, R.id.text_content));
    }
}
