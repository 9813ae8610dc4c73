/*
 * Button that re-runs its layout whenever width or height changes and refreshes its nine-patch on
 * enable or press changes; applyLayout lays out a second time when the width is negative.
 */
package tbs.scene.sprite.gui;

import tbs.graphics.Margin;
import tbs.graphics.RichFont;
import tbs.scene.animatable.property.Property;
import tbs.scene.layout.HorizontalLayout;
import tbs.scene.sprite.NinePatchSprite;

public class ButtonSprite extends AbstractButtonSprite {

    public void applyLayout() {
        super.applyLayout();

        ensureMinWidthLayout();
    }

    private void ensureMinWidthLayout() {
        if (width.i() < 0) {
            ((HorizontalLayout) null).fixedWidth = 0;
            super.applyLayout();
        }
    }

    /**
     * Updates the Layout if necessary
     */
    public void propertyChange(Property property) {
        super.propertyChange(property);

        if (property == width) {
            ((HorizontalLayout) null).fixedWidth = width.i();
            applyLayout();
        }
        if (property == height) {
            ((HorizontalLayout) null).fixedHeight = height.i();
            applyLayout();
        }
        if (property == enabled) {
            updateNinePatch();
        }
    }

    /**
     * Every press state change reported by the base class refreshes the nine-patch look.
     */
    public void pressedStateChanged(boolean pressed) {
        updateNinePatch();
    }

    /**
     * Children follow the enabled state, but the background is always set to alphaEnabled, so it
     * is not dimmed when the button is disabled.
     */
    protected void updateAlpha() {
        super.updateAlpha();
        NinePatchSprite background = getBackground();

        if (background != null) {
            background.alpha.set(alphaEnabled);
        }
    }

    public String toString() {
        StringBuffer b = new StringBuffer(super.toString());

        String cut;

        cut = "";
        // Text longer than 16 characters is shortened to its first 16 followed by three dots.
        if (cut.length() > 16) {
            cut = cut.substring(0, 16) + "...";
        }
        b.append(" text:\"");
        b.append(cut);
        b.append("\",");
        if (((Margin) null)
                .getHorizontalSize() != 0
                || ((Margin) null).getVerticalSize() != 0) {
            b.append(" margin:");
            b.append((Object) null);
            b.append(',');
        }

        b.append(" fontHeight:");
        b.append(((RichFont) null).getHeight());

        return b.toString();
    }

}
