/*
 * Holds process-wide screen settings in static fields with plain getters and setters, and derives
 * the largest allowed small size from the screen density. Callers set the small size and dpi
 * first; adjustScreenSizeBasedOnDpi then reads them and writes the result back into
 * maxAllowedSmallSize.
 */
package jg.platform.android;

public class AndroidScreen {
	private static boolean performanceFavored;
	private static int dpi;
	private static int smallSize;
	private static int largeSize;
	private static boolean lowPixelDensity;
	/**
	 * Both limits start at 320 until a caller or the dpi adjustment changes them.
	 */
	private static int minAllowedSmallSize = 320;
	private static int maxAllowedSmallSize = 320;
	
	private static float scaleFactor = 1.0f;
	
	public static boolean isPerformanceFavoredOverQuality() {
		return performanceFavored;
	}
	
	public static void setPerformanceFavoredOverQuality(boolean favored) {
		performanceFavored = favored;
	}
	
	public static int getMinAllowedSmallSize() {
		return minAllowedSmallSize;
	}
	
	public static void setMinAllowedSmallSize(int size) {
		minAllowedSmallSize = size;
	}
	
	public static int getMaxAllowedSmallSize() {
		return maxAllowedSmallSize;
	}
	
	public static void setMaxAllowedSmallSize(int size) {
		maxAllowedSmallSize = size;
	}
	
	public static boolean isLowPixelDensity() {
		return lowPixelDensity;
	}

	public static void setLowPixelDensity(boolean lowPixelDensity) {
		AndroidScreen.lowPixelDensity = lowPixelDensity;
	}

	public static int getDpi() {
		return dpi;
	}

	public static void setDpi(int dpi) {
		AndroidScreen.dpi = dpi;
	}

	public static int getSmallSize() {
		return smallSize;
	}
	
	public static void setSmallSize(int size) {
		smallSize = size;
	}
	
	public static void setLargeSize(int size) {
		largeSize = size;
	}

	public static float getScaleFactor() {
		return scaleFactor;
	}

	public static void setScaleFactor(float factor) {
		scaleFactor = factor;
	}

	public static void adjustScreenSize() {
		adjustScreenSizeBasedOnDpi(-1, -1);
	}
	
	/**
	 * Passing -1 for either argument leaves both limits untouched, which is what adjustScreenSize
	 * does.
	 */
	public static void adjustScreenSizeBasedOnDpi(int dpiMax, int dpiNormal) {
		if(dpiMax != -1 && dpiNormal != -1) {
			int smallSize = getSmallSize();
			// A small size under the minimum is raised to the minimum and skips the dpi scaling.
			if(smallSize < minAllowedSmallSize) {
				smallSize = minAllowedSmallSize;
			} else {
				int dpi = getDpi();
				// Example: smallSize 480, dpi 320, dpiNormal 240, dpiMax 240 gives 480 * 240 / 320
				// = 360; integer division drops any fraction. At or below dpiNormal the size is
				// kept.
				if(dpi > dpiNormal) {
					// Scale the small size down for screens denser than dpiNormal.
					smallSize = (smallSize * dpiMax) / dpi;
				}
			}
			
			setMinAllowedSmallSize(minAllowedSmallSize);
			setMaxAllowedSmallSize(smallSize);
		}
	}
}
