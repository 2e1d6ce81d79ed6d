/*
 * Walks WelcomeActivity's ViewPager with its next button and checks, for each page, the title
 * shown, the button text and that the welcome flag is still set. Leaving, either by clicking past
 * the last page or by pressing back, must clear the flag, finish the activity and start
 * MainActivity. texts collects every TextView's text in a fragment's view tree, so a page's title
 * can be found without knowing its view ids.
 */
package io.telrenix.tursimo;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.activities.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The welcome pages, three of them; the button moves on, and the last page or back clears the
 * welcome flag and goes on to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomePagesJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void buttonGoesThroughThreePagesThenOnToTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_welcome);
        Button next = (Button) activity.findViewById(R.id.button_next);
        // The pager holds exactly three pages.
        assertEquals(3, pager.getAdapter().getCount());

        int[] titles = {R.string.welcome_first_title, R.string.welcome_second_title,
                R.string.welcome_third_title};
        for (int page = 0; page < titles.length; page++) {
            // Lets the page change from the previous click settle before the current item is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            // The fragment the adapter keeps for the current page.
            Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            assertTrue(texts(shown.getView()).contains(context.getString(titles[page])));
            // The first two pages show the next label and the last one shows the start label.
            assertEquals(context.getString(page < 2 ? R.string.welcome_next : R.string.welcome_start),
                    next.getText().toString());
            // The flag stays set until the user actually leaves the welcome screen.
            assertTrue(AppPreferences.getWelcomeFlag(context));
            assertFalse(activity.isFinishing());
            // The click on the last page is the one that leaves the screen, checked after the
            // loop.
            next.performClick();
        }

        assertTrue(activity.isFinishing());
        assertFalse(AppPreferences.getWelcomeFlag(context));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backSkipsToTheApp() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Back on the first page skips the remaining pages.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(AppPreferences.getWelcomeFlag(activity));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Collects text depth-first from the whole tree; a Button is a TextView, so button labels are
     * included too.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
