/*
 * Lazily created single instance of shared look settings; get builds it on the first call and
 * returns the same object afterwards.
 */
package tbs.scene.sprite.gui;

import tbs.scene.sprite.SizeCalculation;

public class LookAndFeelFactory {

    private static LookAndFeelFactory instance;

    public boolean enabled = true;

    public int borderWidth = 4;

    public int maxAlpha = 128;

    public SizeCalculation sizeCalculation = SizeCalculation.NONE;

    public static LookAndFeelFactory get() {
        if (instance == null) {
            instance = new LookAndFeelFactory();
        }

        return instance;
    }

}
