/*
 * Empty event class whose only information is its type.
 */
package com.fenvatix.patiread.event;

public class RefreshFrameEvent {
}
