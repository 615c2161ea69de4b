package th.co.calvanor.catalogue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * Shows one page in a WebView: for NEWSEVENT the nw_detail of the news item at index param2 of
 * application.jarrNews, else the asset named by param2. param1 is recorded as the parent page, so
 * that the back key returns to the screen it came from.
 */
public class WebviewFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    MainApplication application;
    WebView webView;

    public WebviewFragment() {
        // Required empty public constructor
    }

    public static WebviewFragment newInstance(String param1, String param2) {
        WebviewFragment fragment = new WebviewFragment();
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
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        application = (MainApplication) getActivity().getApplicationContext();
        ((MainActivity) getActivity()).updateParentPage(mParam1);

        webView = (WebView) view.findViewById(R.id.webView);
        if (mParam1.equals("NEWSEVENT")) {
            JSONObject news = application.jarrNews.optJSONObject(Integer.parseInt(mParam2));
            webView.loadDataWithBaseURL(null, news.optString("nw_detail"), "text/html", "UTF-8", null);
        } else {
            webView.loadUrl("file:///android_asset/" + mParam2);
        }
        return view;
    }
}
