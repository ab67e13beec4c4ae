/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.RongExtensionManager), which no registry serves: the
 * registered extension modules, a DefaultExtensionModule at first.
 */
package io.rong.imkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongExtensionManager {

    private static final RongExtensionManager sInstance = new RongExtensionManager();

    private final List<IExtensionModule> mModules = new CopyOnWriteArrayList<>();

    private RongExtensionManager() {
        mModules.add(new DefaultExtensionModule());
    }

    public static RongExtensionManager getInstance() {
        return sInstance;
    }

    /** The registered modules, in order of registration (a live list). */
    public List<IExtensionModule> getExtensionModules() {
        return mModules;
    }

    /** Adds the module (once); it hears onInit at once when RongIM has been initialised. */
    public void registerExtensionModule(IExtensionModule module) {
        if (!mModules.contains(module)) {
            mModules.add(module);
            if (RongContext.getInstance() != null) {
                module.onInit(RongContext.getInstance().getPackageName());
            }
        }
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        mModules.remove(module);
    }
}
