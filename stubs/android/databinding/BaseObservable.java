// Stand-in for the data-binding runtime's BaseObservable (not the real one): an Observable
// (android.databinding.Observable, from com.android.databinding:baseLibrary) that keeps its
// property callbacks and tells them of each change.
package android.databinding;

import java.util.ArrayList;

/**
 * Base of the observable beans and of every {@link ViewDataBinding}. A bean's setter calls
 * {@link #notifyPropertyChanged(int)} with the BR id of the property; each registered callback (a
 * binding that shows this bean registers one) then gets that id, and the binding re-runs its
 * bindings.
 */
public class BaseObservable implements Observable {

    private final ArrayList<OnPropertyChangedCallback> mCallbacks = new ArrayList<>();

    public BaseObservable() {
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Tells every callback that the property with this BR id changed (BR._all, 0, means all of
     * them). The callbacks are called outside the lock, on a copy, so a callback may add or remove
     * callbacks.
     */
    public void notifyPropertyChanged(int fieldId) {
        ArrayList<OnPropertyChangedCallback> callbacks;
        synchronized (mCallbacks) {
            if (mCallbacks.isEmpty()) {
                return;
            }
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (OnPropertyChangedCallback callback : callbacks) {
            callback.onPropertyChanged(this, fieldId);
        }
    }
}
