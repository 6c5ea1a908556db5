package com.LORRINOR.DTracker.clickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The one SubjectListener: keeps each observer once and passes the calls on to all of them.
 */
public class ObserverManager implements SubjectListener {
    private static ObserverManager observerManager;
    private List<ObserverListener> list = new ArrayList<ObserverListener>();

    public static ObserverManager getInstance() {
        if (observerManager == null) {
            observerManager = new ObserverManager();
        }
        return observerManager;
    }

    @Override
    public void add(ObserverListener observerListener) {
        if (!list.contains(observerListener)) {
            list.add(observerListener);
        }
    }

    @Override
    public void remove(ObserverListener observerListener) {
        list.remove(observerListener);
    }

    @Override
    public void notifyObserver(String time) {
        // A copy, since an observer may remove itself while being called.
        for (ObserverListener observerListener : new ArrayList<ObserverListener>(list)) {
            observerListener.observerUpData(time);
        }
    }

    @Override
    public void finishAcitivity() {
        for (ObserverListener observerListener : new ArrayList<ObserverListener>(list)) {
            observerListener.observerFinish();
        }
    }
}
