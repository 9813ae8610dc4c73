package unnamed;

/**
 * All fields are implicitly public static final and are set in the order written when the
 * interface is first initialized. Each constant must be declared before any constant that uses it,
 * and the EffectFactory calls run at that moment.
 */
public interface EnemyTypes {

	ImageRef wispFrame = new ImageRef(1139, 1070, 101);
	ImageRef wispIdleFrame = new ImageRef(1139, 1070, 0);
	Effect wispAnim = new Effect(wispIdleFrame, null);
	/**
	 * The same wispAnim instance fills all three Effect slots, so anything that changes it changes
	 * all three.
	 */
	SpriteDef wisp = new SpriteDef((ImageRef)null, wispFrame, wispAnim, wispAnim, wispAnim, (Effect)null, (Effect)null, (Effect)null, (ParticleEmitter)null, (ParticleEmitter)null, 1, true, false, "Wisp");

	ImageRef fireballFrame = new ImageRef(1139, 1070, 101);
	Effect fireballIdleAnim = new Effect(new ImageRef(1139, 1070, 0), null);
	/**
	 * Index and size arrays pair up by position and must stay the same length; each of these
	 * sheets has 8 entries.
	 */
	int[] fireballFrameIndices = new int[]{3, 4, 5, 6, 7, 8, 9, 10};
	int[] fireballFrameSizes = new int[]{450, 560, 480, 400, 510, 540, 640, 640};
	ParticleEmitter fireballSheet = new ParticleEmitter(1139, 1070, fireballFrameIndices, fireballFrameSizes, 3, 8, false);
	/**
	 * Unlike skull, the fireball and ice ball idle effects pass through EffectFactory.configure
	 * before SpriteDef gets them.
	 */
	Effect fireballAnim = EffectFactory.configure(fireballIdleAnim, 0, 0);
	SpriteDef fireball = new SpriteDef((ImageRef)null, fireballFrame, fireballAnim, fireballAnim, fireballAnim, (Effect)null, (Effect)null, (Effect)null, (ParticleEmitter)null, fireballSheet, 0, true, false, "Fireball");

	ImageRef iceBallFrame = new ImageRef(1139, 1070, 71);
	Effect iceBallIdleAnim = new Effect(new ImageRef(1139, 1070, 22), null);
	int[] iceBallFrameIndices = new int[]{11, 12, 13, 14, 15, 16, 17, 18};
	int[] iceBallFrameSizes = new int[]{450, 560, 480, 400, 510, 540, 640, 640};
	ParticleEmitter iceBallSheet = new ParticleEmitter(1139, 1070, iceBallFrameIndices, iceBallFrameSizes, 4, 7, false);
	Effect iceBallAnim = EffectFactory.configure(iceBallIdleAnim, 0, 0);
	SpriteDef iceBall = new SpriteDef((ImageRef)null, iceBallFrame, iceBallAnim, iceBallAnim, iceBallAnim, (Effect)null, (Effect)null, (Effect)null, (ParticleEmitter)null, iceBallSheet, 4, true, false, "Ice Ball");

	ImageRef skullFrame = new ImageRef(1139, 1070, 219);
	Effect skullIdleAnim = new Effect(new ImageRef(1139, 1070, 27), null);
	int[] skullFrameIndices = new int[]{28, 29, 30, 31, 32, 33, 34, 35};
	int[] skullFrameSizes = new int[]{450, 560, 480, 400, 510, 540, 640, 640};
	ParticleEmitter skullSheet = new ParticleEmitter(1139, 1070, skullFrameIndices, skullFrameSizes, 9, 8, false);
	/**
	 * Skull hands its idle effect to SpriteDef directly, without configure.
	 */
	SpriteDef skull = new SpriteDef((ImageRef)null, skullFrame, skullIdleAnim, skullIdleAnim, skullIdleAnim, (Effect)null, (Effect)null, (Effect)null, (ParticleEmitter)null, skullSheet, 1, true, false, "Skull");

	ImageRef spikeTrapFrameA = new ImageRef(1120, 1051, 0);
	ImageRef spikeTrapFrameB = new ImageRef(1120, 1051, 1);
	Effect spikeTrapAnimUp = EffectFactory.create(1120, 1051, 2, 100, -1);
	Effect spikeTrapAnimLeft = EffectFactory.create(1120, 1051, 1, 150, 1);
	Effect spikeTrapAnimRight = EffectFactory.create(1120, 1051, 3, 150, 1);
	Effect spikeTrapAnimDown = EffectFactory.create(1120, 1051, 0, 100, -1);
	SpriteDef spikeTrap = new SpriteDef(spikeTrapFrameA, spikeTrapFrameB, spikeTrapAnimUp, spikeTrapAnimUp, spikeTrapAnimUp, spikeTrapAnimLeft, spikeTrapAnimRight, spikeTrapAnimDown, (ParticleEmitter)null, (ParticleEmitter)null, 1, false, false, "Spike Trap");

	ImageRef iceSpikesFrame = new ImageRef(1121, 1052, 4);
	Effect iceSpikesAnimUp = EffectFactory.create(1121, 1052, 2, 500, -1);
	Effect iceSpikesAnimLeft = EffectFactory.create(1121, 1052, 1, 90, 1);
	Effect iceSpikesAnimRight = EffectFactory.create(1121, 1052, 3, 90, 1);
	Effect iceSpikesAnimDown = EffectFactory.create(1121, 1052, 0, 100, -1);
	SpriteDef iceSpikes = new SpriteDef((ImageRef)null, iceSpikesFrame, iceSpikesAnimUp, iceSpikesAnimUp, iceSpikesAnimUp, iceSpikesAnimLeft, iceSpikesAnimRight, iceSpikesAnimDown, (ParticleEmitter)null, (ParticleEmitter)null, 4, false, false, "Ice Spikes");

	ImageRef craterFrame = new ImageRef(1122, 1053, 43);
	/**
	 * Crater A, B and C share craterFrame and craterSheet and differ only in their effects.
	 */
	int[] craterFrameIndices = new int[]{12, 13, 14, 15};
	int[] craterFrameSizes = new int[]{540, 540, 540, 540};
	ParticleEmitter craterSheet = new ParticleEmitter(1122, 1053, craterFrameIndices, craterFrameSizes, 7, 12, true);
	/**
	 * The third create argument steps by 4 per variant: A uses 1 to 3, B 5 to 7, C 9 to 11. The Up
	 * effect also fills the last Effect slot.
	 */
	Effect craterAAnimUp = EffectFactory.create(1122, 1053, 2, 100, -1);
	Effect craterAAnimLeft = EffectFactory.create(1122, 1053, 1, 100, 1);
	Effect craterAAnimRight = EffectFactory.create(1122, 1053, 3, 200, 1);
	Effect craterBAnimUp = EffectFactory.create(1122, 1053, 6, 100, -1);
	Effect craterBAnimLeft = EffectFactory.create(1122, 1053, 5, 100, 1);
	Effect craterBAnimRight = EffectFactory.create(1122, 1053, 7, 200, 1);
	Effect craterCAnimUp = EffectFactory.create(1122, 1053, 10, 100, -1);
	Effect craterCAnimLeft = EffectFactory.create(1122, 1053, 9, 100, 1);
	Effect craterCAnimRight = EffectFactory.create(1122, 1053, 11, 200, 1);
	SpriteDef craterA = new SpriteDef((ImageRef)null, craterFrame, craterAAnimUp, craterAAnimUp, craterAAnimUp, craterAAnimLeft, craterAAnimRight, craterAAnimUp, craterSheet, (ParticleEmitter)null, 0, false, false, "Crater A");
	SpriteDef craterB = new SpriteDef((ImageRef)null, craterFrame, craterBAnimUp, craterBAnimUp, craterBAnimUp, craterBAnimLeft, craterBAnimRight, craterBAnimUp, craterSheet, (ParticleEmitter)null, 0, false, false, "Crater B");
	SpriteDef craterC = new SpriteDef((ImageRef)null, craterFrame, craterCAnimUp, craterCAnimUp, craterCAnimUp, craterCAnimLeft, craterCAnimRight, craterCAnimUp, craterSheet, (ParticleEmitter)null, 0, false, false, "Crater C");

	ImageRef geyserFrame = new ImageRef(1123, 1054, 0);
	/**
	 * Sizes are declared before indices here, the reverse of the crater block; only the argument
	 * order to ParticleEmitter pairs them.
	 */
	int[] geyserFrameSizes = new int[]{540, 540, 540, 540};
	int[] geyserFrameIndices = new int[]{12, 13, 14, 15};
	ParticleEmitter geyserSheet = new ParticleEmitter(1123, 1054, geyserFrameIndices, geyserFrameSizes, 6, 10, true);
	/**
	 * Geysers follow the crater numbering (A 1 to 3, B 5 to 7, C 9 to 11), but their Right effects
	 * use 300 where craters use 200.
	 */
	Effect geyserAAnimUp = EffectFactory.create(1123, 1054, 2, 100, -1);
	Effect geyserAAnimLeft = EffectFactory.create(1123, 1054, 1, 100, 1);
	Effect geyserAAnimRight = EffectFactory.create(1123, 1054, 3, 300, 1);
	Effect geyserBAnimUp = EffectFactory.create(1123, 1054, 6, 100, -1);
	Effect geyserBAnimLeft = EffectFactory.create(1123, 1054, 5, 100, 1);
	Effect geyserBAnimRight = EffectFactory.create(1123, 1054, 7, 300, 1);
	Effect geyserCAnimUp = EffectFactory.create(1123, 1054, 10, 100, -1);
	Effect geyserCAnimLeft = EffectFactory.create(1123, 1054, 9, 100, 1);
	Effect geyserCAnimRight = EffectFactory.create(1123, 1054, 11, 300, 1);
	SpriteDef geyserA = new SpriteDef((ImageRef)null, geyserFrame, geyserAAnimUp, geyserAAnimUp, geyserAAnimUp, geyserAAnimLeft, geyserAAnimRight, geyserAAnimUp, geyserSheet, (ParticleEmitter)null, 1, false, false, "Geyser A");
	SpriteDef geyserB = new SpriteDef((ImageRef)null, geyserFrame, geyserBAnimUp, geyserBAnimUp, geyserBAnimUp, geyserBAnimLeft, geyserBAnimRight, geyserBAnimUp, geyserSheet, (ParticleEmitter)null, 1, false, false, "Geyser B");
	SpriteDef geyserC = new SpriteDef((ImageRef)null, geyserFrame, geyserCAnimUp, geyserCAnimUp, geyserCAnimUp, geyserCAnimLeft, geyserCAnimRight, geyserCAnimUp, geyserSheet, (ParticleEmitter)null, 1, false, false, "Geyser C");

	ImageRef hellbatFrame = new ImageRef(1139, 1070, 63);
	ImageRef hellbatFlyFrame = new ImageRef(1139, 1070, 64);
	Effect hellbatAnim = EffectFactory.create(1139, 1070, 20, 160, -1);
	Effect hellbatAltAnim = EffectFactory.create(1139, 1070, 19, 160, -1);
	/**
	 * hellbatAltAnim goes in the third Effect slot, so that slot differs from the first two.
	 */
	SpriteDef hellbat = new SpriteDef(hellbatFrame, hellbatFlyFrame, hellbatAnim, hellbatAnim, hellbatAltAnim, (Effect)null, (Effect)null, (Effect)null, (ParticleEmitter)null, (ParticleEmitter)null, 1, true, true, "Hellbat");

	ImageRef ghostFrame = new ImageRef(1149, 1079, 0);
	Effect ghostAnim = EffectFactory.create(1149, 1079, 0, 1400, -1);
	SpriteDef ghost = new SpriteDef((ImageRef)null, ghostFrame, ghostAnim, ghostAnim, ghostAnim, (Effect)null, (Effect)null, (Effect)null, (ParticleEmitter)null, (ParticleEmitter)null, 1, true, true, "Ghost");

	ImageRef snakeFrame = new ImageRef(1186, 1109, 0);
	Effect snakeAnim = EffectFactory.create(1186, 1109, 0, 880, -1);
	SpriteDef snake = new SpriteDef((ImageRef)null, snakeFrame, snakeAnim, snakeAnim, snakeAnim, (Effect)null, (Effect)null, (Effect)null, (ParticleEmitter)null, (ParticleEmitter)null, 1, true, true, "Snake");

	ImageRef torsoFrame = new ImageRef(1189, 1111, 0);
	Effect torsoAnim = EffectFactory.create(1189, 1111, 0, 1100, -1);
	SpriteDef torso = new SpriteDef((ImageRef)null, torsoFrame, torsoAnim, torsoAnim, torsoAnim, (Effect)null, (Effect)null, (Effect)null, (ParticleEmitter)null, (ParticleEmitter)null, 1, true, true, "Torso");

	ImageRef vultureFrame = new ImageRef(1139, 1070, 109);
	Effect vultureAnim = EffectFactory.create(1139, 1070, 26, 100, 1);
	SpriteDef vulture = new SpriteDef((ImageRef)null, vultureFrame, vultureAnim, vultureAnim, vultureAnim, (Effect)null, (Effect)null, (Effect)null, (ParticleEmitter)null, (ParticleEmitter)null, 1, true, true, "Vulture");

	/**
	 * Position here follows this list, not declaration order: fireball is 0, wisp 2, vulture 16.
	 * All 17 types appear once.
	 */
	SpriteDef[] allEnemies = new SpriteDef[]{fireball, skull, wisp, iceBall, spikeTrap, iceSpikes, craterA, craterB, craterC, geyserA, geyserB, geyserC, hellbat, ghost, snake, torso, vulture};
}
