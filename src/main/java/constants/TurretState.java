package unnamed;

/**
 * Interface fields are implicitly public static final. They initialise in textual order, so a
 * constant cannot be used by simple name before its declaration; that is why allBounds sits last.
 */
public interface AttackDefs {
   // Arrow-UP
   static final ImageRef arrowUpFrameA = new ImageRef(1190, 1112, 0);
   /**
    * In every set the three Effect frames form consecutive triples: UP 0-2, DOWN 3-5, RIGHT 6-8,
    * LEFT 9-11. The two ImageRefs handed straight to BoundsData (FrameA, FrameB) use other
    * indices.
    */
   static final ImageRef arrowUpFrameB = new ImageRef(1190, 1112, 1);
   static final ImageRef arrowUpFrameC = new ImageRef(1190, 1112, 0);
   static final Effect arrowUpImageA = new Effect(arrowUpFrameC, null);
   /**
    * The arrow stages are configured with 1, 80 and 225 in that order. All four arrow directions
    * repeat these three values.
    */
   static final Effect arrowUpScaledA = EffectFactory.configure(arrowUpImageA, 1, 1);
   static final ImageRef arrowUpFrameD = new ImageRef(1190, 1112, 1);
   static final Effect arrowUpImageB = new Effect(arrowUpFrameD, null);
   static final Effect arrowUpScaledB = EffectFactory.configure(arrowUpImageB, 80, 1);
   static final ImageRef arrowUpFrameE = new ImageRef(1190, 1112, 2);
   static final Effect arrowUpImageC = new Effect(arrowUpFrameE, null);
   static final Effect arrowUpScaledC = EffectFactory.configure(arrowUpImageC, 225, 1);
   /**
    * The int before the name is the direction: UP 0, DOWN 1, LEFT 2, RIGHT 3. It is not the
    * frame-triple order, since LEFT is 2 but uses frames 9-11.
    */
   static final BoundsData arrowUpSprite = new BoundsData(arrowUpFrameA, arrowUpFrameB, arrowUpScaledA, arrowUpScaledB, arrowUpScaledC, 0, "Arrow-UP"); 
   // Arrow-DOWN
   static final ImageRef arrowDownFrameA = new ImageRef(1190, 1112, 6);
   /**
    * Here FrameA is 6 and FrameB is 7, the lower index first, as in every arrow direction.
    */
   static final ImageRef arrowDownFrameB = new ImageRef(1190, 1112, 7);
   static final ImageRef arrowDownFrameC = new ImageRef(1190, 1112, 3);
   static final Effect arrowDownImageA = new Effect(arrowDownFrameC, null);
   static final Effect arrowDownScaledA = EffectFactory.configure(arrowDownImageA, 1, 1);
   static final ImageRef arrowDownFrameD = new ImageRef(1190, 1112, 4);
   static final Effect arrowDownImageB = new Effect(arrowDownFrameD, null);
   static final Effect arrowDownScaledB = EffectFactory.configure(arrowDownImageB, 80, 1);
   static final ImageRef arrowDownFrameE = new ImageRef(1190, 1112, 5);
   static final Effect arrowDownImageC = new Effect(arrowDownFrameE, null);
   static final Effect arrowDownScaledC = EffectFactory.configure(arrowDownImageC, 225, 1);
   static final BoundsData arrowDownSprite = new BoundsData(arrowDownFrameA, arrowDownFrameB, arrowDownScaledA, arrowDownScaledB, arrowDownScaledC, 1, "Arrow-DOWN");   
   // Arrow-LEFT  
   static final ImageRef arrowLeftFrameA = new ImageRef(1190, 1112, 18);
   static final ImageRef arrowLeftFrameB = new ImageRef(1190, 1112, 19);
   static final ImageRef arrowLeftFrameC = new ImageRef(1190, 1112, 9);
   static final Effect arrowLeftImageA = new Effect(arrowLeftFrameC, null);
   static final Effect arrowLeftScaledA = EffectFactory.configure(arrowLeftImageA, 1, 1);
   static final ImageRef arrowLeftFrameD = new ImageRef(1190, 1112, 10);
   static final Effect arrowLeftImageB = new Effect(arrowLeftFrameD, null);
   static final Effect arrowLeftScaledB = EffectFactory.configure(arrowLeftImageB, 80, 1);
   static final ImageRef arrowLeftFrameE = new ImageRef(1190, 1112, 11);
   static final Effect arrowLeftImageC = new Effect(arrowLeftFrameE, null);
   static final Effect arrowLeftScaledC = EffectFactory.configure(arrowLeftImageC, 225, 1);
   /**
    * Direction 2 with frame triple 9-11.
    */
   static final BoundsData arrowLeftSprite = new BoundsData(arrowLeftFrameA, arrowLeftFrameB, arrowLeftScaledA, arrowLeftScaledB, arrowLeftScaledC, 2, "Arrow-LEFT");   
   // Arrow-RIGHT 
   static final ImageRef arrowRightFrameA = new ImageRef(1190, 1112, 12);
   static final ImageRef arrowRightFrameB = new ImageRef(1190, 1112, 13);
   static final ImageRef arrowRightFrameC = new ImageRef(1190, 1112, 6);
   static final Effect arrowRightImageA = new Effect(arrowRightFrameC, null);
   static final Effect arrowRightScaledA = EffectFactory.configure(arrowRightImageA, 1, 1);
   static final ImageRef arrowRightFrameD = new ImageRef(1190, 1112, 7);
   static final Effect arrowRightImageB = new Effect(arrowRightFrameD, null);
   static final Effect arrowRightScaledB = EffectFactory.configure(arrowRightImageB, 80, 1);
   static final ImageRef arrowRightFrameE = new ImageRef(1190, 1112, 8);
   static final Effect arrowRightImageC = new Effect(arrowRightFrameE, null);
   static final Effect arrowRightScaledC = EffectFactory.configure(arrowRightImageC, 225, 1);
   /**
    * Direction 3 with frame triple 6-8.
    */
   static final BoundsData arrowRightSprite = new BoundsData(arrowRightFrameA, arrowRightFrameB, arrowRightScaledA, arrowRightScaledB, arrowRightScaledC, 3, "Arrow-RIGHT");
   // Fire-UP
   static final ImageRef fireUpFrameA = new ImageRef(1192, 1114, 1);
   /**
    * In the fire set FrameA takes the higher index (1 over 0, 11 over 10, 31 over 30, 21 over 20).
    * This is the reverse of the arrow set's pairs.
    */
   static final ImageRef fireUpFrameB = new ImageRef(1192, 1114, 0);
   static final ImageRef fireUpFrameC = new ImageRef(1192, 1114, 0);
   static final Effect fireUpImageA = new Effect(fireUpFrameC, null);
   /**
    * Fire and ice stages are configured with 100, 175 and 410, not the arrow values.
    */
   static final Effect fireUpScaledA = EffectFactory.configure(fireUpImageA, 100, 1);
   static final ImageRef fireUpFrameD = new ImageRef(1192, 1114, 1);
   static final Effect fireUpImageB = new Effect(fireUpFrameD, null);
   static final Effect fireUpScaledB = EffectFactory.configure(fireUpImageB, 175, 1);
   static final ImageRef fireUpFrameE = new ImageRef(1192, 1114, 2);
   static final Effect fireUpImageC = new Effect(fireUpFrameE, null);
   static final Effect fireUpScaledC = EffectFactory.configure(fireUpImageC, 410, 1);
   static final BoundsData fireUpSprite = new BoundsData(fireUpFrameA, fireUpFrameB, fireUpScaledA, fireUpScaledB, fireUpScaledC, 0, "Fire-UP");
   // Fire-DOWN
   static final ImageRef fireDownFrameA = new ImageRef(1192, 1114, 11);
   static final ImageRef fireDownFrameB = new ImageRef(1192, 1114, 10);
   static final ImageRef fireDownFrameC = new ImageRef(1192, 1114, 3);
   static final Effect fireDownImageA = new Effect(fireDownFrameC, null);
   static final Effect fireDownScaledA = EffectFactory.configure(fireDownImageA, 100, 1);
   static final ImageRef fireDownFrameD = new ImageRef(1192, 1114, 4);
   static final Effect fireDownImageB = new Effect(fireDownFrameD, null);
   static final Effect fireDownScaledB = EffectFactory.configure(fireDownImageB, 175, 1);
   static final ImageRef fireDownFrameE = new ImageRef(1192, 1114, 5);
   static final Effect fireDownImageC = new Effect(fireDownFrameE, null);
   static final Effect fireDownScaledC = EffectFactory.configure(fireDownImageC, 410, 1);
   static final BoundsData fireDownSprite = new BoundsData(fireDownFrameA, fireDownFrameB, fireDownScaledA, fireDownScaledB, fireDownScaledC, 1, "Fire-DOWN");    
   // Fire-LEFT 
   static final ImageRef fireLeftFrameA = new ImageRef(1192, 1114, 31);
   static final ImageRef fireLeftFrameB = new ImageRef(1192, 1114, 30);
   static final ImageRef fireLeftFrameC = new ImageRef(1192, 1114, 9);
   static final Effect fireLeftImageA = new Effect(fireLeftFrameC, null);
   static final Effect fireLeftScaledA = EffectFactory.configure(fireLeftImageA, 100, 1);
   static final ImageRef fireLeftFrameD = new ImageRef(1192, 1114, 10);
   static final Effect fireLeftImageB = new Effect(fireLeftFrameD, null);
   static final Effect fireLeftScaledB = EffectFactory.configure(fireLeftImageB, 175, 1);
   static final ImageRef fireLeftFrameE = new ImageRef(1192, 1114, 11);
   static final Effect fireLeftImageC = new Effect(fireLeftFrameE, null);
   static final Effect fireLeftScaledC = EffectFactory.configure(fireLeftImageC, 410, 1);
   static final BoundsData fireLeftSprite = new BoundsData(fireLeftFrameA, fireLeftFrameB, fireLeftScaledA, fireLeftScaledB, fireLeftScaledC, 2, "Fire-LEFT"); 
   // Fire-RIGHT 
   static final ImageRef fireRightFrameA = new ImageRef(1192, 1114, 21);
   static final ImageRef fireRightFrameB = new ImageRef(1192, 1114, 20);
   static final ImageRef fireRightFrameC = new ImageRef(1192, 1114, 6);
   static final Effect fireRightImageA = new Effect(fireRightFrameC, null);
   static final Effect fireRightScaledA = EffectFactory.configure(fireRightImageA, 100, 1);
   static final ImageRef fireRightFrameD = new ImageRef(1192, 1114, 7);
   static final Effect fireRightImageB = new Effect(fireRightFrameD, null);
   static final Effect fireRightScaledB = EffectFactory.configure(fireRightImageB, 175, 1);
   static final ImageRef fireRightFrameE = new ImageRef(1192, 1114, 8);
   static final Effect fireRightImageC = new Effect(fireRightFrameE, null);
   static final Effect fireRightScaledC = EffectFactory.configure(fireRightImageC, 410, 1);
   static final BoundsData fireRightSprite = new BoundsData(fireRightFrameA, fireRightFrameB, fireRightScaledA, fireRightScaledB, fireRightScaledC, 3, "Fire-RIGHT");
   // Ice-UP
   static final ImageRef iceUpFrameA = new ImageRef(1191, 1113, 1);
   /**
    * The ice set repeats the fire set's frame indices and configure values exactly. Only the first
    * two ImageRef arguments differ (1191/1113 against 1192/1114).
    */
   static final ImageRef iceUpFrameB = new ImageRef(1191, 1113, 0);
   static final ImageRef iceUpFrameC = new ImageRef(1191, 1113, 0);
   static final Effect iceUpImageA = new Effect(iceUpFrameC, null);
   static final Effect iceUpScaledA = EffectFactory.configure(iceUpImageA, 100, 1);
   static final ImageRef iceUpFrameD = new ImageRef(1191, 1113, 1);
   static final Effect iceUpImageB = new Effect(iceUpFrameD, null);
   static final Effect iceUpScaledB = EffectFactory.configure(iceUpImageB, 175, 1);
   static final ImageRef iceUpFrameE = new ImageRef(1191, 1113, 2);
   static final Effect iceUpImageC = new Effect(iceUpFrameE, null);
   static final Effect iceUpScaledC = EffectFactory.configure(iceUpImageC, 410, 1);
   static final BoundsData iceUpSprite = new BoundsData(iceUpFrameA, iceUpFrameB, iceUpScaledA, iceUpScaledB, iceUpScaledC, 0, "Ice-UP");
   // Ice-DOWN
   static final ImageRef iceDownFrameA = new ImageRef(1191, 1113, 11);
   static final ImageRef iceDownFrameB = new ImageRef(1191, 1113, 10);
   static final ImageRef iceDownFrameC = new ImageRef(1191, 1113, 3);
   static final Effect iceDownImageA = new Effect(iceDownFrameC, null);
   static final Effect iceDownScaledA = EffectFactory.configure(iceDownImageA, 100, 1);
   static final ImageRef iceDownFrameD = new ImageRef(1191, 1113, 4);
   static final Effect iceDownImageB = new Effect(iceDownFrameD, null);
   static final Effect iceDownScaledB = EffectFactory.configure(iceDownImageB, 175, 1);
   static final ImageRef iceDownFrameE = new ImageRef(1191, 1113, 5);
   static final Effect iceDownImageC = new Effect(iceDownFrameE, null);
   static final Effect iceDownScaledC = EffectFactory.configure(iceDownImageC, 410, 1);
   static final BoundsData iceDownSprite = new BoundsData(iceDownFrameA, iceDownFrameB, iceDownScaledA, iceDownScaledB, iceDownScaledC, 1, "Ice-DOWN");    
   // Ice-LEFT 
   static final ImageRef iceLeftFrameA = new ImageRef(1191, 1113, 31);
   static final ImageRef iceLeftFrameB = new ImageRef(1191, 1113, 30);
   static final ImageRef iceLeftFrameC = new ImageRef(1191, 1113, 9);
   static final Effect iceLeftImageA = new Effect(iceLeftFrameC, null);
   static final Effect iceLeftScaledA = EffectFactory.configure(iceLeftImageA, 100, 1);
   static final ImageRef iceLeftFrameD = new ImageRef(1191, 1113, 10);
   static final Effect iceLeftImageB = new Effect(iceLeftFrameD, null);
   static final Effect iceLeftScaledB = EffectFactory.configure(iceLeftImageB, 175, 1);
   static final ImageRef iceLeftFrameE = new ImageRef(1191, 1113, 11);
   static final Effect iceLeftImageC = new Effect(iceLeftFrameE, null);
   static final Effect iceLeftScaledC = EffectFactory.configure(iceLeftImageC, 410, 1);
   static final BoundsData iceLeftSprite = new BoundsData(iceLeftFrameA, iceLeftFrameB, iceLeftScaledA, iceLeftScaledB, iceLeftScaledC, 2, "Ice-LEFT");
   // Ice-RIGHT 
   static final ImageRef iceRightFrameA = new ImageRef(1191, 1113, 21);
   static final ImageRef iceRightFrameB = new ImageRef(1191, 1113, 20);
   static final ImageRef iceRightFrameC = new ImageRef(1191, 1113, 6);
   static final Effect iceRightImageA = new Effect(iceRightFrameC, null);
   static final Effect iceRightScaledA = EffectFactory.configure(iceRightImageA, 100, 1);
   static final ImageRef iceRightFrameD = new ImageRef(1191, 1113, 7);
   static final Effect iceRightImageB = new Effect(iceRightFrameD, null);
   static final Effect iceRightScaledB = EffectFactory.configure(iceRightImageB, 175, 1);
   static final ImageRef iceRightFrameE = new ImageRef(1191, 1113, 8);
   static final Effect iceRightImageC = new Effect(iceRightFrameE, null);
   static final Effect iceRightScaledC = EffectFactory.configure(iceRightImageC, 410, 1);
   static final BoundsData iceRightSprite = new BoundsData(iceRightFrameA, iceRightFrameB, iceRightScaledA, iceRightScaledB, iceRightScaledC, 3, "Ice-RIGHT");

   /**
    * Three groups of four in direction order, so index = group * 4 + direction. For example,
    * fireLeftSprite is 1 * 4 + 2 = 6.
    */
   static final BoundsData[] allBounds = { arrowUpSprite, arrowDownSprite, arrowLeftSprite, arrowRightSprite, 
		 fireUpSprite, fireDownSprite, fireLeftSprite, fireRightSprite,
		 iceUpSprite, iceDownSprite, iceLeftSprite, iceRightSprite
   };
}
