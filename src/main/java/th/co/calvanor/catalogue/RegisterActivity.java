/*
 * Registers a new member: on a Register tap the form fields are read, the two passwords are
 * compared, and a background task posts the values as a multipart form to the site's member/jsave
 * endpoint. A JSON reply with status SUCCESS becomes the current profile on the shared
 * MainApplication and is written to the PROFILE preferences before MainActivity starts and this
 * screen closes. Any other status shows the server's message, and a missing or unreadable reply
 * shows a connection-error dialog. The post fields carry the form values from the click handler to
 * the worker thread.
 */
package th.co.calvanor.catalogue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    EditText textName;
    EditText textPhone;
    EditText textEmail;
    EditText textPassword;
    EditText textRePassword;

    TextView textIconName;
    TextView textIconPhone;
    TextView textIconEmail;
    TextView textIconPassword;
    TextView textIconRePassword;

    Button btnRegister;
    Button btnClose;

    MainApplication application;

    /**
     * Written on the main thread by the Register click just before the task starts and read from
     * doInBackground; they hold empty strings from onCreate until then.
     */
    String postName;
    String postPhone;
    String postEmail;
    String postPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        application = (MainApplication) getApplicationContext();

        postName = "";
        postPhone = "";
        postEmail = "";
        postPassword = "";

        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fontawesome.ttf");
        textIconName = (TextView) findViewById(R.id.textIconName);
        textIconPhone = (TextView) findViewById(R.id.textIconPhone);
        textIconEmail = (TextView) findViewById(R.id.textIconEmail);
        textIconPassword = (TextView) findViewById(R.id.textIconPassword);
        textIconRePassword = (TextView) findViewById(R.id.textIconRePassword);
        textIconName.setTypeface(iconFont);
        textIconPhone.setTypeface(iconFont);
        textIconEmail.setTypeface(iconFont);
        textIconPassword.setTypeface(iconFont);
        textIconRePassword.setTypeface(iconFont);

        textName = (EditText) findViewById(R.id.textName);
        textPhone = (EditText) findViewById(R.id.textPhone);
        textEmail = (EditText) findViewById(R.id.textEmail);
        textPassword = (EditText) findViewById(R.id.textPassword);
        textRePassword = (EditText) findViewById(R.id.textRePassword);

        btnRegister = (Button) findViewById(R.id.btnRegister);

        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setTypeface(iconFont);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are taken as typed, with no trimming and no empty checks.
                postName = textName.getText().toString();
                postPhone = textPhone.getText().toString();
                postEmail = textEmail.getText().toString();
                postPassword = textPassword.getText().toString();
                String postRePassword = textRePassword.getText().toString();

                // Only the two password fields are compared; two empty fields match, and the
                // request is still sent.
                if(!postPassword.equals(postRePassword)){
                    AlertDialog alert = new AlertDialog.Builder(RegisterActivity.this).create();

                    alert.setCancelable(false);
                    alert.setTitle("ข้อมูลไม่ถูกต้อง");
                    alert.setMessage("รหัสผ่านและยืนยันรหัสผ่านไม่ตรงกัน");
                    // The empty listener only gives the dialog its OK button; tapping it dismisses
                    // the dialog and leaves the user on the form.
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "ตกลง", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alert.show();
                    // Stops here, so no request is sent while the passwords differ.
                    return;
                }

                try {
                    // A new task is built on every tap because an AsyncTask instance can run only
                    // once; the null argument is ignored by doInBackground.
                    new PostSaveProfile().execute((String) null);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private class PostSaveProfile extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {

        }

        protected String doInBackground(String... params) {
            String strResult = null;

            try {
                OkHttpClient client = new OkHttpClient();

                MultipartBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("name", postName)
                        .addFormDataPart("email", postEmail)
                        .addFormDataPart("phone", postPhone)
                        .addFormDataPart("password", postPassword)

                        .build();
                // The form parts carry the values captured at tap time, and the endpoint path is
                // appended to application.siteUrl.
                Request request = new Request.Builder().url(application.siteUrl + "member/jsave").post(formBody).build();

                // execute blocks this worker thread until the reply arrives. The HTTP status code
                // is not looked at; the body of any response is returned and judged later by its
                // JSON status field.
                Response response = client.newCall(request).execute();
                strResult =  response.body().string();
            } catch (Exception e) {
                // On any failure strResult stays null, which onPostExecute handles as a failed
                // request.
                e.printStackTrace();
            }
            return strResult;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        protected void onPostExecute(String result) {
            try{
                // Runs on the main thread. A null result, a body that is not a JSON object, or a
                // reply without a status string throws here, and the catch below then shows the
                // connection-error dialog.
                JSONObject jresult = new JSONObject(result);
                if(jresult.getString("status").equals("SUCCESS")){
                    // getJSONObject throws when models is missing, which also ends in the catch;
                    // on success the profile is kept on the shared application object.
                    application.juserProfile = jresult.getJSONObject("models");

                    //save to local
                    SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("PROFILE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // optString gives an empty string for any pf_ field the reply lacks, so every
                    // key is written even when blank.
                    editor.putString("pfid", application.juserProfile.optString("pf_id"));
                    editor.putString("name", application.juserProfile.optString("pf_name"));
                    editor.putString("email", application.juserProfile.optString("pf_email"));
                    editor.putString("fbid", application.juserProfile.optString("pf_fbid"));
                    editor.putString("googleid", application.juserProfile.optString("pf_googleid"));
                    editor.putString("phone", application.juserProfile.optString("pf_phone"));
                    // Clears any password saved earlier under this key, so the stored profile
                    // holds no password.
                    editor.remove("password");
                    editor.putString("picture", application.juserProfile.optString("pf_picture"));
                    // commit writes synchronously on the main thread, so the saved profile is on
                    // disk before MainActivity is started.
                    editor.commit();

                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    startActivity(intent);

                    // Finishing after startActivity removes the register screen, so Back from
                    // MainActivity does not return to it.
                    RegisterActivity.this.finish();
                }
                else{
                    AlertDialog alert = new AlertDialog.Builder(RegisterActivity.this).create();

                    alert.setCancelable(false);
                    alert.setTitle("การลงทะเบียนไม่สำเร็จ");
                    // The failure text comes straight from the reply's message field; if that
                    // field is absent, getString throws and the generic dialog appears instead.
                    alert.setMessage(jresult.getString("message"));
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "ตกลง", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alert.show();
                }

            }
            catch (Exception e){
                e.printStackTrace();

                AlertDialog alert = new AlertDialog.Builder(RegisterActivity.this).create();
                alert.setCancelable(false);
                alert.setTitle("ไม่พบข้อมูล หรือไม่สามารถเชื่อมต่อเซิร์ฟเวอร์ได้");
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "ตกลง", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        }

    }
}
