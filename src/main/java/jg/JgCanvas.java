package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class GameCanvas
extends OffscreenCanvas
implements Runnable {
    public static GameCanvas currentInstance;
    static volatile byte state;
    static volatile boolean ready;
    private static int[] crcTable;
    static final int[] keyCodeMap = new int[64];
    private static byte keyCountLimit = 63;
    private static int pointerCount;
    static String label;
    private int cachedWidth;
    private int cachedHeight;
    private boolean active;
    private int drawSpeed;
    private Font screen;
    private DataInputStream dataStream;
    private int currentByte;
    private int bitsLeft;
    private boolean pending;
    private boolean previousPending;
    private boolean loggingEnabled;
    private boolean fastLogging;
    long lastFrameTime;
    SoundController worker;
    volatile boolean frameRepainted;
    volatile boolean repaintRequested;
    boolean resetTiming;
    public int timeDebt;
    private volatile long pauseStartTime;
    boolean sceneChanged;
    boolean optionA = true;
    boolean optionB = true;
    volatile int pendingAction = -1;
    Object lock = new Object();
    byte[] keyStates = new byte[128];
    byte[] prevKeyStates = new byte[128];
    private int keyCount = 1;
    private int capacity = 1;
    private int activeCount = 1;
    final Object renderLock = new Object();
    private int[] pointerIds = new int[pointerCount];
    private boolean[] pointerActive = new boolean[pointerCount];
    private int[] pointerPositions = new int[pointerCount * 2];
    int frameRate = 10;
    int minRate = 10;
    int maxRate = 100;
    private int requestedMin = this.minRate;
    private int requestedMax = this.maxRate;
    int mode = 2;
    long startTime;
    protected GameApp host;
    Thread thread;

    public static double parseDoubleOr(String value, double fallback) {
        try {
            fallback = Double.parseDouble(value);
        }
        catch (Exception exception) {
        }
        return fallback;
    }

    private int allocatePointer(int pointerId, int x, int y, boolean isActive) {
        int i;
        int index = -1;
        for (i = 0; i < pointerCount; ++i) {
            if (this.pointerIds[i] != pointerId) continue;
            index = i;
            break;
        }
        if (index < 0) {
            for (i = 0; i < pointerCount; ++i) {
                if (this.pointerActive[i]) continue;
                index = i;
                break;
            }
            if (index < 0) {
                // no free slot: reuse the one closest to the new position
                int bestDist = 0;
                for (i = 0; i < pointerCount; ++i) {
                    int dist = Math.abs(x - this.pointerPositions[i << 1]) + Math.abs(y - this.pointerPositions[(i << 1) + 1]);
                    if (i != 0 && dist >= bestDist) continue;
                    bestDist = dist;
                    index = i;
                }
            }
        }
        this.pointerIds[index] = isActive ? pointerId : 0;
        this.pointerActive[index] = isActive;
        this.pointerPositions[index << 1] = x;
        this.pointerPositions[(index << 1) + 1] = y;
        return index;
    }

    public static int crc32Update(int crc, byte[] data, int offset, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            byte[] table = GameCanvas.unpackBytes("");
            for (int i = 0; i < 1024; i += 4) {
                int v = table[i] & 0xFF;
                v = (v << 8 | table[i + 1] & 0xFF) << 8;
                v = (v | table[i + 2] & 0xFF) << 8;
                crcTable[i >> 2] = v | table[i + 3] & 0xFF;
            }
        }
        for (int i = 0; i < length; ++i) {
            int idx = (data[offset + i] ^ crc) & 0xFF;
            crc = crc >>> 8 ^ crcTable[idx];
        }
        return crc;
    }

    private static int measureDrawSpeed(CanvasGraphics graphics, GameImage image, int duration) {
        long pixels = 0L;
        int pixelsPerCall = image.getWidth() * image.getHeight() / 1024;
        long start = System.currentTimeMillis();
        while (true) {
            graphics.drawImage(image, 0, 0, 20);
            pixels += (long)pixelsPerCall;
            long end = System.currentTimeMillis();
            if (end - start < (long)duration) continue;
            long elapsed = end - start;
            return (int)((pixels * 1000L / (long)((int)elapsed) + 1023L) / 1024L);
        }
    }

    public static int parseIntOr(String value, int fallback, int radix) {
        try {
            fallback = Integer.parseInt(value, radix);
        }
        catch (Exception exception) {
        }
        return fallback;
    }

    public static long parseLongOr(String value, long fallback) {
        return GameCanvas.parseLongRadixOr(value, fallback, 10);
    }

    public static long parseLongRadixOr(String value, long fallback, int radix) {
        try {
            fallback = Long.parseLong(value, radix);
        }
        catch (Exception exception) {
        }
        return fallback;
    }

    public SoundController createWorker() {
        this.worker = new AndroidSoundManager();
        return this.worker;
    }

    public Thread getThread() {
        return this.thread;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void onKeyPressed(int keyCode, int x) {
    }

    public void onPointerPressed(int sourceStyle, int alignment, int glyph) {
    }

    public void onRenderRequest(int mapWidth, int mapHeight, int defaultGlyph, int screenWidth, int screenHeight, int placeholderGlyph, int entityCount) {
    }

    final void recordPressed(int x, int y, int pointerId, long t) {
        int index = this.allocatePointer(pointerId, x, y, true);
        if (this.fastLogging || index == 0) {
            SoftKeyManager.onPointer(index, x, y, true, true, null);
        }
        if ((this.loggingEnabled || index == 0) && TouchEventQueue.isEnabled()) {
            TouchEventQueue.handlePointer((byte)index, x, y, (byte)1, t);
        }
    }

    public static void appendInt(StringBuffer buffer, int value) {
        GameCanvas.appendIntPadded(buffer, value, 0);
    }

    public static void appendIntPadded(StringBuffer buffer, int value, int minWidth) {
        GameCanvas.appendIntPaddedAt(buffer, value, minWidth, buffer.length());
    }

    public static void appendIntPaddedAt(StringBuffer buffer, int value, int minWidth, int index) {
        if (value < 0) {
            buffer.insert(index, '-');
            value = -value;
            ++index;
        }
        if (value < 65536) {
            int q;
            while (true) {
                q = 52429 * value >>> 19;
                buffer.insert(index, (char)(value - ((q << 3) + (q << 1)) + 48));
                --minWidth;
                if (q == 0) break;
                value = q;
            }
            while (minWidth > 0) {
                --minWidth;
                buffer.insert(index, '0');
            }
            return;
        }
        buffer.insert(index, value);
    }

    public void drawScaled(CanvasGraphics graphics, float scaleX, float scaleY, float originX, float originY, float rotation) {
        graphics.setTransform(scaleX, scaleY, originX, originY, rotation);
    }

    public static void writeCrc(byte[] data) {
        int crcOffset = data.length - 4;
        int crc = GameCanvas.crc32Update(-1269336406, data, 0, crcOffset);
        crc = ~crc;
        data[crcOffset] = (byte)(crc >> 24);
        data[crcOffset + 1] = (byte)(crc >> 16);
        data[crcOffset + 2] = (byte)(crc >> 8);
        data[crcOffset + 3] = (byte)crc;
    }

    private boolean hasKeyFlag(byte key, byte flag) {
        return (this.lookupKeyState(key) & flag) != 0;
    }

    public void fillRectAlpha(CanvasGraphics graphics, int x, int y, int width, int height, int alpha) {
        int saved = graphics.getAlpha();
        graphics.setAlpha(alpha);
        graphics.fillRect(x, y, width, height);
        graphics.setAlpha(saved);
    }

    public static boolean hasPendingEntries(int[] array) {
        boolean found = false;
        int i = array.length - 1;
        while (i >= 0) {
            if ((array[i] & 0xF0000000) != -268435456) {
                found = true;
                break;
            }
            --i;
        }
        return found;
    }

    public static void sleepMs(int millis) {
        if (millis > 0) {
            if (millis >= 50) {
                Thread.yield();
            }
            try {
                Thread.sleep(millis);
            }
            catch (InterruptedException exception) {
            }
        }
    }

    public void saveState(OutputStream output) {
    }

    public void loadState(InputStream input) {
    }

    public void drawStringAt(CanvasGraphics graphics, String text, int x, int y, int anchor) {
        this.getScreen().drawString(graphics, text, x, y, anchor);
    }

    public boolean isKeyHeld(byte keyCode) {
        return this.hasKeyFlag(keyCode, (byte)63);
    }

    public void drawBufferAt(CanvasGraphics graphics, StringBuffer text, int x, int y, int anchor) {
        this.getScreen().drawBuffer(graphics, text, x, y, anchor);
    }

    public boolean checkData(int uri, byte[] data) {
        return PersistenceStore.save(uri, data);
    }

    public void setTextStyle(int style) {
        this.getScreen().setStyle(style);
    }

    public void loadLevel(int id) {
        this.dataStream = ResourceLoader.openStream(id);
        this.currentByte = 0;
        this.bitsLeft = 0;
        boolean hasPadding = this.readBits(8) << 24 < 0;
        if (this.readFlag()) {
            this.onSoftKey(this.readBits(10));
            if (hasPadding) {
                this.skipHeader();
            }
        }
        if (this.readFlag()) {
            int mapWidth = this.readBits(8);
            int mapHeight = this.readBits(12);
            int defaultGlyph = this.readSignedBits(17);
            int screenWidth = this.readBits(10);
            int screenHeight = this.readBits(10);
            int placeholderGlyph = this.readFlag() ? this.readBits(10) : -1;
            int entityCount = this.readBits(12);
            this.onRenderRequest(mapWidth, mapHeight, defaultGlyph, screenWidth, screenHeight, placeholderGlyph, entityCount);
            char[] glyphs = new char[entityCount + 1];
            int indexBits = this.readBits(4);
            int i = 0;
            while (i < entityCount) {
                int entry = this.readBits(indexBits) - 1;
                ++i;
                glyphs[i] = (char)(entry / mapHeight << 12 | entry % mapHeight + 1);
            }
            int k = 0;
            while (k < entityCount) {
                ++k;
                this.onKeyPressed(placeholderGlyph, glyphs[k]);
            }
            if (hasPadding) {
                this.skipHeader();
            }
            int width = this.readBits(12);
            int height = this.readBits(12);
            this.onKeyReleased(width, height);
            int glyphBits = 0;
            while (entityCount > 0) {
                entityCount >>= 1;
                ++glyphBits;
            }
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    this.onPointerPressed(x, y, glyphs[this.readBits(glyphBits)]);
                }
            }
        }
        if (this.readFlag()) {
            int stride = this.readBits(16);
            int offsetX = this.readBits(10);
            int offsetY = this.readBits(10);
            int groupCount = this.readBits(10);
            int deltaBits = this.readBits(5);
            int j = 0;
            while (j < groupCount) {
                int groupId = this.readBits(10);
                int groupSize = this.readBits(12);
                this.onKeyRepeated(groupId, groupSize);
                int[] positions = new int[groupSize];
                int position = 0;
                for (int k = 0; k < groupSize; ++k) {
                    positions[k] = position += this.readBits(deltaBits);
                }
                for (int k = 0; k < groupSize; ++k) {
                    this.onPointerReleased(groupId, positions[k] % stride + offsetX, positions[k] / stride + offsetY);
                }
                if (hasPadding) {
                    this.skipHeader();
                }
                ++j;
            }
        }
        this.dataStream = null;
    }

    public void drawFrame(CanvasGraphics graphics, int x, int y, int width, int height, int topColor, int bottomColor) {
        graphics.fillGradientRect(x, y, width, height, topColor, bottomColor, false);
    }

    public byte[] readBlock(int slot) {
        return PersistenceStore.load(slot);
    }

    private void skipHeader() {
        this.readBits(6);
    }

    private void beforeKeyReset() {
    }

    public void onKeyRepeated(int keyCode, int x) {
    }

    private void afterKeyReset() {
    }

    final void recordDragged(int x, int y, int pointerId, long t) {
        int index = this.allocatePointer(pointerId, x, y, true);
        if (this.fastLogging || index == 0) {
            SoftKeyManager.onPointer(index, x, y, true, false, null);
        }
        if ((this.loggingEnabled || index == 0) && TouchEventQueue.isEnabled()) {
            TouchEventQueue.handlePointer((byte)index, x, y, (byte)2, t);
        }
    }

    @Override
    public void onShown() {
        this.requestState(2);
        ready = true;
    }

    @Override
    public void onHidden() {
        this.requestState(1);
    }

    public static void collectGarbage() {
        System.gc();
        System.runFinalization();
    }

    void renderFrame() {
        CanvasGraphics graphics = this.getGraphics();
        if (graphics == null) {
            this.repaintRequested = true;
        } else {
            this.render(graphics);
        }
    }

    public void requestRepaint() {
        this.repaintRequested = true;
    }

    public void clearKeys() {
        Object object = this.lock;
        synchronized (object) {
            for (int i = 1; i < 128; ++i) {
                if ((this.keyStates[i] & 0x40) != 0) {
                    this.prevKeyStates[i] = -128;
                } else {
                    this.prevKeyStates[i] = 0;
                }
                this.keyStates[i] = 0;
            }
            this.pending = false;
            this.previousPending = false;
            this.keyCount = 1;
            this.capacity = 1;
            this.activeCount = 1;
        }
        SoftKeyManager.reset();
    }

    void checkSizeChanged() {
        int width = this.getWidth();
        int height = this.getHeight();
        if (width != this.cachedWidth || height != this.cachedHeight) {
            this.requestRepaint();
            this.updateSize();
            currentInstance.changeState(4);
        }
    }

    void updateSize() {
        this.repaintRequested = true;
        this.cachedWidth = this.getWidth();
        this.cachedHeight = this.getHeight();
        currentInstance.setViewport(0, 0, this.cachedWidth, this.cachedHeight);
    }

    public boolean isActive() {
        return this.active;
    }

    public int getDrawSpeed() {
        return this.drawSpeed;
    }

    void onInit() {
    }

    public Font getScreen() {
        if (this.screen == null) {
            this.screen = new Font();
        }
        return this.screen;
    }

    public ImageSprite[] getSprites() {
        return this.getScreen().getGlyphs();
    }

    public int getScreenWidth() {
        return this.getScreen().getAlignment();
    }

    public int getScreenOffset() {
        return this.getScreen().getStyle();
    }

    public int getScreenHeight() {
        return this.getScreen().getHeight();
    }

    public final boolean readFlag() {
        return this.readBits(1) == 1;
    }

    // Reads the given number of bits from the level stream, most significant bit first.
    public final int readBits(int count) {
        int result = 0;
        while (count > 0) {
            if (this.bitsLeft == 0) {
                try {
                    this.currentByte = this.dataStream.read();
                }
                catch (Exception exception) {
                }
                this.bitsLeft = 8;
            }
            int take = Math.min(count, this.bitsLeft);
            int bits = this.currentByte >> (this.bitsLeft -= take) & ~(-1 << take);
            count -= take;
            result |= bits << count;
        }
        return result;
    }

    public final int readSignedBits(int count) {
        return this.readBits(count) << 32 - count >> 32 - count;
    }

    public void swapKeyBuffers() {
        Object object = this.lock;
        synchronized (object) {
            this.beforeKeyReset();
            byte[] tmp = this.keyStates;
            this.keyStates = this.prevKeyStates;
            this.prevKeyStates = tmp;
            for (int i = 0; i < 128; ++i) {
                this.prevKeyStates[i] = (byte)(this.keyStates[i] & 0x40);
                if ((this.keyStates[i] & 0x3F) == 0) continue;
                this.keyStates[i] = (byte)(this.keyStates[i] | 0x40);
            }
            this.previousPending = this.pending;
            this.pending = false;
            this.keyCount = 1;
            this.capacity = 1;
            this.activeCount = 1;
            currentInstance.onKeysSwapped();
            this.afterKeyReset();
        }
        SoftKeyManager.commitFrame();
    }

    public boolean isPreviousPending() {
        return this.previousPending;
    }

    void onKeysSwapped() {
    }

    void onStartup() {
    }

    void initSubsystems() {
        SoftKeyManager.init();
        TouchEventQueue.init(this);
    }

    void clearPointers() {
        for (int i = 0; i < pointerCount; ++i) {
            this.pointerIds[i] = 0;
            this.pointerActive[i] = false;
        }
    }

    public abstract void updateFrame();

    void onFrameStart() {
    }

    public void pressKey(byte keyCode) {
        int index = this.keyToIndex(keyCode);
        if (index > 0) {
            this.markKey(index, true);
        }
    }

    public int getFrameDelay() {
        return this.frameRate;
    }

    public void setRequestedMax(int milliseconds) {
        this.requestedMax = milliseconds;
        this.recomputeDelays();
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }

    public void updateFrameTiming() {
        long now = this.currentTime();
        if (this.resetTiming) {
            this.resetTiming = false;
            this.frameRate = this.minRate;
            this.timeDebt = 0;
        } else {
            int delta;
            int target = delta = (int)(now - this.lastFrameTime);
            if (delta < this.minRate) {
                target = this.minRate;
            }
            if (delta < 0) {
                delta = 0;
            }
            int ahead = target - delta;
            if (ahead > 250) {
                ahead = 250;
            } else if (ahead < -250) {
                ahead = -250;
            }
            this.timeDebt += ahead;
            if (this.timeDebt > 500) {
                this.timeDebt = 500;
            } else if (this.timeDebt < -500) {
                this.timeDebt = -500;
            }
            if (this.timeDebt > 40) {
                this.timeDebt -= delta = -delta;
                GameCanvas.sleepMs(this.timeDebt / 8);
                now = this.currentTime();
                this.timeDebt += -Math.max((int)(now - this.lastFrameTime), 0);
            }
            this.frameRate = target > this.maxRate ? this.maxRate : target;
        }
        this.lastFrameTime = now;
    }

    public void changeState(int newState) {
        if (newState == 3) {
            if (state == 4) {
                return;
            }
            this.terminate();
        }
        if (newState == 0 || newState == 1 || newState == 2) {
            this.repaintRequested = true;
            this.resetTiming = true;
            this.clearKeys();
            this.clearPointers();
        }
    }

    public void requestState(int state) {
        if (GameCanvas.state != 4) {
            if (state == 3) {
                this.changeState(state);
            } else if (state != 1 && state != 2) {
                this.changeState(state);
            } else if (GameCanvas.state == 3) {
                if (state == 1) {
                    TouchEventQueue.setPaused(true);
                }
                this.pendingAction = state;
                this.pauseStartTime = System.currentTimeMillis();
            }
        }
    }

    void terminate() {
        state = 4;
        this.host.finish();
    }

    void handlePendingState() {
        while (this.pendingAction != -1) {
            if (this.mode != 1) {
                if (this.worker != null) {
                    this.worker.stopAll();
                }
                TouchEventQueue.setLocked(true);
                TouchEventQueue.releaseAll();
                TouchEventQueue.setPaused(false);
                this.changeState(1);
                this.mode = 1;
                this.sceneChanged = true;
            }
            if (this.pendingAction == 1) {
                this.pendingAction = -1;
            }
            while (this.pendingAction == 2 && !this.isShown()) {
                GameCanvas.sleepMs(50);
            }
            while (this.pendingAction == 2 && this.isShown()) {
                System.currentTimeMillis();
                if (this.pendingAction == 2) {
                    this.pendingAction = -1;
                    if (this.worker != null) {
                        this.worker.stopAll();
                    }
                    this.changeState(2);
                    TouchEventQueue.setPaused(false);
                    TouchEventQueue.setLocked(false);
                    this.mode = 2;
                }
            }
        }
    }

    public void releaseKey(byte keyCode) {
        int index = this.keyToIndex(keyCode);
        if (index > 0) {
            this.markKey(index, false);
        }
    }

    void setKeyPressed(int keyCode, boolean pressed) {
        if (keyCode != 0) {
            Object object = this.lock;
            synchronized (object) {
                if (pressed) {
                    this.pending = true;
                }
                for (int i = 1; i < 64; ++i) {
                    if (keyCodeMap[i] != keyCode || pressed && (this.prevKeyStates[i] & 0x40) != 0) continue;
                    this.markKey(i, pressed);
                }
            }
        }
    }

    public void onSoftKey(int x) {
    }

    void setViewport(int x, int y, int w, int h) {
        SoftKeyManager.setOffset(x, y);
        TouchEventQueue.setViewport(x, y, w, h);
    }

    void markKey(int index, boolean pressed) {
        Object object = this.lock;
        synchronized (object) {
            byte count = (byte)(this.prevKeyStates[index] & 0x3F);
            if (pressed) {
                if (count < 63) {
                    count = (byte)(count + 1);
                }
                this.prevKeyStates[index] = (byte)(count | 0x40);
                this.pending = true;
            } else if ((this.prevKeyStates[index] & 0x40) != 0) {
                this.prevKeyStates[index] = (byte)(count | 0xFFFFFF80);
            }
        }
    }

    public abstract void render(CanvasGraphics graphics);

    public boolean dispatchCommand(String command) {
        boolean ok = true;
        if (this.worker != null) {
            this.worker.stopAll();
        }
        try {
            if (this.getHost().openUrl(command)) {
                this.requestState(3);
            }
        }
        catch (Throwable exception) {
            ok = false;
        }
        return ok;
    }

    public void clearScreen(CanvasGraphics graphics) {
        graphics.setTransform(0.0f, 0.0f, 0.0f, 1.0f, 1.0f);
    }

    public int measureTextWidth(String text) {
        return this.measureText(text, 0, text.length());
    }

    public void fillScreen(CanvasGraphics graphics) {
        graphics.clipRectRegion(0, 0, this.cachedWidth, this.cachedHeight);
    }

    @Override
    protected void onPointerDown(int x, int y) {
        this.recordPressed(x, y, 0, 0L);
        super.onPointerDown(x, y);
    }

    @Override
    protected void onPointerUp(int x, int y) {
        this.recordReleased(x, y, 0, 0L);
        super.onPointerUp(x, y);
    }

    @Override
    protected void onPointerMove(int x, int y) {
        this.recordDragged(x, y, 0, 0L);
        super.onPointerMove(x, y);
    }

    int keyToIndex(int code) {
        if (code == 0 || code >= 64 || code < -64) {
            return -1;
        }
        if (code < 0) {
            return 63 - code;
        }
        return code;
    }

    void onActionFired(int keyCode) {
    }

    @Override
    protected void onIndexChanged(int keyCode) {
        keyCode = this.normalizeKey(keyCode);
        this.setKeyPressed(keyCode, true);
        GameCanvas.currentInstance.onActionFired(keyCode);
    }

    @Override
    protected void onItemChanged(int keyCode) {
        keyCode = this.normalizeKey(keyCode);
        this.setKeyPressed(keyCode, false);
    }

    private int normalizeKey(int keyCode) {
        return keyCode;
    }

    private byte lookupKeyState(byte keyCode) {
        int index = this.keyToIndex(keyCode);
        return index >= 0 ? this.keyStates[index] : 0;
    }

    public int measureText(String text, int offset, int length) {
        return this.getScreen().measureString(text, offset, length);
    }

    public boolean setLoggingFlag(boolean enabled, boolean fast) {
        boolean current = fast ? this.loggingEnabled : this.fastLogging;
        if (current != enabled) {
            if (fast) {
                this.loggingEnabled = enabled;
            } else {
                this.fastLogging = enabled;
            }
        }
        return true;
    }

    public void onKeyReleased(int keyCode, int x) {
    }

    public void onPointerReleased(int x, int y, int keyCode) {
    }

    final void recordReleased(int x, int y, int pointerId, long t) {
        int index = this.allocatePointer(pointerId, x, y, false);
        if (this.fastLogging || index == 0) {
            SoftKeyManager.onPointer(index, x, y, false, true, null);
        }
        if ((this.loggingEnabled || index == 0) && TouchEventQueue.isEnabled()) {
            TouchEventQueue.handlePointer((byte)index, x, y, (byte)3, t);
        }
    }

    public void drawSprites(ImageSprite[] glyphs) {
        this.getScreen().setGlyphs(glyphs);
    }

    public boolean isKeyPressed(byte keyCode) {
        return this.hasKeyFlag(keyCode, (byte)64);
    }

    public boolean isKeyReleased(byte keyCode) {
        return this.hasKeyFlag(keyCode, (byte)-128);
    }

    static {
        GameCanvas.keyCodeMap[1] = -1;
        GameCanvas.keyCodeMap[2] = -3;
        GameCanvas.keyCodeMap[3] = 35;
        GameCanvas.keyCodeMap[4] = -8;
        GameCanvas.keyCodeMap[5] = -4;
        GameCanvas.keyCodeMap[6] = -2;
        GameCanvas.keyCodeMap[7] = -8;
        GameCanvas.keyCodeMap[8] = -5;
        GameCanvas.keyCodeMap[9] = -10;
        GameCanvas.keyCodeMap[10] = 42;
        GameCanvas.keyCodeMap[11] = -16;
        GameCanvas.keyCodeMap[12] = -17;
        GameCanvas.keyCodeMap[13] = -13;
        GameCanvas.keyCodeMap[14] = -14;
        GameCanvas.keyCodeMap[15] = -9;
        for (int i = 0; i < 10; ++i) {
            GameCanvas.keyCodeMap[i + 16] = i + 48;
        }
        GameCanvas.keyCodeMap[27] = -6;
        GameCanvas.keyCodeMap[29] = -7;
        GameCanvas.keyCodeMap[30] = -1;
        GameCanvas.keyCodeMap[31] = -2;
        GameCanvas.keyCodeMap[32] = -3;
        GameCanvas.keyCodeMap[33] = -4;
        GameCanvas.keyCodeMap[34] = -5;
        GameCanvas.keyCodeMap[35] = -23;
        GameCanvas.keyCodeMap[36] = -20;
        GameCanvas.keyCodeMap[37] = -21;
        GameCanvas.keyCodeMap[39] = -22;
        GameCanvas.keyCodeMap[40] = -15;
        pointerCount = 5;
        label = null;
    }

    public static byte[] unpackBytes(String payload) {
        byte[] data = new byte[payload.charAt(0)];
        int index = 0;
        for (int i = 1; i < payload.length(); ++i) {
            char packed = payload.charAt(i);
            if (i <= data.length) {
                data[i - 1] = (byte)packed;
                continue;
            }
            for (int shift = 7; shift > 0 && index < data.length; --shift, ++index) {
                data[index] = (byte)(data[index] | packed << shift & -128);
            }
        }
        return data;
    }

    public static int parseInt(String value, int fallback) {
        return GameCanvas.parseIntOr(value, fallback, 10);
    }

    public final GameApp getHost() {
        return this.host;
    }

    private void recomputeDelays() {
        this.minRate = Math.min(this.requestedMin, this.requestedMax);
        this.minRate = Math.max(this.minRate, 0);
        this.maxRate = Math.max(this.requestedMin, this.requestedMax);
        this.maxRate = Math.max(this.maxRate, 1);
    }

    private void releaseResources() {
        ResourceLoader.release();
        if (this.worker != null) {
            this.worker.shutdown();
        }
        SoftKeyManager.clearAll();
        TouchEventQueue.setActive(false);
        TouchEventQueue.setEnabled(false);
        TouchEventQueue.reset();
        TouchEventQueue.setLocked(false);
        TouchEventQueue.setPaused(false);
    }

    public static void combSort(int[] values, int domainSize) {
        boolean swapped;
        int last = domainSize - 1;
        do {
            if (domainSize != 1) {
                domainSize = domainSize * 197 >> 8;
            }
            swapped = false;
            for (int i = last - domainSize, j = last; i >= 0; --i, --j) {
                if (values[i] <= values[j]) continue;
                int swap = values[i];
                values[i] = values[j];
                values[j] = swap;
                swapped = true;
            }
        } while (swapped || domainSize > 1);
    }

    public int getCachedWidth() {
        return this.cachedWidth;
    }

    public int getCachedHeight() {
        return this.cachedHeight;
    }

    public GameCanvas(GameApp host) {
        super(false);
        this.onVisibilityChanged(true);
        this.startTime = System.currentTimeMillis();
        ResourceCache.clear();
        ResourceLoader.release();
        GameCanvas.collectGarbage();
        currentInstance = this;
        this.host = host;
        state = 0;
        ready = false;
        this.thread = new Thread(this);
        this.thread.start();
        this.calibrateDrawSpeed();
        this.recomputeDelays();
        this.onInit();
    }

    private void calibrateDrawSpeed() {
        GameImage probe1 = GameImage.createImage(320, 480, true, 305419896);
        GameImage probe2 = GameImage.createImage(320, 480, true, -2023406815);
        GameCanvas.collectGarbage();
        CanvasGraphics graphics = probe2.getGraphics();
        graphics.drawImage(probe1, 0, 0, 20);
        GameCanvas.collectGarbage();
        int a = GameCanvas.measureDrawSpeed(graphics, probe1, 100);
        int b = GameCanvas.measureDrawSpeed(graphics, probe1, 100);
        GameCanvas.collectGarbage();
        this.drawSpeed = a > b ? a : b;
    }

    @Override
    public final void run() {
        while (!ready || this.getWidth() <= 0 || this.getHeight() <= 0) {
            GameCanvas.sleepMs(50);
        }
        try {
            this.initSubsystems();
            this.onStartup();
            this.updateSize();
            state = 3;
            this.changeState(0);
            GameCanvas.collectGarbage();
            while (state != 4) {
                this.checkSizeChanged();
                this.sceneChanged = false;
                this.handlePendingState();
                if (!this.isShown() && !this.sceneChanged) {
                    GameCanvas.sleepMs(100);
                    this.resetTiming = true;
                } else {
                    this.updateFrameTiming();
                    this.onFrameStart();
                    this.updateFrame();
                    if (state == 4) break;
                    if (this.worker != null && this.isShown() && !this.sceneChanged) {
                        this.worker.run();
                    }
                    if (state == 4) break;
                    if (this.isShown() || this.sceneChanged) {
                        this.frameRepainted = this.repaintRequested;
                        this.repaintRequested = false;
                        this.renderFrame();
                        this.flushGraphics();
                    }
                }
                Thread.yield();
            }
        }
        catch (Throwable exception) {
            exception.printStackTrace();
            this.requestState(3);
        }
        this.releaseResources();
    }
}
