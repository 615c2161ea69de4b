/*
 * Shows six square region buttons sized from the screen width and, on a tap, filters the service
 * list held on MainApplication down to one region before swapping the fragment in R.id.container.
 * The BANGKOK button also builds a list with one entry per province and opens ServicecityFragment;
 * every other region opens ServicecenterFragment with only the region list. The filtered arrays
 * are left on the shared application object rather than passed in the fragment arguments, and they
 * are filled before the transaction is committed. The back button returns to ServiceFragment.
 */
package th.co.calvanor.catalogue;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick a service region and opens the matching city or
 * service center list.
 * Use the {@link RegionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegionFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; they stay null when the fragment was created through
     * the empty constructor instead of newInstance.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach only when the host activity implements the callback and cleared in onDetach,
     * so it is null whenever the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    Button btnHome1;
    Button btnHome2;
    Button btnHome3;
    Button btnHome4;
    Button btnHome5;

    Button btnHome6;
    ImageView imageView;

    Button btnBack;

    /**
     * Shared application object: supplies screenWidth and the full service array, and receives the
     * filtered region and city arrays built in showDetail.
     */
    MainApplication application;

    public RegionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegionFragment.
     */
    public static RegionFragment newInstance(String param1, String param2) {
        RegionFragment fragment = new RegionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_region, container, false);

        // The cast requires the app's Application class to be MainApplication; the field is set
        // here, so showDetail can use it only after the view has been built.
        application = (MainApplication) getActivity().getApplicationContext();
        // Loaded again on every view creation; only the back button uses it here.
        Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome.ttf");

        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setTypeface(iconFont);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses replace without addToBackStack, so the region screen is not kept on the
                // back stack; commit schedules the change rather than running it at once.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, ServiceFragment.newInstance(null, null));
                fragmentTransaction.commit();
            }
        });

        imageView = view.findViewById(R.id.imageView);

        btnHome1 = view.findViewById(R.id.btnHome1);
        btnHome2 = view.findViewById(R.id.btnHome2);
        btnHome3 = view.findViewById(R.id.btnHome3);
        btnHome4 = view.findViewById(R.id.btnHome4);
        btnHome5 = view.findViewById(R.id.btnHome5);
        btnHome6 = view.findViewById(R.id.btnHome6);

        // Density is the pixels-per-dp factor, for example 3.0 on a 3x screen.
        float scale = this.getResources().getDisplayMetrics().density;

        double scaled = application.screenWidth / 414;
        Log.e("Region", "scale: " + scaled);
        Log.e("Region", "width: " + (application.screenWidth * scaled + 0.5f));
        Log.e("Region", "height: " + (242 * scaled + 0.5f));

        // two square buttons per row, minus the side margins
        int width = Math.round((application.screenWidth * scale - 30 * scale)  / (2 * scale ));

        Log.e("Region", "application.screenWidth: " + application.screenWidth);
        Log.e("Region", "density: " + scale);
        Log.e("Region", "width: " + width);


        // The computed width is (screenWidth * density - 30 * density) / (2 * density), which
        // reduces to (screenWidth - 30) / 2 with density cancelling out; for example, screenWidth
        // 414 gives 192 at any density, and 375 gives 172.5, which Math.round turns into 173. The
        // result is assigned directly as the layout size.
        ViewGroup.LayoutParams layoutParams1 = btnHome1.getLayoutParams();
        layoutParams1.width = width;
        // Height copies the width so each tile stays square, and requestLayout makes the new size
        // take effect on the next layout pass; the same four steps repeat for each of the six
        // buttons.
        layoutParams1.height = layoutParams1.width;
        btnHome1.setLayoutParams(layoutParams1);
        btnHome1.requestLayout();

        ViewGroup.LayoutParams layoutParams2 = btnHome2.getLayoutParams();
        layoutParams2.width = width;
        layoutParams2.height = layoutParams2.width;
        btnHome2.setLayoutParams(layoutParams2);
        btnHome2.requestLayout();

        ViewGroup.LayoutParams layoutParams3 = btnHome3.getLayoutParams();
        layoutParams3.width = width;
        layoutParams3.height = layoutParams3.width;
        btnHome3.setLayoutParams(layoutParams3);
        btnHome3.requestLayout();

        ViewGroup.LayoutParams layoutParams4 = btnHome4.getLayoutParams();
        layoutParams4.width = width;
        layoutParams4.height = layoutParams4.width;
        btnHome4.setLayoutParams(layoutParams4);
        btnHome4.requestLayout();

        ViewGroup.LayoutParams layoutParams5 = btnHome5.getLayoutParams();
        layoutParams5.width = width;
        layoutParams5.height = layoutParams5.width;
        btnHome5.setLayoutParams(layoutParams5);
        btnHome5.requestLayout();

        ViewGroup.LayoutParams layoutParams6 = btnHome6.getLayoutParams();
        layoutParams6.width = width;
        layoutParams6.height = layoutParams6.width;
        btnHome6.setLayoutParams(layoutParams6);
        btnHome6.requestLayout();

        // Each button passes a fixed REGION code that has to equal the REGION values in the
        // service data exactly, plus a Thai title that is handed on as the next fragment's second
        // argument.
        btnHome1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail("BANGKOK", "กรุงเทพฯและปริมณฑล");
            }
        });
        btnHome2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail("CENTRAL", "ภาคกลาง");
            }
        });
        btnHome3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showDetail("NORTHERN", "ภาคเหนือ");
            }
        });
        btnHome4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail("NORTHEAST", "ภาคตะวันออกเฉียงเหนือ");
            }
        });
        btnHome5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail("EASTERN", "ภาคตะวันออก");
            }
        });
        btnHome6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail("SOUTHERN", "ภาคใต้");
            }
        });

        return view;
    }


    /**
     * Forwards to the host only when onAttach found the callback; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Rebuilds application.jarrRegion from scratch on every tap, keeping each service entry whose
     * REGION equals region_code, in source order.
     */
    private void showDetail(String region_code, String title){
        // Only BANGKOK gets the extra city step; a code with no matching entries still opens the
        // next screen, with empty arrays.
        if(region_code.equals("BANGKOK")){
            application.jarrRegion = new JSONArray();
            application.jarrCity = new JSONArray();

            ArrayList<String> mProvinces = new ArrayList<>();

            for(int i=0; i<application.jarrService.length(); i++) {
                JSONObject obj = application.jarrService.optJSONObject(i);
                if (obj.optString("REGION").equals(region_code)) {
                    application.jarrRegion.put(obj);
                    // jarrCity keeps the first entry seen for each PROVINCE as its representative:
                    // entries in provinces A, A, B give jarrRegion three items and jarrCity two,
                    // the first A and the B. Names compare with equals, so any difference in case
                    // or spacing counts as a separate province.
                    if (!mProvinces.contains(obj.optString("PROVINCE"))) {
                        mProvinces.add(obj.optString("PROVINCE"));
                        application.jarrCity.put(obj);
                    }
                }
            }

            // Both arrays are filled synchronously before this transaction is committed; "HOME"
            // goes in as the first argument and the region title as the second.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, ServicecityFragment.newInstance("HOME", title));
            fragmentTransaction.commit();
        }
        else {
            // jarrCity is not reset on this path, so it keeps whatever an earlier BANGKOK tap left
            // in it.
            application.jarrRegion = new JSONArray();

            for(int i=0; i<application.jarrService.length(); i++) {
                JSONObject obj = application.jarrService.optJSONObject(i);
                if (obj.optString("REGION").equals(region_code)) {
                    application.jarrRegion.put(obj);
                }
            }

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, ServicecenterFragment.newInstance("HOME", title));
            fragmentTransaction.commit();
        }
    }

    /**
     * Optional callback for the host activity; it is used only when the
     * activity implements it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
