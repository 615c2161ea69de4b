/*
 * Lets a member set a new password for an email address and, on success, refreshes the saved
 * profile. A tap on the submit button copies the email and password into fields, which a
 * background task posts as a multipart form to the site's reset endpoint. When the reply reports
 * success, its profile object replaces the one in the shared application object, the stored
 * profile preferences are rewritten without a password, and the screen closes; otherwise a short
 * toast is shown.
 */
package th.co.calvanor.catalogue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ForgotActivity extends AppCompatActivity {

    MainApplication application;
    /**
     * Set on the main thread by the submit handler before the task starts, then read by the
     * background task.
     */
    String postEmail;
    String postPassword;

    TextView textIconEmail;
    TextView textIconPassword;
    TextView textIconRePassword;
    EditText textEmail;
    EditText textPassword;
    EditText textRePassword;
    Button btnClose;
    Button btnForgot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot);
        application = (MainApplication) getApplicationContext();

        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome.ttf");

        textIconEmail = (TextView) findViewById(R.id.textIconEmail);
        textIconPassword = (TextView) findViewById(R.id.textIconPassword);
        textIconRePassword = (TextView) findViewById(R.id.textIconRePassword);
        textIconEmail.setTypeface(font);
        textIconPassword.setTypeface(font);
        textIconRePassword.setTypeface(font);

        textEmail = (EditText) findViewById(R.id.textEmail);
        textPassword = (EditText) findViewById(R.id.textPassword);
        textRePassword = (EditText) findViewById(R.id.textRePassword);

        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setTypeface(font);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnForgot = (Button) findViewById(R.id.btnForgot);
        btnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                postEmail = textEmail.getText().toString();
                postPassword = textPassword.getText().toString();
                String postRetry = textRePassword.getText().toString();

                // The request is sent only when both password boxes match and are not empty;
                // otherwise the tap does nothing.
                if (postPassword.equals(postRetry) && !postPassword.equals("")) {
                    try {
                        new PostResetPassword().execute((String) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });


    }

    private class PostResetPassword extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {

        }

        protected String doInBackground(String... args) {

            // Stays null when the request throws, which onPostExecute then treats as a failure.
            String responeBody = null;

            try {
                OkHttpClient client = new OkHttpClient();

                // The server receives the email and new password as multipart form fields.
                RequestBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("email", postEmail)
                        .addFormDataPart("password", postPassword)
                        .build();

                Request request = new Request.Builder()
                        .url(application.siteUrl + "member/jreset")
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                // Read here on the background thread, since reading the body performs network
                // input.
                responeBody = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return responeBody;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(String result) {
            try {
                // the response carries the stored password, so only its size is logged
                Log.e("PostResetPassword", "response length:" + (result != null ? result.length() : 0));

                // A null or non-JSON reply makes parsing throw and leads to the connection-failure
                // toast in the catch.
                JSONObject jsonObject = new JSONObject(result);

                // Only the status value SUCCESS counts as success; any other value shows the
                // failure toast.
                if(jsonObject.getString("status").equals("SUCCESS")) {

                    application.juserProfile = jsonObject.getJSONObject("models");

                    // Rewrites the "PROFILE" preferences from the returned profile so the rest of
                    // the app sees the updated member.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("PROFILE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pfid", application.juserProfile.optString("pf_id"));
                    editor.putString("name", application.juserProfile.optString("pf_name"));
                    editor.putString("email", application.juserProfile.optString("pf_email"));
                    editor.putString("fbid", application.juserProfile.optString("pf_fbid"));
                    editor.putString("googleid", application.juserProfile.optString("pf_googleid"));
                    editor.putString("phone", application.juserProfile.optString("pf_phone"));
                    // Any previously stored password is removed instead of being replaced.
                    editor.remove("password");
                    editor.putString("picture", application.juserProfile.optString("pf_picture"));
                    // commit writes the preferences synchronously before the activity finishes.
                    editor.commit();

                    finish();
                } else {
                    Toast.makeText(ForgotActivity.this, "เปลี่ยนรหัสผ่านไม่สำเร็จ", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ForgotActivity.this, "ไม่พบข้อมูล หรือไม่สามารถเชื่อมต่อเซิร์ฟเวอร์ได้", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
