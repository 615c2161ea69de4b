/*
 * Service tab with two buttons, each of which replaces the fragment in R.id.container through
 * show. The region button gives RegionFragment null arguments. The FAQ button passes "FAQ" as the
 * parent page, so WebviewFragment loads the faq.html asset rather than a news item.
 */
package th.co.calvanor.catalogue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * The Service tab: one button opens the service-centre regions, the other the FAQ page.
 */
public class ServiceFragment extends Fragment {
    Button btnService;
    Button btnFaq;

    public ServiceFragment() {
        // Required empty public constructor
    }

    /** The parameters are not used: the screen is the same for every caller. */
    public static ServiceFragment newInstance(String param1, String param2) {
        return new ServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);

        btnService = (Button) view.findViewById(R.id.btnService);
        btnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RegionFragment is given null arguments, so it is created the same way wherever
                // it is opened from.
                show(RegionFragment.newInstance(null, null));
            }
        });

        btnFaq = (Button) view.findViewById(R.id.btnFaq);
        btnFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(WebviewFragment.newInstance("FAQ", "faq.html"));
            }
        });
        return view;
    }

    /**
     * This is the same replace-and-commit as ListScreenFragment.show, with no back-stack entry.
     */
    private void show(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
