/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenvatix.patiread.media;

public class VoiceEvaluator{
}
