/*
 * Lists the stored log entries newest first and can email all of them as JSON. A loader queries
 * Logger rows sorted by _id descending, and its cursor is swapped into a SimpleCursorAdapter that
 * maps each column to a view in the row. The send action serializes every entry off the main
 * thread, puts the current user's name, email and UID in front, and passes the text to
 * EmailSender.
 */
package io.telrenix.tursimo.activities;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.gson.Gson;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.EmailSender;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.User;
import io.telrenix.tursimo.utilities.FindViewHelper;

import java.util.List;

import za.co.cporm.model.loader.CPOrmLoader;
import za.co.cporm.model.query.Select;

public class LoggerActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter simpleCursorAdapter;

    /**
     * columns and views are paired by index: created_date goes to R.id.text_date, and so on up to
     * message, which goes to R.id.text_message. Both arrays must keep the same length and order.
     */
    private final String[] columns = {
            "created_date", "version_int", "version_code_name",
            "device_model", "class_name", "message"};
    private final int[] views = {
            R.id.text_date, R.id.text_version_int, R.id.text_version_name,
            R.id.text_model, R.id.text_class, R.id.text_message};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logger);
        final ListView listView = FindViewHelper.findListView(this, R.id.list_logger);
        simpleCursorAdapter =
                new SimpleCursorAdapter(this, R.layout.item_logger, null, columns, views, 0);
        listView.setAdapter(simpleCursorAdapter);
        getLoaderManager().initLoader(0, Bundle.EMPTY, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logger, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno;

        switch (item.getItemId()) {
            case R.id.action_send:
                prepareForSend();
                retorno = true;
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
        }

        return retorno;
    }

    private void prepareForSend() {
        new AsyncTask<Void, Void, String>() {

            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(LoggerActivity.this);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Runs on a background thread and fetches the entries again, separately from the
                // cursor being displayed. The whole list becomes a single JSON array string.
                final List<Logger> loggers = Logger.fetchLogger();
                return new Gson().toJson(loggers);
            }

            @Override
            protected void onPostExecute(String json) {
                // onPostExecute runs on the main thread, which is where the dialog is dismissed
                // and the email is sent.
                progressDialog.dismiss();
                progressDialog = null;
                sendEmail(buildMessage(json));
            }
        }.execute();
    }

    private String buildMessage(String body) {
        final User user = User.getInstance(this);
        // Produces three header lines, a blank line and then the JSON, for example
        // "name\nemail\nuid\n\n[...]".
        return String.format("%s\n%s\n%s\n\n%s", user.getName(), user.getEmail(), user.getUID(), body);
    }

    private void sendEmail(String message) {
        // The subject is this class's simple name, "LoggerActivity".
        EmailSender.getInstance(this).sendEmail(getClass().getSimpleName(), message, 1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Select<Logger> select = Select.from(Logger.class).sortDesc("_id");
        return new CPOrmLoader<>(this, select);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        simpleCursorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader is reset, so the list
        // stops reading from it.
        simpleCursorAdapter.swapCursor(null);
    }
}
