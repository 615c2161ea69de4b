/*
 * Checks the first start of the app. LoginActivity's guide slider advances on a tap, records in
 * the SLIDER preferences that it was opened and is hidden by its close button, and a later launch
 * shows no guide image. The main screen starts on the home tab with five navigation items.
 */
package th.co.calvanor.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import ss.com.bannerslider.views.BannerSlider;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheGuideOnceAndItsCloseHidesIt() {
        LoginActivity login = launch();
        BannerSlider slider = login.findViewById(R.id.bannerSlider);
        ImageView banner = (ImageView) slider.getChildAt(0);
        assertEquals(R.drawable.point_m1, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // A tap moves the slider from the first image to the second and records "opened" in the
        // SLIDER preferences.
        click(slider);
        assertEquals(R.drawable.point_m2, shadowOf(banner.getDrawable()).getCreatedFromResId());
        assertEquals("opened", app.getSharedPreferences("SLIDER", 0).getString("slider", ""));

        click(login.findViewById(R.id.btnCloseGuide));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.layoutGuide).getVisibility());

        // The second launch finds the guide already opened and leaves the slider's first image
        // empty.
        ImageView second = (ImageView) ((BannerSlider) launch().findViewById(R.id.bannerSlider)).getChildAt(0);
        assertEquals(null, second.getDrawable());
    }

    @Test
    public void closeOpensTheHomeScreen() {
        MainActivity main = openMain();
        assertTrue(screen(main) instanceof HomeFragment);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals(5, navigation.getMenu().size());
    }
}
