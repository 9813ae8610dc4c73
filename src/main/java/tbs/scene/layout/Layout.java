/*
 * Sizing contract for groups; the fixed-size setters report whether the value changed.
 */
package tbs.scene.layout;

import tbs.scene.sprite.Group;

public interface Layout{

  public void applyLayout(Group group);

  public boolean setFixedWidth(int width);
  public boolean setFixedHeight(int height);

}
