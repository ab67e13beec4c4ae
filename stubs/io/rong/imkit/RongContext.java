/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.RongContext), which no registry serves: the IM UI's
 * context, made by RongIM.init (or by the first conversation screen), with only the members that
 * the app uses.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * Wraps the application context. It also knows the conversation screen in front (resumed), which
 * input providers act on.
 */
public class RongContext extends ContextWrapper {

    private static volatile RongContext sInstance;

    private WeakReference<ConversationFragment> mCurrent = new WeakReference<>(null);

    private RongContext(Context base) {
        super(base);
    }

    /** Made from the application context of the given one (again for a new application). */
    public static synchronized RongContext init(Context context) {
        if (sInstance == null || sInstance.getBaseContext() != context.getApplicationContext()) {
            sInstance = new RongContext(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The context, or null before RongIM.init. */
    public static RongContext getInstance() {
        return sInstance;
    }

    /** The resumed conversation screen, or null. */
    public ConversationFragment getCurrentConversationFragment() {
        return mCurrent.get();
    }

    public void setCurrentConversationFragment(ConversationFragment fragment) {
        mCurrent = new WeakReference<>(fragment);
    }
}
