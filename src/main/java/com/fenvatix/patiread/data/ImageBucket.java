/*
 * Groups image items under a bucket name; imageList starts null, and count is not tied to its
 * size.
 */
package com.fenvatix.patiread.data;

import java.util.List;

public class ImageBucket{
	  public int count = 0;
	  public String bucketName;
	  public boolean selected = false;
	  public List<ImageItem> imageList;
	  
}
