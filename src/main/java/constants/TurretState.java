/*
 * Builds twelve turret types in three sets, arrow, fire and ice, each with four directions. For
 * each direction, two AnimationData go straight to TurretType. Three more are each wrapped in an
 * AnimPlayerWrapper and configured with a stage value and 1, giving three staged wrappers. These
 * five objects, a direction number and a label make one TurretType, and turretTypes lists all
 * twelve so that a position encodes set and direction.
 */
package constants;

import dante.animation.AnimationData;
import dante.animation.AnimPlayerWrapper;
import dante.entity.TurretType;


/**
 * Interface fields are implicitly public static final. They initialise in textual order, so a
 * constant cannot be used by simple name before its declaration; that is why turretTypes sits last.
 */
public interface TurretState {
   // Arrow-UP
   static final AnimationData arrowUpFrameA = new AnimationData(1201, 0);
   /**
    * In every set the three AnimPlayerWrapper frames form consecutive triples: UP 0-2, DOWN 3-5, RIGHT 6-8,
    * LEFT 9-11. The two AnimationData handed straight to TurretType (FrameA, FrameB) use other
    * indices.
    */
   static final AnimationData arrowUpFrameB = new AnimationData(1201, 1);
   /**
    * Names the same values as FrameA (1201, 0) but is its own object. It feeds only the first
    * configured stage, while FrameA reaches TurretType unwrapped.
    */
   static final AnimationData arrowUpFrameC = new AnimationData(1201, 0);
   /**
    * Every plain wrapper in this interface takes a null second argument. Only the result of
    * configure, never the plain wrapper, is handed to TurretType.
    */
   static final AnimPlayerWrapper arrowUpImageA = new AnimPlayerWrapper(arrowUpFrameC, null);
   /**
    * The arrow stages are configured with 1, 80 and 225 in that order. All four arrow directions
    * repeat these three values.
    */
   static final AnimPlayerWrapper arrowUpScaledA = AnimPlayerWrapper.configure(arrowUpImageA, 1, 1);
   /**
    * Repeats FrameB's values (1201, 1) as a separate object for the second stage. So in Arrow-UP
    * the TurretType pair and the first two stage frames are the same numbers, 0 and 1.
    */
   static final AnimationData arrowUpFrameD = new AnimationData(1201, 1);
   static final AnimPlayerWrapper arrowUpImageB = new AnimPlayerWrapper(arrowUpFrameD, null);
   static final AnimPlayerWrapper arrowUpScaledB = AnimPlayerWrapper.configure(arrowUpImageB, 80, 1);
   static final AnimationData arrowUpFrameE = new AnimationData(1201, 2);
   static final AnimPlayerWrapper arrowUpImageC = new AnimPlayerWrapper(arrowUpFrameE, null);
   static final AnimPlayerWrapper arrowUpScaledC = AnimPlayerWrapper.configure(arrowUpImageC, 225, 1);
   /**
    * The int before the name is the direction: UP 0, DOWN 1, LEFT 2, RIGHT 3. It is not the
    * frame-triple order, since LEFT is 2 but uses frames 9-11.
    */
   static final TurretType arrowUpSprite = new TurretType(arrowUpFrameA, arrowUpFrameB, arrowUpScaledA, arrowUpScaledB, arrowUpScaledC, 0, "Arrow-UP"); 
   // Arrow-DOWN
   static final AnimationData arrowDownFrameA = new AnimationData(1201, 6);
   /**
    * Here FrameA is 6 and FrameB is 7, the lower index first, as in every arrow direction.
    */
   static final AnimationData arrowDownFrameB = new AnimationData(1201, 7);
   /**
    * Arrow-DOWN's stages use frames 3 to 5, but its TurretType pair is 6 and 7, the same numbers
    * Arrow-RIGHT's first two stages use. Each is its own AnimationData, so editing one leaves the
    * other unchanged.
    */
   static final AnimationData arrowDownFrameC = new AnimationData(1201, 3);
   static final AnimPlayerWrapper arrowDownImageA = new AnimPlayerWrapper(arrowDownFrameC, null);
   static final AnimPlayerWrapper arrowDownScaledA = AnimPlayerWrapper.configure(arrowDownImageA, 1, 1);
   static final AnimationData arrowDownFrameD = new AnimationData(1201, 4);
   static final AnimPlayerWrapper arrowDownImageB = new AnimPlayerWrapper(arrowDownFrameD, null);
   static final AnimPlayerWrapper arrowDownScaledB = AnimPlayerWrapper.configure(arrowDownImageB, 80, 1);
   static final AnimationData arrowDownFrameE = new AnimationData(1201, 5);
   static final AnimPlayerWrapper arrowDownImageC = new AnimPlayerWrapper(arrowDownFrameE, null);
   static final AnimPlayerWrapper arrowDownScaledC = AnimPlayerWrapper.configure(arrowDownImageC, 225, 1);
   /**
    * For UP and DOWN the direction number still matches the triple's position (0 with 0-2, 1 with
    * 3-5). The two only diverge at LEFT and RIGHT.
    */
   static final TurretType arrowDownSprite = new TurretType(arrowDownFrameA, arrowDownFrameB, arrowDownScaledA, arrowDownScaledB, arrowDownScaledC, 1, "Arrow-DOWN");   
   // Arrow-LEFT  
   static final AnimationData arrowLeftFrameA = new AnimationData(1201, 18);
   static final AnimationData arrowLeftFrameB = new AnimationData(1201, 19);
   static final AnimationData arrowLeftFrameC = new AnimationData(1201, 9);
   static final AnimPlayerWrapper arrowLeftImageA = new AnimPlayerWrapper(arrowLeftFrameC, null);
   /**
    * The second configure argument is 1 for every turret wrapper. In PortalState and SwitchState
    * some wrappers get -1 instead.
    */
   static final AnimPlayerWrapper arrowLeftScaledA = AnimPlayerWrapper.configure(arrowLeftImageA, 1, 1);
   static final AnimationData arrowLeftFrameD = new AnimationData(1201, 10);
   static final AnimPlayerWrapper arrowLeftImageB = new AnimPlayerWrapper(arrowLeftFrameD, null);
   static final AnimPlayerWrapper arrowLeftScaledB = AnimPlayerWrapper.configure(arrowLeftImageB, 80, 1);
   static final AnimationData arrowLeftFrameE = new AnimationData(1201, 11);
   static final AnimPlayerWrapper arrowLeftImageC = new AnimPlayerWrapper(arrowLeftFrameE, null);
   static final AnimPlayerWrapper arrowLeftScaledC = AnimPlayerWrapper.configure(arrowLeftImageC, 225, 1);
   /**
    * Direction 2 with frame triple 9-11.
    */
   static final TurretType arrowLeftSprite = new TurretType(arrowLeftFrameA, arrowLeftFrameB, arrowLeftScaledA, arrowLeftScaledB, arrowLeftScaledC, 2, "Arrow-LEFT");   
   // Arrow-RIGHT 
   static final AnimationData arrowRightFrameA = new AnimationData(1201, 12);
   /**
    * The arrow blocks run UP, DOWN, LEFT, RIGHT, matching direction 0 to 3 and their order in
    * turretTypes. Reordering entries there breaks index = group * 4 + direction unless the
    * direction numbers change to match.
    */
   static final AnimationData arrowRightFrameB = new AnimationData(1201, 13);
   static final AnimationData arrowRightFrameC = new AnimationData(1201, 6);
   static final AnimPlayerWrapper arrowRightImageA = new AnimPlayerWrapper(arrowRightFrameC, null);
   static final AnimPlayerWrapper arrowRightScaledA = AnimPlayerWrapper.configure(arrowRightImageA, 1, 1);
   static final AnimationData arrowRightFrameD = new AnimationData(1201, 7);
   static final AnimPlayerWrapper arrowRightImageB = new AnimPlayerWrapper(arrowRightFrameD, null);
   static final AnimPlayerWrapper arrowRightScaledB = AnimPlayerWrapper.configure(arrowRightImageB, 80, 1);
   static final AnimationData arrowRightFrameE = new AnimationData(1201, 8);
   static final AnimPlayerWrapper arrowRightImageC = new AnimPlayerWrapper(arrowRightFrameE, null);
   static final AnimPlayerWrapper arrowRightScaledC = AnimPlayerWrapper.configure(arrowRightImageC, 225, 1);
   /**
    * Direction 3 with frame triple 6-8.
    */
   static final TurretType arrowRightSprite = new TurretType(arrowRightFrameA, arrowRightFrameB, arrowRightScaledA, arrowRightScaledB, arrowRightScaledC, 3, "Arrow-RIGHT");
   // Fire-UP
   static final AnimationData fireUpFrameA = new AnimationData(1203, 1);
   /**
    * In the fire set FrameA takes the higher index (1 over 0, 11 over 10, 31 over 30, 21 over 20).
    * This is the reverse of the arrow set's pairs.
    */
   static final AnimationData fireUpFrameB = new AnimationData(1203, 0);
   /**
    * In Fire-UP, FrameC repeats FrameB's frame 0 and FrameD repeats FrameA's frame 1. The first
    * two stages therefore show the TurretType pair in the reverse order of its arguments.
    */
   static final AnimationData fireUpFrameC = new AnimationData(1203, 0);
   static final AnimPlayerWrapper fireUpImageA = new AnimPlayerWrapper(fireUpFrameC, null);
   /**
    * Fire and ice stages are configured with 100, 175 and 410, not the arrow values.
    */
   static final AnimPlayerWrapper fireUpScaledA = AnimPlayerWrapper.configure(fireUpImageA, 100, 1);
   static final AnimationData fireUpFrameD = new AnimationData(1203, 1);
   static final AnimPlayerWrapper fireUpImageB = new AnimPlayerWrapper(fireUpFrameD, null);
   static final AnimPlayerWrapper fireUpScaledB = AnimPlayerWrapper.configure(fireUpImageB, 175, 1);
   static final AnimationData fireUpFrameE = new AnimationData(1203, 2);
   static final AnimPlayerWrapper fireUpImageC = new AnimPlayerWrapper(fireUpFrameE, null);
   static final AnimPlayerWrapper fireUpScaledC = AnimPlayerWrapper.configure(fireUpImageC, 410, 1);
   /**
    * The direction numbers run 0 to 3 again in each set, so they alone do not tell the sets apart.
    * The label and the position in turretTypes do.
    */
   static final TurretType fireUpSprite = new TurretType(fireUpFrameA, fireUpFrameB, fireUpScaledA, fireUpScaledB, fireUpScaledC, 0, "Fire-UP");
   // Fire-DOWN
   static final AnimationData fireDownFrameA = new AnimationData(1203, 11);
   /**
    * Fire-DOWN's pair, 11 and 10, uses the same frame numbers as Fire-LEFT's second and third
    * stages (10 and 11), on separate AnimationData objects.
    */
   static final AnimationData fireDownFrameB = new AnimationData(1203, 10);
   /**
    * The fire stage triples use the same frame numbers as the arrow ones (0-2, 3-5, 9-11, 6-8),
    * with first value 1203 instead of 1201.
    */
   static final AnimationData fireDownFrameC = new AnimationData(1203, 3);
   static final AnimPlayerWrapper fireDownImageA = new AnimPlayerWrapper(fireDownFrameC, null);
   static final AnimPlayerWrapper fireDownScaledA = AnimPlayerWrapper.configure(fireDownImageA, 100, 1);
   static final AnimationData fireDownFrameD = new AnimationData(1203, 4);
   static final AnimPlayerWrapper fireDownImageB = new AnimPlayerWrapper(fireDownFrameD, null);
   static final AnimPlayerWrapper fireDownScaledB = AnimPlayerWrapper.configure(fireDownImageB, 175, 1);
   static final AnimationData fireDownFrameE = new AnimationData(1203, 5);
   static final AnimPlayerWrapper fireDownImageC = new AnimPlayerWrapper(fireDownFrameE, null);
   static final AnimPlayerWrapper fireDownScaledC = AnimPlayerWrapper.configure(fireDownImageC, 410, 1);
   static final TurretType fireDownSprite = new TurretType(fireDownFrameA, fireDownFrameB, fireDownScaledA, fireDownScaledB, fireDownScaledC, 1, "Fire-DOWN");    
   // Fire-LEFT 
   static final AnimationData fireLeftFrameA = new AnimationData(1203, 31);
   static final AnimationData fireLeftFrameB = new AnimationData(1203, 30);
   static final AnimationData fireLeftFrameC = new AnimationData(1203, 9);
   static final AnimPlayerWrapper fireLeftImageA = new AnimPlayerWrapper(fireLeftFrameC, null);
   static final AnimPlayerWrapper fireLeftScaledA = AnimPlayerWrapper.configure(fireLeftImageA, 100, 1);
   static final AnimationData fireLeftFrameD = new AnimationData(1203, 10);
   static final AnimPlayerWrapper fireLeftImageB = new AnimPlayerWrapper(fireLeftFrameD, null);
   static final AnimPlayerWrapper fireLeftScaledB = AnimPlayerWrapper.configure(fireLeftImageB, 175, 1);
   static final AnimationData fireLeftFrameE = new AnimationData(1203, 11);
   static final AnimPlayerWrapper fireLeftImageC = new AnimPlayerWrapper(fireLeftFrameE, null);
   static final AnimPlayerWrapper fireLeftScaledC = AnimPlayerWrapper.configure(fireLeftImageC, 410, 1);
   /**
    * Direction 2 with stage frames 9 to 11, as in Arrow-LEFT, and index 6 in turretTypes.
    */
   static final TurretType fireLeftSprite = new TurretType(fireLeftFrameA, fireLeftFrameB, fireLeftScaledA, fireLeftScaledB, fireLeftScaledC, 2, "Fire-LEFT"); 
   // Fire-RIGHT 
   static final AnimationData fireRightFrameA = new AnimationData(1203, 21);
   static final AnimationData fireRightFrameB = new AnimationData(1203, 20);
   static final AnimationData fireRightFrameC = new AnimationData(1203, 6);
   static final AnimPlayerWrapper fireRightImageA = new AnimPlayerWrapper(fireRightFrameC, null);
   static final AnimPlayerWrapper fireRightScaledA = AnimPlayerWrapper.configure(fireRightImageA, 100, 1);
   static final AnimationData fireRightFrameD = new AnimationData(1203, 7);
   static final AnimPlayerWrapper fireRightImageB = new AnimPlayerWrapper(fireRightFrameD, null);
   static final AnimPlayerWrapper fireRightScaledB = AnimPlayerWrapper.configure(fireRightImageB, 175, 1);
   static final AnimationData fireRightFrameE = new AnimationData(1203, 8);
   static final AnimPlayerWrapper fireRightImageC = new AnimPlayerWrapper(fireRightFrameE, null);
   static final AnimPlayerWrapper fireRightScaledC = AnimPlayerWrapper.configure(fireRightImageC, 410, 1);
   static final TurretType fireRightSprite = new TurretType(fireRightFrameA, fireRightFrameB, fireRightScaledA, fireRightScaledB, fireRightScaledC, 3, "Fire-RIGHT");
   // Ice-UP
   static final AnimationData iceUpFrameA = new AnimationData(1202, 1);
   /**
    * The ice set repeats the fire set's frame indices and configure values exactly. Only the gob
    * id of each AnimationData differs (1202 against 1203).
    */
   static final AnimationData iceUpFrameB = new AnimationData(1202, 0);
   /**
    * As in Fire-UP, FrameC and FrameB both name frame 0 and FrameD and FrameA frame 1, here with
    * first value 1202.
    */
   static final AnimationData iceUpFrameC = new AnimationData(1202, 0);
   static final AnimPlayerWrapper iceUpImageA = new AnimPlayerWrapper(iceUpFrameC, null);
   static final AnimPlayerWrapper iceUpScaledA = AnimPlayerWrapper.configure(iceUpImageA, 100, 1);
   static final AnimationData iceUpFrameD = new AnimationData(1202, 1);
   static final AnimPlayerWrapper iceUpImageB = new AnimPlayerWrapper(iceUpFrameD, null);
   static final AnimPlayerWrapper iceUpScaledB = AnimPlayerWrapper.configure(iceUpImageB, 175, 1);
   static final AnimationData iceUpFrameE = new AnimationData(1202, 2);
   static final AnimPlayerWrapper iceUpImageC = new AnimPlayerWrapper(iceUpFrameE, null);
   static final AnimPlayerWrapper iceUpScaledC = AnimPlayerWrapper.configure(iceUpImageC, 410, 1);
   /**
    * Direction 0 again, placed at index 8 = 2 * 4 + 0, the start of the third group of four.
    */
   static final TurretType iceUpSprite = new TurretType(iceUpFrameA, iceUpFrameB, iceUpScaledA, iceUpScaledB, iceUpScaledC, 0, "Ice-UP");
   // Ice-DOWN
   static final AnimationData iceDownFrameA = new AnimationData(1202, 11);
   static final AnimationData iceDownFrameB = new AnimationData(1202, 10);
   static final AnimationData iceDownFrameC = new AnimationData(1202, 3);
   static final AnimPlayerWrapper iceDownImageA = new AnimPlayerWrapper(iceDownFrameC, null);
   static final AnimPlayerWrapper iceDownScaledA = AnimPlayerWrapper.configure(iceDownImageA, 100, 1);
   static final AnimationData iceDownFrameD = new AnimationData(1202, 4);
   static final AnimPlayerWrapper iceDownImageB = new AnimPlayerWrapper(iceDownFrameD, null);
   static final AnimPlayerWrapper iceDownScaledB = AnimPlayerWrapper.configure(iceDownImageB, 175, 1);
   static final AnimationData iceDownFrameE = new AnimationData(1202, 5);
   static final AnimPlayerWrapper iceDownImageC = new AnimPlayerWrapper(iceDownFrameE, null);
   static final AnimPlayerWrapper iceDownScaledC = AnimPlayerWrapper.configure(iceDownImageC, 410, 1);
   /**
    * Sits at index 9 in turretTypes, with pair 11/10 and stage frames 3 to 5 as in Fire-DOWN.
    */
   static final TurretType iceDownSprite = new TurretType(iceDownFrameA, iceDownFrameB, iceDownScaledA, iceDownScaledB, iceDownScaledC, 1, "Ice-DOWN");    
   // Ice-LEFT 
   static final AnimationData iceLeftFrameA = new AnimationData(1202, 31);
   static final AnimationData iceLeftFrameB = new AnimationData(1202, 30);
   static final AnimationData iceLeftFrameC = new AnimationData(1202, 9);
   static final AnimPlayerWrapper iceLeftImageA = new AnimPlayerWrapper(iceLeftFrameC, null);
   static final AnimPlayerWrapper iceLeftScaledA = AnimPlayerWrapper.configure(iceLeftImageA, 100, 1);
   static final AnimationData iceLeftFrameD = new AnimationData(1202, 10);
   static final AnimPlayerWrapper iceLeftImageB = new AnimPlayerWrapper(iceLeftFrameD, null);
   static final AnimPlayerWrapper iceLeftScaledB = AnimPlayerWrapper.configure(iceLeftImageB, 175, 1);
   static final AnimationData iceLeftFrameE = new AnimationData(1202, 11);
   static final AnimPlayerWrapper iceLeftImageC = new AnimPlayerWrapper(iceLeftFrameE, null);
   static final AnimPlayerWrapper iceLeftScaledC = AnimPlayerWrapper.configure(iceLeftImageC, 410, 1);
   /**
    * Direction 2 at index 10, with frames 9 to 11 and pair 31/30, matching Fire-LEFT apart from
    * the first value.
    */
   static final TurretType iceLeftSprite = new TurretType(iceLeftFrameA, iceLeftFrameB, iceLeftScaledA, iceLeftScaledB, iceLeftScaledC, 2, "Ice-LEFT");
   // Ice-RIGHT 
   static final AnimationData iceRightFrameA = new AnimationData(1202, 21);
   static final AnimationData iceRightFrameB = new AnimationData(1202, 20);
   static final AnimationData iceRightFrameC = new AnimationData(1202, 6);
   static final AnimPlayerWrapper iceRightImageA = new AnimPlayerWrapper(iceRightFrameC, null);
   static final AnimPlayerWrapper iceRightScaledA = AnimPlayerWrapper.configure(iceRightImageA, 100, 1);
   static final AnimationData iceRightFrameD = new AnimationData(1202, 7);
   static final AnimPlayerWrapper iceRightImageB = new AnimPlayerWrapper(iceRightFrameD, null);
   static final AnimPlayerWrapper iceRightScaledB = AnimPlayerWrapper.configure(iceRightImageB, 175, 1);
   static final AnimationData iceRightFrameE = new AnimationData(1202, 8);
   static final AnimPlayerWrapper iceRightImageC = new AnimPlayerWrapper(iceRightFrameE, null);
   static final AnimPlayerWrapper iceRightScaledC = AnimPlayerWrapper.configure(iceRightImageC, 410, 1);
   /**
    * Ends the list at index 11 = 2 * 4 + 3. A new turret needs its own block above turretTypes and
    * an entry in it, and that entry's position sets its index.
    */
   static final TurretType iceRightSprite = new TurretType(iceRightFrameA, iceRightFrameB, iceRightScaledA, iceRightScaledB, iceRightScaledC, 3, "Ice-RIGHT");

   /**
    * Three groups of four in direction order, so index = group * 4 + direction. For example,
    * fireLeftSprite is 1 * 4 + 2 = 6.
    */
   static final TurretType[] turretTypes = { arrowUpSprite, arrowDownSprite, arrowLeftSprite, arrowRightSprite, 
		 fireUpSprite, fireDownSprite, fireLeftSprite, fireRightSprite,
		 iceUpSprite, iceDownSprite, iceLeftSprite, iceRightSprite
   };
}
