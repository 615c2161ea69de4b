/*
 * Signs a user in by one of three routes and then opens MainActivity: an email and password
 * checked by the server, a Google account, or a Facebook profile. Each route copies the user's
 * details into the post fields on the main thread before starting a background task, which reads
 * those fields to build its form post. On a SUCCESS reply both tasks put the returned models
 * object into the application's juserProfile and copy its fields into the PROFILE preferences.
 * onCreate also signs out of both social SDKs and shows a welcome slider only on the first launch.
 */
package th.co.calvanor.catalogue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.DrawableBanner;
import ss.com.bannerslider.events.OnBannerClickListener;
import ss.com.bannerslider.views.BannerSlider;

public class LoginActivity extends AppCompatActivity {

    MainApplication application;
    /**
     * Values for the next form post, written on the main thread and read by the background tasks,
     * so they must be set before execute is called. postPicture is not set in onCreate, so it
     * stays null until a social route assigns it.
     */
    String postFbId,postGoogleId,postIgId,postName,postPhone,postEmail,postLineId,postUserId,postPassword,postPicture;
    EditText textUserId,textPassword;
    Button btnLogin,btnForgot,btnRegister;
    FrameLayout layoutGuide;
    Button btnClose;
    Button btnCloseGuide;
    ArrayList<Banner> arrPhotos;
    TextView textIconUsername,textIconPassword,textIconEmail;

    //facebook
    LoginButton btnFBLogin;
    /**
     * Receives the activity results that onActivityResult forwards and passes them to the Facebook
     * login button's callback; without that forwarding the callback registered below would not be
     * reached.
     */
    CallbackManager callbackManager;
    /**
     * A ProfileTracker begins tracking when it is constructed, so creating it here is enough for
     * onCurrentProfileChanged to run once a Facebook login sets the current profile.
     */
    ProfileTracker profileTracker;

    //google
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that tags the Google sign-in intent, so onActivityResult can pick out its
     * result among the others it receives.
     */
    int RC_SIGN_IN = 100;
    SignInButton signInButton;
    GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        application = (MainApplication)getApplicationContext();
        // Empty strings rather than null, because each of these is sent as a form part value by
        // the tasks below.
        postFbId = "";
        postGoogleId = "";
        postIgId = "";
        postName = "";
        postPhone = "";
        postEmail = "";
        postLineId = "";
        postUserId = "";
        postPassword = "";

        //facebook login
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Clears any earlier Facebook session, so each visit starts signed out and a new login
        // produces a fresh profile change for the tracker below.
        LoginManager.getInstance().logOut();
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // The profile is null when the user is signed out; only a real profile is sent to
                // the server.
                if(currentProfile != null) {
                    Log.e("LoginActivity", "currentProfile: " + currentProfile.toString());
                    postFbId = currentProfile.getId();
                    postName = currentProfile.getName();
                    postPhone = "";
                    postEmail = "";
                    postLineId = "";
                    // Asks for a 200 by 200 pixel picture address. Phone, email and line id are
                    // sent blank because the profile object does not supply them.
                    postPicture = currentProfile.getProfilePictureUri(200, 200).toString();
                    postPassword = "";
                    try {
                        // The save runs on a background thread; PostSaveProfile.onPostExecute
                        // handles the reply and opens MainActivity on success.
                        new PostSaveProfile().execute((String) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // end login facebook

        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome.ttf");

        postUserId = "";
        postPassword = "";
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read here on the main thread, at click time, because the task's
                // doInBackground must not touch views.
                postUserId = textUserId.getText().toString();
                postPassword = textPassword.getText().toString();
                try {
                    // Failures of the request itself are reported by the task's own toasts; this
                    // catch only covers starting the task.
                    new PostCheckLogin().execute((String) null);
                } catch (Exception e) {
                }
            }
        });
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                // Registration opens on top of this screen, so back from it returns here.
                startActivity(intent);
            }
        });

        btnForgot = (Button) findViewById(R.id.btnForgot);
        btnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,ForgotActivity.class);
                startActivity(intent);
            }
        });

        textUserId = findViewById(R.id.textUsername);
        textPassword = findViewById(R.id.textPassword);

        textIconUsername = (TextView) findViewById(R.id.textIconUsername);
        textIconPassword = (TextView) findViewById(R.id.textIconPassword);
        textIconEmail = findViewById(R.id.textIconEmail);

        textIconUsername.setTypeface(font);
        textIconPassword.setTypeface(font);
        textIconEmail.setTypeface(font);

        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setTypeface(font);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                startActivity(intent);
                // finish removes the login screen, so back from MainActivity does not return to
                // it.
                finish();
            }
        });


        layoutGuide = (FrameLayout) findViewById(R.id.layoutGuide);
        btnCloseGuide = (Button) findViewById(R.id.btnCloseGuide);
        btnCloseGuide.setTypeface(font);
        btnCloseGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE hides the guide but keeps its space in the layout, unlike GONE.
                layoutGuide.setVisibility(View.INVISIBLE);
            }
        });

        btnFBLogin = (LoginButton) findViewById(R.id.login_button);
        // Email needs its own permission; public_profile covers the id, name and picture that the
        // profile tracker reads.
        btnFBLogin.setReadPermissions(Arrays.asList(
                "public_profile","email"));
        // Callback registration
        btnFBLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("LoginActivity","loginResult: "+loginResult.toString());
                GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                Log.e("GraphResponse",object.toString());
                                Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });

        // google sign in
        // Configure sign-in to request the user's ID token and email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(LoginActivity.this, gso);
        // Signs out of Google on each visit, so the next sign-in intent asks for an account
        // instead of reusing the previous one.
        mGoogleSignInClient.signOut();

        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_ICON_ONLY);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The result comes back through onActivityResult tagged with RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
        // end google sign in

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SLIDER",MODE_PRIVATE);
        String sliderStatus = prefs.getString("slider", "");
        // The SLIDER flag is empty on the first launch, so the banners load once. The flag is
        // written in this same block, so every later launch skips it and the slider gets no
        // banners.
        if(!sliderStatus.equals("opened"))
        {
            BannerSlider bannerSlider = (BannerSlider) findViewById(R.id.bannerSlider);
            bannerSlider.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void onClick(int position) {

                }
            });
            arrPhotos = new ArrayList<>();
            arrPhotos.add(new DrawableBanner(R.drawable.point_m1));
            arrPhotos.add(new DrawableBanner(R.drawable.point_m2));
            arrPhotos.add(new DrawableBanner(R.drawable.point_m3));
            bannerSlider.setBanners(arrPhotos);
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("SLIDER", MODE_PRIVATE).edit();
            editor.putString("slider", "opened");
            // commit writes synchronously, so the flag is stored before onCreate returns.
            editor.commit();
        }
    }

    // handle google sign in
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Requests that are neither Facebook's nor RC_SIGN_IN pass through here and are otherwise
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("LoginActivity","onActivityResult...");
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The returned task is already complete; handleSignInResult calls getResult on it,
            // which throws ApiException when the sign-in failed or was cancelled.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Copies the Google account into the post fields and starts the save. On ApiException it only
     * logs the status code, and the user stays on this screen.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            postFbId = "";
            postGoogleId = account.getId();
            postName = account.getDisplayName();
            postPhone = "";
            postEmail = account.getEmail();
            postLineId = "";
            // An account without a photo has a null photo URL, which is sent as an empty string.
            postPicture = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
            postPassword = "";
            try {
                new PostSaveProfile().execute((String) null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Signed in successfully, show authenticated UI.
            Intent intent = new Intent(LoginActivity.this,MainActivity.class);
            startActivity(intent);
            // Navigation here does not wait for the save task; that task's onPostExecute still
            // runs after finish and handles the reply.
            finish();
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.e("LoginActivity", "signInResult:failed code=" + e.getStatusCode());
        }
    }
    //end google sign in

    private class PostSaveProfile extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client;
            String responseString = null;
            try {
                client = new OkHttpClient();

                String pf_id = "";
                try {
                    // optString gives an empty string for a missing key, and the catch covers
                    // juserProfile being null, so pf_id is never null here.
                    pf_id = application.juserProfile.optString("pf_id");
                }
                catch (Exception ex){
                    pf_id = "";
                }

                // Every part value except pf_id comes from the post fields set on the main thread
                // before execute.
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("pf_id", pf_id)
                        .addFormDataPart("name", postName)
                        .addFormDataPart("email", postEmail)
                        .addFormDataPart("fbid", postFbId)
                        .addFormDataPart("googleid", postGoogleId)
                        .addFormDataPart("phone", postPhone)
                        .addFormDataPart("lineid", postLineId)
                        .addFormDataPart("picture_url", postPicture)
                        .addFormDataPart("password",postPassword)
                        .build();

                // The endpoint path is appended to the application's siteUrl.
                Request request = new Request.Builder()
                        .url(application.siteUrl+"member/jsave")
                        .post(requestBody)
                        .build();
                //debug
                Buffer sink = new Buffer();
                request.body().writeTo(sink);
                Log.e("PostSaveProfile","req: "+ sink.readUtf8());
                // execute blocks this background thread until the server replies. Any network or
                // I/O failure is caught below and leaves responseString null.
                Response response = client.newCall(request).execute();
                responseString = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null return makes the JSON parse in onPostExecute fail, so its catch shows the
            // connection error toast.
            return responseString;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String response) {
            // response is a string response from the server
            try {
                // the response carries the stored password, so only its size is logged
                Log.e("PostSaveProfile","response length:"+(response != null ? response.length() : 0));
                JSONObject json = new JSONObject(response);
                // getString throws if status is missing, which also leads to the error toast; any
                // other status shows the login-failed toast.
                if(json.getString("status").equals("SUCCESS")){
                    // The models object becomes the shared profile, and the next save reads its
                    // pf_id from it.
                    application.juserProfile = json.getJSONObject("models");
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("PROFILE", MODE_PRIVATE).edit();
                    editor.putString("pfid", application.juserProfile.optString("pf_id"));
                    editor.putString("name", application.juserProfile.optString("pf_name"));
                    editor.putString("email", application.juserProfile.optString("pf_email"));
                    editor.putString("fbid", application.juserProfile.optString("pf_fbid"));
                    editor.putString("googleid", application.juserProfile.optString("pf_googleid"));
                    editor.putString("phone",application.juserProfile.optString("pf_phone"));
                    // No password is written to PROFILE; any value left under this key is removed.
                    editor.remove("password");
                    editor.putString("picture",application.juserProfile.optString("pf_picture"));
                    // commit is synchronous, so the PROFILE values are on disk before MainActivity
                    // starts and reads them.
                    editor.commit();
                    Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "เข้าสู่ระบบไม่สำเร็จ", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, "ไม่พบข้อมูล หรือไม่สามารถเชื่อมต่อเซิร์ฟเวอร์ได้", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the email and password typed on this screen against member/jverify. Its reply is
     * handled exactly as PostSaveProfile's is: on SUCCESS the profile is stored and MainActivity
     * opens.
     */
    private class PostCheckLogin extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client;
            String responseString = null;
            try {
                client = new OkHttpClient();


                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("email", postUserId)
                        .addFormDataPart("password",postPassword)
                        .build();

                Request request = new Request.Builder()
                        .url(application.siteUrl+"member/jverify")
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                // A failure here leaves responseString null, which onPostExecute reports with the
                // connection error toast.
                responseString = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String response) {
            // response is a string response from the server
            try {
                // the response carries the stored password, so only its size is logged
                Log.e("PostCheckLogin","response length:"+(response != null ? response.length() : 0));
                JSONObject json = new JSONObject(response);
                // Any status other than SUCCESS, including wrong credentials, shows the
                // login-failed toast and leaves the user on this screen.
                if(json.getString("status").equals("SUCCESS")){
                    application.juserProfile = json.getJSONObject("models");
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("PROFILE", MODE_PRIVATE).edit();
                    editor.putString("pfid", application.juserProfile.optString("pf_id"));
                    editor.putString("name", application.juserProfile.optString("pf_name"));
                    editor.putString("email", application.juserProfile.optString("pf_email"));
                    editor.putString("fbid", application.juserProfile.optString("pf_fbid"));
                    editor.putString("googleid", application.juserProfile.optString("pf_googleid"));
                    editor.putString("phone",application.juserProfile.optString("pf_phone"));
                    editor.remove("password");
                    editor.putString("picture",application.juserProfile.optString("pf_picture"));
                    // The profile must be committed before MainActivity starts, since commit
                    // blocks until the write is done.
                    editor.commit();
                    Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "เข้าสู่ระบบไม่สำเร็จ", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, "ไม่พบข้อมูล หรือไม่สามารถเชื่อมต่อเซิร์ฟเวอร์ได้", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
