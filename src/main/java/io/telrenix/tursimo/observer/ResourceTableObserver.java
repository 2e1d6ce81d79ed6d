/*
 * Restarts PostService when the provider's resource path reports a change other than a delete,
 * unless PostService says it is already syncing. Unlike the BaseObserver subclasses it has no
 * listener; the CPORM_CHANGE_TYPE query parameter on the notified Uri decides whether anything
 * happens.
 */
package io.telrenix.tursimo.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.services.PostService;

public class ResourceTableObserver extends ContentObserver {
    private Context context;

    public ResourceTableObserver(Context context) {
        super(new Handler());

        this.context = context;
    }

    public void register() {
        ContentResolver cr = context.getContentResolver();
        cr.registerContentObserver(new Uri.Builder()
                .scheme("content://")
                .authority(context.getString(R.string.database_authority))
                .path("resource")
                .build(), true, this);
    }

    public void unregister() {
        ContentResolver cr = context.getContentResolver();
        cr.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // This passes a null Uri, which the overload below ignores, so only notifications that
        // carry a Uri can start work.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri != null) {
            String change = uri.getQueryParameter("CPORM_CHANGE_TYPE");
            // Any change type other than DELETE, such as an insert or update, leads on to the sync
            // check.
            if (!change.equals("DELETE")) {
                if (!PostService.isSyncing()) {
                    Intent intent = new Intent(context, PostService.class);
                    // Stopping before starting makes Android create the service afresh rather than
                    // deliver another start to a running instance.
                    context.stopService(intent);
                    context.startService(intent);
                }
            }
        }
    }
}
