package in.mivinor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import in.mivinor.R;

/**
 * Shows a web page inside the app, with its title as the screen title. Links on the page open in
 * the same view.
 */
public class LoadWebViewFragment extends Fragment {
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    public LoadWebViewFragment() {
    }

    public LoadWebViewFragment(String url, String title) {
        // Kept in the arguments so a re-created fragment shows the same page
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_load_web_view, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (getActivity() != null && args.getString(ARG_TITLE) != null) {
            getActivity().setTitle(args.getString(ARG_TITLE));
        }

        WebView webView = rootView.findViewById(R.id.loadWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (args.getString(ARG_URL) != null) {
            webView.loadUrl(args.getString(ARG_URL));
        }
        return rootView;
    }
}
