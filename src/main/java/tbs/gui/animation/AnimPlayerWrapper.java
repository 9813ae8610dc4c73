/*
 * Wraps an AnimPlayer with an optional rotation about a pivot point, a stored gob, anim-set and
 * index triple for later loading, and duration and loop settings. A wrapper built from
 * AnimationData has no anim set until load() resolves it through ResourceCache. render advances
 * the underlying player at most once per change of DanteStage.notificationToggle. draw paints it,
 * rotated about the shifted pivot when rotation is enabled. createAnim builds a new wrapper
 * carrying the same settings, anim set and data.
 */
package tbs.gui.animation;

import dante.GameCanvas;
import dante.scenes.base.DanteStage;

import javax.microedition.lcdui.Graphics;

import jg.AnimPlayer;
import jg.AnimSet;
import jg.ResourceCache;

public class AnimPlayerWrapper extends AnimPlayer
{
	/**
	 * Scratch array shared by every instance; getCollisionBoxes fills it, and its first two
	 * entries become the pivot.
	 */
	static int[] collisionBoxBuffer = new int[5];
	public float			  rotationAngle;
	private int				  elapsedTime;
	public boolean			  rotationEnabled;
	/**
	 * Starts true, so the first render call advances only if the toggle is already false.
	 */
	private boolean			  lastStageFlag				= true;
	AnimationData			  animationData;
	public int				  duration;
	public int				  loops;
	public int				  pivotX;
	public int				  pivotY;

	public AnimPlayerWrapper()
	{
	}

	/**
	 * Only stores the data; load() must run before the player has an anim set to paint.
	 */
	public AnimPlayerWrapper( int gobId, int animSetId, int frameNumber, int duration, int loops )
	{
		animationData = new AnimationData( gobId, animSetId, frameNumber );
		this.duration = duration;
		this.loops = loops;
	}

	public AnimPlayerWrapper( AnimationData animData, AnimationData collisionData )
	{
		this();
		setAnimationData( animData );
		if ( collisionData != null )
		{
			// The collision data's anim set gets its gobs attached before its frame is read, and
			// collision box 0 of that frame supplies the pivot.
			AnimSet debugSet = ResourceCache.getAnimSet( collisionData.animSetId );
			debugSet.setGobs( ResourceCache.getGobs( collisionData.gobId ) );
			int frameNumber = collisionData.frameIndex;
			debugSet.getFrame( frameNumber ).getCollisionBoxes( 0, collisionBoxBuffer );
			pivotX = collisionBoxBuffer[ 0 ];
			pivotY = collisionBoxBuffer[ 1 ];
		}
	}

	public AnimPlayerWrapper( AnimationData animData )
	{
		this( animData, null );
	}

	public AnimPlayerWrapper( AnimSet animSet, int index )
	{
		this();
		this.setAnimSet( animSet );
		this.setAnimIndex( index );
	}

	public void render( int deltaTime )
	{
		// Advance only once each time the stage flag changes
		if ( DanteStage.notificationToggle != lastStageFlag )
		{
			lastStageFlag = DanteStage.notificationToggle;
			// A call made while the toggle is unchanged drops its deltaTime; it is not carried
			// into the next advance.
			elapsedTime += deltaTime;
			super.update( deltaTime );
		}
	}

	public void draw( Graphics g, int xShift, int yShift )
	{
		if ( rotationEnabled )
		{
			GameCanvas.graphicsHelper.graphicsSetRotationAndScaling( g, pivotX + xShift, pivotY + yShift, rotationAngle, 1.0f, 1.0f );
			super.paint( g, xShift, yShift, 0 );
			// Reset right after painting so later draws on the same Graphics are not rotated.
			GameCanvas.graphicsHelper.graphicsResetRotationAndScaling( g );
		}
		else
		{
			super.paint( g, xShift, yShift, 0 );
		}
	}

	public void setRotationAngle( float degrees )
	{
		rotationAngle = degrees;
	}

	public void setPointOfRotation( int anXCoord, int anotherYCoord )
	{
		pivotX = anXCoord;
		pivotY = anotherYCoord;
	}

	public void restart()
	{
		elapsedTime = 0;
		super.setX( 0 );
		super.setY( 0 );
		// Re-selecting the current index and updating by 0 rewinds the animation without advancing
		// time.
		super.setAnimIndex( getAnimIndex() );
		super.update( 0 );
	}

	public AnimPlayerWrapper createAnim()
	{
		AnimPlayerWrapper toReturn = new AnimPlayerWrapper();
		toReturn.duration = duration;
		toReturn.loops = loops;
		if ( getAnimSet() != null )
		{
			toReturn.setAnimSet( getAnimSet() );
			toReturn.setAnimIndex( getAnimIndex() );
		}
		if ( animationData != null )
		{
			toReturn.setAnimationData( animationData );
		}
		toReturn.setRotationAngle( rotationAngle );
		toReturn.setPointOfRotation( pivotX, pivotY );
		toReturn.setRotationEnabled( rotationEnabled );
		return toReturn;
	}

	public void setRotationEnabled( boolean b )
	{
		rotationEnabled = b;
	}

	public void setAnimationData( AnimationData a )
	{
		animationData = a;
	}

	public void load()
	{
		super.setX( 0 );
		super.setY( 0 );
		// Dereferences animationData, so it must be set by a constructor or setAnimationData
		// first.
		this.setAnimSet( ResourceCache.getGobAndAnimSet( animationData.gobId, animationData.animSetId ) );
		this.setAnimIndex( animationData.frameIndex );
		super.update( 0 );
	}
}
