/*
 * Follows a member's points from sign-up, through daily awards, to a gift claim. It checks the
 * screen, the backend's member record found by e-mail, the in-memory profile and the PROFILE and
 * POINT preferences. Registering gives 50 points once and each later day adds 5, and the backend
 * takes off gift 1's 120 points only when its record still holds enough. nextDay between openings
 * makes the next opening count as a new day, and restart drops the in-memory profiles while the
 * preferences stay.
 */
package th.co.calvanor.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PointsGiftTest extends AppTest {

    /**
     * Looks the member up again on each call, so every check sees the backend's current points.
     */
    private JSONObject member() {
        return backend.findMember("pf_email", "somchai@example.com");
    }

    @Test
    public void installPointsOnceThenDailyPoints() {
        MainActivity main = register("Somchai", "somchai@example.com", "secret");
        assertEquals(View.VISIBLE, view(main, R.id.layoutPoint).getVisibility());
        ImageView image = view(main, R.id.imagePoint);
        assertEquals(R.drawable.point_50, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The award reaches the backend and the PROFILE preferences separately, so each has its
        // own wait.
        waitUntil(() -> "50".equals(member().optString("pf_point")));
        waitUntil(() -> "50".equals(app.getSharedPreferences("PROFILE", 0).getString("point", "")));
        assertPasswordNotKept("secret");
        click(view(main, R.id.btnClose));
        assertEquals(View.INVISIBLE, view(main, R.id.layoutPoint).getVisibility());

        // A second opening on the same day shows no award, so points are given at most once a day.
        MainActivity sameDay = openMain();
        assertEquals(View.INVISIBLE, view(sameDay, R.id.layoutPoint).getVisibility());

        nextDay();
        MainActivity later = openMain();
        assertEquals(View.VISIBLE, view(later, R.id.layoutPoint).getVisibility());
        ImageView daily = view(later, R.id.imagePoint);
        assertEquals(R.drawable.point_daily, shadowOf(daily.getDrawable()).getCreatedFromResId());
        // A later day adds 5 to the 50 sign-up points, which gives 55.
        waitUntil(() -> "55".equals(app.juserProfile.optString("pf_point")));
        assertEquals("55", member().optString("pf_point"));
    }

    @Test
    public void pointsThatGetNoAnswerAreAskedForAgain() {
        register("Somchai", "somchai@example.com", "secret");
        waitUntil(() -> "50".equals(member().optString("pf_point")));
        nextDay();
        String site = app.siteUrl;
        // Points asked for while no answer comes back are not counted: lastdate is set back to the
        // value the test waits for, so the next opening asks again and the member reaches 55.
        app.siteUrl = "http://localhost:1/";
        openMain();
        waitUntil(() -> "20000101".equals(app.getSharedPreferences("POINT", 0).getString("lastdate", "")));

        app.siteUrl = site;
        openMain();
        waitUntil(() -> "55".equals(member().optString("pf_point")));
    }

    @Test
    public void giftNeedsEnoughPointsAndTheBackendTakesThemOff() throws Exception {
        MainActivity main = register("Somchai", "somchai@example.com", "secret");
        waitUntil(() -> "50".equals(app.juserProfile.optString("pf_point")));
        click(view(main, R.id.btnGift));
        // The second space-separated word of the point label is the count shown on the gift
        // screen.
        assertEquals("50", ((TextView) view(main, R.id.textPoint)).getText().toString().split(" ")[1]);
        // Gift 1 costs 120, more than the 50 held, so a toast refuses it and the redeem form stays
        // hidden.
        click(view(main, R.id.btnGift1));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("ไม่เพียงพอสำหรับแลกของรางวัลนี้"));
        assertEquals(View.INVISIBLE, view(main, R.id.scrollRedeem).getVisibility());

        // 195 plus the next day's 5 gives the 200 awaited below.
        member().put("pf_point", "195");
        nextDay();
        final MainActivity richer = openMain();
        waitUntil(() -> "200".equals(app.juserProfile.optString("pf_point")));
        click(view(richer, R.id.btnGift));
        click(view(richer, R.id.btnGift2));
        click(view(richer, R.id.btnCancel));
        assertEquals(View.INVISIBLE, view(richer, R.id.scrollRedeem).getVisibility());

        click(view(richer, R.id.btnGift1));
        ((TextView) view(richer, R.id.textName)).setText("Somchai");
        ((TextView) view(richer, R.id.textAddress)).setText("1 Silom Road, Bangkok");
        // The backend record drops to 100 before sending, below the cost of 120, so the backend
        // refuses the claim even though the app still counts 200.
        member().put("pf_point", "100");
        click(view(richer, R.id.btnSend));
        waitUntil(() -> "แลกของรางวัลไม่สำเร็จ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, view(richer, R.id.layoutThank).getVisibility());

        // With 200 back in the record the claim succeeds: 200 - 120 leaves 80, and exactly one
        // gift request reaches the backend, carrying the address and the 120 points.
        member().put("pf_point", "200");
        click(view(richer, R.id.btnGift1));
        click(view(richer, R.id.btnSend));
        waitUntil(() -> view(richer, R.id.layoutThank).getVisibility() == View.VISIBLE);
        assertEquals(1, backend.giftRequests.size());
        assertEquals("80", member().optString("pf_point"));
        assertPasswordNotKept("secret");
        assertEquals("1 Silom Road, Bangkok", backend.giftRequests.get(0).optString("address"));
        assertEquals("120", backend.giftRequests.get(0).optString("point"));
        click(view(richer, R.id.btnThank));
        assertEquals(View.INVISIBLE, view(richer, R.id.layoutThank).getVisibility());
    }

    @Test
    public void afterARestartTheKeptMemberGetsThePointsAndGifts() throws Exception {
        openMain();
        register("Somchai", "somchai@example.com", "secret");
        restart();
        MainActivity kept = openMain();
        click(view(kept, R.id.btnGift));
        // After a restart the kept member shows 0 points, so gift 1 is refused as it was at
        // sign-up.
        assertEquals("0", ((TextView) view(kept, R.id.textPoint)).getText().toString().split(" ")[1]);
        click(view(kept, R.id.btnGift1));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("ไม่เพียงพอสำหรับแลกของรางวัลนี้"));

        member().put("pf_point", "195");

        restart();
        nextDay();
        openMain();
        // After a restart and a new day the daily award still reaches the kept member: 195 + 5 =
        // 200, both in the backend and in the preferences.
        waitUntil(() -> "200".equals(member().optString("pf_point")));
        waitUntil(() -> "200".equals(app.getSharedPreferences("PROFILE", 0).getString("point", "")));

        restart();
        MainActivity main = openMain();
        click(view(main, R.id.btnGift));
        assertEquals("200", ((TextView) view(main, R.id.textPoint)).getText().toString().split(" ")[1]);
        click(view(main, R.id.btnGift1));
        click(view(main, R.id.btnSend));
        waitUntil(() -> "80".equals(member().optString("pf_point")));
    }

    /** The process starts again: nothing in memory, the preferences kept. */
    private void restart() {
        // Only the two in-memory profiles are cleared and the preferences stay; the check below
        // requires that onCreate leaves juserProfile null.
        app.juserProfile = null;
        app.jsaveProfile = null;
        app.onCreate();
        assertNull(app.juserProfile);
    }
}
