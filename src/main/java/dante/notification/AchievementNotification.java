/*
 * Shows one achievement banner: a frame image with a title and subtitle over a black rectangle,
 * driven through the numbered states of the Marquis components. beginNotification puts all four
 * parts into their starting states and plays a sound. update moves the frame and texts along once
 * the background reaches state 0, then counts display time. endNotification sets all parts to
 * state 2, and isActive stays true until all four report state 3.
 */
package dante.notification;

import dante.Audio;
import dante.DanteCanvas;

import javax.microedition.lcdui.Graphics;

import tbs.gui.marquis.MarquisAlphaRect;
import tbs.gui.marquis.MarquisFrame;
import tbs.gui.marquis.MarquisText;
import tbs.scene.Stage;

public class AchievementNotification
{
    MarquisText titleText;

    MarquisText subtitleText;

    MarquisAlphaRect background;

    MarquisFrame frame;

    public int titleTextId;

    public int subtitleTextId;

    /**
     * Display length in the same units as the deltaTime passed to update.
     */
    int displayDuration = 60 * 60;

    int lineSpacing;

    int elapsedTime;

    private int padding;

    int topMargin;

    int initialY;

    public int frameIndex;

    public AchievementNotification( int frameIndex , int titleStringId , int subtitleStringId )
    {
        this.frameIndex = frameIndex;
        frame = new MarquisFrame( 750 + 375 , this.frameIndex , 300, 400 );
        titleText = new MarquisText( -1 , Graphics.BASELINE | Graphics.LEFT, 300, 400 );
        subtitleText = new MarquisText( -1 , Graphics.BASELINE | Graphics.LEFT, 300, 400 );
        background = new MarquisAlphaRect( 300, 400 );
        background.setColor( 0 );
        background.setAlphaTarget( 155 );

        titleTextId = titleStringId;
        subtitleTextId = subtitleStringId;
        lineSpacing = 8;
        padding = 20;
        topMargin = 22;
        initialY = 12;
    }

    public void setRectangle( int x , int y , int width , int height )
    {
        background.setRectangle( x , y , width , height );
        frame.setLocation( x , y );
        // Text starts to the right of the frame image. For example, x 0, frame width 60 and
        // padding 20 give a left of 80.
        int left = x + frame.frame.getWidth( 0 ) + padding;
        int top = y + topMargin;
        titleText.setLocation( left , top );
        // The subtitle baseline sits one title height plus lineSpacing below the title. With y 12:
        // title at 34, title height 20, subtitle at 34 + 20 + 8 = 62.
        top = top + lineSpacing + titleText.getHeight();
        subtitleText.setLocation( left , top );
    }

    public void load()
    {
        frame.load();
        titleText.fontIndex = DanteCanvas.secondaryFontId;
        titleText.setText( DanteCanvas.instance.textsGet( titleTextId ).toUpperCase() );
        titleText.load();
        subtitleText.fontIndex = DanteCanvas.primaryFontId;
        subtitleText.setText( DanteCanvas.instance.textsGet( subtitleTextId ).toUpperCase() );
        subtitleText.load();
        // The banner spans the full stage width at y 12 and takes the frame's height.
        setRectangle( 0 , initialY , Stage.getWidth() , frame.getHeight() );
    }

    public void update( int deltaTime )
    {
        if( background.state == 0 )
        {
            // Any frame state other than 0 or 1, including the 3 set by beginNotification, sends
            // the frame and both texts to state 1.
            if( ( frame.state != 0 ) && ( frame.state != 1 ) )
            {
                frame.setState( 1 );
                subtitleText.setState( 1 );
                titleText.setState( 1 );
            } else
            {
                if( ( frame.state == 0 ) && ( subtitleText.state == 0 ) && ( titleText.state == 0 ) )
                {
                    // The check runs before the add, so the end fires on the first tick after
                    // elapsedTime has reached displayDuration.
                    if( elapsedTime >= displayDuration )
                    {
                        endNotification();
                    }
                    elapsedTime += deltaTime;
                }
            }
        }
        // All parts update every tick, whatever their state, so their transitions keep running.
        background.update( deltaTime );
        frame.update( deltaTime );
        subtitleText.update( deltaTime );
        titleText.update( deltaTime );
    }

    public void paint( Graphics g )
    {
        background.paint( g );
        frame.paint( g );
        titleText.paint( g );
        subtitleText.paint( g );
    }

    public void beginNotification()
    {
        elapsedTime = 0;
        // The background goes through state 3 and then 1. The texts and frame stay at 3 until
        // update moves them on.
        background.setState( 3 );
        background.setState( 1 );
        titleText.setState( 3 );
        subtitleText.setState( 3 );
        frame.setState( 3 );
        Audio.playFX( 1036 );
    }

    public void endNotification()
    {
        // Marks the time as used up along with moving every part to state 2.
        elapsedTime = displayDuration;
        background.setState( 2 );
        titleText.setState( 2 );
        subtitleText.setState( 2 );
        frame.setState( 2 );
    }

    public boolean isActive()
    {
        // Active until every part has reached state 3.
        return ( background.state != 3 ) || ( titleText.state != 3 ) || ( subtitleText.state != 3 ) || ( frame.state != 3 );
    }
}
