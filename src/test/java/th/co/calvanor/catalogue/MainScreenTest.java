/*
 * Drives MainActivity through helpers inherited from AppTest. Each test opens the main screen,
 * switches tabs through the bottom navigation, taps buttons and presses back, calling idle() after
 * each change so that pending fragment work runs before the shown screen is checked. The tests
 * cover which fragment each tab and tile shows, where back leads, button widths derived from the
 * screen width on an xhdpi display, and the profile tab for an anonymous user and for a registered
 * member.
 */
package th.co.calvanor.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class MainScreenTest extends AppTest {

    @Test
    public void navigationOpensEachScreenAndBackReturnsToTheRecordedParent() {
        MainActivity main = openMain();
        // The service list already holds nine entries when the main screen opens, before any tab
        // is touched.
        assertEquals(9, app.jarrService.length());
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // items and screens are parallel arrays: the tab at index i must show the fragment class
        // at the same index, and the loop ends on home.
        int[] items = {R.id.navigation_service, R.id.navigation_product, R.id.navigation_news,
                R.id.navigation_profile, R.id.navigation_home};
        Class<?>[] screens = {ServiceFragment.class, CategoryFragment.class, NewsEventFragment.class,
                ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            idle();
            assertEquals(screens[i], screen(main).getClass());
        }

        navigation.setSelectedItemId(R.id.navigation_product);
        idle();
        // Opening a category puts a subcategory screen on top of the category screen, so the back
        // press below must return to CategoryFragment rather than to home.
        click(view(main, R.id.btnProduct1));
        assertTrue(screen(main) instanceof SubcategoryFragment);
        main.onBackPressed();
        idle();
        assertTrue(screen(main) instanceof CategoryFragment);

        // A freshly opened main screen has no earlier screen to return to, so back finishes the
        // activity.
        MainActivity first = openMain();
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void buttonsFitTheScreenOnADenseDisplay() {
        final MainActivity main = openMain();
        float density = main.getResources().getDisplayMetrics().density;
        // At xhdpi the density is 2.0, so a full-width button is the screen width less 40 px; a
        // 720 px screen gives 680.
        int fullWidth = Math.round(app.screenWidth - 20 * density);
        assertEquals(fullWidth, view(main, R.id.btnGift).getLayoutParams().width);
        click(view(main, R.id.btnGift));
        assertEquals(fullWidth, view(main, R.id.btnGift1).getLayoutParams().width);

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_news);
        idle();
        // The news tiles become visible only after the backend's answer is applied, so their width
        // is read after that.
        waitUntil(() -> view(main, R.id.btnNews1).getVisibility() == View.VISIBLE);
        // Two news tiles share a row: a 720 px screen gives (720 - 60) / 2 = 330, and the delta of
        // 1 allows for rounding of the float result.
        assertEquals((app.screenWidth - 30 * density) / 2, view(main, R.id.btnNews1).getLayoutParams().width, 1);
    }

    @Test
    public void eachHomeTileOpensItsPageAndBackReturnsHome() {
        MainActivity main = openMain();
        int[] tiles = {R.id.btnHome1, R.id.btnHome2, R.id.btnHome3, R.id.btnHome4, R.id.btnHome5, R.id.btnHome6};
        for (int i = 0; i < tiles.length; i++) {
            click(view(main, tiles[i]));
            WebView page = view(main, R.id.webView);
            // Tile i + 1 loads the asset image numbered with a leading zero: btnHome1 loads
            // home_01d.png and btnHome6 loads home_06d.png.
            assertEquals("file:///android_asset/home_0" + (i + 1) + "d.png", shadowOf(page).getLastLoadedUrl());
            main.onBackPressed();
            idle();
            assertTrue(screen(main) instanceof HomeFragment);
        }
    }

    @Test
    public void profileShowsTheMemberOrALogInButton() {
        MainActivity anonymous = openMain();
        ((BottomNavigationView) anonymous.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        idle();
        assertEquals(View.GONE, view(anonymous, R.id.btnEdit).getVisibility());
        click(view(anonymous, R.id.btnLogin));
        follow(anonymous, LoginActivity.class);

        // The phone number checked below is not an argument of this call, so it comes from
        // register itself.
        MainActivity main = register("Somchai", "somchai@example.com", "secret");
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        idle();
        assertEquals("Somchai", ((TextView) view(main, R.id.textName)).getText().toString());
        assertEquals("somchai@example.com", ((TextView) view(main, R.id.textEmail)).getText().toString());
        assertEquals("0812345678", ((TextView) view(main, R.id.textPhone)).getText().toString());
        // A new member starts with 0 points, shown as the number followed by POINT.
        assertEquals("0 POINT", ((TextView) view(main, R.id.textPoint)).getText().toString());
        assertEquals(View.GONE, view(main, R.id.btnLogin).getVisibility());
        click(view(main, R.id.btnEdit));
        follow(main, ProfileEditActivity.class);
    }
}
