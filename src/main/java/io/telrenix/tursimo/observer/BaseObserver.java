/*
 * Adapts ContentObserver so that subclasses supply only register and unregister. Every change
 * callback, with or without a Uri, is forwarded to one OnContentChange listener, and a null
 * listener makes changes no-ops.
 */
package io.telrenix.tursimo.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public abstract class BaseObserver extends ContentObserver {
    protected Context context;
    protected OnContentChange onContentChange;

    public BaseObserver(Context context, OnContentChange onContentChange) {
        // new Handler() binds to the looper of the constructing thread, so construction must
        // happen on a looper thread, and callbacks arrive there.
        super(new Handler());

        this.context = context;
        this.onContentChange = onContentChange;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (onContentChange != null) {
            onContentChange.contentHasChanged();
        }
    }

    public abstract void register();
    public abstract void unregister();

    public interface OnContentChange {
        void contentHasChanged();
    }
}
