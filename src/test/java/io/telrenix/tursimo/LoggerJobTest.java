/*
 * Goes from MainActivity's navigation panel to LoggerActivity and on to the mail it prepares, all
 * in one test. Preferences and a logged-in user are set before MainActivity is built, two rows are
 * logged, and the intent started by the click is used to build LoggerActivity. The list fills
 * asynchronously, so the test waits until the adapter holds every stored row, then checks order
 * and columns. Finally it triggers the send menu item and waits for the mail intent, which it
 * reads through RequestCorrectionJobTest.mailIntent.
 */
package io.telrenix.tursimo;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.activities.LoggerActivity;
import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.User;
import io.telrenix.tursimo.utilities.Constants;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation panel's "logger" item opens LoggerActivity, which lists the stored rows
 * newest first and sends them as JSON under a user header by email.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void listsRowsNewestFirstAndMailsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Flags and login are set before the activity is built, since setup() runs its whole start
        // in one call.
        AppPreferences.setWelcomeFlag(context, false);
        AppPreferences.setFirstDownloadFlag(context, false);
        User user = User.getInstance(context);
        user.setName("Ana Perez");
        user.setEmail("ana.perez@mail.com");
        user.setIsLogged();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Logger.addLog("primero", MainActivity.class);
        Logger.addLog("segundo", LoggerActivity.class);

        main.findViewById(R.id.item_logger).performClick();
        // Under Robolectric the click starts nothing by itself; the intent is read from the shadow
        // and used to build the next activity by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoggerActivity.class.getName(), intent.getComponent().getClassName());
        final LoggerActivity activity = Robolectric.buildActivity(LoggerActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_logger);
        // The count is read from the logger rather than assumed to be two, since other rows may
        // already be stored before these.
        final int rows = Logger.fetchLogger().size();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is polled until it holds every stored row, because the list may fill
                // after setup() returns.
                return list.getAdapter().getCount() == rows;
            }
        });
        // Row 0 is the last row logged, and the class column shows the simple class name.
        assertEquals("segundo", cell(list, 0, R.id.text_message));
        assertEquals("LoggerActivity", cell(list, 0, R.id.text_class));
        assertEquals("primero", cell(list, 1, R.id.text_message));

        shadowOf(activity).clickMenuItem(R.id.action_send);
        // The one-element array lets the anonymous Callable hand the intent out, since captured
        // locals must be effectively final.
        final Intent[] sent = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                sent[0] = RequestCorrectionJobTest.mailIntent(activity);
                return sent[0] != null;
            }
        });
        Intent mail = sent[0];
        assertArrayEquals(new String[]{Constants.INFO_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Splitting at the first blank line with a limit of 2 separates the header from the JSON,
        // even if the JSON itself contains blank lines.
        String[] parts = mail.getStringExtra(Intent.EXTRA_TEXT).split("\n\n", 2);
        // The header holds the user's name, then the email, then the text null as its third line.
        assertEquals("Ana Perez\nana.perez@mail.com\nnull", parts[0]);
        JsonArray json = JsonParser.parseString(parts[1]).getAsJsonArray();
        // The JSON array carries every stored row, not only the two added here.
        assertEquals(rows, json.size());
        assertTrue(parts[1].contains("\"message\":\"primero\"") && parts[1].contains("\"message\":\"segundo\""));
    }

    private static String cell(ListView list, int row, int id) {
        ListAdapter adapter = list.getAdapter();
        // getView with no recycled view builds the row fresh, so its text views hold that row's
        // values.
        return ((TextView) adapter.getView(row, null, list).findViewById(id)).getText().toString();
    }
}
