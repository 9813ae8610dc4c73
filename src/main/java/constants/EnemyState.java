/*
 * Builds a fixed catalog of enemy definitions as interface constants: each EnemyType is assembled
 * from AnimationData frames, AnimPlayerWrapper players and, for some types, a SprayEffect built
 * from parallel index and size arrays, and all seventeen types are then gathered into enemyTypes.
 * Many parts are shared by reference, both inside one type (one player filling several slots) and
 * across types (one frame and sheet per crater or geyser family), so mutating a shared object
 * affects every type that holds it. EnemyType's constructor slots are positional, and every
 * declaration here relies on that order.
 */
package constants;

import dante.animation.AnimationData;
import dante.animation.AnimPlayerWrapper;
import dante.animation.effects.SprayEffect;
import dante.entity.EnemyType;


/**
 * All fields are implicitly public static final and are set in the order written when the
 * interface is first initialized. Each constant must be declared before any constant that uses it,
 * and the AnimPlayerWrapper.configure calls run at that moment.
 */
public interface EnemyState {

	AnimationData wispFrame = new AnimationData(1146, 101);
	AnimationData wispIdleFrame = new AnimationData(1146, 0);
	/**
	 * Wisp's EnemyType, declared next, leaves both the ninth and tenth slots null, the slots that
	 * other types fill with a SprayEffect, so wisp has no spray sheet.
	 */
	AnimPlayerWrapper wispAnim = new AnimPlayerWrapper(wispIdleFrame, null);
	/**
	 * The same wispAnim instance fills all three AnimPlayerWrapper slots, so anything that changes it changes
	 * all three.
	 */
	EnemyType wisp = new EnemyType(null, wispFrame, wispAnim, wispAnim, wispAnim, null, null, null, null, null, 1, true, false, "Wisp");

	AnimationData fireballFrame = new AnimationData(1146, 101);
	AnimPlayerWrapper fireballIdleAnim = new AnimPlayerWrapper(new AnimationData(1146, 0), null);
	/**
	 * The index and size arrays are parallel, eight entries each, and the SprayEffect receives
	 * both, so a length change to one needs the same change to the other.
	 */
	int[] fireballFrameIndices = new int[]{3, 4, 5, 6, 7, 8, 9, 10};
	int[] fireballFrameSizes = new int[]{450, 560, 480, 400, 510, 540, 640, 640};
	SprayEffect fireballSheet = new SprayEffect(1146, fireballFrameIndices, fireballFrameSizes, 3, 8, false);
	/**
	 * Unlike skull, the fireball and ice ball idle effects pass through AnimPlayerWrapper.configure
	 * before EnemyType gets them.
	 */
	AnimPlayerWrapper fireballAnim = AnimPlayerWrapper.configure(fireballIdleAnim, 0, 0);
	/**
	 * Fireball puts its sheet in the tenth slot and passes 0 in the numeric slot that most other
	 * types set to 1.
	 */
	EnemyType fireball = new EnemyType(null, fireballFrame, fireballAnim, fireballAnim, fireballAnim, null, null, null, null, fireballSheet, 0, true, false, "Fireball");

	AnimationData iceBallFrame = new AnimationData(1146, 71);
	AnimPlayerWrapper iceBallIdleAnim = new AnimPlayerWrapper(new AnimationData(1146, 22), null);
	/**
	 * Ice ball's eight indices continue straight on from fireball's 3 to 10, running 11 to 18.
	 */
	int[] iceBallFrameIndices = new int[]{11, 12, 13, 14, 15, 16, 17, 18};
	int[] iceBallFrameSizes = new int[]{450, 560, 480, 400, 510, 540, 640, 640};
	SprayEffect iceBallSheet = new SprayEffect(1146, iceBallFrameIndices, iceBallFrameSizes, 4, 7, false);
	AnimPlayerWrapper iceBallAnim = AnimPlayerWrapper.configure(iceBallIdleAnim, 0, 0);
	/**
	 * Ice ball and ice spikes are the only types that pass 4 in the numeric slot.
	 */
	EnemyType iceBall = new EnemyType(null, iceBallFrame, iceBallAnim, iceBallAnim, iceBallAnim, null, null, null, null, iceBallSheet, 4, true, false, "Ice Ball");

	AnimationData skullFrame = new AnimationData(1146, 219);
	AnimPlayerWrapper skullIdleAnim = new AnimPlayerWrapper(new AnimationData(1146, 27), null);
	int[] skullFrameIndices = new int[]{28, 29, 30, 31, 32, 33, 34, 35};
	int[] skullFrameSizes = new int[]{450, 560, 480, 400, 510, 540, 640, 640};
	SprayEffect skullSheet = new SprayEffect(1146, skullFrameIndices, skullFrameSizes, 9, 8, false);
	/**
	 * Skull hands its idle effect to EnemyType directly, without configure.
	 */
	EnemyType skull = new EnemyType(null, skullFrame, skullIdleAnim, skullIdleAnim, skullIdleAnim, null, null, null, null, skullSheet, 1, true, false, "Skull");

	/**
	 * Spike trap and hellbat are the only types that fill the first AnimationData slot; every
	 * other type passes null there.
	 */
	AnimationData spikeTrapFrameA = new AnimationData(1128, 0);
	AnimationData spikeTrapFrameB = new AnimationData(1128, 1);
	/**
	 * Each trap direction has its own player: Up and Down pass -1 as the last argument, Left and
	 * Right pass 1, and Up also fills the first three player slots.
	 */
	AnimPlayerWrapper spikeTrapAnimUp = new AnimPlayerWrapper(1128, 2, 100, -1);
	AnimPlayerWrapper spikeTrapAnimLeft = new AnimPlayerWrapper(1128, 1, 150, 1);
	AnimPlayerWrapper spikeTrapAnimRight = new AnimPlayerWrapper(1128, 3, 150, 1);
	AnimPlayerWrapper spikeTrapAnimDown = new AnimPlayerWrapper(1128, 0, 100, -1);
	/**
	 * Traps, craters and geysers pass false for both booleans, unlike wisp through skull and
	 * hellbat through vulture, which all pass true first.
	 */
	EnemyType spikeTrap = new EnemyType(spikeTrapFrameA, spikeTrapFrameB, spikeTrapAnimUp, spikeTrapAnimUp, spikeTrapAnimUp, spikeTrapAnimLeft, spikeTrapAnimRight, spikeTrapAnimDown, null, null, 1, false, false, "Spike Trap");

	AnimationData iceSpikesFrame = new AnimationData(1129, 4);
	AnimPlayerWrapper iceSpikesAnimUp = new AnimPlayerWrapper(1129, 2, 500, -1);
	AnimPlayerWrapper iceSpikesAnimLeft = new AnimPlayerWrapper(1129, 1, 90, 1);
	AnimPlayerWrapper iceSpikesAnimRight = new AnimPlayerWrapper(1129, 3, 90, 1);
	AnimPlayerWrapper iceSpikesAnimDown = new AnimPlayerWrapper(1129, 0, 100, -1);
	EnemyType iceSpikes = new EnemyType(null, iceSpikesFrame, iceSpikesAnimUp, iceSpikesAnimUp, iceSpikesAnimUp, iceSpikesAnimLeft, iceSpikesAnimRight, iceSpikesAnimDown, null, null, 4, false, false, "Ice Spikes");

	/**
	 * One frame and one sheet serve all three crater variants, so a change to craterFrame or
	 * craterSheet reaches A, B and C alike.
	 */
	AnimationData craterFrame = new AnimationData(1130, 43);
	int[] craterFrameIndices = new int[]{12, 13, 14, 15};
	int[] craterFrameSizes = new int[]{540, 540, 540, 540};
	/**
	 * The last SprayEffect argument is true only for the crater and geyser sheets.
	 */
	SprayEffect craterSheet = new SprayEffect(1130, craterFrameIndices, craterFrameSizes, 7, 12, true);
	/**
	 * The third create argument steps by 4 per variant: A uses 1 to 3, B 5 to 7, C 9 to 11. The Up
	 * effect also fills the last AnimPlayerWrapper slot.
	 */
	AnimPlayerWrapper craterAAnimUp = new AnimPlayerWrapper(1130, 2, 100, -1);
	AnimPlayerWrapper craterAAnimLeft = new AnimPlayerWrapper(1130, 1, 100, 1);
	AnimPlayerWrapper craterAAnimRight = new AnimPlayerWrapper(1130, 3, 200, 1);
	AnimPlayerWrapper craterBAnimUp = new AnimPlayerWrapper(1130, 6, 100, -1);
	AnimPlayerWrapper craterBAnimLeft = new AnimPlayerWrapper(1130, 5, 100, 1);
	AnimPlayerWrapper craterBAnimRight = new AnimPlayerWrapper(1130, 7, 200, 1);
	AnimPlayerWrapper craterCAnimUp = new AnimPlayerWrapper(1130, 10, 100, -1);
	AnimPlayerWrapper craterCAnimLeft = new AnimPlayerWrapper(1130, 9, 100, 1);
	AnimPlayerWrapper craterCAnimRight = new AnimPlayerWrapper(1130, 11, 200, 1);
	/**
	 * Crater and geyser types put their sheet in the ninth slot, not the tenth used by fireball,
	 * ice ball and skull, and reuse the Up player where the traps have a separate Down player.
	 */
	EnemyType craterA = new EnemyType(null, craterFrame, craterAAnimUp, craterAAnimUp, craterAAnimUp, craterAAnimLeft, craterAAnimRight, craterAAnimUp, craterSheet, null, 0, false, false, "Crater A");
	EnemyType craterB = new EnemyType(null, craterFrame, craterBAnimUp, craterBAnimUp, craterBAnimUp, craterBAnimLeft, craterBAnimRight, craterBAnimUp, craterSheet, null, 0, false, false, "Crater B");
	EnemyType craterC = new EnemyType(null, craterFrame, craterCAnimUp, craterCAnimUp, craterCAnimUp, craterCAnimLeft, craterCAnimRight, craterCAnimUp, craterSheet, null, 0, false, false, "Crater C");

	AnimationData geyserFrame = new AnimationData(1131, 0);
	/**
	 * Sizes are declared before indices here, the reverse of the crater block; only the argument
	 * order to SprayEffect pairs them.
	 */
	int[] geyserFrameSizes = new int[]{540, 540, 540, 540};
	int[] geyserFrameIndices = new int[]{12, 13, 14, 15};
	/**
	 * Like craters, the three geyser variants share geyserFrame and geyserSheet; they differ from
	 * craters in the 300 passed for Right and the 1 in the numeric slot.
	 */
	SprayEffect geyserSheet = new SprayEffect(1131, geyserFrameIndices, geyserFrameSizes, 6, 10, true);
	AnimPlayerWrapper geyserAAnimUp = new AnimPlayerWrapper(1131, 2, 100, -1);
	AnimPlayerWrapper geyserAAnimLeft = new AnimPlayerWrapper(1131, 1, 100, 1);
	AnimPlayerWrapper geyserAAnimRight = new AnimPlayerWrapper(1131, 3, 300, 1);
	AnimPlayerWrapper geyserBAnimUp = new AnimPlayerWrapper(1131, 6, 100, -1);
	AnimPlayerWrapper geyserBAnimLeft = new AnimPlayerWrapper(1131, 5, 100, 1);
	AnimPlayerWrapper geyserBAnimRight = new AnimPlayerWrapper(1131, 7, 300, 1);
	AnimPlayerWrapper geyserCAnimUp = new AnimPlayerWrapper(1131, 10, 100, -1);
	AnimPlayerWrapper geyserCAnimLeft = new AnimPlayerWrapper(1131, 9, 100, 1);
	AnimPlayerWrapper geyserCAnimRight = new AnimPlayerWrapper(1131, 11, 300, 1);
	EnemyType geyserA = new EnemyType(null, geyserFrame, geyserAAnimUp, geyserAAnimUp, geyserAAnimUp, geyserAAnimLeft, geyserAAnimRight, geyserAAnimUp, geyserSheet, null, 1, false, false, "Geyser A");
	EnemyType geyserB = new EnemyType(null, geyserFrame, geyserBAnimUp, geyserBAnimUp, geyserBAnimUp, geyserBAnimLeft, geyserBAnimRight, geyserBAnimUp, geyserSheet, null, 1, false, false, "Geyser B");
	EnemyType geyserC = new EnemyType(null, geyserFrame, geyserCAnimUp, geyserCAnimUp, geyserCAnimUp, geyserCAnimLeft, geyserCAnimRight, geyserCAnimUp, geyserSheet, null, 1, false, false, "Geyser C");

	AnimationData hellbatFrame = new AnimationData(1146, 63);
	AnimationData hellbatFlyFrame = new AnimationData(1146, 64);
	AnimPlayerWrapper hellbatAnim = new AnimPlayerWrapper(1146, 20, 160, -1);
	AnimPlayerWrapper hellbatAltAnim = new AnimPlayerWrapper(1146, 19, 160, -1);
	/**
	 * hellbatAltAnim goes in the third AnimPlayerWrapper slot, so that slot differs from the first two.
	 */
	EnemyType hellbat = new EnemyType(hellbatFrame, hellbatFlyFrame, hellbatAnim, hellbatAnim, hellbatAltAnim, null, null, null, null, null, 1, true, true, "Hellbat");

	/**
	 * Ghost, snake, torso and vulture follow one pattern: one frame and one player filling all
	 * three player slots, no sheet, and true for both booleans, as hellbat also has.
	 */
	AnimationData ghostFrame = new AnimationData(1155, 0);
	AnimPlayerWrapper ghostAnim = new AnimPlayerWrapper(1155, 0, 1400, -1);
	EnemyType ghost = new EnemyType(null, ghostFrame, ghostAnim, ghostAnim, ghostAnim, null, null, null, null, null, 1, true, true, "Ghost");

	AnimationData snakeFrame = new AnimationData(1195, 0);
	AnimPlayerWrapper snakeAnim = new AnimPlayerWrapper(1195, 0, 880, -1);
	EnemyType snake = new EnemyType(null, snakeFrame, snakeAnim, snakeAnim, snakeAnim, null, null, null, null, null, 1, true, true, "Snake");

	AnimationData torsoFrame = new AnimationData(1200, 0);
	AnimPlayerWrapper torsoAnim = new AnimPlayerWrapper(1200, 0, 1100, -1);
	EnemyType torso = new EnemyType(null, torsoFrame, torsoAnim, torsoAnim, torsoAnim, null, null, null, null, null, 1, true, true, "Torso");

	AnimationData vultureFrame = new AnimationData(1146, 109);
	/**
	 * Among hellbat, ghost, snake, torso and vulture, only vulture's player passes 1 as the last
	 * argument instead of -1.
	 */
	AnimPlayerWrapper vultureAnim = new AnimPlayerWrapper(1146, 26, 100, 1);
	EnemyType vulture = new EnemyType(null, vultureFrame, vultureAnim, vultureAnim, vultureAnim, null, null, null, null, null, 1, true, true, "Vulture");

	/**
	 * The array order differs from declaration order, with fireball first and wisp third, so any
	 * lookup by index depends on this exact sequence; each of the seventeen types appears once.
	 */
	EnemyType[] enemyTypes = new EnemyType[]{fireball, skull, wisp, iceBall, spikeTrap, iceSpikes, craterA, craterB, craterC, geyserA, geyserB, geyserC, hellbat, ghost, snake, torso, vulture};
}
