package jg.io;

import javax.microedition.lcdui.Image;

import jg.util.IntHashtable;

import tbs.graphics.AnimSet;
import tbs.graphics.GobSet;
import tbs.graphics.RichFont;

/**
 * Static cache of loaded resources keyed by id, split into MAX_CACHES levels. New entries go into
 * the current level only, while lookups search every level.
 */
public class ResourceCache {


	
	/** 
	 * Maximum number of caches usable simultaneously: 16
	 */
	private static final int MAX_CACHES = 16;



	private ResourceCache() {
	}



	private static int cacheLevel;
	
	
	/**
	 * Array of caches.
	 */
	private static IntHashtable[] caches = new IntHashtable[MAX_CACHES];



	/** 
	 * Bit mask that enables caching for a cache level if the 
	 * flag is one. Every bit represents a cache level, from 
	 * zero to fifteen. Default is all caches enabled.
	 */
	private static int cachingMask = -1;
	
	
	
	
	/**
	 * Retrieve an object from the cache. This method will not 
	 * query the Resource class for resource files, it will only 
	 * return already cached objects.
	 *  
	 * @param id resource id
	 * @return object, or null if not found 
	 */
	public static Object get(int id) {
		Object object = null;

		/* Check current level cache */
		{
			// cacheLevel must be 0..15. Nothing checks it, so a value out of range throws here and
			// in put.
			IntHashtable cache = caches[cacheLevel];

			if(cache != null) {
				object = cache.get(id);
			}
		}

		/* If not found, check other cache levels */
		for(int i=0;object == null && i<MAX_CACHES;i++) {
			IntHashtable cache = caches[i];
						
			if(cache != null) {
				object = cache.get(id);
			}
		}

		return object;
	}
	
	
	
	private static void put(int id, Object resource) {
		// If the current level's bit in cachingMask is clear, nothing is stored, so the resource
		// is loaded again on every request.
		if((cachingMask & (1 << cacheLevel)) != 0) {
			if(caches[cacheLevel] == null) {
				caches[cacheLevel] = new IntHashtable(8);
			}
			
			caches[cacheLevel].put(id, resource);
		}
	}
	
	
	
	/** Stretching factor used when reading any image resource 
	 *  through this class. 
	 */
	private static float stretchFactor = 1;
	
	

	public static Image getImage(int id) {
		Image image = (Image) get(id);

		// An image is stretched once before it is cached. A later change to stretchFactor does not
		// affect images already cached.
		if(image == null) {
			Image original = Resources.getImage(id);
			image = GobSet.stretchImage(stretchFactor, original);
			put(id, image);
		}
		
		return image;
	}
	
	
	
	public static RichFont getFont(int id) {
		/* Fonts are cached under an offset id, apart from their GobSet */
		int fontId = id + 1048576;
		RichFont font = (RichFont) get(fontId);
		
		if(font == null) {
			float stretchFactorBackup = stretchFactor;
			stretchFactor = 1;
			font = RichFont.createGobFont(getGobSet(id));
			put(fontId, font);
			stretchFactor = stretchFactorBackup;
			// This runs only on a cache miss. A cached font is returned as stored.
			font.stretch(stretchFactor);
		}

		return font;
	}
	
	

	public static GobSet getGobSet(int id) {
		GobSet gobSet = (GobSet) get(id);

		if(gobSet == null) {
			gobSet = Resources.getGobSet(id);
			put(id, gobSet);
		}

		return gobSet;
	}
	
	
	
	public static AnimSet getAnimSet(int id) {
		AnimSet animSet = (AnimSet) get(id);

		if(animSet == null) {
			animSet = Resources.getAnimSet(id);
			put(id, animSet);
		}
		
		return animSet;
	}
	
	
	
	/**
	 * Create a GobSet from resources and link in its animations, 
	 * if any.
	 * 
	 * @param id resource id.
	 * @return a new GobSet.
	 */
	public static GobSet getGobAndAnimSet(int id) {
		GobSet gobSet;
		AnimSet animSet;

		gobSet = getGobSet(id);
		char animResourceId = (char) gobSet.getAnimResourceId();

		/* If no animations are referenced, do nothing */
		if(animResourceId != '\uffff') {
			animSet = getAnimSet(animResourceId);

			/* Link in the animations */
			gobSet.setAnimSet(animSet);
			animSet.setGobSet(gobSet);
		}

		// This runs on every call, whether or not the GobSet came from the cache.
		gobSet.stretch(stretchFactor);

		return gobSet;
	}
	
	
	
	/**
	 * Empties every level but keeps the tables. cacheLevel and cachingMask are unchanged.
	 */
	public static void clear() {
		for(int i=0;i<MAX_CACHES;i++) {
			if(caches[i] != null) {
				caches[i].clear();
			}
		}
	}
	
	
	
	public static void setCacheLevel(int level) {
		cacheLevel = level;
	}
	
	
	
	public static int getCacheLevel() {
		return cacheLevel;
	}
	
	
	
	public static void clearCacheLevel(int level) {
		if(caches[level] != null) {
			caches[level].clear();
		}
	}
	
	
}
