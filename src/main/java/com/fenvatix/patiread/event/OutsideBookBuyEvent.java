/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.fenvatix.patiread.event;

public class OutsideBookBuyEvent {
}
