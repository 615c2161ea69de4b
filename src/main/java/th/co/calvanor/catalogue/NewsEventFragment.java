/*
 * Shows up to ten news tiles and ten event tiles fetched from the news/jlist service. onCreateView
 * binds and hides all twenty buttons, then starts GetStoryData. That task posts a form off the
 * main thread, stores the parsed models array in the shared application object and reveals one
 * tile per matching entry. Tapping a tile opens WebviewFragment with the entry's index in that
 * shared array. A host activity may also receive Uri events through OnFragmentInteractionListener.
 */
package th.co.calvanor.catalogue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsEventFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsEventFragment extends Fragment {

    /**
     * Assigned in onCreateView. GetStoryData reads siteUrl and screenWidth and writes jarrNews
     * through it, so the task must start only after this assignment.
     */
    MainApplication application;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Slots in layout order; the fetch fills them from the first onward, so their length caps how
     * many news or event entries appear.
     */
    ImageButton btnNews[] = new ImageButton[10];
    ImageButton btnEvent[] = new ImageButton[10];

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public NewsEventFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewsEventFragment.
     */
    public static NewsEventFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than constructor fields so the framework can restore
        // them when it recreates the fragment.
        NewsEventFragment fragment = new NewsEventFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor; both params
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is cast directly to MainApplication, which holds only when that
        // class is the app's Application.
        application = (MainApplication) getActivity().getApplicationContext();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news_event, container, false);
        // Fresh arrays on each view creation, so buttons from an earlier, destroyed view are not
        // reused.
        btnNews = new ImageButton[10];
        btnEvent = new ImageButton[10];
        btnNews[0] = (ImageButton)view.findViewById(R.id.btnNews1);
        btnNews[1] = (ImageButton)view.findViewById(R.id.btnNews2);
        btnNews[2] = (ImageButton)view.findViewById(R.id.btnNews3);
        btnNews[3] = (ImageButton)view.findViewById(R.id.btnNews4);
        btnNews[4] = (ImageButton)view.findViewById(R.id.btnNews5);
        btnNews[5] = (ImageButton)view.findViewById(R.id.btnNews6);
        btnNews[6] = (ImageButton)view.findViewById(R.id.btnNews7);
        btnNews[7] = (ImageButton)view.findViewById(R.id.btnNews8);
        btnNews[8] = (ImageButton)view.findViewById(R.id.btnNews9);
        btnNews[9] = (ImageButton)view.findViewById(R.id.btnNews10);
        btnEvent[0] = (ImageButton)view.findViewById(R.id.btnEvent1);
        btnEvent[1] = (ImageButton)view.findViewById(R.id.btnEvent2);
        btnEvent[2] = (ImageButton)view.findViewById(R.id.btnEvent3);
        btnEvent[3] = (ImageButton)view.findViewById(R.id.btnEvent4);
        btnEvent[4] = (ImageButton)view.findViewById(R.id.btnEvent5);
        btnEvent[5] = (ImageButton)view.findViewById(R.id.btnEvent6);
        btnEvent[6] = (ImageButton)view.findViewById(R.id.btnEvent7);
        btnEvent[7] = (ImageButton)view.findViewById(R.id.btnEvent8);
        btnEvent[8] = (ImageButton)view.findViewById(R.id.btnEvent9);
        btnEvent[9] = (ImageButton)view.findViewById(R.id.btnEvent10);
        // Every slot starts hidden and only arriving entries reveal theirs, so an empty or failed
        // fetch leaves the screen blank.
        btnNews[0].setVisibility(View.GONE);
        btnNews[1].setVisibility(View.GONE);
        btnNews[2].setVisibility(View.GONE);
        btnNews[3].setVisibility(View.GONE);
        btnNews[4].setVisibility(View.GONE);
        btnNews[5].setVisibility(View.GONE);
        btnNews[6].setVisibility(View.GONE);
        btnNews[7].setVisibility(View.GONE);
        btnNews[8].setVisibility(View.GONE);
        btnNews[9].setVisibility(View.GONE);
        btnEvent[0].setVisibility(View.GONE);
        btnEvent[1].setVisibility(View.GONE);
        btnEvent[2].setVisibility(View.GONE);
        btnEvent[3].setVisibility(View.GONE);
        btnEvent[4].setVisibility(View.GONE);
        btnEvent[5].setVisibility(View.GONE);
        btnEvent[6].setVisibility(View.GONE);
        btnEvent[7].setVisibility(View.GONE);
        btnEvent[8].setVisibility(View.GONE);
        btnEvent[9].setVisibility(View.GONE);
        try{
            // Runs the network call off the main thread; an exception while starting the task is
            // swallowed, and the tiles stay hidden.
            new GetStoryData().execute((String) null);
        }catch (Exception e)
        {}
        return view;
    }

    /**
     * Forwards the Uri only when the host implements the listener; otherwise the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is still accepted; mListener just stays
        // null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it is no longer attached to.
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive interaction events
     * from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Divides by the density scale densityDpi / 160. For example, 1080 px on a 480 dpi screen
     * gives 1080 / 3 = 360 dp.
     */
    public float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * The dialog is shown in onPreExecute and dismissed in onPostExecute, both on the main thread;
     * doInBackground hands over the raw body, or null on failure.
     */
    private class GetStoryData extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... params) {
            try{
                OkHttpClient client = new OkHttpClient();
                // The form has one field, usercode, sent empty.
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("usercode", "")
                        .build();
                Request request = new Request.Builder()
                        .url(application.siteUrl+ "news/jlist")
                        .post(body)
                        .build();

                // This blocking call is allowed because doInBackground runs on a worker thread;
                // any exception, including I/O, makes the task return null.
                Response response = client.newCall(request).execute();
                return response.body().string();
            }catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.title_data_loading));
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed before parsing, so the dialog closes even when the response cannot be
            // read.
            if (dialog.isShowing())
                dialog.dismiss();
            try{
                // Half the screen width in dp after a 30 dp margin, in pixels. For example, 360 dp
                // gives (360 - 30) / 2 = 165 dp.
                float widthscreen = convertPixelsToDp(application.screenWidth, getActivity().getApplicationContext()) - 30;
                // Multiplying by density turns the dp width back into pixels; at density 3 the 165
                // dp example becomes 495 px.
                int iconsize = (int)(widthscreen/2*getResources().getDisplayMetrics().density);
                Log.d("GetContent", "response:"+response);
                // A null or non-JSON response throws here and ends in the catch before any tile is
                // shown.
                JSONObject jResponse = new JSONObject(response);

                // Any status other than SUCCESS leaves jarrNews and every tile unchanged.
                if (jResponse.getString("status").equals("SUCCESS")) {
                    application.jarrNews = jResponse.getJSONArray("models");
                    int counter = 0;
                    // Scans every entry but stops once ten news slots are filled; counter counts
                    // slots while i tracks the position in the whole array.
                    for(int i= 0 ; i < application.jarrNews.length() && counter < btnNews.length ; i++)
                    {
                        JSONObject activity = application.jarrNews.optJSONObject(i);
                        if(activity.optString("nw_category").equals("NEWS")) {
                            btnNews[counter].setVisibility(View.VISIBLE);

                            ViewGroup.LayoutParams lp = btnNews[counter].getLayoutParams();
                            lp.width = iconsize;
                            btnNews[counter].setLayoutParams(lp);
                            btnNews[counter].requestLayout();
                            // Captures the array index, not the slot number. For example, if
                            // entries 0 and 2 are news and entry 1 is an event, the second news
                            // tile passes "2".
                            final int no = i;
                            btnNews[counter].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.container, WebviewFragment.newInstance("NEWSEVENT", "" + no));
                                    fragmentTransaction.commit();
                                }
                            });
                            // Picasso fills the button asynchronously, so the tile becomes visible
                            // before its cover image arrives.
                            Picasso.with(getActivity())
                                    .load(activity.optString("nw_cover_url"))
                                    .into(btnNews[counter]);
                            counter++;
                        }
                    }
                    // Odd count: show the next empty slot to keep the grid even
                    if(counter%2 == 1) {
                        // Only an odd counter up to nine reaches this line, so the index stays
                        // inside the array; the extra slot gets no image and no click handler.
                        btnNews[counter].setVisibility(View.VISIBLE);
                    }
                    int counter2 = 0;
                    // A second pass over the same array picks EVENT entries; entries of any other
                    // category appear in neither pass.
                    for(int i= 0 ; i < application.jarrNews.length() && counter2 < btnEvent.length ; i++)
                    {
                        JSONObject activity = application.jarrNews.optJSONObject(i);
                        if(activity.optString("nw_category").equals("EVENT")) {
                            // Unlike news tiles, event tiles keep their layout width, because no
                            // size is applied to them.
                            btnEvent[counter2].setVisibility(View.VISIBLE);
                            final int no = i;
                            btnEvent[counter2].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.container, WebviewFragment.newInstance("NEWSEVENT", "" + no));
                                    fragmentTransaction.commit();
                                }
                            });
                            Picasso.with(getActivity())
                                    .load(activity.optString("nw_cover_url"))
                                    .into(btnEvent[counter2]);
                            counter2++;
                        }
                    }
                    // Same padding rule as for news: an odd number of events shows one blank slot
                    // after the last one.
                    if(counter2%2 == 1) {
                        btnEvent[counter2].setVisibility(View.VISIBLE);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
