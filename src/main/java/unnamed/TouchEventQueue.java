/*
 * Collects pointer press (type 1), move (type 2) and release (type 3) samples for up to five
 * pointer ids in a 20-slot ring buffer and counts repeated taps. handlePointer clips samples to
 * the region and repairs impossible sequences. recordEvent classifies each sample with
 * classifyEvent and writes it after compactQueue makes room. pollEvent moves the oldest entry into
 * the fields the getters return. init must run first and setEnabled(true) allocates the queue;
 * times are stored as int milliseconds since class load.
 */
package unnamed;

public final class TouchEventQueue {
   private static byte currentId;
   private static boolean enabled;
   private static int offsetX;
   private static int offsetY;
   private static int regionWidth;
   private static int regionHeight;
   private static int lastWidth;
   private static int lastHeight;
   /**
    * Squared tap tolerance in pixels, derived from the region diagonal in init.
    */
   private static int radiusSq;
   private static int readIndex;
   private static int writeIndex;
   /**
    * Ring buffer: readIndex is the oldest unread slot, writeIndex the most recently written one,
    * and queueCount the unread total.
    */
   private static PointerEvent[] queue;
   private static boolean[] isDown;
   /**
    * Anchor of the current tap sequence; only a press classified as starting a new sequence moves
    * it.
    */
   private static int lastDownX;
   private static int lastDownY;
   private static long[] lastDownTime;
   private static int[] downX;
   private static int[] downY;
   private static long[] lastEventTime;
   private static boolean[] moved;
   private static boolean active;
   private static boolean paused;
   private static boolean locked;
   private static int queueCount;
   private static int lastX;
   private static int lastY;
   private static byte lastType;
   private static long lastTime;
   /**
    * Consecutive-tap count per pointer, built in pollEvent and capped at 127.
    */
   private static byte[] counts;
   private static int regionX;
   private static int regionY;
   private static final Object queueLock;
   private static final Object regionLock;
   /**
    * Event times are stored relative to this so they fit in an int.
    */
   private static final long startTime;

   private TouchEventQueue() {
   }

   /**
    * Enabling allocates all 20 events and resets the read and write positions. Disabling drops the
    * queue and zeroes the count. Always returns true.
    */
   public static boolean setEnabled(boolean newEnabled) {
      synchronized(queueLock) {
         if(enabled != newEnabled) {
            enabled = newEnabled;
            if(newEnabled) {
               queue = new PointerEvent[20];

               for(int i = queue.length - 1; i >= 0; --i) {
                  queue[i] = new PointerEvent();
               }

               reset();
            } else {
               queue = null;
               queueCount = 0;
            }
         }
      }

      return true;
   }

   public static void setOrigin(int x, int y) {
      offsetX = x;
      offsetY = y;
   }

   /**
    * When the canvas accepts turning multi-pointer input off, each pointer 1..4 still down gets a
    * release at its last position, because handlePointer ignores those ids afterwards.
    */
   public static boolean setActive(boolean newActive) {
      if(active != newActive) {
         boolean success = false;
         GameCanvas currentCanvas = GameCanvas.currentInstance;
         if(currentCanvas != null && currentCanvas.setLoggingFlag(newActive, true)) {
            success = true;
         }

         if(success) {
            active = newActive;
            if(!active) {
               long time = System.currentTimeMillis();
               int i = 1;

               for(int tmpLen = isDown.length; i < tmpLen; ++i) {
                  if(isDown[i]) {
                     recordEvent((byte)i, downX[i], downY[i], (byte)3, time);
                  }
               }
            }

            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   public static void setPaused(boolean newPaused) {
      paused = newPaused;
   }

   /**
    * Example: anchor (100,100), point (106,108) gives 36 + 64 = 100, which is inside when radiusSq
    * is 100.
    */
   private static boolean isWithinRadius(int x, int y) {
      int dx = lastDownX - x;
      int dy = lastDownY - y;
      return dx * dx + dy * dy <= radiusSq;
   }

   private static void swapEvents(int idx1, int idx2) {
      PointerEvent tmp = queue[idx1];
      queue[idx1] = queue[idx2];
      queue[idx2] = tmp;
   }

   public static void setLocked(boolean locked) {
      TouchEventQueue.locked = locked;
   }

   /**
    * Ignores everything while locked, and ignores non-zero pointers unless active. A sample
    * outside the region is dropped unless its pointer is down; then it is clamped to the nearest
    * edge and turned into a release. Example: with region 0,0,240,320, a down pointer moving to
    * (250,-5) records a release at (239,0).
    */
   public static void handlePointer(byte id, int x, int y, byte type, long time) {
      if(!locked && (active || id == 0)) {
         x -= offsetX;
         y -= offsetY;
         boolean add;
         synchronized(regionLock) {
            add = x >= regionX && y >= regionY && x < regionX + regionWidth && y < regionY + regionHeight;
            if(!add && isDown[id]) {
               if(x < regionX) {
                  x = regionX;
               } else if(x >= regionX + regionWidth) {
                  x = regionX + regionWidth - 1;
               }

               if(y < regionY) {
                  y = regionY;
               } else if(y >= regionY + regionHeight) {
                  y = regionY + regionHeight - 1;
               }

               add = true;
               type = 3;
            }
         }

         // A pointer that is not down has its release dropped and its move turned into a press. A
         // press for a pointer already down first records a release at the last position.
         if(add) {
            if(!isDown[id]) {
               if(type == 3) {
                  return;
               }

               if(type == 2) {
                  type = 1;
               }
            }

            if(type == 1 && isDown[id]) {
               recordEvent(id, downX[id], downY[id], (byte)3, lastEventTime[id]);
            }

            recordEvent(id, x, y, type, time);
         }

      }
   }

   /**
    * classifyEvent reads the per-pointer history before it is updated below, so the order matters.
    * The event is queued only while enabled, but per-pointer state is updated regardless.
    */
   private static void recordEvent(byte id, int x, int y, byte type, long time) {
      byte result = classifyEvent(id, x, y, type, time);
      synchronized(queueLock) {
         if(enabled) {
            compactQueue();
            ++queueCount;
            PointerEvent temp = queue[writeIndex];
            temp.x = (short)x;
            temp.y = (short)y;
            temp.type = type;
            temp.value = result;
            temp.pointerId = id;
            temp.time = (int)(time - startTime);
         }
      }

      isDown[id] = type == 1 || type == 2;
      downX[id] = x;
      downY[id] = y;
      if(isDown[id]) {
         // A press classified as new (-1) becomes the anchor for later radius checks.
         if(result < 0) {
            lastDownX = x;
            lastDownY = y;
         }

         lastDownTime[id] = time;
      }

      lastEventTime[id] = time;
   }

   /**
    * Previous ring slot, wrapping 0 round to 19.
    */
   private static int prevIndex(int idx) {
      idx = idx - 1 < 0?19:idx - 1;
      return idx;
   }

   /**
    * A release gives 1 if the pointer did not wander, was down no more than 500 ms, and ends
    * within the radius of the anchor; otherwise it gives -1. A press gives -1 (new sequence) after
    * more than 500 ms since this pointer's last event or outside the radius; otherwise 0. Moves
    * give 0 and may set moved. Example: press, release 100 ms later, press 200 ms later nearby,
    * release, yields -1, 1, 0, 1, so pollEvent counts 1 then 2.
    */
   private static byte classifyEvent(byte id, int x, int y, byte type, long time) {
      byte result;
      if(type == 3) {
         result = (byte)(!moved[id] && time - lastDownTime[id] <= 500L && isWithinRadius(x, y)?1:-1);
         moved[id] = false;
      } else {
         result = 0;
         if(type == 1) {
            if(time - lastEventTime[id] > 500L || !isWithinRadius(x, y)) {
               return -1;
            }
         } else if(!moved[id] && (time - lastDownTime[id] > 500L || !isWithinRadius(x, y))) {
            moved[id] = true;
         }
      }

      return result;
   }

   /**
    * Sizes the per-pointer arrays for five ids and starts the region at the canvas's cached size.
    * radiusSq is (width² + height²) × 25 / 40000, the diagonal over 40 squared: for 240×320,
    * 160000 × 25 / 40000 = 100, a 10-pixel radius.
    */
   public static void init(GameCanvas creator) {
      regionX = regionY = offsetX = offsetY = readIndex = writeIndex = lastDownX = lastDownY = 0;
      regionWidth = creator.getCachedWidth();
      regionHeight = creator.getCachedHeight();
      lastWidth = lastHeight = -1;
      queue = null;
      active = paused = locked = enabled = false;
      currentId = 0;
      lastDownTime = new long[5];
      downX = new int[5];
      downY = new int[5];
      lastEventTime = new long[5];
      moved = new boolean[5];
      isDown = new boolean[5];
      counts = new byte[5];
      radiusSq = (regionWidth * regionWidth + regionHeight * regionHeight) * 5 * 5 / 40000;
      reset();
   }

   public static boolean isEnabled() {
      return enabled;
   }

   /**
    * Pops the oldest event into the last* fields and updates its pointer's tap count: a positive
    * value adds one (up to 127), a negative one resets it to 0, and zero leaves it. Returns false
    * while paused, empty or disabled.
    */
   public static boolean pollEvent() {
      if(queueCount > 0 && !paused) {
         synchronized(queueLock) {
            if(enabled) {
               PointerEvent temp = queue[readIndex];
               lastX = temp.x;
               lastY = temp.y;
               lastType = temp.type;
               lastTime = temp.time + startTime;
               currentId = temp.pointerId;
               if(temp.value > 0 && counts[currentId] < 127) {
                  ++counts[currentId];
               } else if(temp.value < 0) {
                  counts[currentId] = 0;
               }

               --queueCount;
               readIndex = (readIndex + 1) % 20;
               return true;
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   public static void reset() {
      synchronized(queueLock) {
         queueCount = 0;
         // compactQueue advances writeIndex before each write, so starting at 19 puts the first
         // event in slot 0, where readIndex points.
         writeIndex = 19;
         readIndex = 0;
         lastX = 0;
         lastY = 0;
         lastType = 0;
         lastTime = -1L;
         int i = 0;

         while(true) {
            if(i >= 5) {
               break;
            }

            counts[i] = 0;
            moved[i] = false;
            ++i;
         }
      }

   }

   public static int getLastX() {
      return lastX;
   }

   public static int getLastY() {
      return lastY;
   }

   public static byte getLastType() {
      return lastType;
   }

   public static byte getCurrentId() {
      return currentId;
   }

   /**
    * Tap count of the pointer of the most recently polled event.
    */
   public static byte getCurrentCount() {
      return counts[currentId];
   }

   /**
    * Records a release at the last position for every pointer still down, pointer 0 included; does
    * nothing before init.
    */
   public static void releaseAll() {
      if(isDown != null) {
         long now = System.currentTimeMillis();

         for(int i = 0; i < isDown.length; ++i) {
            if(isDown[i]) {
               recordEvent((byte)i, downX[i], downY[i], (byte)3, now);
            }
         }
      }

   }

   // When the ring buffer is full, drops a drag event or else a press/release pair.
   private static void compactQueue() {
      // Advancing writeIndex reserves the next slot. When that slot is readIndex, the queue is
      // full and events are discarded first.
      if(queueCount > 0 && (writeIndex + 1) % 20 == readIndex) {
         // First looks for a move event in the slots after readIndex up to writeIndex.
         int i = readIndex;
         byte end;
         boolean down = false;

         int dragToUse;
         int pressToUse;
         int downToUse;
         PointerEvent dragEv;
         while(!down && i != writeIndex) {
            ++i;
            i %= 20;
            dragEv = queue[i];
            if(dragEv.type == 2) {
               down = true;
            }
         }

         // With no move queued, finds the first release and the earliest press of the same pointer
         // before it. The pair is then brought to the head of the buffer by swaps, so advancing
         // readIndex by 2 drops both.
         if(!down) {
            boolean found = false;
            pressToUse = readIndex;
            dragToUse = readIndex;

            while(!found && pressToUse != writeIndex) {
               ++pressToUse;
               pressToUse %= 20;
               dragEv = queue[pressToUse];
               if(dragEv.type == 3) {
                  byte id = queue[pressToUse].pointerId;

                  dragToUse = readIndex;
                  while(!found && dragToUse != pressToUse) {
                     dragEv = queue[dragToUse];
                     if(dragEv.type == 1 && dragEv.pointerId == id) {
                        found = true;
                     } else {
                        dragToUse = (dragToUse + 1) % 20;
                     }
                  }
               }
            }

            int next;
            // Swaps the release backwards one slot at a time until it sits just after its press.
            for(downToUse = prevIndex(pressToUse); downToUse != dragToUse; downToUse = next) {
               swapEvents(downToUse, pressToUse);
               next = prevIndex(downToUse);
               pressToUse = downToUse;
            }

            // Shifts the pair back past each older entry until it occupies readIndex and the
            // following slot. Example: read 0, press at 2 and release at 4 end up in slots 0 and
            // 1.
            for(int j = prevIndex(downToUse); j != writeIndex; j = prevIndex(j)) {
               swapEvents(j, pressToUse);
               pressToUse = prevIndex(pressToUse);
            }

            end = 2;
         } else {
            // A move was found at i: it is swapped back one slot at a time to readIndex, shifting
            // older events forward, and then skipped.
            for(; i != readIndex; i = downToUse) {
               downToUse = prevIndex(i);
               swapEvents(downToUse, i);
            }

            end = 1;
         }

         readIndex = (readIndex + end) % 20;
         queueCount -= end;
      }
      writeIndex = (writeIndex + 1) % 20;

   }

   /**
    * Sizes the region to w by h only while no region size has been recorded since init (lastWidth
    * still -1); the origin is always updated.
    */
   public static void setViewport(int x, int y, int w, int h) {
      if(lastWidth < 0 || lastHeight < 0) {
         setRegion(regionX, regionY, w, h);
      }

      setOrigin(x, y);
   }

   /**
    * The rectangle is in origin-relative coordinates, as handlePointer tests it. regionLock keeps
    * handlePointer from reading a half-updated rectangle. Always returns true.
    */
   public static boolean setRegion(int x, int y, int width, int height) {
      synchronized(regionLock) {
         lastWidth = width;
         lastHeight = height;
         regionX = x;
         regionY = y;
         regionWidth = width;
         regionHeight = height;
      }

      return true;
   }

   static {
      long now = System.currentTimeMillis();
      queueLock = new Object();
      regionLock = new Object();
      startTime = now;
   }
}
