package constants;

public interface LevelData {
    /**
     * Each row starts with its own stage index. Rows follow the order of circleNames.
     */
    int[][] circleData = initCircleData();

    static int[][] initCircleData() {
        int[][] bounds = new int[5][];
        bounds[0] = new int[]{0, 23};
        bounds[1] = new int[]{1, 27};
        bounds[2] = new int[]{2, 25};
        bounds[3] = new int[]{3, 21};
        bounds[4] = new int[]{4, 25};
        return bounds;
    }

    /**
     * stageIds and circleNames hold one entry per stage in the same order. circleNameTextIds has six
     * entries.
     */
    int[][] stageIds = new int[][]{{174}, {175, 176}, {177, 178}, {179, 180}, {181}};
    String[] circleNames = new String[]{"LIMBO", "GLUTTONY", "FIRE PITS", "FOREST", "COCYTUS"};
    int[] circleNameTextIds = new int[]{185, 186, 187, 188, 189, 184};
}
