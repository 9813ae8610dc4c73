/*
 * Places children left to right. Each pass resets expanded sizes, measures, stretches heights, and
 * sums widths. With a fixed width, the spare width is split by each child's width weight, while
 * any weight short of 1 leaves that share as an offset chosen by the horizontal anchor. Heights
 * are then expanded and positioned the same way for each child.
 */
package tbs.scene.layout;

import tbs.scene.sprite.Group;

public class HorizontalLayout extends BoxLayout{


  public HorizontalLayout(){
    super();
    init();
  }

  private void init(){
    this.assignMaxHeightToChildren =true;
  }

  @Override
  protected boolean layoutChildren(Group group){
    resetExpandedSizes(group);
    findChildrenMaxSizes(group);
    var estimatedWidth=0;
    var changed=setMaxSizeToAllElements(group);
    estimatedWidth=getEstimatedWidth(group);
    var baseWidth=this.fixedWidth;
    int baseY=0;
    if(baseWidth!=0){
      var weightX=getSumOfWeightX(group);
      var weightDiff= baseWidth -estimatedWidth;
      if(weightX<1){
        // Example: fixed width 200, children totalling 150 and a summed weight of 0.5 give a spare
        // 50; 25 becomes the anchor offset and 25 is shared by weight, so a child of weight 0.5
        // grows by 25.
        var defaultSizeOnSpacers=(int)(weightDiff*(1-weightX));
        baseY=this.horizontalAnchor.get(defaultSizeOnSpacers);
        weightDiff-=defaultSizeOnSpacers;
      }
      if(weightX>0){
        var fractionsOnSpacers=0f;
        var count=group.size();
        for(var i=0;i<count;i++){
          var child=group.get(i);
          var newWidth=weightDiff*child.expandedWidth/weightX;
          // spacers carry the fractions lost by earlier spacers
          var ignoreFraction= child.expandedWidth >0&&(child instanceof Gap|| child instanceof Spring);
          if(ignoreFraction){newWidth+=fractionsOnSpacers;}
          changed|=expandChildWidth(child, newWidth);
          // Only a weighted Gap or Spring replaces the carried fraction; other children drop their
          // fraction of a pixel.
          fractionsOnSpacers=ignoreFraction?(newWidth-(int)newWidth):fractionsOnSpacers;
        }
      }
      estimatedWidth=baseWidth;
    }
    var estimatedHeight=0;
    if(this.fixedHeight !=0){
      estimatedHeight= this.fixedHeight;
    }else{
      estimatedHeight= this.maxChildHeight +getVerticalMargins();
    }
    changed|=assignChildLocationAndExpandHeight(group,baseY, estimatedHeight);
    group.width.set(estimatedWidth);
    group.height.set(estimatedHeight);
    return changed;
  }

  private boolean assignChildLocationAndExpandHeight(Group group, int x, int availableHeight){
    var changed=false;
    var leftX=0;
    var topY=0;
    float childX= x + leftX;
    var count=group.size();
    for(var i=0;i<count;i++){
      var child=group.get(i);
      child.locationX.set(childX);
      // Spare height is the available height minus the child's height and margins; with weight 0,
      // all of it becomes the anchor offset and the child keeps its height.
      var newHeight=availableHeight - (child.height.i() + getVerticalMargins());
      int baseY=0;
      float heightWeightY=Math.min(1, child.expandedHeight);
      if(heightWeightY<1){
        var defaultHeightOnSpacers=(int)(newHeight*(1-heightWeightY));
        newHeight-=defaultHeightOnSpacers;
        baseY=this.verticalAnchor.get(defaultHeightOnSpacers);
      }
      child.locationY.set(topY+baseY);// relative y
      if(heightWeightY>0){
        changed |= expandChildHeight(child, (float)(newHeight));
      }
      childX+=child.width.i();
    }
    return changed;
  }

  @Override
  public String toString(){
    return new StringBuffer("Horizontal [")
    .append(super.toString()).append(']')
    .toString();
  }

}
