/*
 * Holds one animation entry per stage, each pairing animation data with a name, plus a separate
 * fog entry; the array collects the five stages in a fixed order.
 */
package constants;

import dante.animation.AnimationData;
import dante.entity.base.AnimationDataType;


/**
 * Every field in an interface is implicitly public, static and final, so all code that reads these
 * fields sees the same instances.
 */
public interface WaterConstants 
{	
	static final AnimationDataType limbo = new AnimationDataType(new AnimationData(1167, 0), "Limbo");
	static final AnimationDataType 
		gluttony = new AnimationDataType(new AnimationData(1160, 0), "Gluttony"),
		firePits = new AnimationDataType(new AnimationData(1148, 0), "Fire Pits"),
		forest = new AnimationDataType(new AnimationData(1154, 0), "Forest"),
		cocytus = new AnimationDataType(new AnimationData(1134, 0), "Cocytus");
	/**
	 * Array order fixes each stage's index: limbo is 0 and cocytus is 4.
	 */
	static final AnimationDataType scrollAnimationTypes[] = {limbo, gluttony, firePits, forest, cocytus};
	/**
	 * scrollTileAnimationData (fog) is deliberately outside scrollAnimationTypes.
	 */
	static final AnimationDataType scrollTileAnimationData = new AnimationDataType(new AnimationData(1151, 0), "Fog");	
}
