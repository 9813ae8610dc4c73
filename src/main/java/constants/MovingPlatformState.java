/*
 * Declares fifteen moving-platform options, five stages by three layouts. Each option wraps one
 * AnimationData in a FrameType, then in a MovingPlatformType with a label. PLATFORM_TYPES gathers
 * them so that a choice of stage and layout becomes one array index. Each FrameType is used by
 * exactly one option.
 */
package constants;

import dante.animation.AnimationData;
import dante.entity.MovingPlatformType;
import dante.entity.base.FrameType;


public interface MovingPlatformState {
    /**
     * Each stage has three layouts. The third AnimationData value 0x01 is labelled 1x3, 0x00 is 3x1 and
     * 0x02 is 3x3. All three layouts of a stage share the first two values.
     */
    FrameType Limbo13Data = new FrameType(new AnimationData(1166, 0x01));
    /**
     * The label is the stage name and layout in mixed case. It is written here by hand, not taken
     * from the upper-case names in LevelData.circleNames.
     */
    MovingPlatformType Limbo13Option = new MovingPlatformType(Limbo13Data,"Limbo 1x3");
    FrameType Limbo31Data = new FrameType(new AnimationData(1166, 0x00));
    /**
     * Within each block the layout values run 0x01, 0x00, 0x02, so a layout's position in the
     * array is not its AnimationData value. For example, Limbo 3x1 sits at index 1 but uses 0x00.
     */
    MovingPlatformType Limbo31Option = new MovingPlatformType(Limbo31Data,"Limbo 3x1");
    FrameType Limbo33Data = new FrameType(new AnimationData(1166, 0x02));
    MovingPlatformType Limbo33Option = new MovingPlatformType(Limbo33Data,"Limbo 3x3");

    /**
     * Same pattern as Limbo, with this stage's own first two AnimationData values.
     */
    FrameType Gluttony13Data = new FrameType(new AnimationData(1159, 0x01));
    MovingPlatformType Gluttony13Option = new MovingPlatformType(Gluttony13Data,"Gluttony 1x3");
    FrameType Gluttony31Data = new FrameType(new AnimationData(1159, 0x00));
    MovingPlatformType Gluttony31Option = new MovingPlatformType(Gluttony31Data,"Gluttony 3x1");
    FrameType Gluttony33Data = new FrameType(new AnimationData(1159, 0x02));
    MovingPlatformType Gluttony33Option = new MovingPlatformType(Gluttony33Data,"Gluttony 3x3");

    /**
     * Fire Pits is written FirePits, with no space, in both the field names and the labels.
     */
    FrameType FirePits13Data = new FrameType(new AnimationData(1150, 0x01));
    MovingPlatformType FirePits13Option = new MovingPlatformType(FirePits13Data,"FirePits 1x3");
    FrameType FirePits31Data = new FrameType(new AnimationData(1150, 0x00));
    MovingPlatformType FirePits31Option = new MovingPlatformType(FirePits31Data,"FirePits 3x1");
    FrameType FirePits33Data = new FrameType(new AnimationData(1150, 0x02));
    MovingPlatformType FirePits33Option = new MovingPlatformType(FirePits33Data,"FirePits 3x3");

    /**
     * A new stage needs a block like this plus three entries in PLATFORM_TYPES, in 1x3, 3x1, 3x3
     * order, to keep the index formula.
     */
    FrameType Forest13Data = new FrameType(new AnimationData(1153, 0x01));
    MovingPlatformType Forest13Option = new MovingPlatformType(Forest13Data,"Forest 1x3");
    FrameType Forest31Data = new FrameType(new AnimationData(1153, 0x00));
    MovingPlatformType Forest31Option = new MovingPlatformType(Forest31Data,"Forest 3x1");
    FrameType Forest33Data = new FrameType(new AnimationData(1153, 0x02));
    MovingPlatformType Forest33Option = new MovingPlatformType(Forest33Data,"Forest 3x3");

    /**
     * The first values per stage are 1166, 1159, 1150, 1153 and 1133, which do not follow stage
     * order. A stage is therefore identified by its position in PLATFORM_TYPES, not by these
     * values.
     */
    FrameType Cocytus13Data = new FrameType(new AnimationData(1133, 0x01));
    MovingPlatformType Cocytus13Option = new MovingPlatformType(Cocytus13Data,"Cocytus 1x3");
    FrameType Cocytus31Data = new FrameType(new AnimationData(1133, 0x00));
    MovingPlatformType Cocytus31Option = new MovingPlatformType(Cocytus31Data,"Cocytus 3x1");
    FrameType Cocytus33Data = new FrameType(new AnimationData(1133, 0x02));
    MovingPlatformType Cocytus33Option = new MovingPlatformType(Cocytus33Data,"Cocytus 3x3");

    /**
     * Ordered by stage (as in LevelData.circleNames), then 1x3, 3x1, 3x3. So index = stage * 3 +
     * layout; for example, Forest 3x3 is 3 * 3 + 2 = 11.
     */
    MovingPlatformType PLATFORM_TYPES[] = {
            Limbo13Option,
            Limbo31Option,
            Limbo33Option,
            Gluttony13Option,
            Gluttony31Option,
            Gluttony33Option,
            FirePits13Option,
            FirePits31Option,
            FirePits33Option,
            Forest13Option,
            Forest31Option,
            Forest33Option,
            Cocytus13Option,
            Cocytus31Option,
            Cocytus33Option
    };

}
