/*
 * Shows the welcome pages in a pager with one button that reads "next" or "start" depending on the
 * page. The button and back both end in leave(), which clears the welcome flag so that
 * MainActivity no longer redirects here, and then opens MainActivity.
 */
package io.telrenix.tursimo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import io.telrenix.tursimo.AppPreferences;
import io.telrenix.tursimo.R;
import io.telrenix.tursimo.adapters.WelcomePagerAdapter;
import io.telrenix.tursimo.fragments.WelcomePageFragment;

/**
 * The welcome pages. The button moves to the next page; on the last one, or with back, the
 * welcome flag is cleared and the app goes on to MainActivity.
 */
public class WelcomeActivity extends AppCompatActivity {

    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        pager = (ViewPager) findViewById(R.id.pager_welcome);
        pager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
        // The listener fires only on page changes, so the label for the first page is set by the
        // call at the end of onCreate.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showButtonText(position);
            }
        });

        nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page next equals NUMBER_OF_PAGES, so the click leaves instead of
                // paging.
                int next = pager.getCurrentItem() + 1;
                if (next < WelcomePageFragment.NUMBER_OF_PAGES) {
                    pager.setCurrentItem(next);
                } else {
                    leave();
                }
            }
        });
        // Sets the label for the page shown at start, which is page 0 on a first launch.
        showButtonText(pager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        // Back leaves from any page, so the user can skip the remaining pages; it also clears the
        // flag.
        leave();
    }

    private void showButtonText(int position) {
        // Only the last position, NUMBER_OF_PAGES - 1, gets the start label.
        nextButton.setText(position < WelcomePageFragment.NUMBER_OF_PAGES - 1 ?
                R.string.welcome_next : R.string.welcome_start);
    }

    private void leave() {
        // The flag is cleared before MainActivity starts, because its onCreate checks the flag and
        // would send the user straight back here.
        AppPreferences.setWelcomeFlag(this, false);
        // CLEAR_TOP returns to a MainActivity already open (from the navigation panel); on a first
        // run it starts one.
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
        finish();
    }
}
