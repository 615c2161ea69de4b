/*
 * Shows the product held in the shared application object: its name as the title, a detail picture
 * sized to the screen width, and a banner slider of its pictures. The fragment arguments carry the
 * category and sub-category, which are handed back when the back button returns to the product
 * list. The share and print buttons join the product's first picture and its detail picture from
 * the app assets into one bitmap, insert it into the device media store, and send its URI through
 * a system chooser. Host activities may receive interactions through the listener interface while
 * attached.
 */
package th.co.calvanor.catalogue;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.events.OnBannerClickListener;
import ss.com.bannerslider.views.BannerSlider;

public class DetailFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Filled from the arguments in onCreate; they stay null when the fragment is built without
     * arguments.
     */
    private String mParam1;
    private String mParam2;
    private String mParam3;

    private OnFragmentInteractionListener mListener;

    MainApplication application;
    /**
     * Banners for the slider, rebuilt from the product's picture list each time the view is
     * created.
     */
    ArrayList<Banner> arrPhotos;

    LinearLayout layoutMain;
    TextView textTitle;
    Button btnBack;
    Button btnShare;
    Button btnPrint;
    ImageView imageDetail;

    public DetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DetailFragment.
     */
    public static DetailFragment newInstance(String param1, String param2, String param3) {
        DetailFragment fragment = new DetailFragment();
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
        // Arguments are absent when the public constructor is used directly instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);

        // The application object holds the selected product, the picture base URL and the screen
        // width that the rest of this method reads.
        application = (MainApplication) getActivity().getApplicationContext();
        // Copied into final locals so the back button's anonymous listener can capture them.
        final String category = mParam2;
        final String sub_category = mParam3;

        // The buttons and title use this icon font, so glyphs in their layout text render as
        // icons.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome.ttf");

        layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);

        textTitle = (TextView) rootView.findViewById(R.id.textTitle);
        textTitle.setTypeface(font);
        textTitle.setText(application.jProduct.optString("name"));

        btnBack = (Button) rootView.findViewById(R.id.btnBack);
        btnBack.setTypeface(font);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Rebuilds the product list for the same category and sub-category the detail was
                // opened from, replacing this fragment in the container.
                Fragment fragment = ProductFragment.newInstance("PRODUCT", category, sub_category);
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.commit();
            }
        });

        btnShare = (Button) rootView.findViewById(R.id.btnShare);
        btnShare.setTypeface(font);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Detail", "btnShare...OnClickListener");
                try {
                    // The images field is a pipe-separated list; the bar is escaped because split
                    // takes a regular expression, and only the first entry is used as the top of
                    // the joined picture.
                    String[] arrImages = application.jProduct.optString("images").split("\\|");
                    // Throws when either asset cannot be loaded, which falls into the catch below.
                    Bitmap bitmap = createBitmap(arrImages[0], application.jProduct.optString("detail"));

                    // The joined bitmap is inserted into the media store so other apps can read it
                    // through a content URI.
                    Uri bmpUri = getImageUri(bitmap);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    startActivity(Intent.createChooser(shareIntent, application.jProduct.optString("name")));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The share button is hidden, so on screen only the print button reaches this path.
        btnShare.setVisibility(View.GONE);

        btnPrint = (Button) rootView.findViewById(R.id.btnPrint);
        btnPrint.setTypeface(font);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String[] arrImages = application.jProduct.optString("images").split("\\|");
                    Bitmap bitmap = createBitmap(arrImages[0], application.jProduct.optString("detail"));


                    Uri bmpUri = getImageUri(bitmap);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    startActivity(Intent.createChooser(shareIntent, application.jProduct.optString("name")));
                } catch (Exception e) {
                    // a picture that is not among the assets gives no image to join
                    e.printStackTrace();
                }
            }
        });


        imageDetail = (ImageView) rootView.findViewById(R.id.imageDetail);
        // Picasso fetches the detail picture from the remote base URL in the background; the
        // view's size is set below, before the picture arrives.
        Picasso.with(getActivity())
                .load(application.pictureUrl + application.jProduct.optString("detail"))
                .into(imageDetail);

        // detail_size must hold the original width and height as "w,h"; with fewer parts or
        // non-numeric text the parse below throws and the view is not created.
        String[] arrSize = application.jProduct.optString("detail_size").split("\\,");

        double ori_x = Double.parseDouble(arrSize[0]);
        double ori_y = Double.parseDouble(arrSize[1]);
        double t_x;
        double t_y;

        // Fit the detail image to the screen width, keeping its aspect ratio
        t_x = application.screenWidth;
        // For example, a size of "800,1200" on a screen 1080 pixels wide gives a ratio of 1.35 and
        // a height of 1620.
        double ratio = t_x / ori_x;

        t_y = (ratio * ori_y);

        ViewGroup.LayoutParams params = imageDetail.getLayoutParams();
        params.width = application.screenWidth;
        // Adding 0.5 before the cast rounds to the nearest pixel, so 1620.4 becomes 1620 and
        // 1620.6 becomes 1621.
        params.height = (int) (t_y + 0.5f);

        imageDetail.setLayoutParams(params);
        imageDetail.requestLayout();

        Log.e("Detail", "application.screenWidth: " + application.screenWidth);
        Log.e("Detail", "scale: " + ratio);
        Log.e("Detail", "params: " + params.width + "," + params.height);


        BannerSlider bannerSlider = (BannerSlider) rootView.findViewById(R.id.bannerSlider);
        // Taps on a banner are accepted but do nothing.
        bannerSlider.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void onClick(int position) {
            }
        });

        arrPhotos = new ArrayList<Banner>();
        Log.e("arrPhotos", "jProduct: " + application.jProduct.optString("images"));
        String[] arrImage = application.jProduct.optString("images").split("\\|");
        // Each picture name is joined to the base URL, so the slider shows one remote banner per
        // entry in the images list.
        for(int i=0; i<arrImage.length; i++) {
            arrPhotos.add(new RemoteBanner(application.pictureUrl + arrImage[i]));
        }
        bannerSlider.setBanners(arrPhotos);

        return rootView;
    }

    /**
     * Forwards a URI to the host only while one implementing the listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves mListener null, and onButtonPressed
        // then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * Can be implemented by the host activity to receive
     * interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns null when the asset is missing or cannot be decoded, since every exception is
     * swallowed.
     */
    public Bitmap getBitmapFromAssets(String filePath) {
        Bitmap bm = null;
        try {
            // get input stream
            AssetManager assetManager = getActivity().getAssets();
            InputStream ims = assetManager.open(filePath);
            // decode image as Bitmap
            bm = BitmapFactory.decodeStream(ims);
            ims.close();
        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * Stacks the second asset below the first: for a 600x400 first picture and a 500x300 second
     * one, the result is 600x700, with the second drawn from y 400 to 700 and 500 pixels wide. The
     * width follows the first picture only, so a wider second picture is cut off on the right.
     */
    public Bitmap createBitmap(String filePath1, String filePath2) {

        Bitmap bottomImage = getBitmapFromAssets(filePath1);
        Bitmap topImage = getBitmapFromAssets(filePath2);

        // ARGB_8888 keeps an alpha channel, so areas neither picture covers stay transparent.
        Bitmap result = Bitmap.createBitmap(bottomImage.getWidth(), bottomImage.getHeight() + topImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);


        canvas.drawBitmap(bottomImage, new Rect(0, 0, bottomImage.getWidth(), bottomImage.getHeight()),
                new Rect(0, 0, bottomImage.getWidth(), bottomImage.getHeight()), null);
        canvas.drawBitmap(topImage, new Rect(0, 0, topImage.getWidth(), topImage.getHeight()),
                new Rect(0, bottomImage.getHeight(), topImage.getWidth(), bottomImage.getHeight() + topImage.getHeight()), null);

        return result;
    }

    /**
     * MediaStore insertImage saves the bitmap as a new gallery image titled "Title" and returns
     * the content URL string of that entry.
     */
    public String getImagePath(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Title", null);
        return path;
    }

    public Uri getImageUri(Bitmap bitmap) {
        return Uri.parse(getImagePath(bitmap));
    }

    private String getRealPathFromURI(Uri contentUri) {
        String res = "";
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            res = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            res = cursor.getString(idx);
            cursor.close();
        }
        return res;
    }

}
