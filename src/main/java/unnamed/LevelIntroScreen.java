/*
 * Map screen shown before a world or after the ending: a background, a marker trail drawn point by
 * point from a table read in onEnter, and a text panel. update grows the trail with elapsed time.
 * Select, the ending, or idling at the trail's end past STARTUP_TIMEOUT reveals the panel. After
 * that, select or the panel going inactive replaces this state with a LoadingScreen for world and
 * stage, or with a LoadScreen after the ending.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class LevelIntroScreen extends GameState {

    private static final String[][] levelTexts = { { "NOW ENTERING", "Limbo" },
            { "NOW ENTERING", "THE PLAINS OF", "Gluttony" },
            { "NOW ENTERING", "Fire Pits" },
            { "NOW ENTERING", "THE FOREST OF", "Suicides"},
            { "NOW ENTERING","Cocytus", "RIVER OF WAILING"},
            { "CONGRATULATIONS", "ON BEATING", "The Inferno" } };
    private static final byte[] levelStyles = { 1, 2, 1, 2 , 1,};
    /**
     * Entries n and n+1 bound slot n's points, so slot 2 covers points 44 to 75; 117 is the number
     * of points read in onEnter.
     */
    private static final int[] levelStarts = { 0, 1, 44, 76 , 100, 117 };

    private static final int SCROLL_SPEED = 50;
    private static final int STARTUP_TIMEOUT = SCROLL_SPEED * 5;

    private GameImage background;
    private int startIndex;
    private int currentIndex;
    private int endIndex;
    private int elapsedTime;
    private int[] positions;
    AnimatedSprite animation;

    int idleTime;

    ButtonGroup textPanel;
    private int levelIndex;
    int x;
    int y;
    int world;
    int stage;
    boolean fromStart;

    int bgIndex;
    boolean introActive;
    OptionsPanel pendingLevel;
    boolean isEnding;

    public LevelIntroScreen(int world, int stage, boolean isContinue) {
        this.world = world;
        this.stage = stage;
        fromStart = true;
        levelIndex = GameMap.findSlot(world);
        textPanel = new ButtonGroup(levelStyles[levelIndex],
                levelTexts[levelIndex]);
        bgIndex = LoadingScreen.stagePool[Geometry
                .nextRandom(LoadingScreen.stagePool.length)];
        introActive = true;
        // Continuing moves levelIndex back one slot. That picks pendingLevel and also makes
        // onEnter and paint use the previous slot's trail; slot 0 becomes -1, which draws no
        // trail.
        if (isContinue) {
            levelIndex--;
            if (levelIndex >= 0 && levelIndex < Sprites.spriteSubset.length) {
                pendingLevel = Sprites.spriteSubset[levelIndex];
            }
        }
    }

    public LevelIntroScreen(OptionsPanel item, int bgIdx) {
        isEnding = true;
        // With levelIndex -1, startIndex and endIndex stay 0, so no trail is drawn.
        levelIndex = -1;
        textPanel = new ButtonGroup(2, new String[] { "CONGRATULATIONS", "ON BEATING", "The Inferno" });
        introActive = true;
        pendingLevel = item;
        bgIndex = bgIdx;
        fromStart = false;
    }

    @Override
    public void onEnter() {
        TextureLibrary.clearSlot(6);
        int savedSlot = TextureLibrary.getLevel();
        TextureLibrary.setLevel(2);
        background = ResourceLoader.getImage(1245);
        SpriteData data = TextureLibrary.loadSprite(1163, 1091);
        animation = new AnimatedSprite(data);
        animation.setFrame(0);
        if (levelIndex >= 0) {
            startIndex = levelStarts[levelIndex];
            endIndex = levelStarts[levelIndex + 1];
        }
        elapsedTime = 0;
        positions = new int[234];
        // Each point is a signed short x followed by a signed short y, offset from the anchor; a
        // failed read leaves the later entries at 0.
        DataInputStream dis = ResourceLoader.openStream(1116);
        int i = 0;
        try {
            for (; i < positions.length; i += 2) {

                positions[i + 0] = dis.readShort();
                positions[i + 1] = dis.readShort();
            }
        } catch (IOException exc) {
            exc.printStackTrace();
        }
        textPanel.load();
        if (pendingLevel != null) {
            EffectGame.particles.add(pendingLevel);
        }
        // Only the world intro plays a sound, and only for a positive id.
        if (fromStart && bgIndex > 0) {
            Platform.playSound(bgIndex);
        }
        TextureLibrary.setLevel(savedSlot);
        idleTime = 0;
    }

    @Override
    public void onExit() {
        animation = null;
        textPanel.unload();
        pendingLevel = null;
        onKeyEvent(2);
    }

    @Override
    public void onResume() {
        Game.activeInstance.ticker.input.reset(true, false);
        // Markers are drawn at (x + px) * scale. On screens wider than 480, x is therefore fixed
        // at 240: width 800 gives a scale of about 1.67, which puts 240 at 400, the centre.
        x = StateManager.getWidth() > 480 ? 240
                : StateManager.getWidth() >> 1;
        y = StateManager.getHeight() >> 1;
        idleTime = 0;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void paint(Painter g) {
        float delta;
        if (StateManager.getWidth() > 480) {
            delta = StateManager.getWidth() / 480.0f;
        } else {
            delta = 1;
        }
        g.setTransform(0, 0, 0, delta, 1);
        g.drawImage(background, x, y, 3);
        g.setTransform(0, 0, 0, 1, 1);
        if (levelIndex >= 0) {
            ImageSprite frame = animation.getPieces()[0];
            int ii = 0;
            // Markers start at point 0, not at startIndex, so earlier slots' trails are drawn too.
            // With currentIndex 0 nothing is drawn, and the animation sits on point 0.
            for (int i = 0; i < currentIndex; ++i) {
                ii = i << 1;
                frame.drawTile(g, (int) ((x + positions[ii]) * delta),
                        y + positions[ii + 1], 0);
            }
            // the animation sits on the last drawn position
            animation.drawTile(g, (int) ((x + positions[ii]) * delta),
                    y + positions[ii + 1], 0);
        }
        textPanel.paint(g);
    }

    @Override
    public void update(int delta) {
        boolean select = Game.activeInstance.ticker.input.isSelectPressed();
        if (introActive) {
            if (select || isEnding || idleTime > STARTUP_TIMEOUT) {
                introActive = false;
                textPanel.showAll();
            }
        } else {
            // While the panel is active, select moves on at once; when the panel stops being
            // active, the move happens without input.
            if (textPanel.isActive()) {
                if (select) {
                    if (isEnding) {
                        StateManager.replaceState(new LoadScreen());
                    } else {
                        StateManager.replaceState(new LoadingScreen(world,
                                stage));
                    }
                }
                textPanel.update(delta);
            } else {
                if (isEnding) {
                    StateManager.replaceState(new LoadScreen());
                } else {
                    StateManager.replaceState(new LoadingScreen(world, stage));
                }
            }
        }
        animation.advance(delta);
        elapsedTime += delta;
        // The trail gains one point per 50 units from startIndex, capped at endIndex: slot 2 after
        // 500 units shows 44 + 10 = 54. idleTime counts only once the end is reached.
        currentIndex = Math.min(endIndex, startIndex + elapsedTime / SCROLL_SPEED);
        if (currentIndex == endIndex) {
            idleTime += delta;
        }
    }
}
