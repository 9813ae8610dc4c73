/*
 * Checks that animated properties interpolate linearly toward their targets and stop there. It
 * also checks that set cancels an animation and that the listener hears only real changes.
 */
package tbs.scene.animatable.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PropertyTest
{
    int changes;
    final PropertyListener listener = new PropertyListener() {
        public void propertyChange(Property property) { changes++; }
    };

    @Test
    public void intAnimatesToItsTargetOverTime()
    {
        Int alpha = new Int(listener, 255);
        alpha.animateTo(55, 200);
        alpha.update(50);
        // The value moves linearly: 255 - 200 × 50 / 200 = 205, and after 150 ms it is 255 - 150 =
        // 105.
        assertEquals(205, alpha.get());
        alpha.update(100);
        assertEquals(105, alpha.get());
        alpha.update(100); // past the end: exactly the target
        assertEquals(55, alpha.get());
        assertFalse(alpha.isAnimating());
        assertEquals(3, changes);
        alpha.update(100);
        assertEquals(55, alpha.get());
    }

    @Test
    public void setStopsAnAnimationAndOnlyChangesNotify()
    {
        Fixed x = new Fixed(listener, 10);
        x.animateTo(20, 100);
        x.set(3);
        x.update(100);
        assertEquals(3, x.getAsInt());
        x.set(3.5f);
        assertEquals(3.5f, x.get(), 0f);
        assertEquals(3, x.i());
        changes = 0;
        x.set(3.5f);
        assertEquals(0, changes);
    }

    @Test
    public void colorMovesEachChannel()
    {
        Color c = new Color();
        c.set(0xFF000000);
        c.animateTo(0xFF00FF80, 100);
        c.update(50);
        // Each channel moves on its own. At half time green is 0x7F and blue 0x3F, just under half
        // of 0xFF and 0x80, while alpha stays 0xFF.
        assertEquals(0xFF007F3F, c.get());
        c.update(50);
        assertEquals(0xFF00FF80, c.get());
    }
}
