/*
 * Holds a millisecond value that update() moves up or down by the elapsed time, depending on its
 * state, and formats millisecond counts as hours, minutes and seconds text.
 */
package tbs.gui.timer;

import jg.util.text.StringHelper;

public class Timer
{
  public static final StringBuffer sharedBuffer = new StringBuffer();

  int state;
  public int value;
  
  public Timer(int _timerValue)
  {
    value = _timerValue;
  }
  
  public Timer(int _timerValue, int startState)
  {
    this(_timerValue);
    setState(startState);
  }
  
  public void setTimerValue(int _timerValue)
  {
    value = _timerValue;
    
  }
  
  public void update(int dt) 
  {
    // States other than 1 and 2, including the default 0 of a timer built without a start state,
    // leave the value unchanged.
    switch (state)
    {
      case 1: // counting up
        value += dt;
        break;
      case 2: // counting down
        value -= dt;
        break;
    }
  }
  
  public void setState(int _state)
  {
    state = _state;
  }
    
  public StringBuffer get24HourTimerString()
  {
    // The text goes into the one static buffer shared by all timers, so the returned buffer is
    // overwritten by the next call on any timer.
    get24HourFormattedTimeString(value, sharedBuffer);
    return sharedBuffer;
  }

  public static StringBuffer get24HourFormattedTimeString(int millis, StringBuffer sb)
  {
    sb.setLength(0);
    // Example: 3723000 ms gives 1 hour, leaving 123000 ms, which becomes 2 minutes and 3 seconds;
    // milliseconds under a whole second are dropped.
    int hours = millis/3600000;
    StringHelper.appendInt(sb, hours);
    sb.append(':');
    appendMinutesAndSeconds(millis - hours*3600000, sb);
    return sb;
  }
  
  /**
   * MM:SS
   */
  public static StringBuffer appendMinutesAndSeconds(int millis, StringBuffer sb)
  {
    int minutes = millis/60000;
    int seconds = (millis - minutes*60000)/1000;
    StringHelper.appendInt(sb, minutes, 2);
    sb.append(':');
    StringHelper.appendInt(sb, seconds, 2);
    return sb;
  }

}
