/*
 * Shows the profile edit layout and adds no behavior of its own beyond inflating it.
 */
package th.co.calvanor.catalogue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
    }
}
