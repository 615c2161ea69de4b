package th.co.calvanor.catalogue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/**
 * Starts the app as a phone would, under Robolectric (see README): the backend stand-in on this
 * machine, MainApplication pointed at it, LoginActivity from the launcher. Its close button opens
 * MainActivity, and each item of the bottom navigation opens its screen; what each screen shows is
 * printed. Not part of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        LoginActivity login = launch();
        print("LoginActivity", login.getWindow().getDecorView());
        click(login.findViewById(R.id.btnClose));
        MainActivity main = follow(login, MainActivity.class);
        waitUntil(() -> app.jarrProduct.length() > 0);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        int[] items = {R.id.navigation_home, R.id.navigation_service, R.id.navigation_product,
                R.id.navigation_news, R.id.navigation_profile};
        for (int item : items) {
            navigation.setSelectedItemId(item);
            idle();
            print(navigation.getMenu().findItem(item).getTitle() + ": " + screen(main).getClass().getSimpleName(),
                    screen(main).getView());
        }
    }

    private void print(String title, View root) {
        StringBuilder shown = new StringBuilder();
        collect(root, shown);
        System.out.println("== " + title + "\n" + shown);
    }

    private void collect(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
