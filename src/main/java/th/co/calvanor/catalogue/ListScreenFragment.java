/*
 * Base class for the list screens, which supplies the title, the back button and the tap handling
 * around a list whose rows and taps come from subclasses. withArguments puts the two strings into
 * the arguments Bundle, and onCreate reads them back into mParam1 and mParam2. onCreateView then
 * uses them and calls the three abstract methods. Subclasses read and replace arrays held by
 * MainApplication, so application must be set before items() is first called.
 */
package th.co.calvanor.catalogue;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * A titled list with a back button: the sub-category, province and service-centre screens.
 * param1 is the page that the back key opens, param2 the title.
 */
public abstract class ListScreenFragment extends Fragment {
    /**
     * withArguments writes under these keys and onCreate reads under them, so the two places must
     * use the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Both stay null when the fragment was created without arguments, because onCreate only reads
     * them when getArguments() is non-null.
     */
    protected String mParam1;
    protected String mParam2;

    MainApplication application;
    Button btnBack;
    TextView textTitle;
    ListView listView;

    /**
     * Generic so that each subclass's newInstance gets its own type back without a cast. Fragment
     * arguments are restored when the fragment is recreated, so the strings survive that.
     */
    static <T extends ListScreenFragment> T withArguments(T fragment, String param1, String param2) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // This has to come before items() further down, because every subclass reads application's
        // arrays there.
        application = (MainApplication) getActivity().getApplicationContext();
        ((MainActivity) getActivity()).updateParentPage(mParam1);
        // The back button's text is drawn with the fontawesome font from the app's assets, which
        // is loaded on each view creation.
        Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome.ttf");

        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textTitle.setText(mParam2);

        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setTypeface(iconFont);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(backFragment());
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        // items() is called once, here, so the rows show the application arrays as they were when
        // the view was built.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position counts from the first row of items(), and each subclass maps it
                // back to its own array index.
                onItem(position);
            }
        });
        return view;
    }

    /**
     * replace swaps out whatever fragment is in R.id.container and adds no back-stack entry.
     * commit is asynchronous, which is why the tests idle the main looper after a tap.
     */
    void show(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /** The screen that the back button opens. */
    abstract Fragment backFragment();

    /** The text of each row. */
    abstract List<String> items();

    /** A tap on the row at this position. */
    abstract void onItem(int position);
}
