/*
 * A plain serializable holder for a selectable image: its id, thumbnail and source paths, and a
 * selection flag.
 */
package com.fenvatix.patiread.data;

import java.io.Serializable;

public class ImageItem implements Serializable {

	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;
	public String thumbnailPath;

	public String sourcePath;
	public boolean isSelected = false;
}
