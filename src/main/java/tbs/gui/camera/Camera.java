/*
 * Moves a camera centre toward a target, clamped to bounds unless disabled, and publishes the
 * visible screen rectangle in the static viewBounds for culling. Setting a target either jumps at
 * once or, with soft panning, records a delta and a time budget that panCamera spends over later
 * frames. Every real change of the current position recomputes viewBounds from the stage size and
 * instance's position. isVisible tests a wrapper against that rectangle, using a rotated bounding
 * box when the wrapper rotates.
 */
package tbs.gui.camera;

import dante.player.Player;

import jg.Frame;
import jg.graphics.Rect;
import jg.math.FastMath;

import tbs.ext.math.TMath;
import tbs.gui.animation.AnimPlayerWrapper;
import tbs.scene.Stage;

public class Camera
{
	/**
	 * updateViewRect reads this object's position, so viewBounds always reflects instance,
	 * whichever Camera moved.
	 */
	public static final Camera	instance			= new Camera();
	public static Rect			viewBounds			= new Rect();
	/**
	 * Scratch storage for the four rotated corners, shared by all isVisible calls.
	 */
	private static int[]		cornerXs			= new int[4];
	private static int[]		cornerYs			= new int[4];
	public int					targetX, targetY;
	public int					deltaX, deltaY;
	public int					minX, minY;
	public int					maxX, maxY;
	public boolean				softPanning;
	/**
	 * Pan duration in milliseconds; panRemaining counts down from it and divides it in the
	 * interpolation.
	 */
	public int					softPanningSpeed;
	public int					panRemaining;
	public boolean				boundsDisabled;
	public int					currentY;
	public int					currentX;
	

	public void setSoftPanning( boolean b )
	{
		softPanning = b;
	}


	public void setSoftPanningSpeed( int speed )
	{
		softPanningSpeed = speed;
		// Capping the remaining time keeps panRemaining / softPanningSpeed at or below 1 after a
		// shortened duration.
		if ( panRemaining > softPanningSpeed )
		{
			panRemaining = softPanningSpeed;
		}
	}


	public void setCameraBound( int minX, int minY, int maxX, int maxY )
	{
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}


	public void setCameraTargetXY( int x, int y )
	{
		this.targetX = x;
		this.targetY = y;
		// The target is clamped before the delta is measured, so a soft pan never aims outside the
		// bounds.
		limitTargetXY();
		if ( softPanning )
		{
			deltaX = targetX - currentX;
			deltaY = targetY - currentY;
			if ( deltaX != 0 || deltaY != 0 )
			{
				// The time budget restarts only when there is distance to cover.
				panRemaining = softPanningSpeed;
			}
		}
		else
		{
			setCurrentPos( targetX, targetY );
		}
	}


	private void setCurrentPos( int x, int y )
	{
		// viewBounds is recomputed only when a coordinate actually changes.
		boolean moved = false;
		if ( currentX != x )
		{
			currentX = x;
			moved = true;
		}
		if ( currentY != y )
		{
			currentY = y;
			moved = true;
		}
		if ( moved )
		{
			updateViewRect();
		}
	}


	public void setCameraCurrentXY( int x, int y )
	{
		setCurrentPos( x, y );
		// Sets first and then clamps, so an out-of-bounds request can recompute viewBounds twice.
		limitCurrentXY();
	}


	/**
	 * Returns true once current equals target. With panRemaining already 0, nothing moves and only
	 * that comparison runs.
	 */
	public boolean panCamera( Player player, int ms )
	{
		if ( panRemaining > 0 )
		{
			panRemaining -= ms;
			if ( panRemaining < 0 )
			{
				panRemaining = 0;
			}
			if ( softPanning )
			{
				int nextPosX = currentX;
				int nextPosY = currentY;
				if ( nextPosX != targetX )
				{
					if ( player.state == 0 )
					{
						// Linear interpolation toward the target: with speed 400, deltaX 100 and
						// 300 ms left, x is target - 75, a quarter of the way along.
						nextPosX = targetX - ( ( panRemaining * deltaX ) / softPanningSpeed );
					}
					else
					{
						// Steps ms/4 pixels, rounded up, so a 16 ms frame moves 4 px. The step is
						// capped by the remaining distance to the target. No steps are taken after
						// panRemaining reaches zero.
						int catchUpMagnitude = ( ms + 3 ) / 4;
						nextPosX = currentX + ( ( targetX - currentX < 0 ) ? -Math.min( catchUpMagnitude, currentX - targetX ) : Math.min( catchUpMagnitude, targetX - currentX ) );
					}
				}
				if ( nextPosY != targetY )
				{
					if ( player.state == 0 )
					{
						nextPosY = targetY - ( ( panRemaining * deltaY ) / softPanningSpeed );
					}
					else
					{
						int catchUpMagnitude = ( ms + 3 ) / 4;
						nextPosY = currentY + ( ( targetY - currentY < 0 ) ? -Math.min( catchUpMagnitude, currentY - targetY ) : Math.min( catchUpMagnitude, targetY - currentY ) );
					}
				}
				setCurrentPos( nextPosX, nextPosY );
			}
		}
		return ( currentX == targetX && currentY == targetY );
	}


	private void limitTargetXY()
	{
		if ( !boundsDisabled )
		{
			if ( targetX > maxX )
				targetX = maxX;
			if ( targetX < minX )
				targetX = minX;
			if ( targetY > maxY )
				targetY = maxY;
			if ( targetY < minY )
				targetY = minY;
		}
	}


	private void limitCurrentXY()
	{
		if ( !boundsDisabled )
		{
			int x = currentX;
			int y = currentY;
			if ( x > maxX )
				x = maxX;
			if ( x < minX )
				x = minX;
			if ( y > maxY )
				y = maxY;
			if ( y < minY )
				y = minY;
			setCurrentPos( x, y );
		}
	}


	/**
	 * Centres the rectangle on the current position: x 500 with width 240 gives left edge 380.
	 */
	private void updateViewRect()
	{
		int width = Stage.getWidth();
		int height = Stage.getHeight();
		viewBounds.x = instance.currentX - ( width >> 1 );
		viewBounds.y = instance.currentY - ( height >> 1 );
		viewBounds.width = width;
		viewBounds.height = height;
	}


	public static boolean isVisible( AnimPlayerWrapper wrapper, int x, int y )
	{
		// A null wrapper counts as not visible.
		if ( wrapper == null )
		{
			return false;
		}
		else
		{
			if ( wrapper.rotationEnabled )
			{
				Frame animBounds = wrapper.getAnimBounds();
				short animX = animBounds.boundsX;
				short animY = animBounds.boundsY;
				short animW = animBounds.boundsWidth;
				short animH = animBounds.boundsHeight;
				float angleRadian = TMath.degreesToRadians( wrapper.rotationAngle );
				float c = FastMath.cos( angleRadian );
				float s = FastMath.sin( angleRadian );
				// Frame corners are taken relative to the pivot, rotated by x' = px + x·cos +
				// y·sin and y' = py − x·sin + y·cos, then enclosed in an axis-aligned box.
				int x0 = animX - wrapper.pivotX;
				int y0 = animY - wrapper.pivotY;
				int x1 = ( animX + animW ) - wrapper.pivotX;
				int y1 = ( animY + animH ) - wrapper.pivotY;
				float x0c = x0 * c;
				float x0s = x0 * s;
				float x1c = x1 * c;
				float x1s = x1 * s;
				float y0c = y0 * c;
				float y0s = y0 * s;
				float y1s = y1 * s;
				float y1c = y1 * c;
				// corner 0
				cornerXs[ 0 ] = (int) ( ( wrapper.pivotX + x0c ) + y0s );
				cornerYs[ 0 ] = (int) ( ( wrapper.pivotY - x0s ) + y0c );
				// corner 1
				cornerXs[ 1 ] = (int) ( y0s + ( wrapper.pivotX + x1c ) );
				cornerYs[ 1 ] = (int) ( y0c + ( wrapper.pivotY - x1s ) );
				// corner 2
				cornerXs[ 2 ] = (int) ( ( x0c + wrapper.pivotX ) + y1s );
				cornerYs[ 2 ] = (int) ( ( wrapper.pivotY - x0s ) + y1c );
				// corner 3
				cornerXs[ 3 ] = (int) ( y1s + ( wrapper.pivotX + x1c ) );
				cornerYs[ 3 ] = (int) ( ( -x1s + wrapper.pivotY ) + y1c );
				int minCornerX;
				int minCornerY;
				int maxCornerX;
				int maxCornerY;
				maxCornerX = minCornerX = cornerXs[ 0 ];
				maxCornerY = minCornerY = cornerYs[ 0 ];
				for ( int index = 1; index < 4; index++ )
				{
					int cornerX = cornerXs[ index ];
					int cornerY = cornerYs[ index ];
					if ( minCornerX >= cornerX )
					{
						minCornerX = cornerX;
					}
					if ( maxCornerX <= cornerX )
					{
						maxCornerX = cornerX;
					}
					if ( minCornerY >= cornerY )
					{
						minCornerY = cornerY;
					}
					if ( maxCornerY <= cornerY )
					{
						maxCornerY = cornerY;
					}
				}
				// The enclosing box, offset by the draw position, is tested against the view.
				return viewBounds.intersects( x + minCornerX, y + minCornerY, maxCornerX - minCornerX, maxCornerY - minCornerY );
			}
			else
			{
				return wrapper.getAnimBounds().isVisible( viewBounds, x, y );
			}
		}
	}
	

	public void setCameraTargetXYWithLookAhead( int targetX, int targetY, int direction )
	{
		// A 64-pixel look-ahead: codes 0 and 1 move y by −64 and +64, codes 2 and 3 move x by −64
		// and +64, and any other code adds no offset.
		int magnitude = 32 * 2;
		switch ( direction )
		{
		case 0:
			targetY -= magnitude;
			break;
		case 1:
			targetY += magnitude;
			break;
		case 2:
			targetX -= magnitude;
			break;
		case 3:
			targetX += magnitude;
			break;
		}
		setCameraTargetXY( targetX, targetY );

	}
}
