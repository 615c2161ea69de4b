/*
 * Holds process-wide state that the app's screens share: service base addresses, JSON lists that
 * screens fill and read, the products picked for comparison, and the screen size. Fragments read
 * and write these public fields directly, so the last writer wins. onCreate restores a member
 * profile from the PROFILE preferences into jsaveProfile, which otherwise stays null.
 */
package th.co.calvanor.catalogue;

import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainApplication extends MultiDexApplication {
    public String siteUrl = "https://catalogue.example/services/index.php/";
    public String baseUrl = "https://catalogue.example/";
    /**
     * Built once from baseUrl when the object is created, so assigning baseUrl later does not
     * change this value.
     */
    public String pictureUrl = baseUrl+"pictures/product2019/";

    public JSONArray jarrNews = new JSONArray();
    public JSONArray jarrProduct = new JSONArray();
    public JSONArray jarrProvince = new JSONArray();
    public JSONArray jarrCity = new JSONArray();
    public JSONArray jarrService = new JSONArray();
    public JSONArray jarrRegion = new JSONArray();
    /**
     * These start null; ProductFragment's grid calls jarrProductList.length(), so this list must
     * be assigned before that grid is shown.
     */
    public JSONArray jarrProductList,jarrProductCompare,jarrSubCategory;
    public JSONObject jCategory, jSubCategory, jProduct, juserProfile, jsaveProfile;
    public ArrayList<String> selectedProduct = new ArrayList<String>();

    public int screenWidth, screenHeight;

    public String ONE_ID="",ONE_TOKEN="";

    public MainApplication()
    {
        jarrCity = new JSONArray();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // A member kept in PROFILE by an earlier run is the one that points and gifts fall back to.
        SharedPreferences prefs = getSharedPreferences("PROFILE", MODE_PRIVATE);
        if (!prefs.getString("pfid", "").equals("")) {
            // Register and log-in keep no point, so a kept member may have none yet.
            Map<String, Object> kept = new HashMap<String, Object>(prefs.getAll());
            if (!kept.containsKey("point")) {
                kept.put("point", "0");
            }
            jsaveProfile = new JSONObject(kept);
        }
    }
}
