/*
 * Strategy that positions the items of a menu.
 */
package tbs.gui.menu.base;

public interface MenuLayout {

	public void doLayout(Menu menu);
}
