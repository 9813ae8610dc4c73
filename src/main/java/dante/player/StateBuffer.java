/*
 * Queues player state changes with their directions in a ring buffer. bufferStateChange adds
 * entries, and checkForNewEvent, called each tick, releases the oldest one. It does so only when
 * the current animation has no loops left or is listed in PlayerState.interruptibleAnims. A
 * released entry stays readable through getStateEvent until the next check; -1 means no event.
 */
package dante.player;

import constants.PlayerState;

import tbs.graphics.AnimPlayer;

public class StateBuffer
{

    int[] states;

    int[] directions;

    int writePointer;

    int readPointer;

    public int count;

    int stateEvent;

    int directionOfStateEvent;

    AnimPlayer animPlayer;

    public StateBuffer( AnimPlayer player , int size )
    {
        states = new int[size];
        directions = new int[size];
        animPlayer = player;
    }

    public boolean checkForNewEvent()
    {
        // Reset on every call, so an event is reported for one tick only.
        stateEvent = -1;
        directionOfStateEvent = -1;
        if( count > 0 )
        {
            boolean interruptible = contains( PlayerState.interruptibleAnims , animPlayer.getAnimIndex() );
            if( ( animPlayer.getLoopsRemaining() == 0 ) || interruptible )
            {
                stateEvent = states[ readPointer ];
                directionOfStateEvent = directions[ readPointer ];
                // Read and write pointers both wrap to 0 after the last slot.
                readPointer = ( readPointer == states.length - 1 ) ? 0 : readPointer + 1;
                count = Math.max( 0 , count - 1 );
            }
        }
        return isStateEventThisTick();
    }

    public static boolean contains( int[] haystack , int needle )
    {
        boolean result = false;

        for( int i = 0; i < haystack.length; i++ )
        {
            if( haystack[ i ] == needle )
            {
                result = true;
                break;
            }
        }

        return result;
    }

    public void bufferStateChange( int state , int direction )
    {
        states[ writePointer ] = state;
        directions[ writePointer ] = direction;
        writePointer = ( writePointer == states.length - 1 ) ? 0 : writePointer + 1;
        // count never exceeds the buffer size.
        count = Math.min( states.length , count + 1 );
    }

    public int getMostRecentBufferedState()
    {
        // The newest entry is the slot just behind writePointer, wrapping from 0 to the last slot;
        // returns -1 when empty.
        return ( count > 0 ) ? states[ getMostRecentBufferedPointer() ] : -1;
    }

    public int getMostRecentBufferedDirection()
    {
        return ( count > 0 ) ? directions[ getMostRecentBufferedPointer() ] : -1;
    }

    public int getStateEvent()
    {
        return stateEvent;
    }

    public int getDirectionOfStateEvent()
    {
        return directionOfStateEvent;
    }

    public boolean isStateEventThisTick()
    {
        return stateEvent != -1;
    }

    public void clearBuffer()
    {
        // Drops all pending entries by moving the write position back to the read position.
        writePointer = readPointer;
        count = 0;
        stateEvent = -1;
        directionOfStateEvent = -1;
    }

    private int getMostRecentBufferedPointer()
    {
        return ( writePointer == 0 ) ? states.length - 1 : writePointer - 1;
    }
}
