/*
 * Shows a category grid: a banner image kept at a 414:205 shape across the screen width, and ten
 * square buttons, nine of which open a fixed product category. Tapping one of those nine passes
 * its category name to showSubCategory. That method finds the category's entry in the
 * application's product JSON, builds the sub-category list on the shared MainApplication object,
 * sets the parent page to "PRODUCT" and replaces the container with a SubcategoryFragment. The
 * application reference is assigned in onCreateView, so the click handlers rely on the view having
 * been created first. The interaction listener is held only between onAttach and onDetach.
 */
package th.co.calvanor.catalogue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same strings or the values
     * come back null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the two factory arguments, filled in onCreate only when arguments were set.
     */
    private String mParam1;
    private String mParam2;


    /**
     * Shared application object holding screen size and the product JSON; assigned in onCreateView
     * and read again by showSubCategory on every tap.
     */
    MainApplication application;

    ImageView imageView;

    Button btnProduct1;
    Button btnProduct2;
    Button btnProduct3;
    Button btnProduct4;
    Button btnProduct5;
    Button btnProduct6;
    Button btnProduct7;
    Button btnProduct8;
    Button btnProduct9;
    /**
     * Tenth grid button; it gets the same square size as btnProduct1 to btnProduct9.
     */
    Button btnProduct;

    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public CategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CategoryFragment.
     */
    public static CategoryFragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle rather than constructor fields because Android
        // restores a fragment's arguments when it recreates the fragment through the empty
        // constructor.
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance; the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // The cast requires the app's application class to be MainApplication; otherwise it throws
        // ClassCastException.
        application = (MainApplication) getActivity().getApplicationContext();
        imageView = (ImageView) view.findViewById(R.id.imageView);

        btnProduct1 = (Button) view.findViewById(R.id.btnProduct1);
        btnProduct2 = (Button) view.findViewById(R.id.btnProduct2);
        btnProduct3 = (Button) view.findViewById(R.id.btnProduct3);
        btnProduct4 = (Button) view.findViewById(R.id.btnProduct4);
        btnProduct5 = (Button) view.findViewById(R.id.btnProduct5);
        btnProduct6 = (Button) view.findViewById(R.id.btnProduct6);
        btnProduct7 = (Button) view.findViewById(R.id.btnProduct7);
        btnProduct8 = (Button) view.findViewById(R.id.btnProduct8);
        btnProduct9 = (Button) view.findViewById(R.id.btnProduct9);
        btnProduct = (Button) view.findViewById(R.id.btnProduct);


        float d = getResources().getDisplayMetrics().density;

        //ImageView
        double itemWidth = application.screenWidth;
        double realWidth = 414;
        double realHeight = 205;
        // Keeps the banner at 414:205. With screenWidth 360: 360 / 414 * 205 is about 178.26, and
        // adding 0.5 before the int cast rounds it to 178.
        double itemHeight = ((itemWidth/realWidth)*realHeight);
        ViewGroup.LayoutParams itemViewParams = imageView.getLayoutParams();
        itemViewParams.height = (int) (itemHeight + 0.5);
        imageView.setLayoutParams(itemViewParams);
        imageView.requestLayout();

        float padding = 30f;
        float space = padding * d;

        float screenWidth = application.screenWidth*d;
        // Density multiplies both the screen width and the 30 padding and is then divided out, so
        // the result is round((screenWidth - 30) / 2) in the units of screenWidth. With
        // screenWidth 360 and density 3: (1080 - 90) / 6 = 165.
        int imgBtnWidth = Math.round((screenWidth-space)/(2*d));
        // Height equals width, so every button is square; two widths plus the 30 padding add up to
        // screenWidth.
        int imgBtnHeight = imgBtnWidth;

        //Set button
        ViewGroup.LayoutParams params1 = btnProduct1.getLayoutParams();
        params1.width = imgBtnWidth;
        params1.height = imgBtnHeight;
        btnProduct1.setLayoutParams(params1);
        btnProduct1.requestLayout();

        ViewGroup.LayoutParams params2 = btnProduct2.getLayoutParams();
        params2.width = imgBtnWidth;
        params2.height = imgBtnHeight;
        btnProduct2.setLayoutParams(params2);
        btnProduct2.requestLayout();

        ViewGroup.LayoutParams params3 = btnProduct3.getLayoutParams();
        params3.width = imgBtnWidth;
        params3.height = imgBtnHeight;
        btnProduct3.setLayoutParams(params3);
        btnProduct3.requestLayout();

        ViewGroup.LayoutParams params4 = btnProduct4.getLayoutParams();
        params4.width = imgBtnWidth;
        params4.height = imgBtnHeight;
        btnProduct4.setLayoutParams(params4);
        btnProduct4.requestLayout();

        ViewGroup.LayoutParams params5 = btnProduct5.getLayoutParams();
        params5.width = imgBtnWidth;
        params5.height = imgBtnHeight;
        btnProduct5.setLayoutParams(params5);
        btnProduct5.requestLayout();

        ViewGroup.LayoutParams params6 = btnProduct6.getLayoutParams();
        params6.width = imgBtnWidth;
        params6.height = imgBtnHeight;
        btnProduct6.setLayoutParams(params6);
        btnProduct6.requestLayout();

        ViewGroup.LayoutParams params7 = btnProduct7.getLayoutParams();
        params7.width = imgBtnWidth;
        params7.height = imgBtnHeight;
        btnProduct7.setLayoutParams(params7);
        btnProduct7.requestLayout();

        ViewGroup.LayoutParams params8 = btnProduct8.getLayoutParams();
        params8.width = imgBtnWidth;
        params8.height = imgBtnHeight;
        btnProduct8.setLayoutParams(params8);
        btnProduct8.requestLayout();

        ViewGroup.LayoutParams params9 = btnProduct9.getLayoutParams();
        params9.width = imgBtnWidth;
        params9.height = imgBtnHeight;
        btnProduct9.setLayoutParams(params9);
        btnProduct9.requestLayout();

        ViewGroup.LayoutParams params = btnProduct.getLayoutParams();
        params.width = imgBtnWidth;
        params.height = imgBtnHeight;
        btnProduct.setLayoutParams(params);
        btnProduct.requestLayout();

        // Each listener passes a fixed name that must equal a "type" value in
        // application.jarrProduct exactly, case and spaces included, because showSubCategory
        // matches with equals.
        btnProduct1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubCategory("Printer");
            }
        });

        btnProduct2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubCategory("Projector");
            }
        });

        btnProduct3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubCategory("Dot Matrix Printer");
            }
        });

        btnProduct4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubCategory("Label Printer");
            }
        });

        btnProduct5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubCategory("Small Printer");
            }
        });

        btnProduct6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubCategory("Professional Printer");
            }
        });

        btnProduct7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubCategory("Laser Printer");
            }
        });

        btnProduct8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubCategory("Scanner");
            }
        });

        btnProduct9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubCategory("Genuine Consumable");
            }
        });

        return view;
    }

    /**
     * Forwards a Uri to the host only when onAttach found that the host implements
     * OnFragmentInteractionListener; otherwise it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface are allowed; mListener then stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it is no longer attached to.
        mListener = null;
    }

    /**
     * Optional callback implemented by the hosting activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs from a button tap. It needs onCreateView to have set application, and an attached
     * MainActivity host, because it casts getActivity() directly.
     */
    private void showSubCategory(String category) {
        ((MainActivity)getActivity()).updateParentPage("PRODUCT");
        JSONObject jsonObject;
        // Reset first so that a category matching nothing leaves an empty list rather than the
        // previous category's entries.
        application.jarrSubCategory = new JSONArray();
        // Linear scan; the break stops at the first entry whose "type" matches, so later
        // duplicates are ignored. With no match, jCategory keeps its earlier value.
        for (int i=0; i<application.jarrProduct.length(); i++) {
            jsonObject = application.jarrProduct.optJSONObject(i);
            if (category.equals(jsonObject.optString("type"))) {
                application.jCategory = jsonObject;
                application.jarrSubCategory = new JSONArray();
                // A placeholder object with an empty "type" goes first, ahead of the entries
                // copied from "sub_type".
                JSONObject tmp = new JSONObject();

                // put is declared to throw the checked JSONException, so it must be caught even
                // though the value here is a plain string.
                try {
                    tmp.put("type", "");
                } catch (Exception e) {

                }

                application.jarrSubCategory.put(tmp);

                JSONArray jsonArray = jsonObject.optJSONArray("sub_type");
                // Copies each object of "sub_type" in order after the placeholder; for example,
                // sub_type [A, B] gives the list [placeholder, A, B].
                for (int j=0; j<jsonArray.length(); j++) {
                    application.jarrSubCategory.put(jsonArray.optJSONObject(j));
                }
                break;
            }
        }

        // First entry is always a blank placeholder
        try {
            // With a match, this replaces the placeholder object at index 0 with an empty string.
            // With no match the list is empty, and the call adds the string as its only entry.
            application.jarrSubCategory.put(0, "");
        } catch (Exception e) {

        }

        // Only the category name travels in the new fragment's arguments; the sub-category list
        // and jCategory are handed over through the application object.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, SubcategoryFragment.newInstance("PRODUCT", category));
        transaction.commit();
    }
}
