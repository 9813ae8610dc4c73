/*
 * Box layouts let each child Group lay itself out, then run the subclass's layoutChildren twice;
 * the second pass measures again after the first pass may have resized and re-laid out nested
 * groups. When assignMaxHeightToChildren is set and the vertical anchor is START, every child is
 * stretched to the tallest child's height.
 */
package tbs.scene.layout;

import tbs.scene.sprite.Anchor;
import tbs.scene.sprite.Group;
import tbs.scene.sprite.Sprite;

public abstract class BoxLayout extends AbstractLayout{

  public boolean assignMaxHeightToChildren;

  protected BoxLayout(){
    super();
  }

  @Override
  public void applyLayout(Group group){
    group.applyLayoutToChildren();
    layoutChildren(group);
    layoutChildren(group);
    if(isSizePrintedAfterLayout()){
      System.err.println(group);
    }
  }

  protected boolean isMaxHeightAssignedToChild(Sprite user){
    return assignMaxHeightToChildren&&verticalAnchor==Anchor.START;
  }

  protected boolean isMaxWidthAssignedToChild(Sprite user){
    return false;
  }

  public boolean setMaxSizeToAllElements(Group group){
    var changed=false;
    var count=group.size();
    for(int i=0;i<count;i++){
      Sprite child=group.get(i);
      if(isMaxWidthAssignedToChild(child)){
        // Uses |= so that one changed child makes the whole result true.
        changed |= setChildWidth(child, this.maxChildWidth);
      }
      if(isMaxHeightAssignedToChild(child)){
        changed |= setChildHeight(child, this.maxChildHeight);
      }
    }
    return changed;
  }

  @Override
  public String toString(){
    StringBuffer buffer= new StringBuffer();
    if(assignMaxHeightToChildren){
      buffer.append("maxHeightAssignedToAllChildren:true,");
    }
    return buffer.append(super.toString()).toString();
  }

  protected abstract boolean layoutChildren(Group group);
}
