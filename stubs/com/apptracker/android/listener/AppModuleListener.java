// Stand-in for the SDK class com.apptracker.android.listener.AppModuleListener, written for this project; not the real SDK.
package com.apptracker.android.listener;

public interface AppModuleListener {

    void onModuleLoaded(String placement);

    void onModuleFailed(String placement, String error, boolean isCache);

    void onModuleClosed(String placement);

    void onModuleClicked(String placement);

    void onModuleCached(String placement);

    void onMediaFinished(boolean viewCompleted);
}
