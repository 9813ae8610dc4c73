/*
 * Callback told which menu item triggered an action.
 */
package tbs.gui.menu.base;

public interface MenuItemListener {

	public void actionPerformed(MenuItem item);

}
