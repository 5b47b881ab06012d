/*
 * Derives a picture's missing side from the width and height encoded after the last '/' in its
 * URL, keeping the aspect ratio; any parsing or arithmetic failure returns 500 or 600 instead.
 */
package com.mm.guessyoulike.util;

public class PictureUtil {

	public static int getHeight(String url, int w) {
		int h = 500;

		try {
			// For "/a_400_300.jpg" the split gives "/a", "400" and "300.jpg"; getHeight(url, 240)
			// returns 300*240/400 = 180.
			String[] array = url.substring(url.lastIndexOf('/'), url.length())
					.split("_");
			String width = array[array.length - 2];
			String height = array[array.length - 1].substring(0,
					array[array.length - 1].indexOf('.'));
			h = Integer.parseInt(height) * w / Integer.parseInt(width);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return h;
	}

	public static int getWidth(String url, int h) {
		int w = 600;

		try {
			String[] array = url.substring(url.lastIndexOf('/'), url.length())
					.split("_");
			String width = array[array.length - 2];
			String height = array[array.length - 1].substring(0,
					array[array.length - 1].indexOf('.'));
			w = Integer.parseInt(width) * h / Integer.parseInt(height);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return w;
	}

}
