/*
 * Hosts the main screens in one container that a bottom navigation bar swaps between, starting on
 * the home screen. On creation it loads the service list from a bundled JSON asset into the
 * application and starts a background fetch that replaces the application's product list when the
 * server answers SUCCESS. It also stores the screen size for other screens. Fragments call
 * updateParentPage to record where back should lead, and onBackPressed reads that tag to swap in
 * the matching screen instead of leaving.
 */
package th.co.calvanor.catalogue;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    MainApplication application;
    /**
     * Back-navigation tags set through updateParentPage. An empty parentPage means back leaves the
     * activity, and only parentPage is read by onBackPressed.
     */
    String parentPage = "",parentPage2nd = "",parentPage3rd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        application = (MainApplication)getApplicationContext();
        // Runs synchronously on the main thread from the bundled asset, so jarrService is filled
        // before the first fragment is committed.
        loadServiceData();
        try {
            // The product list is fetched off the main thread; until that fetch succeeds,
            // jarrProduct keeps whatever it held before.
            new GetProductData().execute((String) null);
        } catch (Exception e) {
        }

        DisplayMetrics metrics = new DisplayMetrics();
        // Pixel size of the default display, stored on the application object for other screens to
        // read.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        application.screenHeight = metrics.heightPixels;
        application.screenWidth = metrics.widthPixels;

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        Fragment selectedFragment = HomeFragment.newInstance(null,null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Home is the first screen every time this activity is created.
        transaction.replace(R.id.container, selectedFragment);
        transaction.commit();

    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            Fragment selectedFragment = null;
            // Each tab builds a fresh fragment with no arguments and replaces the container's
            // contents.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    selectedFragment = HomeFragment.newInstance(null,null);
                    break;
                case R.id.navigation_service:
                    selectedFragment = ServiceFragment.newInstance(null,null);
                    break;
                case R.id.navigation_product:
                    selectedFragment = CategoryFragment.newInstance(null,null);
                    break;
                case R.id.navigation_news:
                    selectedFragment = NewsEventFragment.newInstance(null,null);
                    break;
                case R.id.navigation_profile:
                    selectedFragment = ProfileFragment.newInstance(null,null);
                    break;
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, selectedFragment);
            transaction.commit();

            // Returning true marks the tapped item as selected in the bar.
            return true;
        }

    };

    /**
     * Maps the recorded parent tag to a screen. For example, a tag of SUBCAT,12 is split on the
     * comma and reopens SubcategoryFragment with PRODUCT and 12. An unrecognised tag that is not
     * empty falls back to the category list.
     */
    public void onBackPressed() {
        if(parentPage.equals("HOME")){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, HomeFragment.newInstance(null,null));
            transaction.commit();
        }
        else if(parentPage.startsWith("SUBCAT")){
            // The tag must carry an id after the comma, because data[1] is read without a length
            // check.
            String[] data = parentPage.split("\\,");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, SubcategoryFragment.newInstance("PRODUCT",data[1]));
            transaction.commit();
        }
        else if(parentPage.equals("NEWS")){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, NewsEventFragment.newInstance(null,null));
            transaction.commit();
        }
        else if(parentPage.equals("NEWSEVENT")){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, NewsEventFragment.newInstance(null,null));
            transaction.commit();
        }
        else if(parentPage.equals("FAQ")){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, ServiceFragment.newInstance(null, null));
            transaction.commit();
        }
        else if(parentPage.equals("PRODUCT")){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, CategoryFragment.newInstance(null,null));
            transaction.commit();
        }
        else if(parentPage.equals("")){
            // No page has recorded a parent yet: back leaves, as on any first screen.
            super.onBackPressed();
        }
        else{
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, CategoryFragment.newInstance(null,null));
            transaction.commit();
        }
    }

    /**
     * Overwrites only the positions passed. For example, updateParentPage("NEWS") sets parentPage
     * and leaves parentPage2nd and parentPage3rd as they were, and a call with no arguments
     * changes nothing.
     */
    public void updateParentPage(String... pageTag){
        if(pageTag.length>0){
            parentPage  = pageTag[0];
        }
        if(pageTag.length>1){
            parentPage2nd  = pageTag[1];
        }
        if(pageTag.length>2){
            parentPage3rd  = pageTag[2];
        }
    }

    public void loadProductData() {
        try {
            // If the asset cannot be read or parsed, the exception is swallowed and jarrProduct is
            // left unchanged.
            application.jarrProduct = new JSONArray(loadJSONFromAsset("product_2019.json"));
        } catch (Exception e) {
        }
    }
    public void loadServiceData() {
        try {
            // A null or malformed asset makes the JSONArray constructor throw; the empty catch
            // leaves jarrService as it was.
            application.jarrService = new JSONArray(loadJSONFromAsset("service_2019.json"));
        } catch (Exception e) {
        }
    }

    /**
     * Sizes the buffer with available() and fills it with a single read, then decodes it as UTF-8.
     * It returns null if opening or reading fails, and the loaders above then keep their old
     * lists.
     */
    public String loadJSONFromAsset(String seekFile) {
        String json = null;
        try {
            InputStream is = getAssets().open(seekFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Reads a file under the external storage root line by line and ends every line with a
     * newline, including the last. On an I/O error it returns whatever was read so far, which is
     * empty if the file could not be opened.
     */
    public String read(String fileName) {
        File externalStorageDir = Environment.getExternalStorageDirectory();
        File myFile = new File(externalStorageDir , fileName);

        StringBuilder fileInput = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(myFile));
            String strLine;
            while ((strLine = br.readLine()) != null)  {
                fileInput.append(strLine).append('\n');
            }
            br.close();
        }
        catch (IOException e) {
        }
        return fileInput.toString();
    }

    private class GetProductData extends AsyncTask<String, Integer, String> {

        ProgressDialog dialog ;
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
                        .addFormDataPart("usercode", "")
                        .build();

                Request request = new Request.Builder()
                        .url(application.siteUrl+"product/jlist")
                        .post(requestBody)
                        .build();

                // execute blocks this background thread; any failure is caught below and leaves
                // responseString null.
                Response response = client.newCall(request).execute();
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
                Log.d("GetContent","response:"+response);
                JSONObject json = new JSONObject(response);
                // Only a SUCCESS reply replaces jarrProduct. Any other status, a parse error, or a
                // null response from a failed request leaves it as it was.
                if(json.getString("status").equals("SUCCESS")){
                    application.jarrProduct = json.getJSONArray("models");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
