package com.nortedex.f22share.model;

/**
 * One choice of an editable category (a background, a theme...). The thumbnail path is the name
 * of an asset without its ".jpg" extension; the full picture drops "thumb_" from that name.
 */
public class Element {
	private int elementID;
	private String pathToThumbnail;

	public int getElementID() {
		return elementID;
	}

	public void setElementID(int elementID) {
		this.elementID = elementID;
	}

	public String getPathToThumbnail() {
		return pathToThumbnail;
	}

	public void setPathToThumbnail(String pathToThumbnail) {
		this.pathToThumbnail = pathToThumbnail;
	}
}
