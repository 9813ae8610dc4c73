/*
 * Builds the drawable pieces of one story actor: animation players for its character and
 * background, its two fonts, and screen rectangles for its dialog text. The static get() stores
 * the canvas that every position is read from, so instances must be used after get() and before
 * freeAll(). Hero actors are anchored at x 0 and use background animations 3 to 5. Other actors
 * are anchored at the canvas width and use 0 to 2.
 */
package dante.story.resources;

import dante.DanteCanvas;
import dante.story.model.ActorModel;

import jg.JgCanvas;
import jg.io.ResourceCache;

import tbs.graphics.AnimPlayer;
import tbs.graphics.AnimSet;
import tbs.graphics.Frame;
import tbs.graphics.RichFont;

public class ActorResource{
	
	/**
	 * Shared by all instances and replaced by each get(); getX and getY read it on every call.
	 */
	private static JgCanvas canvas;
	
	public static void freeAll(){
		ResourceCache.clearCacheLevel(9);
		canvas = null;
	}
	
	public static ActorResource get(ActorModel model, JgCanvas canvas){
		ActorResource.canvas = canvas;
		return new ActorResource(model);
	}
	
	private final 
	ActorModel actor;
	
	private final
	AnimSet characterSet;
	
	private final
	AnimSet backgroundSet;
	
	private final
	RichFont bodyFont;
	
	private final
	RichFont headingFont;
	
	/**
	 * Loads under cache level 9 and then restores the caller's level, so only these loads fall in
	 * the level that freeAll() clears.
	 */
	public ActorResource(ActorModel actor){
		this.actor=actor;
		int prevCacheLevel = ResourceCache.getCacheLevel();
		ResourceCache.setCacheLevel(9);
		characterSet = ResourceCache.getGobAndAnimSet(actor.resourceId).getAnimSet();
		backgroundSet = ResourceCache.getGobAndAnimSet(1139).getAnimSet();
		bodyFont = ResourceCache.getFont(DanteCanvas.primaryFontId);
		headingFont = ResourceCache.getFont(DanteCanvas.secondaryFontId);
		ResourceCache.setCacheLevel(prevCacheLevel);
	}
	
	public ActorModel getActor(){
		return actor;
	}
	
	public AnimPlayer getBackground(){
		return getPlayer(backgroundSet,actor.hero?4:1);
	}
	public AnimPlayer getClosingBackground(){
		return getPlayer(backgroundSet,actor.hero?5:2);
	}
	public AnimPlayer getOpeningBackground(){
		return getPlayer(backgroundSet,actor.hero?3:0);
	}
	
	public AnimPlayer getCharacter(){
		return getPlayer(characterSet,1);
	}
	public AnimPlayer getClosingCharacter(){
		return getPlayer(characterSet,2);
	}
	public AnimPlayer getOpeningCharacter(){
		return getPlayer(characterSet,0);
	}
	
	/**
	 * Each call returns a new player at the actor's anchor; the zero-time update runs once with
	 * that index and position before the player is returned.
	 */
	private AnimPlayer getPlayer(AnimSet animSet, int anim){
		AnimPlayer player = new AnimPlayer(animSet);
		player.setAnimIndex(anim);
		player.setX(getX());
		player.setY(getY());
		player.update(0);
		return player;
	}

	private int getY() {
		return canvas.canvasGetHeight();
	}
	private int getX() {
		return actor.hero ? 0 : canvas.canvasGetWidth();
	}
	
	public int[] getDialogBoxArea(){
		int anim = actor.hero ? 1 : 0;
		return getTextArea(backgroundSet, anim, 0);
	}

	public RichFont getTextBodyFont(){
		return bodyFont;
	}

	public RichFont getTextHeadingFont(){
		return headingFont;
	}
	
	public int[] getTextBodyArea(){
		return getTextArea(characterSet, 0, actor.bodyBoxType);
	}
	public int[] getTextHeadingArea(){
		return getTextArea(characterSet, 0, actor.headingBoxType);
	}

	/**
	 * One array shared by every instance and call: each getTextArea overwrites it, so a caller
	 * must copy the result before asking for another area.
	 */
	private static int[] areaBuffer = new int[5];

	/**
	 * Only the first two entries are shifted by the anchor; for a non-hero on a 240 by 320 canvas,
	 * a box at -200, -100 becomes 40, 220.
	 */
	private int[] getTextArea(AnimSet set, int anim, int box_index) {
		Frame frame = set.getFrame(anim);
		int x = getX();
		int y = getY();
		frame.getCollisionBoxesByType(0, areaBuffer, box_index);
		areaBuffer[0]+=x;
		areaBuffer[1]+=y;
		return areaBuffer;
	}
}
