/*
 * Millisecond counter that counts up in state 1, down in state 2 and holds otherwise; getText
 * formats it into a reused buffer.
 */
package unnamed;

public class Stopwatch {
  StringBuffer buffer;
  public int millis;
  int state;

  public Stopwatch(int start) {
    millis = start;
    buffer = new StringBuffer();
  }

  public Stopwatch(int start, int state) {
    this(start);
    setState(state);
  }

  public static StringBuffer formatTime(int duration, StringBuffer formatBuffer) {
    formatBuffer.setLength(0);
    // Splits by whole hours, minutes and seconds and drops the remaining milliseconds: 3,725,000
    // ms gives 1, 2 and 5, the last two passed with width 2. The buffer is cleared and returned,
    // so earlier text is overwritten.
    int hours = duration / 3600000;
    GameCanvas.appendInt(formatBuffer, hours); //hours
    formatBuffer.append(':');
    int hoursMillis = hours * 3600000;
    int minutes = (duration - hoursMillis) / 60000;
    GameCanvas.appendIntPadded(formatBuffer, minutes, 2);
    formatBuffer.append(':');
    int minuteMillis = minutes * 60000;
    int seconds = (duration - (hoursMillis + minuteMillis)) / 1000;
    GameCanvas.appendIntPadded(formatBuffer, seconds, 2);
    return formatBuffer;
  }

  public void setMillis(int duration) {
    millis = duration;
  }

  public StringBuffer getText() {
    return formatTime(millis, buffer);
  }

  public void setState(int newState) {
    state = newState;
  }

  public void update(int increment) {
    switch (state) {
      case 1: {
        millis += increment;
        break;
      }
      case 2: {
        millis -= increment;
        break;
      }
    }
  }
}
