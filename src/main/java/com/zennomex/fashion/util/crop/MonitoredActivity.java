/*
 * Activity that keeps a list of LifeCycleListener objects and calls each one after its own
 * onDestroy work has run.
 */
package com.zennomex.fashion.util.crop;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity that tells its listeners when it is destroyed, so background jobs can drop what they
 * show on it.
 */
public class MonitoredActivity extends Activity {

    private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    public void addLifeCycleListener(LifeCycleListener listener) {
        // Adding the same listener twice has no effect, so it is told only once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        // Removing a listener that is not in the list does nothing.
        mListeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a copy, listeners remove themselves while being told
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
