package unnamed;

public interface StageData {
    /**
     * Each row starts with its own stage index. Rows follow the order of stageNames.
     */
    int[][] stageBounds = initStageBounds();

    static int[][] initStageBounds() {
        int[][] bounds = new int[5][];
        bounds[0] = new int[]{0, 23};
        bounds[1] = new int[]{1, 27};
        bounds[2] = new int[]{2, 25};
        bounds[3] = new int[]{3, 21};
        bounds[4] = new int[]{4, 25};
        return bounds;
    }

    /**
     * stageIds and stageNames hold one entry per stage in the same order. stageCodes has six
     * entries.
     */
    int[][] stageIds = new int[][]{{174}, {175, 176}, {177, 178}, {179, 180}, {181}};
    String[] stageNames = new String[]{"LIMBO", "GLUTTONY", "FIRE PITS", "FOREST", "COCYTUS"};
    int[] stageCodes = new int[]{185, 186, 187, 188, 189, 184};
}
