/*
 * Inflates the login guide layout and adds no behavior of its own beyond showing it.
 */
package th.co.calvanor.catalogue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LoginGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_guide);

    }
}
