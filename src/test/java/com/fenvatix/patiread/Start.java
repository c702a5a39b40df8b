/*
 * Boots the test backend, launches the app through AppHost and lets it run. When the first screen
 * is the guide, the run passes it and runs again so the main screen can load. It then saves the
 * screen left on top under its class's simple name and prints that name.
 */
package com.fenvatix.patiread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=Start): runs the app in Robolectric, its host, and saves each
 * screen to target/screens/. On a first run the guide shows; like a person, the run pages to its last page
 * and taps it, and the app goes on to its main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AppHost.startBackend();
        AppHost host = new AppHost();
        host.launch();
        host.run(4000);
        if (host.current instanceof GuideActivity) {
            host.passGuide();
        }
        host.run(8000);
        host.save(host.current.getClass().getSimpleName());
        System.out.println("Shown at the end: " + host.current.getClass().getSimpleName());
    }
}
