/*
 * Invisible sprite that draws nothing and holds a base size plus width and height weights, which
 * default to 1, so a layout can grow it into spare space. Its non-expanded size and
 * resetExpandedSize both use the base size.
 */
package tbs.scene.layout;

import javax.microedition.lcdui.Graphics;

import tbs.scene.sprite.Sprite;

public class Spring extends Sprite{

  private final float baseWidth;
  private final float baseHeight;


  /**
   * A zero-size Spring takes only the space a layout gives it.
   */
  public Spring(){
    this(0, 0);
  }

  public Spring(int width, int height){
    this(width, height, 1, 1);
  }

  public Spring(float width, float height, float weightX, float weightY){
    super();
    this.baseWidth = width;
    this.baseHeight = height;
    this.width.set(width);
    this.height.set(height);
    this.expandedWidth = weightX;
    this.expandedHeight = weightY;
  }

  @Override
  public int getNonExpandedWidth(){
    return (int)this.baseWidth;
  }

  @Override
  public int getNonExpandedHeight(){
    return (int)this.baseHeight;
  }

	@Override
	public void resetExpandedSize(){
		this.width.set(baseWidth);
		this.height.set(baseHeight);
	}

	@Override
	protected void drawSprite(Graphics graphics, int controlX, int controlY){

	}

}
