/*
 * Moves a sprite over a tile grid through a numbered state machine. Each frame, update turns key
 * groups and hotspot swipes into press timers. It queues a step command 1, or a run command 2 once
 * a timer sits at 250, through queueInput and a one-slot CommandBuffer. changeState accepts or
 * rejects each command by checking triggers and the passable grid ahead. States 1, 2, 4 and 7 move
 * through updateMove, which on finishing a step commits nextTile and applies the next command.
 * States 3, 5 and 6 play Effect animations; loadResources and setMap must run before update, paint
 * or any state change.
 */
package unnamed;

public class Player {
	GameMap map;
	private CommandBuffer queue;
	public SpriteData normalSheet;
	public SpriteData alternateSheet;
	public AnimatedSprite sprite;
	public AnimatedSprite effect;
	public boolean effectPlaying;
	public int posX;
	public int posY;
	/**
	 * Milliseconds each key group has been held, capped at 250; exactly 250 is what isRunning
	 * treats as running.
	 */
	public int[] pressTimers = new int[KeyCodes.codeGroups.length];
	public int[] releaseTimers = new int[KeyCodes.codeGroups.length];
	/**
	 * Milliseconds left before requestAction accepts a request; startSpecialMove sets 1500 and
	 * setIdleMode resets it to 0.
	 */
	int cooldown;
	public int startX;
	public int startY;
	public double deltaX;
	public double deltaY;
	public int elapsed;
	public int duration;
	public int endX;
	public int endY;
	private int facing;
	int phaseTime;
	int targetX;
	int targetY;
	int nextState;
	int targetIndex;
	boolean hasTarget;
	public int stepDistance;
	public boolean inputLocked;
	/**
	 * Flips between 0 and 1 on each step to choose one of the two frames stored per facing in
	 * walkFrames and runFrames.
	 */
	public int frameToggle;
	public Effect warpAnim;
	public Effect activeAnim;
	public Effect endAnim;
	public Effect finishAnim;
	public Effect overlayAnim;
	public Effect toggleAnim;
	public boolean boatAvailable;
	public boolean idleMode;
	public boolean blinking;
	int blinkTimer;
	public boolean shielded;
	int shieldTimer;
	public boolean slowMotion;
	private Effect faceAnimA;
	private Effect faceAnimB;
	private Effect faceAnim;
	private Effect wakeAnim;
	private Effect hitAnim;
	private Effect deathAnim;
	private Effect fallAnim;
	private Effect actionAnim;
	public boolean actionDone;
	public int[] walkFrames;
	public int[] runFrames;
	public int[] idleFrames;
	/**
	 * Tile the player stands on, or null; updateMove replaces it with nextTile when a step
	 * finishes.
	 */
	private GridWalker currentTile;
	private GridWalker nextTile;
	public int state;
	boolean drawSprite;
	public int width;
	public int height;
	public double fracX;
	public double fracY;
	public int halfWidth;
	public int halfHeight;
	public int actionCount;
	private int mode;
	public int lastResult;
	public boolean stepDone;
	int pendingDir;
	int prevDir;
	InputHandler input;
	public int holdCount;
	
	public Player(InputHandler inputHandler) {
		input = inputHandler;
	}
	
	/**
	 * Clamps elapsed so it never passes duration and places the position at the same fraction of
	 * deltaX/deltaY. The last frame lands exactly on endX/endY, so int truncation leaves no gap.
	 * Example: start 0, deltaX 32, duration 130, elapsed 65 gives posX 16.
	 */
	private void moveLinear(int deltaMs) {
		elapsed = (deltaMs + elapsed >= duration ? duration - elapsed : deltaMs) + elapsed;
		
		double progress = (double)elapsed / duration;
		int moveX = (int)(deltaX * progress);
		int moveY = (int)(progress * deltaY);
		
		if (elapsed >= duration) {
			posX = endX;
			posY = endY;
			return;
		}
		
		posX = startX + moveX;
		posY = moveY + startY;
	}
	
	/**
	 * update calls this in states 0 and 7 while a tile is set, shifting the position by that
	 * tile's offsets on each call.
	 */
	private void applyTileOffset() {
		posX = (int) (posX + currentTile.offsetX2);
		posY = (int) (posY + currentTile.offsetY2);
	}
	
	/**
	 * Finishes a step only when elapsed has reached maxMoveTime. If the input sequence then ends
	 * with one of the four code sets while running, a new run replaces anything queued. Otherwise
	 * an empty queue returns the player to state 0 with the same facing.
	 */
	private void updateMove(int deltaMs, int maxMoveTime) {
		if (state == 1 || state == 2) {
			stepMove(deltaMs, maxMoveTime);
		} else if (state == 4 || state == 7) {
			moveLinear(deltaMs);
		}
		
		// stepMove clamps elapsed to maxMoveTime and moveLinear to duration, which state 4 passes
		// here, so equality marks the last frame of the move.
		if (elapsed != maxMoveTime) {
			return;
		}
		
		stepDone = true;
		currentTile = nextTile;
		nextTile = null;
		
		boolean runInput = false;
		if (isRunning()) {
			if (input.sequenceEndsWith(KeyCodes.codeSetA)) {
				changeState(2, 0);
				runInput = true;
			} else if (input.sequenceEndsWith(KeyCodes.codeSetB)) {
				changeState(2, 1);
				runInput = true;
			} else if (input.sequenceEndsWith(KeyCodes.codeSetC)) {
				changeState(2, 2);
				runInput = true;
			} else if (input.sequenceEndsWith(KeyCodes.codeSetD)) {
				changeState(2, 3);
				runInput = true;
			}
		}
		
		// Dropping the queued command keeps it from being applied on top of the run just started.
		if (runInput) {
			queue.clear();
		} else if (queue.count == 0) {
			changeState(0, facing);
		}
		
		// advance yields a command only once the sprite has no repeats left; until then the
		// command stays queued.
		while (queue.advance()) {
			changeState(queue.getCurrentKey(), queue.getCurrentValue());
		}
	}
	
	private void stepMove(int deltaMs, int maxMoveTime) {
		// Redirects only during the first 50 ms of a run step, and only when the previous state
		// was a run with the same facing (prevDir == facing) and the run direction read this frame
		// differs.
		if (state == 2 && elapsed > 0 && elapsed <= 50 && pendingDir != facing && prevDir == facing) {
			// With no run direction held, the step reverses back to startX/startY over the time
			// already spent, so an early release returns as fast as it left.
			if (pendingDir == -1) {
				nextTile = null;
				switch (frameToggle) {
					case 0:
						frameToggle = 1;
						break;
					case 1:
						frameToggle = 0;
						break;
				}
				startMove(startX, startY, elapsed);
				queue.clear();
				changeState(4, facing);
				updateMove(deltaMs, duration);
				return;
			}
			
			int targetX = shiftX(posX, pendingDir);
			int targetY = shiftY(posY, pendingDir);
			GridWalker triggerTile = map.findTriggerAt(targetX, targetY);
			if (triggerTile != null && !triggerTile.isAvailable()) {
				triggerTile = null;
			}
	
			// With no trigger ahead, a tile whose passable entry is false gets a 130 ms snap move
			// onto it. Otherwise control falls through and the step continues in the old facing.
			if (triggerTile == null) {
				int col = map.tileColumn(targetX);
				int row = map.tileRow(targetY);
				if (!map.passable[col][row]) {
					startMove(map.tileToPixelX(col) + map.originX, map.tileToPixelY(row) + map.originY, 130);
					queue.clear();
					changeState(4, pendingDir);
					nextTile = null;
					updateMove(deltaMs, maxMoveTime);
					return;
				}
			} else {
				// The trigger's cell under the target point becomes the snap destination, and
				// nextTile lets updateMove put the player on that trigger when the move ends.
				triggerTile.computePosition(130);
				int col = triggerTile.columnAt(triggerTile.points, targetX);
				int row = triggerTile.rowAt(triggerTile.points, targetY);
				startMove(triggerTile.xAt(triggerTile.cellPosition, col) + map.originX, triggerTile.yAt(triggerTile.cellPosition, row) + map.originY, 130);
				queue.clear();
				changeState(4, pendingDir);
				nextTile = triggerTile;
				updateMove(deltaMs, maxMoveTime);
				return;
			}
		}		

		// Moves stepDistance along facing's axis in proportion to elapsed, with integer division
		// truncating. Example: stepDistance 32, elapsed 45 and maxMoveTime 90 give 16 pixels.
		elapsed = Math.min(maxMoveTime, elapsed + deltaMs);
		if (Directions.axis[facing] == 0) {
			posX = startX + Directions.delta[facing] * ((stepDistance * elapsed) / maxMoveTime);
		} else if (Directions.axis[facing] == 1) {
			posY = startY + Directions.delta[facing] * ((stepDistance * elapsed) / maxMoveTime);
		}
	}
	
	/**
	 * loadResources gives both sheets the same data, so in practice only the three frame tables
	 * change here.
	 */
	private void setSheet(boolean alt) {
		if (alt) {
			idleFrames = LookupTables.codesC;
			walkFrames = LookupTables.codesD;
			runFrames = LookupTables.codesE;
			sprite.setData(alternateSheet);
		} else {
			idleFrames = LookupTables.shiftTable;
			walkFrames = LookupTables.codesA;
			runFrames = LookupTables.codesB;
			sprite.setData(normalSheet);
		}
	}
	
	private void changeState(int nextState, int facingDir) {
		// stepMove reads prevDir to allow a redirect only while a run continues; -1 marks that the
		// player was not running.
		if (isRunning()) {
			prevDir = facing;
		} else {
			prevDir = -1;
		}
		
		// Each case accepts or rejects the request. Setting the nextState parameter, which hides
		// the field of that name, to -1 leaves state and facing unchanged; cases 4, 7 and 8 are
		// accepted as given.
		switch (nextState) {
			default:
				nextState = -1;
				break;
			// Starting an action ends idle mode, blinking and shield, then rewinds the animation
			// chosen by mode. Modes 1 to 4 turn their animation to facing and hide the sprite.
			case 3:
				setIdleMode(false);
				setBlinking(false);
				setShielded(false);
				
				actionDone = false;
				switch (mode) {
					default:
						break;
					case 0:
						faceAnimA.rewind();
						faceAnimB.rewind();
						faceAnim = faceAnimA;
						Platform.playMusic(1030);
						break;
					case 1:
						wakeAnim.setRotation(Directions.rotation[facing]);
						wakeAnim.rewind();
						actionAnim = wakeAnim;
						drawSprite = false;
						Platform.playMusic(1030);
						break;
					case 2:
						hitAnim.setRotation(Directions.rotation[facing]);
						hitAnim.rewind();
						actionAnim = hitAnim;
						drawSprite = false;
						Platform.playMusic(1039);
						break;
					case 3:
						fallAnim.setRotation(Directions.rotation[facing]);
						fallAnim.rewind();
						actionAnim = fallAnim;
						drawSprite = false;
						Platform.playMusic(1026);
						break;
					case 4:
						deathAnim.setRotation(Directions.rotation[facing]);
						deathAnim.rewind();
						actionAnim = deathAnim;
						drawSprite = false;
						Platform.playMusic(1029);
						break;
				}
				break;
			case 1:
			case 2:
				// A step is accepted only once the sprite has no repeats left; otherwise it falls
				// to nextState = -1 below.
				if (sprite.getRepeatsLeft() == 0) {
					GridWalker triggerTile = null;
					int targetX = -1;
					int targetY = -1;
					// An unavailable trigger counts as none; without a triggers array the target
					// stays at -1.
					if (map.triggers != null) {
						targetX = shiftX(posX, facingDir);
						targetY = shiftY(posY, facingDir);
						triggerTile = map.findTriggerAt(targetX, targetY);
						if (triggerTile != null && !triggerTile.isAvailable()) {
							triggerTile = null;
						}
					}
					
					// A trigger ahead turns the request into a 130 ms snap onto its cell in state
					// 4.
					if (triggerTile != null) {
						triggerTile.computePosition(130);
						int col = triggerTile.columnAt(triggerTile.points, targetX);
						int row = triggerTile.rowAt(triggerTile.points, targetY);
						startMove(triggerTile.xAt(triggerTile.cellPosition, col) + map.originX, triggerTile.yAt(triggerTile.cellPosition, row) + map.originY, 130);
						nextTile = triggerTile;
						nextState = 4;
					} else {
						// On a tile with no trigger ahead, a false passable entry gets a 130 ms
						// snap in state 4 and anything else only turns the player in state 0.
						if (triggerTile == null && currentTile != null) {
							int col = map.tileColumn(targetX);
							int row = map.tileRow(targetY);
							if (!map.passable[col][row]) {
								startMove(map.tileToPixelX(col) + map.originX, map.tileToPixelY(row) + map.originY, 130);
								nextState = 4;
								nextTile = null;
							} else {
								nextState = 0;
							}
						} else {
							// Off any tile, leaving the grid or a true passable entry in facingDir
							// makes the request a plain turn (state 0). Otherwise the requested 1
							// or 2 stands, and any other axis rejects it.
							if (triggerTile == null && currentTile == null) {
								boolean blockedEdge = false;
								int col = map.tileColumn(posX);
								int row = map.tileRow(posY);
								if (Directions.axis[facingDir] == 0) {
									if (Directions.delta[facingDir] + col < 0 || 
											Directions.delta[facingDir] + col >= map.passable.length || 
											map.passable[col + Directions.delta[facingDir]][row]) {
										blockedEdge = true;
									}
								} else if (Directions.axis[facingDir] == 1) {
									if (Directions.delta[facingDir] + row < 0 || 
											Directions.delta[facingDir] + row >= map.passable[col].length || 
											map.passable[col][row + Directions.delta[facingDir]]) {
										blockedEdge = true;
									}
								} else {
									nextState = -1;
								}
								
								if (blockedEdge) {
									nextState = 0;
								}
								nextTile = null;
							}
						}
					}
					
					break;
				}
				nextState = -1;
				break;
			case 4:
			case 7:
			case 8:
				break;
			// warpAnim plays under the sprite and endAnim over it; update finishes the state once
			// they run out.
			case 5:
				phaseTime = 0;
				
				activeAnim = warpAnim;
				activeAnim.rewind();
				overlayAnim = endAnim;
				overlayAnim.rewind();
				break;
			case 6:
				Switcher switcher = map.findEntryAt(targetIndex);
				if (switcher != null) {
					switcher.setState(2);
				}
				
				activeAnim = toggleAnim;
				activeAnim.rewind();
				overlayAnim = endAnim;
				overlayAnim.rewind();
				facing = facingDir;
				Platform.playMusic(1041);
				break;
			case 0:
				facing = facingDir;
				hasTarget = false;
				break;
		}
		
		// For moves the frame index is facing * 2 + frameToggle; for example, facing 3 with toggle
		// 1 uses entry 7.
		if (nextState != -1) {
			facing = facingDir;
			state = nextState;
			switch (state) {
				default:
					break;
				case 0:
				case 5:
				case 6:
					sprite.setFrame(idleFrames[facing]);
					break;
				case 1:
				case 2:
					BaseSprite.sharedActive = true;
					inputLocked = false;
					// stepMove measures the step from this start point and the reset elapsed.
					startX = posX;
					startY = posY;
					elapsed = 0;
					switch (frameToggle) {
						default:
							break;
						case 0:
							frameToggle = 1;
							break;
						case 1:
							frameToggle = 0;
							break;
					}
					
					int[] walkAnim = null;
					if (state == 1) {
						walkAnim = walkFrames;
					} else if (state == 2) {
						walkAnim = runFrames;
					}

					sprite.setFrame(walkAnim[(facing << 1) + frameToggle]);
					break;
				case 4:
					BaseSprite.sharedActive = true;
					inputLocked = false;
					elapsed = 0;
					switch (frameToggle) {
						default:
							break;
						case 0:
							frameToggle = 1;
							break;
						case 1:
							frameToggle = 0;
							break;
					}

					sprite.setFrame(runFrames[(facing << 1) + frameToggle]);
					// A snap shorter than 130 ms starts the run frame ahead by the difference; for
					// example, duration 40 advances the sprite 90 ms.
					if (duration < 130) {
						sprite.advance(130 - duration);
					}
					break;
				case 7:
					BaseSprite.sharedActive = true;
					inputLocked = false;
					elapsed = 0;
					sprite.setFrame(idleFrames[facing]);
					break;
			}
		}
	}
	
	/**
	 * mode chooses the animation that changeState, paint and update use for state 3. Entities are
	 * saved only while host.saveCount is 0.
	 */
	public void startAction(int actionId) {
		map.pendingFlag = true;
		actionCount++;
		mode = actionId;
		
		if (map.host.saveCount == 0) {
			GameData.saveEntities(map.host);
		}
		changeState(3, facing);
	}
	
	public void setMap(GameMap gameMap) {
		stepDistance = gameMap.tileWidth;
		map = gameMap;
		drawSprite = true;
	}
	
	public void drawEffect(CanvasGraphics graphics, int posX, int posY) {
		effect.drawTile(graphics, -posX, -posY, 0);
	}
	
	/**
	 * Accepted only in states 0, 1, 2, 4 and 7 and while input isn't locked, and cooldown applies
	 * unless ignoreCooldown is set. Idle mode turns the request into a special move.
	 */
	public void requestAction(boolean ignoreCooldown, int actionId) {
		if (state != 0 && state != 1 && state != 7 && state != 2 && state != 4) {
			return;
		}

		if (inputLocked) {
			return;
		}
		
		if (!ignoreCooldown && cooldown > 0) {
			return;
		}
		
		if (idleMode) {
			startSpecialMove();
		} else {
			startAction(actionId);
		}
	}
	
	/**
	 * rect is x, y, width, height, with inclusive bounds widened by extraPadding on every side.
	 * For example, {10, 10, 20, 20} with padding 2 accepts x from 8 to 32.
	 */
	public boolean inRect(int[] rect, int posX, int posY, int extraPadding) {
		boolean rightOk = posX <= rect[0] + rect[2] + extraPadding;
		boolean leftOk = posX >= rect[0] - extraPadding;
		boolean bottomOk = posY <= rect[1] + rect[3] + extraPadding;
		boolean topOk = posY >= rect[1] - extraPadding;
		
		return rightOk && leftOk && bottomOk && topOk;
	}
	
	/**
	 * Loads at cache level 10 and restores the previous level afterwards. Width and height come
	 * from frame 0's bounds, and halves are taken by shifting.
	 */
	public void loadResources() {
		int prevLevel = cache.getLevel();
		cache.setLevel(10);
		ImageSprite[] tiles = cache.getTileArray(1129);
		SpriteData data = cache.getSprite(1060);
		data.setPieces(tiles);
		cache.setLevel(prevLevel);
		
		normalSheet = data;
		alternateSheet = data;
		sprite = new AnimatedSprite(normalSheet);
		setSheet(false);
		
		int[] rect = new int[5];
		data.getFrame(0).getBounds(0, rect);
		width = rect[2];
		height = rect[3];
		halfWidth = width >> 1;
		halfHeight = height >> 1;
		
		// With capacity 1, a newer command overwrites one the sprite hasn't let advance take yet.
		queue = new CommandBuffer(sprite, 1);
		
		toggleAnim = new Effect(1140, 1071, 2, 881, 1);
		toggleAnim.load();
		warpAnim = new Effect(1140, 1071, 1, 881, 1);
		warpAnim.load();
		endAnim = new Effect(1140, 1071, 3, 600, 1);
		endAnim.load();
		finishAnim = new Effect(1140, 1071, 4, 151, 1);
		finishAnim.load();
		faceAnimA = new Effect(1130, 1061, 0, 425, 1);
		faceAnimA.load();
		faceAnimB = new Effect(1130, 1061, 1, 425, 1);
		faceAnimB.load();
		wakeAnim = new Effect(1131, 1062, 0, 520, 1);
		wakeAnim.setActive(true);
		wakeAnim.load();
		hitAnim = new Effect(data, 21);
		hitAnim.setActive(true);
		deathAnim = new Effect(data, 22);
		deathAnim.setActive(true);
		fallAnim = new Effect(data, 20);
		fallAnim.setActive(true);
		
		tiles = cache.getTileArray(1138);
		data = cache.getSprite(1069);
		data.setPieces(tiles);
		effect = new AnimatedSprite();
		effect.setData(data);
		effect.setFrame(0);
	}
	
	public void clearPresses() {
		int groups = pressTimers.length;
		for (int i = 0; i < groups; i++) {
			pressTimers[i] = 0;
			releaseTimers[i] = 0;
		}
	}
	
	/**
	 * Plays the effect at the player, leaves idle mode and starts a 1500 ms cooldown. Off a tile
	 * it slides in state 7; the sound plays either way.
	 */
	public void startSpecialMove() {
		effect.setFrame(effect.getFrameId());
		effect.setX(posX);
		effect.setY(posY);
		effectPlaying = true;
		setIdleMode(false);
		cooldown = 1500;
		
		int tileCol = map.tileColumn(posX);
		int tileRow = map.tileRow(posY);
		int targetX = map.tileToPixelX(tileCol) + map.originX;
		int targetY = map.tileToPixelY(tileRow) + map.originY;
		
		if (currentTile == null) {
			// Steps up to two tiles, keeping the last free one as the destination
			for (int i = 0; i < 2; i++) {
				// Steps against facing and clamps to the grid, so at an edge the same tile is
				// tested again; with a delta of -1 from column 5, columns 4 and 3 are tested.
				int hitCol = tileCol + (Directions.axis[facing] == 0 ? Directions.delta[Directions.opposite[facing]] : 0);
				hitCol = Math.max(0, Math.min(map.passable.length - 1, hitCol));
				int hitRow = tileRow + (Directions.axis[Directions.opposite[facing]] == 1 ? Directions.delta[Directions.opposite[facing]] : 0);
				hitRow = Math.max(0, Math.min(map.passable[hitCol].length - 1, hitRow));
				
				if (!map.passable[hitCol][hitRow]) {
					targetX = map.tileToPixelX(hitCol) + map.originX;
					targetY = map.tileToPixelY(hitRow) + map.originY;
				} else {
					break;
				}
				tileCol = hitCol;
				tileRow = hitRow;
			}
			
			// 110 ms matches the maxMoveTime update passes for state 7, so updateMove finishes
			// exactly when the slide does.
			startMove(targetX, targetY, 110);
			changeState(7, facing);
		}
		
		Platform.playMusic(1038);
	}
	
	public void beginExit() {
		changeState(5, facing);
	}
	
	public void setTarget(int x, int y, int nextState, int targetIndex) {
		// update moves the player to x, y after the state-5 animation; the stored nextState is
		// later passed as the facing for state 6.
		targetX = x;
		targetY = y;
		this.nextState = nextState;
		this.targetIndex = targetIndex;
		hasTarget = true;
		changeState(5, facing);
	}
	
	public void setPosX(double value) {
		posX = (int) value;
		fracX = 0.0D;
	}
	
	/**
	 * Elapsed is not reset here; the changeState to 4 or 7 that callers make next sets it to 0.
	 */
	public void startMove(int destX, int destY, int durationMs) {
		duration = durationMs;
		startX = posX;
		startY = posY;
		endX = destX;
		endY = destY;
		fracY = 0.0D;
		fracX = 0.0D;
		deltaX = endX - startX;
		deltaY = endY - startY;
	}
	
	public void setPosY(double value) {
		posY = (int) value;
		fracY = 0.0D;
	}
	
	public boolean isNear(int x, int y, int distance) {
		return isNearSq(x, y, distance * distance);
	}
	
	/**
	 * distance is already squared. The point is clamped into the player's box (pos ± half size),
	 * and the squared gap between the point and its clamped copy is compared. Example: half width
	 * 8, posX 100, x 120 gives clamped 108, dx -12, 144.
	 */
	public boolean isNearSq(int x, int y, int distance) {
		int clampedX = x >= posX ? (x <= posX + halfWidth ? x : posX + halfWidth) : (x >= posX - halfWidth ? x : posX - halfWidth);
		int clampedY = y >= posY ? (y <= posY + halfHeight ? y : posY + halfHeight) : (y >= posY - halfHeight ? y : posY - halfHeight);
		int dx = clampedX - x;
		int dy = clampedY - y;
		return dx * dx + dy * dy <= distance;
	}
	
	/**
	 * rects holds five ints per entry: x, y, width and height, then a kind compared with mode,
	 * where mode -1 matches every entry. Edges that touch count as overlapping.
	 */
	public boolean overlapsAny(int[] rects, int mode) {
		boolean overlap = false;
		int count = rects.length / 5;
		
		for (int i = 0; i < count; i++) {
			int idx = i * 5;
			if (mode == rects[idx + 4] || mode == -1) {
				boolean rightIntersect = posX - halfWidth	<= rects[idx + 0] + rects[idx + 2];
				boolean leftIntersect = posX + halfWidth 	>= rects[idx + 0];
				boolean topIntersect = posY - halfHeight 	<= rects[idx + 1] + rects[idx + 3];
				boolean bottomIntersect = posY + halfHeight >= rects[++idx];
				overlap |= rightIntersect && leftIntersect && topIntersect && bottomIntersect;
			}
		}

		return overlap;
	}
	
	public int shiftX(int posX, int dir) {
		return (Directions.axis[dir] == 0 ? Directions.delta[dir] : 0) * map.tileWidth + posX;
	}
	
	/**
	 * On a real change the sheet swaps and the frame is picked again. Moving states replay elapsed
	 * so the new frame stands at the same point of the step; cooldown is reset on every call.
	 */
	public void setIdleMode(boolean enabled) {
		if (idleMode != enabled) {
			setSheet(enabled);
			if (state == 0 || state == 7 || state == 6 || state == 5 || state == 8) {
				sprite.setFrame(idleFrames[facing]);
			} else if (state == 1 || state == 4 || state == 2) {
				int[] animFrames = null;
				if (state == 1) {
					animFrames = walkFrames;
				} else {
					animFrames = runFrames;
				}

				sprite.setFrame(animFrames[(facing << 1) + frameToggle]);
				sprite.advance(elapsed);
			}
		}
		
		idleMode = enabled; 
		cooldown = 0;
	}
	
	/**
	 * True when any group's press timer is exactly 250, the cap update enforces.
	 */
	public boolean isRunning() {
		int len = pressTimers.length;
		int i = 0;
		boolean ret = false;
		while (!ret && i < len) {
			ret |= pressTimers[i] == 250;
			i++;
		}
		return ret;
	}
	
	public int shiftY(int posY, int dir) {
		return (Directions.axis[dir] == 1 ? Directions.delta[dir] : 0) * map.tileHeight + posY;
	}
	
	/**
	 * Lasts 10000 ms; while it runs, update scales movement time by 1.5 in states 0, 1, 2 and 4.
	 */
	public void setBlinking(boolean enabled) {
		blinking = enabled;
		blinkTimer = blinking ? 10000 : 0;
	}
	
	public void setShielded(boolean enabled) {
		shielded = enabled;
		shieldTimer = shielded ? 4000 : 0;
	}
	
	/**
	 * Skips only a repeated run: a run in the same direction as the newest queued run, or with an
	 * empty queue the run already under way that way. Anything else is enqueued and applied once
	 * the sprite allows.
	 */
	public void queueInput(int command, int dir) {
		boolean shouldEnqueue =
				(queue.count > 0 &&
				(queue.peekKey() != 2 || command != 2 || queue.peekValue() != dir)
				) ||
				(queue.count == 0 && 
				(command != 2 || state != 2 || facing != dir));
		
		if (shouldEnqueue) {
			queue.enqueue(command, dir);
		}
		
		while (queue.advance()) {
			changeState(queue.getCurrentKey(), queue.getCurrentValue());
		}
	}
	
	/**
	 * Resets modes, tiles, queue and timers, and places the player. A kind-0 pressure plate under
	 * the player sets facing and is marked activated. State 6 then plays, and input stays locked
	 * until a change to state 1, 2, 4 or 7.
	 */
	public void spawnPlayerAtCoordinates(int posX, int posY) {
		setBlinking(false);
		setIdleMode(false);
		setShielded(false);
		
		targetIndex = -1;
		drawSprite = false;
		currentTile = null;
		nextTile = null;
		
		queue.clear();
		clearPresses();
		
		setPosX(posX);
		setPosY(posY);
		
		int len = map.pathNodes.length;
		for (int i = 0; i < len; i++) {
			PressurePlate pressurePlate = map.pathNodes[i];
			if (overlapsAny(pressurePlate.points, 0)) {
				facing = pressurePlate.direction;
				pressurePlate.activated = true;
			}
		}
		
		changeState(6, facing);
		
		if (map.sprites != null) {
			int spriteCount = map.sprites.length;
			for (int i = 0; i < spriteCount; i++) {
				map.sprites[i].reset();
			}
		}
		
		inputLocked = true;
		map.resetWalkers();
	}
	
	/**
	 * In states 5 and 6 activeAnim is drawn under the sprite and overlayAnim over it; in state 3
	 * the mode's animation is drawn over it.
	 */
	public void paint(CanvasGraphics cg, int cameraX, int cameraY) {
		int drawX = posX - cameraX;
		int drawY = posY - cameraY;
		
		if (state == 6 || state == 5) {
			activeAnim.draw(cg, drawX, drawY);
		}
		
		if (drawSprite) {
			sprite.setX(0);
			sprite.setY(0);
			sprite.drawTile(cg, drawX, drawY, 0);
		}
		
		if (state == 6 || state == 5) {
			overlayAnim.draw(cg, drawX, drawY);
		} else if(state == 3) {
			switch (mode) {
				default:
					break;
				case 0:
					faceAnim.draw(cg, drawX, drawY);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					actionAnim.draw(cg, drawX, drawY);
					break;
			}
		}
	}
	
	public void update(int deltaMs) {
		if (effectPlaying) {
			if (effect.getRepeatsLeft() == 0) {
				effectPlaying = false;
			} else {
				effect.advance(deltaMs);
			}
		}
		
		stepDone = false;

		if (shielded) {
			if (shieldTimer <= 0) {
				setShielded(false);
			} else {
				shieldTimer -= deltaMs;
			}
		}
		
		// Halving comes after the effect and shield timers, so those count full time while
		// cooldown, press timers, movement and animations run at half speed.
		if (slowMotion) {
			deltaMs >>= 1;
		}
		
		if (cooldown > 0) {
			cooldown -= deltaMs;
		}
		
		int numGroups = KeyCodes.codeGroups.length;
		int moveDir = -1;
		int navMode = map.host.settings.controlMode;
		InputRegion region = LevelScene.activeHotspot;
		// A group counts as held if any of its keys was pressed. In control modes 0 and 2 it also
		// counts when the hotspot key was pressed and a swipe inside the hotspot matches the
		// group's gesture.
		for (int groupIndex = 0; groupIndex < numGroups; groupIndex++) {
			boolean keysDown = input.anyWasPressed(KeyCodes.codeGroups[groupIndex]);
			
			if (!keysDown && 
				(navMode == 0 || navMode == 2) && 
				input.wasPressed(region.keyCode)
			) {
				if (input.gestures.swipeDirection(region.x, region.y, region.width, region.height) == Directions.gestureForKeyGroup[groupIndex]) {
					keysDown = true;
				}
			}
			
			// Once any group is running, each held group jumps straight to 250, so other
			// directions run at once.
			if (keysDown) {
				releaseTimers[groupIndex] = 0;
				if (isRunning()) {
					pressTimers[groupIndex] = 250;
				} else {
					pressTimers[groupIndex] = Math.min(250, pressTimers[groupIndex] + deltaMs);
				}
				
				// A run queues command 2 and records its direction for pendingDir. Otherwise a
				// step is queued only while a key is still down in mode 1, or the hotspot key is
				// down in modes 0 and 2.
				switch (state) {
					default:
						break;
					case 0:
					case 1:
					case 2:
					case 4:
						if (isRunning()) {
							moveDir = Directions.forKeyGroup[groupIndex];
							queueInput(2, moveDir);
						} else {
							if (
								(navMode == 1 && input.anyPressed(KeyCodes.codeGroups[groupIndex])) || 
								((navMode == 0 || navMode == 2) && input.isPressed(region.keyCode))
							) {
								queueInput(1, Directions.forKeyGroup[groupIndex]);
							}
						}
						
						break;
				}
			} else {
				releaseTimers[groupIndex] = Math.min(0, releaseTimers[groupIndex] + deltaMs);
				if (pressTimers[groupIndex] >= 250 && releaseTimers[groupIndex] != 0) {
					continue;
				}
				
				pressTimers[groupIndex] = 0;
			}
		}
		
		// -1 unless a run direction was queued this frame; stepMove uses it to redirect or reverse
		// an early run step.
		pendingDir = moveDir;
		switch (state) {
			default:
				break;
			case 0:
			case 1:
			case 2:
			case 4:
				// While blinking, the rest of the frame uses 1.5 times deltaMs; for example, 20 ms
				// becomes 30.
				if (blinking) {
					if (blinkTimer <= 0) {
						setBlinking(false);
					} else {
						blinkTimer -= deltaMs;
						deltaMs = (deltaMs * 3) >> 1;
					}
				}
				
				while (queue.advance()) {
					changeState(queue.getCurrentKey(), queue.getCurrentValue());
				}
				
				break;
		}
		
		sprite.advance(deltaMs);
		switch (state) {
			default:
				break;
			case 0:
				if (currentTile != null) {
					applyTileOffset();
				}
				
				stepDone = true;
				break;
			// Walk steps take 90 ms, run steps 130 ms, and snap moves their own duration.
			case 1:
				updateMove(deltaMs, 90);
				break;
			case 2:
				updateMove(deltaMs, 130);
				break;
			case 4:
				updateMove(deltaMs, duration);
				break;
			// Mode 0 plays faceAnimA, then faceAnimB with the sprite hidden, and sets actionDone
			// when B runs out; modes 1 to 4 set it when their animation runs out. The method
			// returns here, and nothing in it leaves state 3.
			case 3:
				stepDone = true;
				switch (mode) {
					default:
						return;
					case 0:
						if (faceAnim.getRepeatsLeft() == 0) {
							if (faceAnim == faceAnimA) {
								faceAnim = faceAnimB;
								drawSprite = false;
							} else if (faceAnim == faceAnimB) {
								actionDone = true;
							}
						}
						
						faceAnim.advance2(deltaMs);
						return;
					case 1:
					case 2:
					case 3:
					case 4:
						if (actionAnim.getRepeatsLeft() == 0) {
							actionDone = true;
							return;
						}
						
						actionAnim.advance2(deltaMs);
						return;
				}
			// When endAnim runs out, finishAnim replaces it and the sprite is shown in state 6 or
			// hidden in state 5.
			case 5:
			case 6:
				stepDone = true;
				
				if (overlayAnim.getRepeatsLeft() == 0 && overlayAnim == endAnim) {
					overlayAnim = finishAnim;
					overlayAnim.rewind();
					if (state == 6) {
						drawSprite = true;
					} else if (state == 5) {
						drawSprite = false;
					}
				}
				
				// Stage.tryUnlockBonus runs on every frame this holds. With a target, state 5
				// moves the player on the first such frame, counts phaseTime to 400, then starts
				// state 6; at 20 ms per frame that is the 21st frame. Without a target, state 5
				// ends in 8, and state 6 ends in 0.
				if (activeAnim.getRepeatsLeft() == 0) {
					Stage.tryUnlockBonus();
					if (state == 5) {
						if (hasTarget) {
							if (phaseTime == 0) {
								setPosX(targetX);
								setPosY(targetY);
							}
							
							if (phaseTime < 400) {
								phaseTime += deltaMs;
							} else if (phaseTime >= 400) {
								changeState(6, nextState);
							}
						} else {
							changeState(8, facing);
						}
					} else if (state == 6) {
						changeState(0, facing);
					}
				}
				
				overlayAnim.advance2(deltaMs);
				activeAnim.advance2(deltaMs);
				break;
			// Off a tile the slide started by startSpecialMove runs to its end; on a tile the
			// player only follows the tile offsets.
			case 7:
				if (currentTile == null) {
					updateMove(deltaMs, 110);
					break;
				} else {
					applyTileOffset();
					break;
				}
		}
	}
}
