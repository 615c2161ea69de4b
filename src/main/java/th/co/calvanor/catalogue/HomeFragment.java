/*
 * Shows the catalogue home screen: one wide gift button and six square buttons sized from the
 * application's screen width, each of which swaps another fragment into the activity's container.
 * When the view is created it compares a date stored in the "POINT" preferences with today. On a
 * first visit or a new day it shows a points popup and starts a background task that posts a point
 * award to the server. The task reads the campaign and point fields that checkPoint sets just
 * before starting it, and on a SUCCESS reply stores the returned profile in MainApplication and in
 * the "PROFILE" preferences.
 */
package th.co.calvanor.catalogue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Date;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    MainApplication application;
    Button btnHome1,btnHome2,btnHome3,btnHome4,btnHome5,btnHome6,btnGift;
    LinearLayout layoutPoint;
    ImageView imagePoint;
    Button btnClose;
    ImageView imageView;

    /**
     * Amount sent with the award request. It stays "5" unless checkPoint takes the first-launch
     * branch and sets "50", so a daily award posts 5.
     */
    String point = "5";
    /**
     * Campaign name sent with the request, either "INSTALL" or "DAILY". checkPoint sets it before
     * the task starts.
     */
    String campaign = "";
    /**
     * Date read from preferences before today's date replaces it. onPostExecute writes it back
     * when the request returns no reply.
     */
    String lastdate = "";

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // The arguments go in a Bundle because the framework restores fragment arguments when it
        // recreates a fragment through the empty constructor.
        HomeFragment fragment = new HomeFragment();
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
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // Requires the application object to be MainApplication; any other application class makes
        // this cast throw.
        application = (MainApplication) getActivity().getApplicationContext();

        layoutPoint = (LinearLayout) root.findViewById(R.id.layoutPoint);
        // The points popup starts hidden. Only checkPoint shows it, and btnClose hides it again.
        layoutPoint.setVisibility(View.INVISIBLE);

        imagePoint = (ImageView) root.findViewById(R.id.imagePoint);


        btnClose = (Button) root.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutPoint.setVisibility(View.INVISIBLE);
            }
        });

        imageView = (ImageView) root.findViewById(R.id.imageView);

        btnGift = (Button) root.findViewById(R.id.btnGift);
        btnHome1 = (Button) root.findViewById(R.id.btnHome1);
        btnHome2 = (Button) root.findViewById(R.id.btnHome2);

        btnHome3 = (Button) root.findViewById(R.id.btnHome3);
        btnHome4 = (Button) root.findViewById(R.id.btnHome4);

        btnHome5 = (Button) root.findViewById(R.id.btnHome5);
        btnHome6 = (Button) root.findViewById(R.id.btnHome6);

        float scale = getResources().getDisplayMetrics().density;
        // dblScale feeds only the log lines below and does not affect the layout.
        double dblScale = (double) application.screenWidth/480;
        Log.e("Home","scale: "+dblScale);
        Log.e("Home","width: "+((application.screenWidth*dblScale)+0.5f));
        Log.e("Home","height: "+((242*dblScale)+0.5f));

        // Example: with screenWidth 1080 and density 3, buttonWidth is 1080 - 60 = 1020, and width
        // is (3240 - 45 - 45) / 6 = 525. The density cancels out of width, leaving (screenWidth -
        // 30) / 2.
        int buttonWidth = Math.round(application.screenWidth - (20 * scale));
        int width = Math.round(((application.screenWidth * scale) - (15 * scale) - (15 * scale)) / (2 * scale));
        Log.e("Home", "application.screenWidth: "+application.screenWidth);
        Log.e("Home", "density: "+scale);
        Log.e("Home", "width: "+width);

        ViewGroup.LayoutParams layoutParams;
        // The same params variable is reused for each button. The gift button gets the full button
        // width but the square side as its height.
        layoutParams = btnGift.getLayoutParams();
        layoutParams.width = buttonWidth;
        layoutParams.height = width;
        btnGift.setLayoutParams(layoutParams);
        btnGift.requestLayout();

        layoutParams = btnHome1.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        btnHome1.setLayoutParams(layoutParams);
        btnHome1.requestLayout();

        layoutParams = btnHome2.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        btnHome2.setLayoutParams(layoutParams);
        btnHome2.requestLayout();

        layoutParams = btnHome3.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        btnHome3.setLayoutParams(layoutParams);
        btnHome3.requestLayout();

        layoutParams = btnHome4.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        btnHome4.setLayoutParams(layoutParams);
        btnHome4.requestLayout();

        layoutParams = btnHome5.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        btnHome5.setLayoutParams(layoutParams);
        btnHome5.requestLayout();

        layoutParams = btnHome6.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        btnHome6.setLayoutParams(layoutParams);
        btnHome6.requestLayout();

        btnGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                // The transaction is not added to the back stack, so the gift fragment replaces
                // home outright.
                trans.replace(R.id.container, GiftFragment.newInstance("HOME","1"));
                trans.commit();
            }
        });

        btnHome1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each home button passes its own fixed file name to showDetail, which shows it in
                // a WebviewFragment.
                showDetail("home_01d.png");
            }
        });

        btnHome2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail("home_02d.png");
            }
        });

        btnHome3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail("home_03d.png");
            }
        });

        btnHome4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail("home_04d.png");
            }
        });

        btnHome5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail("home_05d.png");
            }
        });

        btnHome6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail("home_06d.png");
            }
        });

        // checkPoint runs each time the view is created. Because the date is saved before the
        // request, recreating the view on the same day posts nothing more.
        checkPoint();
        return root;
    }

    /**
     * Does nothing unless the host activity implements OnFragmentInteractionListener; see
     * onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the attaching context implements the interface, and
        // onDetach clears it.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    private void showDetail(String filename) {
        // Requires the host activity to be MainActivity. HOME is recorded as the parent page
        // before the container is swapped.
        MainActivity activity = (MainActivity) getActivity();
        activity.updateParentPage("HOME");

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.container, WebviewFragment.newInstance("HOME",filename));
        trans.commit();
    }


    // Awards install points on first launch and daily points once per day
    private void checkPoint() {
        // The "POINT" preferences hold the lastdate key, a yyyyMMdd string of the last day an
        // award was attempted.
        SharedPreferences prefs = getActivity().getSharedPreferences("POINT", Context.MODE_PRIVATE);

        lastdate = "";
        try {
            // The empty default means no date has ever been stored, which selects the first-launch
            // branch below.
            lastdate = prefs.getString("lastdate", "");
        } catch (Exception e) {
        }

        String today = "";
        try {
            // Gives an eight-digit day string, so two equal strings mean the same calendar day. If
            // formatting fails, today stays "" and that empty value is what gets stored.
            today = String.valueOf(DateFormat.format("yyyyMMdd", new Date()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (lastdate.equals("")) {
            layoutPoint.setVisibility(View.VISIBLE);
            // Only the first-launch branch sets the popup image and raises the amount to 50.
            imagePoint.setImageDrawable(getResources().getDrawable(R.drawable.point_50));
            point = "50";
            campaign = "INSTALL";

            SharedPreferences.Editor prefsEdit = prefs.edit();
            // The date is written before the request is sent, so a second check while the task is
            // still running finds today and posts nothing. onPostExecute restores the old date if
            // no reply arrives.
            prefsEdit.putString("lastdate",today);
            prefsEdit.commit();

            try {
                // The cast makes null a single array element instead of a null array.
                // doInBackground ignores its parameters anyway.
                new PostSavePoint().execute((String) null);
            } catch (Exception ex) {

            }
        } else if (!lastdate.equals(today)) {
            // The daily branch leaves imagePoint with whatever image it already has and posts with
            // the default amount of "5".
            layoutPoint.setVisibility(View.VISIBLE);

            SharedPreferences.Editor prefsEdit = prefs.edit();
            prefsEdit.putString("lastdate",today);
            prefsEdit.commit();

            try {
                campaign = "DAILY";
                new PostSavePoint().execute((String) null);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Runs one award request. doInBackground builds and posts the form off the main thread, and
     * onPostExecute handles the reply on the main thread.
     */
    private class PostSavePoint extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {

        }

        protected String doInBackground(String... params) {

            String result = null;
            try {

                String pf_id = "";
                // The member id is taken from the live profile's "pf_id" first, then from the
                // saved profile's "pfid". It is sent as "" when neither profile exists.
                if (application.juserProfile != null) {
                    pf_id = application.juserProfile.optString("pf_id","");
                } else if (application.jsaveProfile != null) {
                    pf_id = application.jsaveProfile.optString("pfid","");
                }

                OkHttpClient client = new OkHttpClient();
                RequestBody reqBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("pf_id", pf_id)
                        .addFormDataPart("campaign", campaign)
                        .addFormDataPart("point", point)
                        .build();
                Request request = new Request
                        .Builder()
                        .url(application.siteUrl + "member/jaddpoint")
                        .post(reqBody)
                        .build();

                // The body is written into a separate Buffer only so it can be logged. The call
                // below writes it again when sending.
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                Log.e("PostSavePoint","req: "+buffer.readUtf8());

                // This is a blocking call, allowed here because it runs on the background thread.
                // Any exception, including a network failure, leaves result null.
                Response response = client.newCall(request).execute();
                result = response.body().string();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }


        protected void onProgressUpdate(Integer... progress) {
        }


        protected void onPostExecute(String result) {
            // A null result means the request failed. For a first launch this restores "", so the
            // next view creation repeats the install award.
            if (result == null) {
                // No answer: the day is not taken as awarded, so the next visit asks again.
                application.getSharedPreferences("POINT", Context.MODE_PRIVATE).edit().putString("lastdate", lastdate).commit();
            }
            try {
                // Replies without a "status" key, or that are not JSON, end in the catch and
                // change no profile data.
                JSONObject jobject = new JSONObject(result);
                String status = jobject.getString("status");
                Log.e("PostSavePoint", "response status:" + status);
                if (status.equals("SUCCESS")) {
                    // A SUCCESS reply replaces the in-memory profile with the "models" object.
                    // Later requests then take pf_id from it.
                    application.juserProfile = jobject.getJSONObject("models");
                    // Save Profile
                    SharedPreferences prefsProfile = application.getSharedPreferences("PROFILE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsProfileEdit = prefsProfile.edit();
                    // The saved keys use the short names that PostSavePoint reads back from
                    // jsaveProfile, such as "pfid". optString gives "" for fields the reply lacks.
                    prefsProfileEdit.putString("pfid", application.juserProfile.optString("pf_id"));
                    prefsProfileEdit.putString("name", application.juserProfile.optString("pf_name"));
                    prefsProfileEdit.putString("email", application.juserProfile.optString("pf_email"));
                    prefsProfileEdit.putString("fbid", application.juserProfile.optString("pf_fbid"));
                    prefsProfileEdit.putString("googleid", application.juserProfile.optString("pf_googleid"));
                    prefsProfileEdit.putString("phone", application.juserProfile.optString("pf_phone"));
                    // Any stored password is removed from the saved profile rather than replaced
                    // with a value from the reply.
                    prefsProfileEdit.remove("password");
                    prefsProfileEdit.putString("picture", application.juserProfile.optString("pf_picture"));
                    prefsProfileEdit.putString("point", application.juserProfile.optString("pf_point"));
                    prefsProfileEdit.commit();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
