/*
 * Lets a signed-in user spend their point balance on one of six rewards. Each reward button
 * compares its fixed cost with totalPoint and, if the balance covers it, records the cost and gift
 * label in fields and reveals the redeem form. Send copies the form text into fields and starts
 * PostRequestGift, which reads those same fields on a worker thread and posts them with the
 * profile id. On a SUCCESS reply the task replaces the application's profile with the server's
 * model, mirrors it into the "PROFILE" preferences, refreshes the shown balance and reveals the
 * thank-you panel. A gift button must therefore run before Send, or point and gift hold no choice.
 */
package th.co.calvanor.catalogue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public class GiftFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the two must match.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * State shared by the click handlers and PostRequestGift: point is the chosen reward's cost,
     * gift its label, and totalPoint the current balance from the profile.
     */
    MainApplication application;
    String address, phone, name, email, gift;
    int point, totalPoint;

    Button btnBack, btnCancel, btnSend, btnThank;
    Button btnGift1, btnGift2, btnGift3, btnGift4, btnGift5, btnGift6;
    EditText textName, textPhone, textEmail, textAddress;
    TextView textPoint;
    ScrollView scrollRedeem;
    LinearLayout layoutThank;
    ImageView imageView;

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public GiftFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GiftFragment.
     */
    public static GiftFragment newInstance(String param1, String param2) {
        // Values go in the arguments Bundle rather than fields, so they survive the framework
        // recreating the fragment.
        GiftFragment fragment = new GiftFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built without newInstance, which leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view =  inflater.inflate(R.layout.fragment_gift, container, false);

        // Contact fields start empty each time the view is built.
        address = "";
        email="";
        phone="";
        name="";

        // The cast requires the app's Application class to be MainApplication, which supplies
        // screenWidth, siteUrl and both profile objects.
        application = (MainApplication)getActivity().getApplicationContext();

        // The back button's label is drawn as an icon glyph from this font asset.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome.ttf");
        btnBack = (Button)view.findViewById(R.id.btnBack); btnBack.setTypeface(font);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps in a fresh HomeFragment; the transaction is not added to the back stack.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, HomeFragment.newInstance("", ""));
                transaction.commit();
            }
        });

        btnCancel = (Button)view.findViewById(R.id.btnCancel);
        btnSend = (Button)view.findViewById(R.id.btnSend);

        btnThank = (Button)view.findViewById(R.id.btnThank);

        scrollRedeem = (ScrollView)view.findViewById(R.id.scrollRedeem);
        layoutThank = (LinearLayout)view.findViewById(R.id.layoutThank);
        // The form stays hidden until a reward is chosen, and the thank-you panel until a
        // redemption succeeds.
        scrollRedeem.setVisibility(View.INVISIBLE);
        layoutThank.setVisibility(View.INVISIBLE);

        textPoint = (TextView)view.findViewById(R.id.textPoint);

        textName = (EditText)view.findViewById(R.id.textName);
        textPhone = (EditText)view.findViewById(R.id.textPhone);
        textEmail = (EditText)view.findViewById(R.id.textEmail);
        textAddress = (EditText)view.findViewById(R.id.textAddress);

        imageView = (ImageView)view.findViewById(R.id.imageView);

        btnGift1 = (Button)view.findViewById(R.id.btnGift1);
        btnGift2 = (Button)view.findViewById(R.id.btnGift2);
        btnGift3 = (Button)view.findViewById(R.id.btnGift3);
        btnGift4 = (Button)view.findViewById(R.id.btnGift4);
        btnGift5 = (Button)view.findViewById(R.id.btnGift5);
        btnGift6 = (Button)view.findViewById(R.id.btnGift6);

        float density = getResources().getDisplayMetrics().density;

        // scale relative to a 480px-wide design
        double scale = application.screenWidth/480.0;
        // The banner fills the screen width, and its height scales from 234 design units. For
        // example, screenWidth 1080 gives scale 2.25 and height (int)(526.5 + 0.5) = 527.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = application.screenWidth;
        params.height = (int) (scale*234+0.5);
        imageView.setLayoutParams(params);
        imageView.requestLayout();

        // These values are diagnostic output only and are not applied to any view.
        Log.e("Gift", "scale: "+scale);
        Log.e("Gift", "width: "+(application.screenWidth*scale+0.5));
        Log.e("Gift", "height: "+(scale*242+0.5));

        // Button width is the screen minus 20dp converted to pixels, e.g. 1080 - 20*3.0 = 1020.
        // Height is 220 design units scaled, e.g. (int)(2.25*220 + 0.5) = 495.
        int width = Math.round(application.screenWidth-20*density);
        int height = (int) (scale*220+0.5);

        Log.e("Gift", "application.screenWidth: "+application.screenWidth);
        Log.e("Gift", "density: "+density);
        Log.e("Gift", "width: "+width);

        // All six reward buttons get the same size.
        params = btnGift1.getLayoutParams();
        params.width = width;
        params.height = height;
        btnGift1.setLayoutParams(params);
        btnGift1.requestLayout();

        params = btnGift2.getLayoutParams();
        params.width = width;
        params.height = height;
        btnGift2.setLayoutParams(params);
        btnGift2.requestLayout();

        params = btnGift3.getLayoutParams();
        params.width = width;
        params.height = height;
        btnGift3.setLayoutParams(params);
        btnGift3.requestLayout();

        params = btnGift4.getLayoutParams();
        params.width = width;
        params.height = height;
        btnGift4.setLayoutParams(params);
        btnGift4.requestLayout();

        params = btnGift5.getLayoutParams();
        params.width = width;
        params.height = height;
        btnGift5.setLayoutParams(params);
        btnGift5.requestLayout();

        params = btnGift6.getLayoutParams();
        params.width = width;
        params.height = height;
        btnGift6.setLayoutParams(params);
        btnGift6.requestLayout();

        // Costs are 120, 150, 350 and then 450 for the last three rewards. No points are deducted
        // here; the new balance only arrives in the server reply.
        btnGift1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalPoint >= 120 ) {
                    point = 120;
                    gift = "สายคล้องคอเอปสัน";
                    scrollRedeem.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "คุณมี Epson Point ไม่เพียงพอสำหรับแลกของรางวัลนี้", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnGift2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalPoint >= 150 ) {
                    point = 150;
                    gift = "สมุดเอปสัน";
                    scrollRedeem.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "คุณมี Epson Point ไม่เพียงพอสำหรับแลกของรางวัลนี้", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnGift3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalPoint >= 350 ) {
                    point = 350;
                    gift = "แก้วน้ำเอปสัน";
                    scrollRedeem.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "คุณมี Epson Point ไม่เพียงพอสำหรับแลกของรางวัลนี้", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnGift4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These early reads are overwritten when Send reads the fields again.
                if (totalPoint >= 450 ) {
                    name = textName.getText().toString();
                    phone = textPhone.getText().toString();
                    email = textEmail.getText().toString();
                    address = textAddress.getText().toString();
                    point = 450;
                    gift = "ร่มเอปสัน";
                    scrollRedeem.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "คุณมี Epson Point ไม่เพียงพอสำหรับแลกของรางวัลนี้", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnGift5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalPoint >= 450 ) {
                    point = 450;
                    gift = "บัตร สตาร์บัคการ์ด มูลค่า 200 บาท";
                    scrollRedeem.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "คุณมี Epson Point ไม่เพียงพอสำหรับแลกของรางวัลนี้", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnGift6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalPoint >= 450 ) {
                    point = 450;
                    gift = "ขวดหมึก L-SERIES มูลค่า 250 บาท";
                    scrollRedeem.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "คุณมี Epson Point ไม่เพียงพอสำหรับแลกของรางวัลนี้", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only hides the form; point and gift keep the last choice until another reward button
        // sets them.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollRedeem.setVisibility(View.INVISIBLE);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is copied into fields on the UI thread because doInBackground reads these
                // fields rather than the views.
                name = textName.getText().toString();
                phone = textPhone.getText().toString();
                email = textEmail.getText().toString();
                address = textAddress.getText().toString();

                try {
                    // The argument is ignored by doInBackground.
                    new PostRequestGift().execute((String) null);
                } catch (Exception e) {
                }

                // The form hides at once, whatever the outcome; the result appears later through
                // onPostExecute.
                scrollRedeem.setVisibility(View.INVISIBLE);

            }
        });

        btnThank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutThank.setVisibility(View.INVISIBLE);
            }
        });

        // juserProfile wins and is read under "pf_point"; jsaveProfile is read under "point". If
        // neither exists, totalPoint keeps its value (0 for a new fragment), so every reward shows
        // the shortage toast. A non-numeric value makes parseInt throw.
        if (application.juserProfile != null) {
            totalPoint = Integer.parseInt(application.juserProfile.optString("pf_point"));
            textPoint.setText("คุณมี "+totalPoint+" EPSON POINT");
        } else if (application.jsaveProfile != null) {
            totalPoint = Integer.parseInt(application.jsaveProfile.optString("point"));
            textPoint.setText("คุณมี "+totalPoint+" EPSON POINT");
        }

        return view;
    }

    /**
     * Forwards to the host only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is simply not notified.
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
     * Optional callback for the hosting activity to receive interactions
     * from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void showPointDialog() {
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so only the
     * latter touches views and preferences.
     */
    private class PostRequestGift extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(String... params) {
            // The endpoint is a path appended to the configured site URL.
            String uploadURL = application.siteUrl+"member/jrequestgift";
            StringBuffer result = new StringBuffer();
            // The two profiles name the id differently ("pf_id" against "pfid"). With neither
            // profile present, the id is sent empty.
            String pfId = "";
            try {
                if (application.juserProfile != null) {
                    pfId = application.juserProfile.optString("pf_id", "");
                } else if (application.jsaveProfile != null) {
                    pfId = application.jsaveProfile.optString("pfid", "");
                }


                OkHttpClient client = new OkHttpClient();
                // Numbers are sent as text through string concatenation. total_point is the
                // balance held before this redemption.
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("pf_id", pfId)
                        .addFormDataPart("name", name)
                        .addFormDataPart("phone", phone)
                        .addFormDataPart("email", email)
                        .addFormDataPart("address", address)
                        .addFormDataPart("gift", gift)
                        .addFormDataPart("point", point+"")
                        .addFormDataPart("total_point", totalPoint+"")
                        .build();

                Request request = new Request.Builder().url(uploadURL).post(requestBody).build();

                // The body is rendered into a separate buffer for logging; the call below writes
                // it again when sending.
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                Log.e("PostRequestGift","req: "+buffer.readUtf8());

                // Blocks the worker thread. The HTTP status is not inspected, so any body is
                // handed to onPostExecute. Every exception in this block returns null instead.
                Response response = client.newCall(request).execute();
                result.append(response.body().string());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String resultJSON) {
            try {
                // the response carries the stored password, so only its size is logged
                Log.e("PostRequestGift", "response length:"+(resultJSON != null ? resultJSON.length() : 0));
                // A null or non-JSON result throws here, and the catch below turns it into the
                // connection toast.
                JSONObject mainResult = new JSONObject(resultJSON);

                // A missing "status" key also throws into the catch rather than reaching the else
                // branch.
                if (mainResult.getString("status").equals("SUCCESS")) {
                    // The server's returned model replaces the in-memory profile wholesale, so it
                    // must carry every field later screens read.
                    application.juserProfile = mainResult.getJSONObject("models");

                    // Preferences use short keys (pfid, point, ...) while the model uses
                    // pf_-prefixed ones. Any stored password entry is removed, and commit writes
                    // synchronously before the UI updates.
                    SharedPreferences pref = application.getSharedPreferences("PROFILE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString("pfid", application.juserProfile.optString("pf_id"));
                    editor.putString("name", application.juserProfile.optString("pf_name"));
                    editor.putString("email", application.juserProfile.optString("pf_email"));
                    editor.putString("fbid", application.juserProfile.optString("pf_fbid"));
                    editor.putString("googleid", application.juserProfile.optString("pf_googleid"));
                    editor.putString("phone", application.juserProfile.optString("pf_phone"));
                    editor.remove("password");
                    editor.putString("picture", application.juserProfile.optString("pf_picture"));
                    editor.putString("point", application.juserProfile.optString("pf_point"));
                    editor.commit();

                    // The balance comes from the server's value, so the next reward check uses the
                    // post-redemption total.
                    totalPoint = Integer.parseInt(application.juserProfile.optString("pf_point"));
                    textPoint.setText("คุณมี "+totalPoint+" EPSON POINT");
                    layoutThank.setVisibility(View.VISIBLE);
                } else {
                    // Any status other than exactly "SUCCESS" leaves the profile, preferences and
                    // balance untouched.
                    Toast.makeText(application, "แลกของรางวัลไม่สำเร็จ", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Covers a null result, unparsable JSON, missing keys and a non-numeric pf_point
                // alike.
                Toast.makeText(application, "ไม่พบข้อมูล หรือไม่สามารถเชื่อมต่อเซิร์ฟเวอร์ได้", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
