package jg.io;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import jg.JgCanvas;
import jg.emulator.EmulatorBridge;

import tbs.graphics.AnimSet;
import tbs.graphics.GobSet;
import tbs.graphics.Palette;
import tbs.graphics.RGBFilter;

/**
 * Static entry points that delegate to JgCanvas.resourcePack. This class holds no state.
 */
public class Resources {
	
	
	/**
	 * No instantiation.
	 */
	private Resources() {
	}
	
	
	/**
	 * Instantiate a new GobSet from resources.
	 * 
	 * @param resourceId the resource id of the GOB file.
	 * @return GobSet Fully initialized GobSet.
	 */
	public static GobSet getGobSet(int resourceId) {
		return getGobSet(resourceId, null);
	}



	/**
	 * Instantiate a new GobSet from resources.
	 * 
	 * @param resourceId the resource id of the GOB file.
	 * @param replacePalette Optional, can be <code>null</code>. 
	 * @return GobSet Fully initialized GobSet.
	 */
	public static GobSet getGobSet(int resourceId, Palette replacePalette) {
		GobSet gobSet = new GobSet();
		gobSet.setResourceId(resourceId);
		gobSet.readGobs(resourceId, null, replacePalette);
		return gobSet;
	}

	

	/**
	 * Create a GobSet from resources and link in its animations.
	 * 
	 * @param resourceId resource id.
	 * @return a new GobSet.
	 */
	public static GobSet getGobAndAnimSet(int resourceId) {
		GobSet gobSet;
		AnimSet animSet;

		gobSet = getGobSet(resourceId);
		animSet = getAnimSet(gobSet.getAnimResourceId());
		
		gobSet.setAnimSet(animSet);
		animSet.setGobSet(gobSet);

		return gobSet;
	}
	
	
	
	/**
	 * Will filter an image, it is the users responsibility to 
	 * ensure correct use of this method and filter same image
	 * only once.
	 * 
	 * @param image the image to filter.
	 * @param filter the filter to process the image with.
	 * @return a new image with the filter applied.
	 */
	public static Image getImageFiltered(Image image, RGBFilter filter) {
		int width = image.getWidth();
		int height = image.getHeight();
		// One int per pixel: a 64x32 image needs 2048 ints, which is 8 KB.
		int[] rgb = new int[width * height];
		Image newImage;

		// A scan length equal to width packs the rows without gaps, which is the layout
		// createRGBImage reads back.
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		filter.filterARGB8888(rgb);

		// Alpha processing is requested only when the check over the filtered pixels reports that
		// alpha is used.
		newImage = Image.createRGBImage(
			rgb, width, height, JgCanvas.imageIsAlphaUsed(rgb)
		);

		return newImage;
	}
	
	
	
	/**
	 * Create an image from raw encoded data.
	 * 
	 * @param data Array containing the data.
	 * @param off Offset into the array to start the data.
	 * @param len Amount of bytes to read.
	 * @return the raw image.
	 * @see Image#createImage(byte[], int, int)
	 */
	public static Image getImage(byte[] data, int off, int len) {
		Image image = Image.createImage(data, off, len);
		// The heap is updated after every decode, because decoding is the large allocation.
		EmulatorBridge.updateHeap();
		return image;
	}
	
	
	
	/**
	 * Load an image from resources.
	 * 
	 * @param resourceId the id of the image to load.
	 * @return an image.
	 */
	public static Image getImage(int resourceId) {
		return getImage(resourceId, null);
	}



	/**
	 * @param resourceId the id of the image to load.
	 * @param replacePalette Optional, can be <code>null</code>.
	 * @return an image.
	 */
	public static Image getImage(int resourceId, Palette replacePalette) {
		Image image = null;

		try {
			image = JgCanvas.resourcePack.getImage(resourceId, null, replacePalette);
		} catch(Exception e) {
			JgCanvas.debugFatalError(e, "Resources.getImage"
				+ JgCanvas.resourcePack.debugGetPackIdResourceIdAndFileId(resourceId));
		}

		return image;
	}



	/**
	 * The filter is passed to the pack, which may apply it to a PNG palette instead of to the
	 * decoded pixels.
	 */
	public static Image getImageFiltered(int resourceId, RGBFilter filter) {
		Image image = null;

		try {
			image = JgCanvas.resourcePack.getImage(resourceId, filter, null);
		} catch(Exception e) {
			JgCanvas.debugFatalError(e, "Resources.getImage"
				+ JgCanvas.resourcePack.debugGetPackIdResourceIdAndFileId(resourceId));
		}

		return image;
	}



	public static byte[] getBytes(int resourceId) {
		return JgCanvas.resourcePack.getBytes(resourceId);
	}
	


	public static DataInputStream getStream(int resourceId) {
		DataInputStream stream = JgCanvas.resourcePack.getStream(resourceId);

		// Over a ByteArrayInputStream the read limit is ignored, so reset() always returns to the
		// start of the resource.
		if(stream.markSupported()) {
			/* Mark the start so the stream can be reset */
			stream.mark(0);
		}
		
		return stream;
	}
	
	
	
	/**
	 * Load a animation set.
	 * 
	 * @param resourceId Resource id to load.
	 * @return The animation set.
	 */
	public static AnimSet getAnimSet(int resourceId) {
		return AnimSet.load(resourceId);
	}
	
	
	
	public static void checkResourceType(int resourceId, int type) {
		JgCanvas.resourcePack.checkResourceType(resourceId, type);
	}

	
}
