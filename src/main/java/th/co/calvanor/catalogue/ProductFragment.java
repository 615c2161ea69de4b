/*
 * Shows the products of one subcategory in a grid and lets the user mark products for comparison.
 * The grid's adapter reads rows straight from the shared application's jarrProductList. Tapping a
 * row stores it as jProduct and opens DetailFragment, while a row's select button adds or removes
 * the product name in the shared selectedProduct list. The compare button opens CompareFragment
 * for the same category and subcategory, and back returns to SubcategoryFragment. Rows whose cover
 * is HEADER render as short text headers, and rows with an empty table value cannot be selected.
 */
package th.co.calvanor.catalogue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProductFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProductFragment extends Fragment {
    /**
     * newInstance fills all three keys and onCreate reads them back into mParam1 to mParam3.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    MainApplication application;

    private String mParam1;
    private String mParam2;
    private String mParam3;

    GridView gridview;
    TextView textTitle;
    Button btnBack,btnCompare;
    /**
     * Copied from the second and third arguments in onCreateView.
     */
    String category,subcategory;

    List<Button> arrSelected;

    private OnFragmentInteractionListener mListener;

    public ProductFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProductFragment.
     */
    public static ProductFragment newInstance(String param1, String param2, String param3) {
        ProductFragment fragment = new ProductFragment();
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
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        application = (MainApplication) getActivity().getApplicationContext();
        // The second argument is the category and the third the subcategory; the subcategory text
        // also serves as the screen title.
        category = mParam2;
        subcategory = mParam3;
        // The asset font is applied to the title and the back button so that glyph characters in
        // their text render from it.
        Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome.ttf");
        arrSelected = new ArrayList<Button>();
        textTitle = (TextView)view.findViewById(R.id.textTitle);
        textTitle.setTypeface(iconFont);
        textTitle.setText(subcategory);
        btnBack = (Button)view.findViewById(R.id.btnBack);
        btnBack.setTypeface(iconFont);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Back rebuilds SubcategoryFragment from the category alone, so the subcategory is
                // not carried back.
                fragmentTransaction.replace(R.id.container, SubcategoryFragment.newInstance("PRODUCT", category));
                fragmentTransaction.commit();
            }
        });
        btnCompare = (Button)view.findViewById(R.id.btnCompare);
        btnCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Compare receives the category and subcategory; the chosen products travel
                // through application.selectedProduct, not through the arguments.
                fragmentTransaction.replace(R.id.container, CompareFragment.newInstance("PRODUCT", category, subcategory));
                fragmentTransaction.commit();
            }
        });

        gridview = (GridView) view.findViewById(R.id.gridView);
        // Each cell handles taps through its own buttons, so the grid-level listener does nothing.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        productDataAdapter = new ProductDataAdapter();
        gridview.setAdapter(productDataAdapter);

        // A second after creation, the visible cells go through getView again, which reapplies
        // their sizes and selection marks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridview.invalidateViews();
            }
        }, 1000);


        return view;
    }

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
     * Implemented by the host activity to receive interaction events
     * from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    ProductDataAdapter productDataAdapter;
    /**
     * Adapter over application.jarrProductList. Each position's view is inflated once and kept in
     * itemsViews for the adapter's lifetime, so the number of stored views grows with the number
     * of rows displayed.
     */
    private class ProductDataAdapter extends BaseAdapter {
        private boolean finished = false;

        public ProductDataAdapter() {
        }

        /**
         * Keyed by position. A cached view skips inflation and listener setup, but on every call
         * it is rebound with its image, size and selection mark.
         */
        private Map<Integer, View> itemsViews = new HashMap<>();
        /**
         * A single field shared by all cells, reloaded from the view's tag on each getView call so
         * it refers to the cell being bound.
         */
        private Holder holder;

        @Override
        public int getCount() {
            // Throws if jarrProductList is still null; an empty array gives an empty grid.
            return application.jarrProductList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item, so callers read rows from application.jarrProductList by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Item views are cached per position instead of being recycled
            View view = itemsViews.get(position);
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_product_item, null);
                holder = new Holder();
                holder.layoutHolder = (LinearLayout) view.findViewById(R.id.layoutHolder);
                holder.textTitle = (TextView)view.findViewById(R.id.textTitle);
                holder.btnSelect = (Button) view.findViewById(R.id.btnSelect);
                holder.btnItem = (Button) view.findViewById(R.id.btnItem);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                holder.btnItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)getActivity()).updateParentPage("PRODUCT");

                        // The shared jProduct is set before DetailFragment opens, because that
                        // fragment receives only the category and subcategory.
                        application.jProduct = application.jarrProductList.optJSONObject(position);

                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, DetailFragment.newInstance("PRODUCT", category, subcategory));
                        fragmentTransaction.commit();
                    }
                });
                holder.btnSelect.setTag(position);
                holder.btnSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject jProduct = application.jarrProductList.optJSONObject(position);
                        // Toggle selection for comparison based on the current background
                        if(v.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.btn_circle).getConstantState())) {
                            v.setBackgroundResource(R.drawable.btn_check);
                            // Names are added without a duplicate check, and remove deletes only
                            // one occurrence.
                            application.selectedProduct.add(jProduct.optString("name"));
                        }else{
                            v.setBackgroundResource(R.drawable.btn_circle);
                            application.selectedProduct.remove(jProduct.optString("name"));
                        }

                    }
                });
                view.setTag(holder);
                itemsViews.put(position, view);
            }
            holder = (Holder) view.getTag();
            Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome.ttf");
            holder.btnSelect.setTypeface(iconFont);

            // Cell side in dp is half the screen width after a 30 dp margin, truncated to an int.
            // For example, 1080 px at 480 dpi is 360 dp, which gives 165 dp and converts back to
            // 495 px below.
            int iconSize = (int) ((convertPixelsToDp(application.screenWidth, getActivity().getApplicationContext()) - 30) / 2);
            try{
                JSONObject jProduct = application.jarrProductList.optJSONObject(position);
                Picasso.with(getActivity())
                        .load(application.pictureUrl+ jProduct.optString("cover"))
                        .into(holder.imageView);
                ViewGroup.LayoutParams lp = holder.layoutHolder.getLayoutParams();
                lp.width = (int)convertDpToPixel(iconSize, getActivity().getApplicationContext());
                lp.height = (int)convertDpToPixel(iconSize, getActivity().getApplicationContext());
                holder.layoutHolder.setLayoutParams(lp);
                holder.layoutHolder.requestLayout();
                holder.layoutHolder.invalidate();
                Log.e("ProductDataAdapter","try..."+lp.width+","+lp.height);
                // Reset to unselected first, because a cached view may carry an old mark; the
                // check then comes only from selectedProduct, so selections survive redraws.
                holder.btnSelect.setBackgroundResource(R.drawable.btn_circle);
                if(application.selectedProduct.contains(jProduct.optString("name"))) {
                    holder.btnSelect.setBackgroundResource(R.drawable.btn_check);
                }
                // A row with an empty table value hides its select button but keeps its space, so
                // that product cannot be picked for comparison.
                if(jProduct.optString("table").equals("")) {
                    holder.btnSelect.setVisibility(View.INVISIBLE);
                }
                // The title is hidden by default; only header rows show it.
                holder.textTitle.setVisibility(View.GONE);
                // A HEADER cover marks a section row: its detail text becomes the title, and the
                // cell height drops to 44 dp while the width keeps the square size.
                if(jProduct.optString("cover").equals("HEADER")) {
                    holder.textTitle.setText(jProduct.optString("detail"));
                    holder.textTitle.setVisibility(View.VISIBLE);
                    // Color.alpha(0) is 0, a fully transparent color, so the cell's background
                    // disappears.
                    holder.layoutHolder.setBackgroundColor(Color.alpha(0));
                    lp = holder.layoutHolder.getLayoutParams();
                    lp.height = (int) convertDpToPixel(44, getActivity().getApplicationContext());
                    holder.layoutHolder.setLayoutParams(lp);
                    holder.layoutHolder.requestLayout();
                    holder.layoutHolder.invalidate();
                }
                // An empty cover also clears the background, leaving an empty cell.
                if(jProduct.optString("cover").equals("")) {
                    holder.layoutHolder.setBackgroundColor(Color.alpha(0));
                }

                Log.e("ProductDataAdapter","try...");
            }catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * The scale is densityDpi / 160; convertDpToPixel multiplies by the same scale, so the two
         * conversions undo each other apart from rounding.
         */
        float convertPixelsToDp(float px, Context context){
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
            return dp;
        }

        float convertDpToPixel(float dp, Context context){
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
            return px;
        }

        /**
         * Stores the child views found once per inflation and is kept on the view's tag.
         */
        private class Holder {
            public TextView textDate,textDetail,textTitle;
            public Button btnItem, btnSelect;
            public ImageView imageView;
            public LinearLayout layoutHolder;
        }
    }

    /**
     * Decodes an image from the app's assets and returns null when the file cannot be opened or
     * decoded, since every exception is swallowed.
     */
    public Bitmap getBitmapFromAssets(String path)
    {
        Bitmap bitmap = null;
        try
        {
            InputStream inputStream = getActivity().getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch(Exception e)
        {
        }
        return bitmap;
    }
}
