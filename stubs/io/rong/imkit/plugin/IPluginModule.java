/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.plugin.IPluginModule), which no registry serves: a
 * plugin of the conversation input (picture, quick reply, mute...), with only the members that the
 * app uses.
 */
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

/**
 * Shown as a button (drawable and title) in the extension of a ConversationFragment. A plugin that
 * starts an activity through RongExtension.startActivityForPluginResult hears its result in
 * onActivityResult.
 */
public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
