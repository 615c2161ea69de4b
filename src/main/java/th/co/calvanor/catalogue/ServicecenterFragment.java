/*
 * Lists the centres in jarrRegion, which ServicecityFragment.onItem has narrowed to one province
 * before opening this screen. Back returns to the region list, and tapping a row does nothing.
 */
package th.co.calvanor.catalogue;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The service centres in application.jarrRegion: name, address and telephone.
 */
public class ServicecenterFragment extends ListScreenFragment {

    public static ServicecenterFragment newInstance(String param1, String param2) {
        return withArguments(new ServicecenterFragment(), param1, param2);
    }

    @Override
    Fragment backFragment() {
        return RegionFragment.newInstance(null, null);
    }

    @Override
    List<String> items() {
        List<String> centres = new ArrayList<String>();
        // Each row has three lines. For example, NAME "A", ADDRESS "B" and TEL "C" make the row
        // "A\nB\nC".
        for (int i = 0; i < application.jarrRegion.length(); i++) {
            JSONObject centre = application.jarrRegion.optJSONObject(i);
            centres.add(centre.optString("NAME") + "\n" + centre.optString("ADDRESS") + "\n" + centre.optString("TEL"));
        }
        return centres;
    }

    @Override
    void onItem(int position) {
    }
}
