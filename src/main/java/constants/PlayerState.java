package constants;

public interface PlayerState {
    int[] IDLE_ANIMS = initIdleAnims();

    /**
     * Gives table[i] == i for 0 to 3, since index 0 keeps its default of 0.
     */
    static int[] initIdleAnims() {
        int[] table = new int[4];
        table[1] = 1;
        table[2] = 2;
        table[3] = 3;
        return table;
    }

    /**
     * In each eight-entry table, the third and fourth values are swapped relative to ascending
     * order. SHIELD_IDLE_ANIMS has only four entries.
     */
    int[] WALK_ANIMS = new int[]{4, 5, 7, 6, 8, 9, 10, 11};
    int[] RUN_ANIMS = new int[]{12, 13, 15, 14, 16, 17, 18, 19};
    int[] SHIELD_IDLE_ANIMS = new int[]{23, 24, 25, 26};
    int[] SHIELD_WALK_ANIMS = new int[]{27, 28, 30, 29, 31, 32, 33, 34};
    int[] SHIELD_RUN_ANIMS = new int[]{35, 36, 38, 37, 39, 40, 41, 42};
    /**
     * The looping idle anims, which a buffered state change may cut short.
     */
    int[] interruptibleAnims = new int[]{0, 1, 2, 3, 23, 24, 25, 26};
}
