/*
 * Shared state and helpers for layouts: a fixed size where 0 means unset, anchors, margins, and
 * the largest child size found by findChildrenMaxSizes. Subclasses reset the children's expanded
 * sizes, measure them, then resize them through setChildWidth and setChildHeight. Those push the
 * new size into a child Group's own layout and re-run that layout only when its fixed size
 * actually changed, so nested layouts are redone only on change.
 */
package tbs.scene.layout;

import tbs.graphics.Margin;
import tbs.scene.sprite.Anchor;
import tbs.scene.sprite.Group;
import tbs.scene.sprite.Sprite;

public abstract class AbstractLayout implements Layout{


  public int fixedWidth;
  public int fixedHeight;

  public Anchor horizontalAnchor =Anchor.START;
  public Anchor verticalAnchor =Anchor.START;

  public Margin margin;

  public int maxChildWidth;
  public int maxChildHeight;

  protected AbstractLayout(){
    super();
    this.margin =new Margin();
  }
  public int getVerticalMargins(){
    return margin.getVerticalSize();
  }

  @Override
  public boolean setFixedWidth(int width){
    // Reporting whether the value differed lets callers skip re-laying out a nested group whose
    // size is unchanged.
    var changed= this.fixedWidth!=width;
    this.fixedWidth=width;
    return changed;
  }

  @Override
  public boolean setFixedHeight(int height){
    var changed= this.fixedHeight!=height;
    this.fixedHeight=height;
    return changed;
  }


  /**
   * Runs before measuring so that sizes grown by an earlier pass, such as an expanded Spring, are
   * not counted as natural sizes.
   */
  public void resetExpandedSizes(Group group){
    var count=group.size();
    for(int i=0;i<count;i++){
      group.get(i).resetExpandedSize();
    }
  }

  public void findChildrenMaxSizes(Group group){
    this.maxChildWidth=0;
    this.maxChildHeight=0;
    var count=group.size();
    for(int i=0;i<count;i++){
      var child=group.get(i);
      this.maxChildWidth =Math.max(this.maxChildWidth,child.width.i());
      this.maxChildHeight =Math.max(this.maxChildHeight,child.height.i());
    }
  }

  /**
   * Sums the children's width weights; with one Spring of default weight 1 and two children of
   * weight 0, the result is 1.
   */
  public static float getSumOfWeightX(Group group){
    var weightX=0f;
    var childCount=group.size();
    for(var i=0;i<childCount;i++){
      var child=group.get(i);
      weightX+=child.expandedWidth;
    }
    return weightX;
  }

  public int getEstimatedWidth(Group group){
    int estimatedWidth=0;
    var count=group.size();
    for(var i=0;i<count;i++){
      var child=group.get(i);
      estimatedWidth+=child.width.i();
    }
    // the spacing between children and the side margins add nothing
    return (int)(estimatedWidth + Math.max(0, group.size()-1) * 0f);
  }


  /**
   * The extra width is added to the child's base width, not its current one, and then truncated:
   * base 20 plus 7.6 gives 27.
   */
  protected boolean expandChildWidth(Sprite child, float expandedWidth){
    return setChildWidth(child, (int)(child.getNonExpandedWidth() + expandedWidth));
  }

  protected boolean setChildWidth(Sprite child, int width){
    var changed=false;
    child.width.set(width);
    // Non-group children always report false here, even though their width was set.
    if(child instanceof Group children){
      Layout layout=children.getLayout();
      if(layout!=null){
        changed=layout.setFixedWidth(width);
      }
      if(changed){
        children.applyLayout();
      }
    }
    return changed;
  }

  protected boolean expandChildHeight(Sprite child, float expandedHeight){
    return setChildHeight(child, (int)(child.getNonExpandedHeight() + expandedHeight));
  }

  protected boolean setChildHeight(Sprite child, int height){
    var changed=false;
     child.height.set(height);
    if(child instanceof Group){
      var children=(Group)child;
      var layout=children.getLayout();
      if(layout!=null){
        changed= layout.setFixedHeight(height);
      }
      if(changed){
        children.applyLayout();
      }
    }
    return changed;
  }

  public boolean isSizePrintedAfterLayout(){
    return false;
  }

  @Override
  public String toString(){
    StringBuffer buffer= new StringBuffer();
    buffer
    .append(" anchors:").append(horizontalAnchor).append(',').append(verticalAnchor).append(',')
    .append(fixedWidth!=0?" fixedWidth:"+fixedWidth+',':"")
    .append(fixedHeight!=0?" fixedHeight:"+fixedHeight+',':"");
    return buffer.toString();
  }

}
