/*
 * Builds shared animation constants in three sets, each reusing one first argument across its
 * AnimationData and AnimPlayerWrapper values: the large set feeds an ExitType with a slide in and
 * a slide out, while the small and compact sets each feed a SimpleType with one slide.
 */
package constants;

import dante.animation.AnimationData;
import dante.animation.AnimPlayerWrapper;
import dante.entity.ExitType;
import dante.entity.base.SimpleType;


public interface ExitState {

    AnimationData largeGridSize = new AnimationData(1147, 3);
    
    AnimPlayerWrapper largeSlideIn = new AnimPlayerWrapper(1147, 0, 700, -1);
    
    AnimPlayerWrapper largeSlideOut = new AnimPlayerWrapper(1147, 6, 700, -1);
    
    ExitType EXIT_TYPE = new ExitType(largeGridSize, largeSlideIn, largeSlideOut);

    
    AnimationData smallGridSize = new AnimationData(1132, 1);
    
    AnimPlayerWrapper smallSlideIn = new AnimPlayerWrapper(1132, 0, 1500, -1);
    
    SimpleType smallTransition = new SimpleType(smallGridSize, smallSlideIn);

    
    /**
     * Same first argument as the small set; only the second arguments of the grid and the slide
     * differ.
     */
    AnimationData compactGridSize = new AnimationData(1132, 0);
    
    AnimPlayerWrapper compactSlideIn = new AnimPlayerWrapper(1132, 1, 1500, -1);
    
    SimpleType compactTransition = new SimpleType(compactGridSize, compactSlideIn);

    /**
     * Lists only the single-effect transitions, so EXIT_TYPE is not in this array.
     */
    SimpleType[] safeZoneTypes = new SimpleType[] { smallTransition, compactTransition };
    
}
