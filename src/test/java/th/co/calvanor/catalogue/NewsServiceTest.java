/*
 * Exercises the news, event and service-centre screens of MainActivity against the backend held by
 * AppTest. openTab opens the main screen on one bottom-navigation tab, and back presses the system
 * back key; both call idle() so that queued fragment work finishes before a check. The tests trace
 * tiles filled from a backend answer, an answer that arrives after its screen was left, the
 * region, province and centre lists with both the on-screen back button and the back key, and the
 * FAQ page.
 */
package th.co.calvanor.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class NewsServiceTest extends AppTest {

    private MainActivity openTab(int item) {
        MainActivity main = openMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
        return main;
    }

    private void back(MainActivity main) {
        main.onBackPressed();
        idle();
    }

    @Test
    public void newsAndEventTilesFillFromTheBackendAndOpenTheirItem() {
        final MainActivity main = openTab(R.id.navigation_news);
        // Tiles stay hidden until the news answer is applied, so the checks wait for the first
        // tile.
        waitUntil(() -> view(main, R.id.btnNews1).getVisibility() == View.VISIBLE);
        int[] news = {R.id.btnNews1, R.id.btnNews2, R.id.btnNews3, R.id.btnNews4, R.id.btnNews5};
        int[] events = {R.id.btnEvent1, R.id.btnEvent2, R.id.btnEvent3};
        // Tiles beyond the number of items returned stay GONE: four news items and two events are
        // shown here, so the fifth news tile and the third event tile are hidden.
        for (int i = 0; i < news.length; i++) {
            assertEquals(i < 4 ? View.VISIBLE : View.GONE, view(main, news[i]).getVisibility());
        }
        for (int i = 0; i < events.length; i++) {
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, view(main, events[i]).getVisibility());
        }
        final ImageButton cover = view(main, R.id.btnEvent1);
        // The cover image arrives separately from the tile's visibility, so it needs its own wait.
        waitUntil(() -> cover.getDrawable() != null);

        click(view(main, R.id.btnEvent2));
        WebView page = view(main, R.id.webView);
        // An event page is loaded as HTML data rather than by URL, so the check reads the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Printing workshop"));
        back(main);
        assertTrue(screen(main) instanceof NewsEventFragment);
    }

    @Test
    public void leavingTheNewsBeforeItsAnswerKeepsTheAppRunning() {
        MainActivity main = openMain();
        // AsyncTask work is queued on a paused executor, so the news request cannot finish until
        // runAll. By then the home tab is shown, and the answer for a screen that is no longer
        // displayed must neither stop the app nor change the screen.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_news);
        idle();
        navigation.setSelectedItemId(R.id.navigation_home);
        idle();
        background.runAll();
        idle();
        assertTrue(screen(main) instanceof HomeFragment);
    }

    @Test
    public void regionsListProvincesAndCentresAndBackReturns() {
        MainActivity main = openTab(R.id.navigation_service);
        click(view(main, R.id.btnService));
        click(view(main, R.id.btnHome1));
        assertEquals("กรุงเทพฯและปริมณฑล", ((TextView) view(main, R.id.textTitle)).getText().toString());
        ListView provinces = view(main, R.id.listView);
        assertEquals(2, provinces.getAdapter().getCount());
        assertEquals("Nonthaburi", provinces.getAdapter().getItem(1));
        // Clicks position 1 with id 1, the second province, which opens that province's
        // service-centre list.
        provinces.performItemClick(null, 1, 1);
        idle();
        assertTrue(screen(main) instanceof ServicecenterFragment);
        assertEquals("Nonthaburi", ((TextView) view(main, R.id.textTitle)).getText().toString());
        ListView centres = view(main, R.id.listView);
        assertEquals(1, centres.getAdapter().getCount());
        // Each centre is a single string of name, address and phone joined by newlines.
        assertEquals("Nonthaburi Service Centre\n5 Ngamwongwan Road, Nonthaburi 11000\n02-000-1003",
                centres.getAdapter().getItem(0));

        // The on-screen back button steps back one level at a time: from centres to regions, then
        // from another region's provinces back to regions, and then to the service tab.
        click(view(main, R.id.btnBack));
        assertTrue(screen(main) instanceof RegionFragment);
        click(view(main, R.id.btnHome3));
        assertEquals(2, ((ListView) view(main, R.id.listView)).getAdapter().getCount());
        click(view(main, R.id.btnBack));
        click(view(main, R.id.btnBack));
        assertTrue(screen(main) instanceof ServiceFragment);
        click(view(main, R.id.btnService));
        click(view(main, R.id.btnHome1));
        // The back key pressed on a province list leads to the home screen, not to the service tab
        // that the on-screen button reaches.
        back(main);
        assertTrue(screen(main) instanceof HomeFragment);
    }

    @Test
    public void faqOpensItsPageAndBackReturnsToService() {
        MainActivity main = openTab(R.id.navigation_service);
        click(view(main, R.id.btnFaq));
        WebView page = view(main, R.id.webView);
        assertEquals("file:///android_asset/faq.html", shadowOf(page).getLastLoadedUrl());
        back(main);
        assertTrue(screen(main) instanceof ServiceFragment);
    }
}
