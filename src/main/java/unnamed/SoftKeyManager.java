/*
 * Turns pointer samples over registered regions into key presses and releases sent to the current
 * GameCanvas. onPointer is the entry point. It clears each key's per-sample flags and runs every
 * region in softKeys (and an optional panel) through updateSoftKey, which creates KeyState entries
 * via findState. It then updates or releases every state, calls pressKey or releaseKey, and drops
 * released states with removeState. States live in a dense array reached through keyIndexByCode,
 * except key code 127, whose state is the region's own listener. init must run before use, and
 * locks are always taken stateLock first, then softKeysLock.
 */
package unnamed;

import java.util.Vector;

public class SoftKeyManager {
   private static Vector softKeys;
   /**
    * Dense pool of states: only the first keyStateCount entries are live, and objects past that
    * point are kept for reuse by findState.
    */
   private static KeyState[] keyStates;
   private static int keyStateCount;
   /**
    * Maps codeIndex(keyCode) to a slot in keyStates, or -1 when that key has no live state.
    */
   private static int[] keyIndexByCode;
   /**
    * Subtracted from incoming coordinates before softKeys regions are hit-tested; panel regions
    * get it added back.
    */
   static int offsetX;
   static int offsetY;
   /**
    * When true, holds are tracked per pointer through heldByPointer; when false, only plain press
    * and release edges are kept.
    */
   private static boolean active;
   /**
    * Number of pointer ids tracked (5, set in the static block); sizes heldByPointer and each
    * region's history arrays.
    */
   private static int keyCount;
   private static final Object softKeysLock;
   private static final Object stateLock;

   private SoftKeyManager() {
   }

   public static void setOffset(int x, int y) {
      offsetX = x;
      offsetY = y;
   }

   /**
    * Changes mode only if the canvas accepts it through setLoggingFlag, returning false when there
    * is no canvas or it refuses, and true when already in the requested mode. Turning off runs
    * reset, which releases held keys. Turning on rebuilds heldByPointer for each live state so
    * that pointer 0 carries its current hold.
    */
   public static boolean setActive(boolean newActive) {
      synchronized(stateLock) {
         if(active != newActive) {
            boolean success = false;
            GameCanvas currentCanvas = GameCanvas.currentInstance;
            if(currentCanvas != null && currentCanvas.setLoggingFlag(newActive, false)) {
               success = true;
            }

            if(success) {
               active = newActive;
               if(!active) {
                  reset();
               } else {
                  for(int i = 0; i < keyStateCount; ++i) {
                     allocateHeld(keyStates[i]);
                  }
               }
            }

            return success;
         } else {
            return true;
         }
      }
   }

   /**
    * Stamps the region with the current time and the given repeat count and clears its group id;
    * the returned value is the number of press/release pairs repeatKey sends.
    */
   private static int startHold(int repeatCount, int repeatDelay, InputRegion ctrl, byte key) {
       long now = System.currentTimeMillis();

      ctrl.groupId = 0;
      ctrl.createdAt = now;
      ctrl.repeatCount = repeatCount;
      return 0;
   }

   /**
    * Key codes 1..63 and -64..-1 go through keyIndexByCode: a new state takes slot keyStateCount,
    * reusing a parked object after clearing its released and held flags. Code 127 uses
    * region.listener instead, with region.visible marking it live. Any other code, or a missing
    * state when create is false, gives null.
    */
   private static KeyState findState(InputRegion region, boolean create) {
      KeyState state = null;
      if(region != null) {
         byte keyCode = region.keyCode;
         int idx = codeIndex(keyCode);
         if(idx >= 0 && idx < keyIndexByCode.length) {
            int stateIndex = keyIndexByCode[idx];
            if(stateIndex >= 0) {
               state = keyStates[stateIndex];
            } else if(create) {
               // Slot keyStateCount holds whatever object removeState or reset left just past the
               // live range.
               state = keyStates[keyStateCount];
               if(state == null) {
                  state = new KeyState();
                  keyStates[keyStateCount] = state;
               } else {
                  state.released = state.held = false;
               }

               // In multi-pointer mode updateState indexes heldByPointer, so a new state needs the
               // array at once.
               if(active) {
                  allocateHeld(state);
               }

               state.keyCode = keyCode;
               keyIndexByCode[idx] = keyStateCount;
               ++keyStateCount;
            }
         } else if(keyCode == 127) {
            if(region.visible) {
               state = region.listener;
            } else if(create) {
               state = region.listener;
               if(state == null) {
                  state = new KeyState();
                  region.listener = state;
               } else {
                  state.released = state.held = false;
               }

               if(active) {
                  allocateHeld(state);
               }

               state.keyCode = keyCode;
               region.visible = true;
            }
         }
      }

      return state;
   }

   /**
    * Applies one pointer sample to one region. Nothing happens for a lift from the panel (down and
    * remote both false) or for a disabled region. Inside the region, type 0 marks a state pressed
    * on down, type 1 arms releaseHistory on a down-and-held sample and reports pressed only while
    * armed, and other types go to repeatKey. For softKeys regions (remote), pressHistory records
    * which pointers touch the region, which commitFrame uses for focus.
    */
   private static void updateSoftKey(int id, int x, int y, boolean down, boolean held, InputRegion ctrl, boolean remote) {
      if(down || remote) {
         if(ctrl.enabled) {
            KeyState state = null;
            if(ctrl.contains(x, y)) {
               if(remote) {
                  // A type 1 region marks the pointer only once armed, or on the arming sample
                  // itself.
                  if(ctrl.type != 1 || ctrl.releaseHistory[id] || down && held) {
                     ctrl.pressHistory[id] = true;
                  }

                  // On a lift over the region, an existing held state flags the region dirty so
                  // commitFrame still shows it focused for this frame.
                  if(!down) {
                     state = findState(ctrl, false);
                     if(state != null && state.held) {
                        ctrl.dirty = true;
                        ctrl.pressHistory[id] = false;
                     }
                  }
               }

               if(ctrl.type == 1) {
                  if(down && held) {
                     ctrl.releaseHistory[id] = true;
                  }
               } else if(down) {
                  if(ctrl.type == 0) {
                     if(state == null) {
                        state = findState(ctrl, true);
                     }

                     if(state != null) {
                        state.pressed = true;
                     }
                  } else {
                     repeatKey(id, x, y, ctrl, ctrl.keyCode);
                  }
               }
            }

            // These checks run even when the point is outside the region, so a pointer that slid
            // off still disarms when it lifts.
            if(ctrl.type == 1) {
               if(down) {
                  if(ctrl.releaseHistory[id]) {
                     if(state == null) {
                        state = findState(ctrl, true);
                     }

                     if(state != null) {
                        state.pressed = true;
                     }
                  }
               } else {
                  // On a lift in multi-pointer mode, an armed region this pointer touched (or
                  // already dirty), with no other armed pointer touching it, clears every other
                  // pointer's hold mark. releaseAllStates then releases the key on this pointer's
                  // lift alone.
                  if(active && ctrl.releaseHistory[id] && (ctrl.pressHistory[id] || ctrl.dirty) && !anyOtherHeld(ctrl.pressHistory, ctrl.releaseHistory, id)) {
                     if(state == null) {
                        state = findState(ctrl, true);
                     }

                     if(state != null) {
                        for(int i = 0; i < keyCount; ++i) {
                           if(i != id) {
                              state.heldByPointer[i] = false;
                           }
                        }
                     }

                     ctrl.dirty = true;
                     ctrl.pressHistory[id] = false;
                  }

                  ctrl.releaseHistory[id] = false;
               }
            } else if(ctrl.type == 2 && held && !down) {
               ctrl.repeatCount = -1;
            }

         }
      }
   }

   /**
    * Sends repeatCount press/release pairs for keyCode to the canvas; startHold receives y and the
    * region height as its count and delay.
    */
   private static void repeatKey(int id, int x, int y, InputRegion ctrl, byte keyCode) {
      int repeatCount = startHold(y, ctrl.height, ctrl, (byte)0);
      GameCanvas currentCanvas = GameCanvas.currentInstance;
      if(currentCanvas != null) {
         for(int i = 0; i < repeatCount; ++i) {
            currentCanvas.pressKey(keyCode);
            currentCanvas.releaseKey(keyCode);
         }

      }
   }

   /**
    * Clearing every pressed and released flag first means the final pass only sees edges produced
    * by this sample. A down sample updates states only when some region list existed, while a lift
    * always releases by pointer. Canvas calls happen after both locks are dropped.
    */
   public static void onPointer(int id, int x, int y, boolean down, boolean held, InputRegion[] panel) {
      if(softKeys != null || panel != null) {
         x -= offsetX;
         y -= offsetY;

         for(int i = 0; i < keyStateCount; ++i) {
            KeyState state = keyStates[i];
            state.pressed = state.released = false;
         }

         boolean handled = false;
         synchronized(stateLock) {
            synchronized(softKeysLock) {
               if(softKeys != null) {
                  handled = true;
                  int size = softKeys.size();

                  for(int i = 0; i < size; ++i) {
                     InputRegion region = (InputRegion)softKeys.elementAt(i);
                     // pressHistory is rebuilt on every sample: it is cleared here and set again
                     // by updateSoftKey if the pointer is still over the region.
                     region.pressHistory[id] = false;
                     updateSoftKey(id, x, y, down, held, region, true);
                     if(!down && region.type == 1) {
                        region.releaseHistory[id] = false;
                     }

                     // A code 127 state sits outside keyStates, so its edges are resolved here
                     // directly and then copied into the region's pending fields.
                     if(region.keyCode == 127 && region.visible) {
                        if(down) {
                           updateState(id, region.listener);
                        } else {
                           releaseState(id, region.listener);
                        }

                        updateRepeat(region);
                     }
                  }
               }

               if(panel != null) {
                  handled = true;
                  int length = panel.length;
                  int panelX = x + offsetX;
                  int panelY = y + offsetY;

                  for(int i = 0; i < length; ++i) {
                     updateSoftKey(id, panelX, panelY, down, held, panel[i], false);
                  }
               }
            }

            // updateAllStates turns a fresh press into a hold and reports releases for keys this
            // pointer stopped pressing.
            if(down) {
               if(handled) {
                  updateAllStates(id);
               }
            } else {
               releaseAllStates(id);
            }
         }

         GameCanvas currentCanvas = GameCanvas.currentInstance;
         if(currentCanvas != null) {
            for(int i = 0; i < keyStateCount; ++i) {
               KeyState state = keyStates[i];
               if(state.pressed) {
                  currentCanvas.pressKey(state.keyCode);
               } else if(state.released) {
                  currentCanvas.releaseKey(state.keyCode);
                  // removeState swaps the last live state into slot i, so i steps back to visit
                  // it. With three live states, releasing slot 0 moves slot 2 into slot 0, and
                  // slot 0 is checked again.
                  removeState(state.keyCode);
                  --i;
               }
            }

         }
      }
   }

   /**
    * In multi-pointer mode, a key this pointer did not press loses the pointer's mark and reports
    * released only if held and no other pointer still marks it. A pressed key gains the mark but
    * reports pressed only when it was not already held. In single mode, a held key not pressed now
    * is released, and pressed survives only on the first sample. Example: pointers 0 and 1 hold a
    * key and pointer 0 moves off, so heldByPointer[1] keeps released false.
    */
   private static void updateState(int id, KeyState state) {
      if(active) {
         if(!state.pressed) {
            state.heldByPointer[id] = false;
            if(state.held) {
               state.released = true;

               for(int i = 0; i < keyCount; ++i) {
                  if(i != id && state.heldByPointer[i]) {
                     state.released = false;
                     break;
                  }
               }
            }
         } else {
            state.heldByPointer[id] = true;
            state.pressed = !state.held;
         }
      } else {
         state.released = state.held && !state.pressed;
         state.pressed = !state.held & state.pressed;
      }

      state.held |= state.pressed;
   }

   /**
    * Allocates keyCount flags on first use and otherwise clears pointers 1 and up. Pointer 0
    * inherits the current hold, so a key held when the mode switches stays held by pointer 0.
    */
   private static void allocateHeld(KeyState state) {
      if(state.heldByPointer == null) {
         state.heldByPointer = new boolean[keyCount];
      } else {
         for(int i = 1; i < keyCount; ++i) {
            state.heldByPointer[i] = false;
         }
      }

      state.heldByPointer[0] = state.held;
   }

   /**
    * Registers a region once, creating softKeys lazily, and gives it fresh pressHistory (plus
    * releaseHistory for type 1) sized to keyCount. Returns false for null or an already registered
    * region.
    */
   public static boolean addSoftKey(InputRegion ctrl) {
      if(ctrl != null) {
         synchronized(softKeysLock) {
            if(softKeys == null) {
               softKeys = new Vector();
            }

            if(softKeys.indexOf(ctrl) < 0) {
               softKeys.addElement(ctrl);
               ctrl.pressHistory = new boolean[keyCount];
               if(ctrl.type == 1) {
                  ctrl.releaseHistory = new boolean[keyCount];
               }

               return true;
            }
         }
      }

      return false;
   }

   /**
    * True if a pointer other than id has list set and, when rel is given, rel set too. commitFrame
    * passes id -1 and rel null to ask whether any pointer at all is marked.
    */
   private static boolean anyOtherHeld(boolean[] list, boolean[] rel, int id) {
      for(int i = 0; i < keyCount; ++i) {
         if(i != id && list[i] && (rel == null || rel[i])) {
            return true;
         }
      }

      return false;
   }

   /**
    * A held key reports released, in multi-pointer mode only when no other pointer still marks it;
    * once released, its pressed and held flags are cleared. A key that was not held reports
    * nothing.
    */
   private static void releaseState(int id, KeyState state) {
      if(state.held) {
         state.released = true;
         if(active) {
            state.heldByPointer[id] = false;

            for(int i = 0; i < keyCount; ++i) {
               if(i != id && state.heldByPointer[i]) {
                  state.released = false;
                  break;
               }
            }
         }

         if(state.released) {
            state.pressed = state.held = false;
         }
      } else {
         state.released = false;
      }

   }

   /**
    * Drops the region's history arrays only if it was registered; returns whether it was.
    */
   public static boolean removeSoftKey(InputRegion ctrl) {
      boolean shouldRemove = false;
      synchronized(softKeysLock) {
         if(softKeys != null) {
            shouldRemove = softKeys.removeElement(ctrl);
            if(shouldRemove) {
               ctrl.pressHistory = null;
               ctrl.releaseHistory = null;
            }
         }

         return shouldRemove;
      }
   }

   private static void releaseAllStates(int id) {
      for(int i = 0; i < keyStateCount; ++i) {
         releaseState(id, keyStates[i]);
      }

   }

   private static void updateAllStates(int id) {
      for(int i = 0; i < keyStateCount; ++i) {
         updateState(id, keyStates[i]);
      }

   }

   /**
    * Each press adds one to pendingState (capped at 127) and sets pendingPressed. A release hides
    * the region, so the next findState with create rebuilds the state, and turns an outstanding
    * pendingPressed into pendingReleased.
    */
   private static void updateRepeat(InputRegion ctrl) {
      if(ctrl.listener.pressed) {
         if(ctrl.pendingState < 127) {
            ++ctrl.pendingState;
         }

         ctrl.pendingPressed = true;
         ctrl.pendingReleased = false;
      } else if(ctrl.listener.released) {
         ctrl.visible = false;
         if(ctrl.pendingPressed) {
            ctrl.pendingReleased = true;
            ctrl.pendingPressed = false;
         }
      }

   }

   /**
    * Key code 0 makes removeByCode discard the whole softKeys list.
    */
   public static void clearAll() {
      removeByCode((byte)0);
   }

   /**
    * Allocates 128 slots, one per possible codeIndex result (1..127), marks every code unmapped,
    * zeroes the offsets and drops all regions.
    */
   public static void init() {
      keyStateCount = 0;
      keyStates = new KeyState[128];
      keyIndexByCode = new int[128];

      for(int i = 0; i < 128; ++i) {
         keyIndexByCode[i] = -1;
      }

      setOffset(0, 0);
      clearAll();
   }

   /**
    * Focused is set when the region was flagged dirty, or when any pointer's pressHistory is set
    * (pointer 0 only in single mode). Dirty is then cleared so each flag lasts one frame. Code 127
    * regions then run commitPendingInput.
    */
   public static void commitFrame() {
      synchronized(softKeysLock) {
         if(softKeys != null) {
            int i = 0;

            for(int len = softKeys.size(); i < len; ++i) {
               InputRegion ctrl = (InputRegion)softKeys.elementAt(i);
               if(active) {
                  ctrl.focused = ctrl.dirty || anyOtherHeld(ctrl.pressHistory, (boolean[])null, -1);
               } else {
                  ctrl.focused = ctrl.dirty || ctrl.pressHistory[0];
               }

               ctrl.dirty = false;
               if(ctrl.keyCode == 127) {
                  ctrl.commitPendingInput();
               }
            }
         }

      }
   }

   /**
    * Releases every held key on the canvas and forgets all live states; the objects stay in
    * keyStates for reuse. It then clears each region's histories and flags. For code 127 regions
    * an outstanding pendingPressed becomes pendingReleased and the counters return to 0.
    */
   public static void reset() {
      synchronized(softKeysLock) {
         if(keyStateCount > 0) {
            int i = 0;

            for(int len = keyIndexByCode.length; i < len; ++i) {
               if(keyIndexByCode[i] >= 0) {
                  keyIndexByCode[i] = -1;
               }
            }

            i = 0;

            KeyState state;
            for(state = null; i < keyStateCount; ++i) {
               state = keyStates[i];
               if(state.held) {
                  GameCanvas currentCanvas = GameCanvas.currentInstance;
                  if(currentCanvas != null) {
                     currentCanvas.releaseKey(state.keyCode);
                  }
               }
            }

            keyStateCount = 0;
         }

         if(softKeys != null) {
            int i = 0;

            for(int len = softKeys.size(); i < len; ++i) {
               InputRegion ctrl = (InputRegion)softKeys.elementAt(i);
               ctrl.focused = ctrl.dirty = false;

               for(int j = 0; j < keyCount; ++j) {
                  ctrl.pressHistory[j] = false;
                  if(ctrl.type == 1) {
                     ctrl.releaseHistory[j] = false;
                  }
               }

               if(ctrl.keyCode == 127) {
                  ctrl.pendingReleased = ctrl.pendingPressed;
                  ctrl.pendingPressed = false;
                  ctrl.pendingState = ctrl.state = 0;
                  ctrl.pressed = ctrl.released = false;
               }
            }
         }

      }
   }

   /**
    * Counts registered regions with the given key code; key 0 counts them all.
    */
   public static int countByCode(byte key) {
      if(softKeys != null) {
         int idx = 0;
         if(key == 0) {
            idx = softKeys.size();
         } else {
            int i = 0;

            for(int len = softKeys.size(); i < len; ++i) {
               InputRegion ctrl = (InputRegion)softKeys.elementAt(i);
               idx = ctrl.keyCode == key?idx + 1:idx;
            }
         }

         return idx;
      } else {
         return 0;
      }
   }

   /**
    * Accepts key 0, 127 or a code in -64..63, and returns 0 for anything else. Key 0 discards the
    * whole list and returns 0 rather than a count. Other codes remove each matching region and
    * return how many went.
    */
   public static int removeByCode(byte key) {
      int count;
      if(key != 0 && key < 64 && key >= -64 || key == 0 || key == 127) {
         synchronized(softKeysLock) {
            if(softKeys != null) {
               if(key == 0) {
                  softKeys = null;
                  return 0;
               } else {
                  count = 0;
                  int i = 0;

                  for(int tmpLen = softKeys.size(); i < tmpLen; ++i) {
                     InputRegion ctrl = (InputRegion)softKeys.elementAt(i);
                     if(ctrl.keyCode == key) {
                        softKeys.removeElementAt(i);
                        ctrl.pressHistory = null;
                        ctrl.releaseHistory = null;
                        // Stepping i and the length back keeps the element that shifted into slot
                        // i from being skipped.
                        --i;
                        --tmpLen;
                        ++count;
                     }
                  }

                  return count;
               }
            } else {
               return 0;
            }
         }
      } else {
         return 0;
      }
   }

   /**
    * Removes a live state in constant time: the last live state moves into the freed slot and its
    * index entry is updated, and the removed object is parked just past the live range. Example:
    * removing A from live A,B,C leaves C,B live and A in slot 2.
    */
   private static void removeState(byte keyCode) {
      int keyCodeIdx1 = codeIndex(keyCode);
      if(keyCodeIdx1 >= 0 && keyCodeIdx1 < keyIndexByCode.length) {
         int stateIdx = keyIndexByCode[keyCodeIdx1];
         if(stateIdx >= 0) {
            --keyStateCount;
            if(stateIdx < keyStateCount) {
               KeyState removedState = keyStates[stateIdx];
               KeyState lastState;
               int keyCodeIdx2 = codeIndex((lastState = keyStates[keyStateCount]).keyCode);
               keyStates[stateIdx] = lastState;
               keyIndexByCode[keyCodeIdx2] = stateIdx;
               keyStates[keyStateCount] = removedState;
            }

            keyIndexByCode[keyCodeIdx1] = -1;
         }
      }

   }

   /**
    * Codes 1..63 map to themselves and -1..-64 to 64..127 via 63 - key, so -1 becomes 64 and -64
    * becomes 127. Code 0 and anything outside -64..63, including 127, give -1.
    */
   private static int codeIndex(byte key) {
      byte idx = key != 0 && key < 64 && key >= -64?(key < 0?(byte)(63 - key):key):-1;
      return idx;
   }

   static {
      keyCount = 5;
      softKeysLock = new Object();
      stateLock = new Object();
   }
}
