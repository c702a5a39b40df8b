/*
 * Before each test's application is set up, Robolectric calls onSetupApplicationState. It ends the
 * last test's socket Client by calling exit and joining its two threads, then clears Client's
 * static instance, its connection state, IS_SEND and SocketResponse's static holder. Last, it
 * waits for the backend to go quiet. The threads must be joined before the statics are cleared, or
 * a still-running thread could write them again.
 */
package com.fenvatix.patiread;

import com.fenvatix.patiread.net.socket.Client;
import com.fenvatix.patiread.net.socket.SocketResponse;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host between two tests, each a phone of its own: before a test's app is set up, the last test's phone is
 * switched off — its PK socket closed, its socket threads ended, and the socket's state and the PK replies'
 * holder dropped, as when its process ends — and the replies that its app still awaited land first, so that the
 * set-up drops them instead of handing them to the new app.
 */
public class QuietStart implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            // Read by reflection because the field is private; it is null when no earlier test
            // opened a socket.
            Client client = ReflectionHelpers.getStaticField(Client.class, "client");
            if (client != null) {
                for (String thread : new String[]{"socketConnectGuardThread", "heartThread"}) {
                    // A connection that the guard thread opened as it was told to end is closed again.
                    for (int tries = 0; tries < 3 && ((Thread) ReflectionHelpers.getField(client, thread)).isAlive(); tries++) {
                        client.exit();
                        ((Thread) ReflectionHelpers.getField(client, thread)).join(1000);
                    }
                }
                // Dropping the instance makes the next app build a fresh Client.
                ReflectionHelpers.setStaticField(Client.class, "client", null);
            }
            // The socket's state goes with the process, as it would on a phone.
            ReflectionHelpers.setStaticField(Client.class, "CONNECT_STATUS", 0);
            // Tests poll this flag before a PK, so it has to start false and be set again by the
            // new connection.
            Client.IS_SEND = false;
            ReflectionHelpers.setStaticField(SocketResponse.class, "socketResponse", null);
            if (AppHost.backend != null) {
                // Skipped before any test has started a backend.
                AppHost.backend.awaitQuiet(300, 5000);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored; an interrupt during a join skips the resets that
            // follow it.
            Thread.currentThread().interrupt();
        }
    }
}
