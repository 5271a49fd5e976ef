/*
 * Holds one image's URL, thumbnail URL and title. The four-argument constructor sets fileName to
 * the text after the URL's last '/', so "a/b.jpg" gives "b.jpg".
 */
package com.branotro.main;

public class ImageItem {

	public String url;

	public String fileName;

	public String title;

	public String thumbnailUrl;

	public ImageItem(int itemType, String url, String thumbnailUrl, String title) {

		super();
		this.url = url;
		this.title = title;

		try {
			this.thumbnailUrl = thumbnailUrl;

			this.fileName = url.substring(url.lastIndexOf('/') + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ImageItem(){
	}
}
