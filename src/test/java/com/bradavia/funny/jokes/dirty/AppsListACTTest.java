/*
 * Tests the apps list screen end to end against a local HTTP server, launched as a separate Java
 * process once per class. Rather than changing the app's URL, tests set the JVM's http.proxyHost
 * and http.proxyPort so the app's plain-http request reaches that server. Pointing the port at a
 * freshly freed, unbound port makes the server unreachable. The tests cover the rows, icon
 * download and caching under the app's data directory, download and open buttons driven by the
 * package manager, package broadcasts, and the empty state.
 */
package com.bradavia.funny.jokes.dirty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/** Runs the apps server stand-in (stubs/appserver) and points the app's http at it. */
public class AppsListACTTest extends AppTestBase {
    static Process server;
    static int port;

    /**
     * Binding port 0 lets the OS pick a free port, and the socket closes on return. The port is
     * then free with nothing listening, which serves both to start the server and as a refused
     * address.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        // Runs the server's single source file directly with the current JDK's java launcher on
        // the chosen port; inheritIO puts its output in the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/appserver/AppServer.java", Integer.toString(port)).inheritIO().start();
        // Polls every 100 ms for up to 30 seconds until a TCP connect succeeds, since the process
        // needs time to bind; each failed connect asserts the deadline has not passed.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                assertTrue("the apps server did not start", System.currentTimeMillis() < end);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        // Clearing the proxy properties keeps later test classes in the same JVM from routing http
        // through the stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    AppsListACT openApps(int serverPort) {
        // Set before the screen opens because its list request runs during the start-up tasks that
        // open drains.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(serverPort));
        return open(startMain(), R.id.btn_apps, AppsListACT.class);
    }

    View row(AppsListACT apps, int position) {
        ListView list = apps.findViewById(R.id.appsList);
        // getChildAt counts only the rows currently laid out, so the adapter position is shifted
        // by the first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    int iconWidth(AppsListACT apps) {
        Drawable icon = ((ImageView) row(apps, 0).findViewById(R.id.appIcon)).getDrawable();
        // Returns 0 for any drawable that is not a BitmapDrawable, so waitForIcon keeps waiting.
        return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap().getWidth() : 0;
    }

    /** The served icon is 48 pixels wide: only a downloaded and cached one shows at that size. */
    void waitForIcon(AppsListACT apps) throws Exception {
        // Waits in real time, idling the main looper every 50 ms so posted results can reach the
        // view, and fails after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; iconWidth(apps) != 48; Thread.sleep(50)) {
            assertTrue("the icon was not shown", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    ImageView button(AppsListACT apps, int position) {
        return row(apps, position).findViewById(R.id.installedButton);
    }

    void install(String packageName) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(pm).installPackage(info);
        // The launcher activity is named package + ".Main" with a MAIN/LAUNCHER filter, so a
        // launch lookup for the package resolves; com.bradavia.riddles gets
        // com.bradavia.riddles.Main, which a test below expects.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addActivityIfNotPresent(launcher);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
    }

    /** Android hands a package broadcast to the activity's receiver with the activity as its context. */
    void deliver(AppsListACT apps, String action, String packageName) {
        // The receiver is called directly instead of sending a broadcast; the data URI carries the
        // package as package:name, and idling applies any UI update it posts.
        apps.receiver.onReceive(apps, new Intent(action, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListFromTheServerShowsNamesIconsAndDownloadButtons() throws Exception {
        AppsListACT apps = openApps(port);
        assertEquals("More Apps", text(apps, R.id.cate_name));
        assertEquals(View.GONE, apps.findViewById(R.id.comingsoon).getVisibility());
        // Three rows come from the server's JSON, and the empty-state view stays hidden.
        assertEquals(3, ((ListView) apps.findViewById(R.id.appsList)).getCount());
        assertEquals("Funny Clean Jokes", ((TextView) row(apps, 0).findViewById(R.id.appName)).getText().toString());

        waitForIcon(apps);
        // The first row's icon must now be cached as a non-empty file under the app's data
        // directory.
        assertTrue(new File(apps.getApplicationInfo().dataDir + "/appicons/clean.png").length() > 0);

        assertEquals(R.drawable.download, image(button(apps, 0)));
        // An app that is not installed gets the download button, which opens the store page for
        // its package.
        button(apps, 0).performClick();
        Intent market = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.bradavia.funny.jokes.clean", market.getDataString());
    }

    @Test
    public void anIconWhoseDownloadFailedIsFetchedWhenTheListShowsAgain() throws Exception {
        Main main = startMain();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
        main.findViewById(R.id.btn_apps).performClick();
        AppsListACT apps = Robolectric.buildActivity(AppsListACT.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Only background tasks run here, not the looper, so the list fetch completes while its
        // result is not yet delivered to the screen.
        executor.runAll();
        // the list came; the connection drops before the icons are fetched
        System.setProperty("http.proxyPort", Integer.toString(freePort()));
        // Idling delivers the list, and its rows then try to fetch icons through the now refused
        // port.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) apps.findViewById(R.id.appsList)).getChildCount());
        File icon = new File(apps.getApplicationInfo().dataDir + "/appicons/clean.png");
        // Waits up to 10 seconds for the icon file to be gone, so the failed download leaves no
        // partial file that a later display would treat as cached.
        for (long end = System.currentTimeMillis() + 10000; icon.exists(); Thread.sleep(50)) {
            assertTrue("the failed download left its file", System.currentTimeMillis() < end);
        }

        System.setProperty("http.proxyPort", Integer.toString(port));
        // Reopening from Main with the working port must fetch the icon again and show it at its
        // full 48-pixel width.
        waitForIcon(open(main, R.id.btn_apps, AppsListACT.class));
    }

    @Test
    public void anInstalledAppOpensAndAPackageChangeRefreshesTheButtons() {
        install("com.bradavia.riddles");
        AppsListACT apps = openApps(port);
        // Row 1 is riddles, installed above, so its button shows open; row 2 is quotes, not
        // installed yet.
        assertEquals(R.drawable.open, image(button(apps, 1)));
        button(apps, 1).performClick();
        Intent launch = shadowOf(apps).getNextStartedActivity();
        assertEquals("com.bradavia.riddles.Main", launch.getComponent().getClassName());

        assertEquals(R.drawable.download, image(button(apps, 2)));
        install("com.bradavia.quotes");
        // The package is registered before its ADDED broadcast, as on a device, so the screen
        // finds it installed when it refreshes.
        deliver(apps, Intent.ACTION_PACKAGE_ADDED, "com.bradavia.quotes");
        assertEquals(R.drawable.open, image(button(apps, 2)));

        shadowOf(apps.getPackageManager()).removePackage("com.bradavia.riddles");
        deliver(apps, Intent.ACTION_PACKAGE_REMOVED, "com.bradavia.riddles");
        assertEquals(R.drawable.download, image(button(apps, 1)));
    }

    @Test
    public void anUnreachableServerShowsComingSoon() throws Exception {
        // The proxy connection to an unbound port fails, so the fetch yields an empty list and the
        // coming-soon view shows.
        AppsListACT apps = openApps(freePort());
        assertEquals(View.VISIBLE, apps.findViewById(R.id.comingsoon).getVisibility());
        assertEquals(0, ((ListView) apps.findViewById(R.id.appsList)).getCount());
        apps.findViewById(R.id.btn_return).performClick();
        assertTrue(apps.isFinishing());
    }
}
