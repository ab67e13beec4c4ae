/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.widget.provider.InputProvider), which no registry
 * serves: the older form of an input plugin (ExtendProvider), with only the members that the app
 * uses.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {

    public InputProvider(RongContext context) {
    }

    /**
     * An input plugin that acts on the conversation screen in front (resumed): it starts
     * activities from that screen and hears their results in onActivityResult.
     */
    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        /**
         * Starts the activity from the conversation screen in front; nothing is started when no
         * conversation screen is in front.
         */
        public void startActivityForResult(Intent intent, int requestCode) {
            ConversationFragment fragment = currentFragment();
            if (fragment == null) {
                return;
            }
            fragment.startActivityForPluginResult(intent, requestCode, new IPluginModule() {
                @Override
                public Drawable obtainDrawable(Context context) {
                    return obtainPluginDrawable(context);
                }

                @Override
                public String obtainTitle(Context context) {
                    return String.valueOf(obtainPluginTitle(context));
                }

                @Override
                public void onClick(Fragment currentFragment, RongExtension extension) {
                    onPluginClick(extension);
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    ExtendProvider.this.onActivityResult(requestCode, resultCode, data);
                }
            });
        }

        /** The conversation of the screen in front, or null. */
        public Conversation getCurrentConversation() {
            ConversationFragment fragment = currentFragment();
            return fragment == null ? null : fragment.getConversation();
        }

        private static ConversationFragment currentFragment() {
            RongContext context = RongContext.getInstance();
            return context == null ? null : context.getCurrentConversationFragment();
        }
    }
}
