/*
 * Watches the provider's resource path and forwards each change through BaseObserver's listener.
 * register and unregister both use the given context's resolver, so unregister only has an effect
 * after register was called with that same observer.
 */
package io.telrenix.tursimo.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import io.telrenix.tursimo.R;

public class ResourceObserver extends BaseObserver {
    public ResourceObserver(Context context, OnContentChange onContentChange) {
        super(context, onContentChange);
    }

    @Override
    public void register() {
        ContentResolver cr = context.getContentResolver();
        // The true flag also reports changes on URIs below the resource path, not just the path
        // itself.
        cr.registerContentObserver(new Uri.Builder()
                .scheme("content://")
                .authority(context.getString(R.string.database_authority))
                .path("resource")
                .build(), true, this);
    }

    @Override
    public void unregister() {
        ContentResolver cr = context.getContentResolver();
        cr.unregisterContentObserver(this);
    }
}
