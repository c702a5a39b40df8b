package com.fenvatix.patiread;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host between two tests: before a test's app is set up, the replies that the last test's app still awaited
 * land first, so that the set-up drops them instead of handing them to the new app.
 */
public class QuietStart implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (AppHost.backend != null) {
            try {
                AppHost.backend.awaitQuiet(300, 5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
