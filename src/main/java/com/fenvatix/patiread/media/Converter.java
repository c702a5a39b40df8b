/*
 * Declares three native methods whose code lives outside Java, plus an empty progress callback.
 */
package com.fenvatix.patiread.media;

public class Converter
{	
	public native void convertmp3(String wavPath, String mp3Path);
	public native String getLameVersion();
	public native void stop();
	
	public void setConvertProgress(int num) {
	}
	
}
