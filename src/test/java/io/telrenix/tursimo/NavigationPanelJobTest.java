/*
 * Checks the navigation panel in MainActivity's drawer for a logged-in user. It covers the user
 * name and email, the count of items waiting to sync and its title, starting PostService on a tap,
 * the dialog shown when there is no network, and the links to the logger and welcome screens.
 * setUp clears both first-run flags and logs a user in before either test builds the activity. The
 * text helper reads the panel's views by id. Pending counts come from places seeded through
 * TestSupport, and each place counts together with its photo.
 */
package io.telrenix.tursimo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.telrenix.tursimo.activities.LoggerActivity;
import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.activities.WelcomeActivity;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.models.User;
import io.telrenix.tursimo.services.PostService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation panel in MainActivity's drawer shows the user, the pending count or "all
 * synced", starts the sync when tapped (no network: a dialog) and opens the logger and welcome
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationPanelJobTest {

    /**
     * Application context, used for preferences, string resources and the connectivity service.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // Both flags are set to false before any activity is built, the same way for both tests.
        AppPreferences.setWelcomeFlag(context, false);
        AppPreferences.setFirstDownloadFlag(context, false);
        User user = User.getInstance(context);
        user.setUserName("ana_perez");
        user.setEmail("ana.perez@mail.com");
        // The user is marked as logged in, so the panel shows this name and email.
        user.setIsLogged();
    }

    @Test
    public void panelShowsUserAndPendingAndSyncs() {
        // Two places, each with one photo, waiting to be sent: 4 pending.
        TestSupport.place("Playa Dorada", "Puerto Plata", "attractions", "beach", 19.77, -70.65).saveResource();
        TestSupport.place("Fortaleza", "Puerto Plata", "attractions", "museum", 19.80, -70.69).saveResource();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the panel fill in its texts and its count before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ana_perez", text(activity, R.id.text_user));
        assertEquals("ana.perez@mail.com", text(activity, R.id.text_email));
        assertEquals(context.getString(R.string.touch_for_sync), text(activity, R.id.text_title));
        assertEquals("4 pendientes por sincronizar", text(activity, R.id.text_detail));

        // With a network available, the tap starts PostService, and the detail line changes to the
        // syncing text.
        activity.findViewById(R.id.item_pending).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PostService.class.getName(), service.getComponent().getClassName());
        assertEquals(context.getString(R.string.syncing), text(activity, R.id.text_detail));

        // Once nothing is pending the panel says so.
        for (Resource resource : Resource.resourcesPending()) {
            // Clearing the pending flag on every resource and then every photo, and saving each
            // one, brings the count from 4 to 0.
            resource.setPending(false);
            resource.save();
        }
        for (Photo photo : Photo.photosPending()) {
            photo.setPending(false);
            photo.save();
        }
        // Idling after the saves gives the panel the chance to refresh its title and count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.all_synced), text(activity, R.id.text_title));
        assertEquals("0 pendientes por sincronizar", text(activity, R.id.text_detail));

        // Each panel item starts its own screen, so the next started activity is read right after
        // each click.
        activity.findViewById(R.id.item_logger).performClick();
        assertEquals(LoggerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.item_welcome).performClick();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkTapShowsDialog() {
        TestSupport.place("Playa Dorada", "Puerto Plata", "attractions", "beach", 19.77, -70.65).saveResource();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The network is removed after setup and just before the tap, so the tap shows the dialog
        // asking for an internet connection instead of starting the service.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        activity.findViewById(R.id.item_pending).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.message_internet_connection_required),
                shadowOf(dialog).getMessage().toString());
        // No service is started without a network.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // One place with one photo makes 2 pending items, and the count stays the same because
        // nothing was sent.
        assertEquals("2 pendientes por sincronizar", text(activity, R.id.text_detail));
    }

    /**
     * Looks the id up inside the navigation holder, so it finds the panel's own view, and returns
     * that view's text.
     */
    private static String text(MainActivity activity, int id) {
        View panel = activity.findViewById(R.id.navigation_holder);
        return ((TextView) panel.findViewById(id)).getText().toString();
    }
}
