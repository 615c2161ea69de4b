/*
 * Builds the profile screen from MainApplication state once, when the view is created, so a later
 * change to the member shows only after the view is rebuilt. showMember fills the four fields for
 * either member source and hides the log-in button. The branch with no member hides the fields and
 * the edit button instead. Both buttons only start another activity.
 */
package th.co.calvanor.catalogue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The Profile tab: the member of this session (application.juserProfile, pf_* keys) or else the
 * one kept in the PROFILE preferences (application.jsaveProfile, their keys), with a button to
 * ProfileEditActivity; with no member, a button to LoginActivity.
 */
public class ProfileFragment extends Fragment {
    /**
     * This is set in onCreateView, and both profile JSON objects are read from it.
     */
    MainApplication application;
    TextView textName, textEmail, textPhone, textPoint;
    Button btnEdit, btnLogin;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /** The parameters are not used: the screen is the same for every caller. */
    public static ProfileFragment newInstance(String param1, String param2) {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        application = (MainApplication) getActivity().getApplicationContext();

        textName = (TextView) view.findViewById(R.id.textName);
        textEmail = (TextView) view.findViewById(R.id.textEmail);
        textPhone = (TextView) view.findViewById(R.id.textPhone);
        textPoint = (TextView) view.findViewById(R.id.textPoint);
        btnEdit = (Button) view.findViewById(R.id.btnEdit);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);

        // The session member wins even when a saved profile also exists. optString returns an
        // empty string for a missing key, so a member without pf_point shows " POINT".
        if (application.juserProfile != null) {
            showMember(application.juserProfile.optString("pf_name"), application.juserProfile.optString("pf_email"),
                    application.juserProfile.optString("pf_phone"), application.juserProfile.optString("pf_point"));
        } else if (application.jsaveProfile != null) {
            showMember(application.jsaveProfile.optString("name"), application.jsaveProfile.optString("email"),
                    application.jsaveProfile.optString("phone"), application.jsaveProfile.optString("point"));
        } else {
            // This is the only branch that leaves btnLogin visible, because showMember hides it in
            // the other two.
            textName.setVisibility(View.GONE);
            textEmail.setVisibility(View.GONE);
            textPhone.setVisibility(View.GONE);
            textPoint.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }

        // The listener is attached even when btnEdit is GONE, and a GONE view cannot be tapped.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProfileEditActivity.class));
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        return view;
    }

    /**
     * Both member sources come through here, so they differ only in the JSON keys they read.
     */
    private void showMember(String name, String email, String phone, String point) {
        textName.setText(name);
        textEmail.setText(email);
        textPhone.setText(phone);
        // For example, a point value of "50" is shown as "50 POINT".
        textPoint.setText(point + " POINT");
        btnLogin.setVisibility(View.GONE);
    }
}
