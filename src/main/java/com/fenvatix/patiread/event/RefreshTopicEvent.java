/*
 * Field-less event; an instance signals by its class alone.
 */
package com.fenvatix.patiread.event;

public class RefreshTopicEvent {
}
