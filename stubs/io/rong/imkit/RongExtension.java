/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.RongExtension), which no registry serves: the
 * plugin board of a conversation screen, with only the members that the app uses.
 * Also used by the stand-in's ConversationFragment: setConversation, detach.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * A row with a button per plugin that the registered extension modules give for the
 * conversation's type.
 */
public class RongExtension extends LinearLayout {

    private ConversationFragment mFragment;
    private Conversation.ConversationType mType;
    private String mTargetId;
    private final List<IExtensionModule> mAttached = new ArrayList<>();

    public RongExtension(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Shows the plugins for this conversation, the modules attached to this extension. */
    public void setConversation(ConversationFragment fragment, Conversation.ConversationType type, String targetId) {
        detach();
        mFragment = fragment;
        mType = type;
        mTargetId = targetId;
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            mAttached.add(module);
            module.onAttachedToExtension(this);
            List<IPluginModule> plugins = module.getPluginModules(type);
            if (plugins == null) {
                continue;
            }
            for (final IPluginModule plugin : plugins) {
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setPadding(size / 4, size / 4, size / 4, size / 4);
                Drawable drawable = plugin.obtainDrawable(getContext());
                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                    button.setCompoundDrawables(null, drawable, null, null);
                }
                button.setText(plugin.obtainTitle(getContext()));
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugin.onClick(mFragment, RongExtension.this);
                    }
                });
                addView(button);
            }
        }
    }

    /** Takes the plugins away; the attached modules hear onDetachedFromExtension. */
    public void detach() {
        removeAllViews();
        for (IExtensionModule module : mAttached) {
            module.onDetachedFromExtension();
        }
        mAttached.clear();
    }

    public Conversation.ConversationType getConversationType() {
        return mType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    /** Starts the activity from the conversation screen; its result goes to the plugin. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        mFragment.startActivityForPluginResult(intent, requestCode, plugin);
    }
}
