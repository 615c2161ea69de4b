/*
 * Shows a comparison screen for the products the user selected: a header image picked from assets
 * by category and subcategory, followed by up to five comparison-table images loaded with Picasso
 * from application.pictureUrl. onCreateView reads category and subcategory from the factory
 * arguments and picks the header file. It scales the header and each table so their height fits
 * the screen height minus 240, changing only the width by the same factor. Each name in
 * application.selectedProduct is matched against application.jarrProductList to find the table to
 * load. The back button rebuilds a ProductFragment from the same category and subcategory.
 */
package th.co.calvanor.catalogue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.InputStream;

public class CompareFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * mParam2 and mParam3 are copied to category and subcategory in onCreateView.
     */
    private String mParam1;
    private String mParam2;
    private String mParam3;

    /**
     * The back button's listener reads these after onCreateView returns, so they are fields rather
     * than locals.
     */
    String category;
    String subcategory;

    MainApplication application;

    HorizontalScrollView horizontalScrollView;

    Button btnBack;

    ImageView imgHeader;
    /**
     * Five fixed slots; slot i shows the product at position i of application.selectedProduct.
     */
    ImageView[] imgCompare = new ImageView[5];

    private OnFragmentInteractionListener mListener;

    public CompareFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param param3 Parameter 3.
     * @return A new instance of fragment CompareFragment.
     */
    public static CompareFragment newInstance(String param1, String param2, String param3) {
        CompareFragment fragment = new CompareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_compare, container, false);
        application = (MainApplication) getActivity().getApplicationContext();

        // Requires newInstance with non-null param2 and param3, because category.equals and
        // subcategory.equals are called on these values directly below.
        category = mParam2;
        subcategory = mParam3;

        // Loaded from assets on each view creation, so the back button's text renders in the font
        // from fontawesome.ttf.
        Typeface fontAwesome = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome.ttf");

        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setTypeface(fontAwesome);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Rebuilds the product screen from the same category and subcategory instead of
                // popping a back stack; this transaction is not added to the back stack.
                transaction.replace(R.id.container, ProductFragment.newInstance("PRODUCT", category, subcategory));
                transaction.commit();
            }
        });

        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
        imgCompare[0] = (ImageView) view.findViewById(R.id.imgCompare1);
        imgCompare[1] = (ImageView) view.findViewById(R.id.imgCompare2);
        imgCompare[2] = (ImageView) view.findViewById(R.id.imgCompare3);
        imgCompare[3] = (ImageView) view.findViewById(R.id.imgCompare4);
        imgCompare[4] = (ImageView) view.findViewById(R.id.imgCompare5);

        // All slots start hidden; only slots whose product is found are made visible in the loop
        // below.
        imgCompare[0].setVisibility(View.GONE);
        imgCompare[1].setVisibility(View.GONE);
        imgCompare[2].setVisibility(View.GONE);
        imgCompare[3].setVisibility(View.GONE);
        imgCompare[4].setVisibility(View.GONE);

        double scale = 1f;
        ViewGroup.LayoutParams params;
        String path = "";

        Log.e("CompareFrag", "category: "+category);
        Log.e("CompareFrag", "subcategory: "+subcategory);
        // Only Printer looks at subcategory: "Inkjet Printer" picks one header, and any other
        // subcategory picks the other. A category not listed here leaves path empty.
        if (category.equals("Printer")) {
            if (subcategory.equals("Inkjet Printer")) {
                path = "compare_workforce.png";
            } else {
                path = "compare_inktank.png";
            }
        } else if (category.equals("Laser Printer")) {
            path = "compare_laser.png";
        } else if (category.equals("Label Printer")) {
            path = "compare_label.png";
        } else if (category.equals("Dot Matrix Printer")) {
            path = "compare_dot.png";
        } else if (category.equals("Small Printer")) {
            path = "compare_tm.png";
        } else if (category.equals("Professional Printer")) {
            path = "compare_pro.png";
        } else if (category.equals("Projector")) {
            path = "compare_projector.png";
        } else if (category.equals("Scanner")) {
            path = "compare_scanner.png";
        }

        // Scale the header image to the available height (screen minus 240)
        try {
            // If getBitmapFromAssets returns null, setImageBitmap clears the image and getHeight
            // throws, which the empty catch absorbs, so the header keeps its layout size. Example:
            // a 1000x400 bitmap with screenHeight 1240 gives scale 2.5 and width 2500; only the
            // width is set.
            Bitmap bitmap = getBitmapFromAssets(path);
            imgHeader.setImageBitmap(bitmap);
            scale = (application.screenHeight-240)/(double) bitmap.getHeight();
            params = imgHeader.getLayoutParams();
            params.width = (int)(bitmap.getWidth()*scale);
            imgHeader.setLayoutParams(params);
            imgHeader.requestLayout();
        } catch (Exception e) {

        }

        // The outer loop keeps the order of the selected names. The inner loop finds the first
        // product whose "name" matches, and the break skips any later duplicate. Names with no
        // match leave their slot hidden.
        for (int i=0; i<application.selectedProduct.size(); i++) {
            JSONObject jsonObject;
            for (int j=0; j<application.jarrProductList.length(); j++) {
                jsonObject = application.jarrProductList.optJSONObject(j);
                if (application.selectedProduct.get(i).equals(jsonObject.optString("name"))) {
                    Log.e("CompareFrag", application.selectedProduct.get(i)+","+jsonObject.optString("name")+","+jsonObject.optString("table"));
                    try {
                        // The slot is made visible and the load started before table_size is
                        // parsed. A missing or malformed size still shows the image, only
                        // unscaled, and the parse error goes to printStackTrace.
                        imgCompare[i].setVisibility(View.VISIBLE);
                        // Picasso loads asynchronously; the layout size set below applies to the
                        // view whether or not the image has arrived yet.
                        Picasso.with(getActivity()).load(application.pictureUrl+jsonObject.optString("table")).into(imgCompare[i]);
                        Log.e("CompareFrag", "online");
                        // "table_size" holds "width,height"
                        String[] tmp = jsonObject.optString("table_size").split("\\,");
                        // tmp[1] is the height. Fewer than two parts throws
                        // ArrayIndexOutOfBoundsException and a non-number throws
                        // NumberFormatException, both caught below.
                        double height = Double.parseDouble(tmp[1]);
                        scale = (application.screenHeight-240)/height;
                        Log.e("CompareFrag", "params");
                        params = imgCompare[i].getLayoutParams();
                        Log.e("CompareFrag", params.width+","+params.height);
                        // Scales the table's own width, as the header above does. Example: table
                        // 300x520 and screenHeight 1280 give 600.
                        params.width = (int)(Double.parseDouble(tmp[0])*scale);
                        imgCompare[i].setLayoutParams(params);
                        imgCompare[i].requestLayout();
                        Log.e("CompareFrag", "application.screenHeight: "+application.screenHeight);
                        Log.e("CompareFrag", "scale: "+scale);
                        Log.e("CompareFrag", params.width+","+params.height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        }

        return view;
    }

    /**
     * Forwards a Uri to the host only when onAttach stored a listener; otherwise it does nothing.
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
     * Opens the asset at path, decodes it and closes the stream; any exception yields null, so
     * callers must handle a null bitmap. BitmapFactory.decodeStream also returns null when the
     * data cannot be decoded.
     */
    public Bitmap getBitmapFromAssets(String path) {
        Bitmap bitmap = null;
        InputStream inputStream;
        try {
            inputStream = getActivity().getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {

        }

        return bitmap;
    }
}
