package unnamed;

/**
 * Interprets a short[] drawing script against a text string: init checks the header and stores the
 * text, fonts and images, and paint walks the opcodes for the current state, drawing tiles, filled
 * rectangles, tiled areas and text spans, switching fonts and clip rects, and firing onFrame
 * callbacks. A reveal counter set by opcode 6 is compared with progress, so tiles, characters and
 * callbacks appear gradually as progress grows. paint saves the colour, clip and host values
 * before the loop and hands them back afterwards through setColor, clipRectRegion, setTextStyle
 * and drawSprites.
 */
public class ScriptRenderer {
	private final GameCanvas host;
	private String text;
	private short[] script;
	private TilePainter[] images;
	private Font[] fonts;
	private Font defaultFont;
	/**
	 * Selects the entry point: script[state + 3] holds the start offset for that state.
	 */
	private int state;
	private int progress;

	public ScriptRenderer(GameCanvas host) {
		this.host = host;
	}

	private Font loadFont() {
		ImageSprite[] glyphs = this.host.getSprites();
		Font font;
		if(glyphs != null) {
			font = Font.fromGlyphs(glyphs);
			font.setAlignment(this.host.getScreenWidth());
		} else {
			font = Font.create(this.host.getScreenOffset(), 0);
		}

		return font;
	}

	private void runOp(int cmd, int p1, int p2) {
		this.onFrame(cmd);
	}

	/**
	 * Accepts the script only when it has at least two entries and script[0] is 1; otherwise
	 * nothing is changed and false is returned.
	 */
	public boolean init(String text, short[] script, Font[] fonts, TilePainter[] images) {
		if(text != null && script != null && script.length >= 2 && script[0] == 1) {
			this.text = text;
			this.fonts = fonts;
			this.images = images;
			this.defaultFont = this.loadFont();
			this.script = script;
			this.state = 0;
			this.progress = 0;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empty hook reached only through runOp from opcode 10; p1 and p2 are dropped on the way.
	 */
	public void onFrame(int cmd) {
	}

	public void setState(int val) {
		this.state = val;
		this.progress = 0;
	}

	public void setProgress(int val) {
		this.progress = val;
	}

	/**
	 * The max keeps progress from falling: a negative val, or a sum that wraps past
	 * Integer.MAX_VALUE, leaves it unchanged. Example: 10 with -3 stays 10.
	 */
	public void advanceProgress(int val) {
		this.progress = Math.max(this.progress + val, this.progress);
	}

	/**
	 * Reads script[2], whose presence init does not check, since it only requires two entries.
	 */
	public int getDuration() {
		return this.script[2];
	}

	public void paint(CanvasGraphics g, int mx, int my) {
		if(this.text != null) {
			ImageSprite[] prevGlyphs = this.host.getSprites();
			int prevStyle = this.host.getScreenOffset();
			int prevColor = g.getColor();
			int orgClipX = g.getClipLeft();
			int orgClipY = g.getClipTop();
			int orgClipW = g.getClipWidth();
			int orgClipH = g.getClipHeight();
			boolean clipping = false;
			// reveal counter: negative means everything is drawn at once
			int msg = -1;
			int msgInc = 0;
			int pc = this.script[this.state + 3];
			short op;
			if(this.script.length > pc) {
				op = this.script[pc++];
			} else {
				op = 0;
			}

			// One leading 0 is skipped, so a state may begin with a padding entry before its first
			// opcode.
			if(op == 0 && this.script.length > pc) {
				op = this.script[pc++];
			}

			Font font = this.defaultFont;
			g.getClipLeft();
			g.getClipTop();
			g.getClipWidth();
			g.getClipHeight();

			while(op != 0 && pc < this.script.length) {
				switch(op) {
				case 1: {
					int left = this.script[pc++] + mx;
					int top = this.script[pc++] + my;
					short img = this.script[pc++];
					short tile = this.script[pc++];
					// With the counter active, each tile drawn advances it by msgInc, so later
					// tiles need more progress; the strict comparison here differs from the <=
					// used for text and callbacks.
					if(msg < 0 || msg < this.progress) {
						this.images[img].drawTile(g, left, top, tile);
						if(msg >= 0) {
							msg += msgInc;
						}
					}
					break;
				}
				case 2: {
					int left = this.script[pc++] + mx;
					int top = this.script[pc++] + my;
					short width = this.script[pc++];
					short height = this.script[pc++];
					// Two shorts form one 32-bit colour; masking the low half stops its sign bit
					// from filling the high bits. Example: 0x00FF then 0x8000 gives 0x00FF8000.
					g.setColorValue(this.script[pc++] << 16 | this.script[pc++] & '\uffff');
					g.fillRect(left, top, width, height);
					break;
				}
				case 3: {
					int left = this.script[pc++] + mx;
					int top = this.script[pc++] + my;
					short width = this.script[pc++];
					short height = this.script[pc++];
					short img = this.script[pc++];
					short tile = this.script[pc++];
					TilePainter sr = this.images[img];
					int th = sr.getTileHeight(tile);
					int tw = sr.getTileWidth(tile);
					// Tiles are placed from the tile's own offset and repeated by its width and
					// height until the area is covered, so both must be positive for the loops to
					// end.
					int originX = left - sr.getTileX(tile);
					int originY = top - sr.getTileY(tile);
					int y = 0;

					while(y < height) {
						int x = 0;

						while(x < width) {
							sr.drawTile(g, originX + x, originY + y, tile);
							x += tw;
						}

						y += th;
					}
					break;
				}
				case 4: {
					short fontIndex = this.script[pc++];
					if(fontIndex < 0) {
						font = this.defaultFont;
					} else {
						font = this.fonts[fontIndex];
					}
					break;
				}
				case 5: {
					int left = this.script[pc++] + mx;
					int top = this.script[pc++] + my;
					short start = this.script[pc++];
					int count = this.script[pc++];
					short anchor = this.script[pc++];
					if(msg >= 0) {
						int msgID;
						// Counts characters whose counter value is at most progress. Example: msg
						// 0, msgInc 2, progress 5 and count 10 reveal three characters (0, 2, 4),
						// leaving msg at 6; if none are revealed the span is skipped. Centre and
						// right anchors first shift left by the width of the unrevealed remainder.
						for(msgID = 0; msgID < count && msg <= this.progress; msg += msgInc) {
							++msgID;
						}

						if((anchor & 1) != 0) {
							left -= font.measureString(this.text, start + msgID, count - msgID) / 2;
						} else if((anchor & 8) != 0) {
							left -= font.measureString(this.text, start + msgID, count - msgID);
						}

						if(msgID <= 0) {
							break;
						}

						count = msgID;
					}

					font.draw(g, this.text, start, count, left, top, anchor);
					break;
				}
				case 6:
					// Same two-short composition as opcode 2, giving a full 32-bit starting value.
					msg = this.script[pc++] << 16 | this.script[pc++] & '\uffff';
					msgInc = this.script[pc++];
					break;
				case 7:
					msg = -1;
					break;
				case 8: {
					int x0 = this.script[pc++] + mx;
					int y0 = this.script[pc++] + my;
					short x1 = this.script[pc++];
					short y1 = this.script[pc++];
					// clipping records that the script has left the original clip, so the code
					// after the loop knows to restore it; clipRect is skipped when the current
					// clip already matches.
					if(!clipping && (x0 != orgClipX || y0 != orgClipY || x1 != orgClipW || y1 != orgClipH)) {
						clipping = true;
					}

					if(clipping && (x0 != g.getClipLeft() || y0 != g.getClipTop() || x1 != g.getClipWidth() || y1 != g.getClipHeight())) {
						g.clipRect(x0, y0, x1, y1);
					}
					break;
				}
				case 9:
					g.clipRectRegion(orgClipX, orgClipY, orgClipW, orgClipH);
					clipping = false;
					break;
				case 10: {
					short cmd = this.script[pc++];
					short p1 = this.script[pc++];
					short p2 = this.script[pc++];
					// Callbacks obey the reveal counter but, unlike tiles and text, never advance
					// it.
					if(msg >= 0) {
						if(msg <= this.progress) {
							this.runOp(cmd, p1, p2);
						}
					} else {
						this.runOp(cmd, p1, p2);
					}
					break;
				}
				default:
					break;
				}

				if(this.script.length > pc) {
					op = this.script[pc++];
				} else {
					op = 0;
				}
			}

			if(clipping) {
				g.clipRectRegion(orgClipX, orgClipY, orgClipW, orgClipH);
			}

			g.setColor(prevColor);
			this.host.setTextStyle(prevStyle);
			this.host.drawSprites(prevGlyphs);
		}

	}
}
