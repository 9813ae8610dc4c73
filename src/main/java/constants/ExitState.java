package unnamed;

/**
 * Three grid sizes, each paired with its effects.
 */
public interface LayoutConstants {

    ImageRef largeGridSize = new ImageRef(1140, 1071, 3);
    
    Effect largeSlideIn = EffectFactory.create(1140, 1071, 0, 700, -1);
    
    Effect largeSlideOut = EffectFactory.create(1140, 1071, 6, 700, -1);
    
    /**
     * Only the large layout pairs a slide-in with a slide-out effect.
     */
    DualImageSprite largeTransition = new DualImageSprite(largeGridSize, largeSlideIn, largeSlideOut);

    
    ImageRef smallGridSize = new ImageRef(1125, 1056, 1);
    
    Effect smallSlideIn = EffectFactory.create(1125, 1056, 0, 1500, -1);
    
    FixedPointSource smallTransition = new FixedPointSource(smallGridSize, smallSlideIn);

    
    ImageRef compactGridSize = new ImageRef(1125, 1056, 0);
    
    Effect compactSlideIn = EffectFactory.create(1125, 1056, 1, 1500, -1);
    
    FixedPointSource compactTransition = new FixedPointSource(compactGridSize, compactSlideIn);

    /**
     * Lists only the single-effect transitions, so largeTransition is not in this array.
     */
    FixedPointSource[] transitions = new FixedPointSource[] { smallTransition, compactTransition };
    
}
