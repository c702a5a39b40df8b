// Stand-in for xUtils 2's BitmapLoadFrom: where BitmapUtils found a bitmap (memory cache, disk cache, or
// the uri itself: the network or a local file).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
