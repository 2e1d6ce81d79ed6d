/*
 * Builds one welcome screen page whose layout depends on the page index stored in its arguments;
 * createInstance stores the index, and onCreateView picks the first, second or third layout for 0,
 * 1 or 2.
 */
package io.telrenix.tursimo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.telrenix.tursimo.R;

public class WelcomePageFragment extends Fragment {

    private static final String FRAGMENT_PAGE = "fragment_page";
    /**
     * Matches the three cases handled in onCreateView, pages 0 to 2.
     */
    public static final int NUMBER_OF_PAGES = 3;

    public static WelcomePageFragment createInstance(int pageNumber) {
        WelcomePageFragment pageFragment = new WelcomePageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_PAGE, pageNumber);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Arguments are set only by createInstance, so the fragment must be created through it.
        Bundle bundle = getArguments();
        if (bundle.containsKey(FRAGMENT_PAGE)) {
            int page = bundle.getInt(FRAGMENT_PAGE);
            switch (page) {
                case 0:
                    return inflater.inflate(R.layout.fragment_welcome_first_page, container, false);
                case 1:
                    return inflater.inflate(R.layout.fragment_welcome_second_page, container, false);
                case 2:
                    return inflater.inflate(R.layout.fragment_welcome_third_page, container, false);
            }
        }
        // Any other page number, or a missing key, shows a plain text view with a generic error
        // message instead of a page layout.
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.error_something_went_wrong);
        return textView;

    }
}
