// Stand-in for xUtils 2's BitmapDisplayConfig: callers only receive it in onLoadCompleted and never read
// it, so BitmapUtils hands over an empty one.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
