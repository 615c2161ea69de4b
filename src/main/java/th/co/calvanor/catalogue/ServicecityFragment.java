/*
 * Lists one province per entry of jarrCity. A tap replaces application.jarrRegion with only the
 * centres of that province and opens ServicecenterFragment titled with the province, so the full
 * region array is no longer held by application afterwards.
 */
package th.co.calvanor.catalogue;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The provinces of a region (one entry each in application.jarrCity), whose centres RegionFragment
 * put in application.jarrRegion.
 */
public class ServicecityFragment extends ListScreenFragment {

    public static ServicecityFragment newInstance(String param1, String param2) {
        return withArguments(new ServicecityFragment(), param1, param2);
    }

    @Override
    Fragment backFragment() {
        return RegionFragment.newInstance(null, null);
    }

    @Override
    List<String> items() {
        List<String> provinces = new ArrayList<String>();
        for (int i = 0; i < application.jarrCity.length(); i++) {
            provinces.add(application.jarrCity.optJSONObject(i).optString("PROVINCE"));
        }
        return provinces;
    }

    /** Keeps just the chosen province's centres in jarrRegion and lists them. */
    @Override
    void onItem(int position) {
        // items() adds exactly one row per jarrCity entry with no offset, so the position is the
        // array index.
        String province = application.jarrCity.optJSONObject(position).optString("PROVINCE");
        JSONArray centres = new JSONArray();
        for (int i = 0; i < application.jarrRegion.length(); i++) {
            JSONObject centre = application.jarrRegion.optJSONObject(i);
            // The match is an exact, case-sensitive string comparison of PROVINCE.
            if (centre.optString("PROVINCE").equals(province)) {
                centres.put(centre);
            }
        }
        application.jarrRegion = centres;
        // "HOME" becomes the parent page that the back key returns to from the centre list.
        show(ServicecenterFragment.newInstance("HOME", province));
    }
}
