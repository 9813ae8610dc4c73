package tbs.scene.sprite;

import jg.util.ArrayList;
import jg.util.LongVector;

import tbs.graphics.CollisionBox;
import tbs.scene.sprite.gui.ButtonSprite;

/**
 * Expands the collision boxes of all clickable sprites inside a group and then
 * shrinks them again where they overlap.
 * <p>
 * First every active clickable sprite gets a margin of half its height on each
 * side. Then all intersections between the expanded boxes are collected, sorted
 * by intersection area, and resolved starting from the largest by shrinking the
 * collision margins of the two sprites involved.
 */
public class GroupCollisionBoxExpander {

  /** Clickable sprites found in the group being processed */
  private final static ArrayList clickableSprites = new ArrayList();

  private final static CollisionBox boxA = new CollisionBox();

  private final static CollisionBox boxB = new CollisionBox();

  private final static CollisionBox overlap = new CollisionBox();

  /**
   * All working storage is static and shared, so expansion must not run concurrently or
   * re-entrantly. The vector is cleared at the start of each search.
   */
  private final static LongVector intersections = new LongVector(256);

  /**
   * Grows the collision boxes of the clickable child (and sub-child) sprites of
   * the group and removes the resulting overlaps.
   * 
   * @param sprite to grow the collision rectangles of its child sprites
   */
  public static void expandCollisionBoxForClickListener(Group sprite) {

    // Buttons are left without expanded collision boxes.
    if (sprite instanceof ButtonSprite) {
      return;
    }
    sprite.findAllClickableSprites(clickableSprites);
    // Expansion must come before the search so intersections are measured on the enlarged boxes.
    expandSizes(clickableSprites);

    /*
     * Grab all the intersections and put them in an array so they can be manipulated in order to undo the
     * intersections.
     */
    findOrderedIntersections(clickableSprites);

    /* Shrink the found intersections */
    shrinkOverlappingSizes(clickableSprites);

    /* Done with current references */
    clickableSprites.clear();
  }

  private static void shrinkOverlappingSizes(ArrayList clickableSprites) {

    Sprite spriteA, spriteB;
    Object[] elements = clickableSprites.elementData;
    // Walks from the end of the sorted list, matching the largest-first order described for this
    // class.
    for (int i = intersections.size() - 1; i >= 0; i--) {

      /* Retrieves the intersect definition */
      long interVal = intersections.get(i);
      int indexA = getSprite1Index(interVal);
      int indexB = getSprite2Index(interVal);

      /* Fetch the two intersecting sprites */
      spriteA = (Sprite) elements[indexA];
      spriteB = (Sprite) elements[indexB];

      spriteA.getAbsoluteCollisionBox(boxA);
      spriteB.getAbsoluteCollisionBox(boxB);
      overlap.intersection(boxA, boxB);

      // A pair can be listed twice, or an earlier resolution may already have separated it. A pair
      // with no overlap left is skipped.
      if (overlap.width <= 0 || overlap.height <= 0) {
        continue;
      }

      /* Remove the vertical expansion to test the original heights for overlap */
      boxA.y -= spriteA.collisionOffsetY;
      boxA.height -= spriteA.collisionExtraHeight;
      boxB.y -= spriteB.collisionOffsetY;
      boxB.height -= spriteB.collisionExtraHeight;

      // If the boxes without vertical margins are apart, the overlap comes from vertical
      // expansion. In that case shrink vertically first, then horizontally only if overlap
      // remains. Otherwise start horizontally.
      if (!boxA.intersects(boxB)) {
        shrinkVerticalAdjustment(spriteA, spriteB, overlap.height, boxA.y < boxB.y);
        // Margins have just changed, so the boxes and their overlap are recomputed before the
        // second pass.
        spriteA.getAbsoluteCollisionBox(boxA);
        spriteB.getAbsoluteCollisionBox(boxB);
        overlap.intersection(boxA, boxB);

        if (overlap.width > 0 && overlap.height > 0) {
          shrinkHorizontalAdjustment(spriteA, spriteB, overlap.width, boxA.x < boxB.x);
        }
      } else {
        shrinkHorizontalAdjustment(spriteA, spriteB, overlap.width, boxA.x < boxB.x);
        spriteA.getAbsoluteCollisionBox(boxA);
        spriteB.getAbsoluteCollisionBox(boxB);
        overlap.intersection(boxA, boxB);

        if (overlap.width > 0 && overlap.height > 0) {
          shrinkVerticalAdjustment(spriteA, spriteB, overlap.height, boxA.y < boxB.y);
        }
      }

      spriteA.getAbsoluteCollisionBox(boxA);
    }
  }

  /**
   * Generates the list of all sprite intersections, sorted by intersection
   * area. Each entry is packed into a long:
   * <table border="1">
   * <tr>
   * <td>|| Intersection Area (from bit 24) || Sprite A Index (12) || Sprite B Index (12) ||
   * </table>
   * 
   * @param spriteList the sprites to test against each other
   */
  private static void findOrderedIntersections(ArrayList spriteList) {

    intersections.clear();

    Sprite spriteA, spriteB;
    Object[] elements = spriteList.elementData;
    // The inner loop starts at count - 2, so the last sprite only ever appears as A. A pair of two
    // other sprites is visited in both orders.
    for (int i = spriteList.elementCount - 1; i >= 0; i--) {

      /* Fetch first sprite properties */
      spriteA = (Sprite) elements[i];

      spriteA.getAbsoluteCollisionBox(boxA);

      /* Compare to all the other sprites */
      for (int j = spriteList.elementCount - 2; j >= 0; j--) {

        /* Skip comparing a sprite with itself */
        spriteB = (Sprite) elements[j];
        if (spriteA == spriteB) {
          continue;
        }

        spriteB.getAbsoluteCollisionBox(boxB);
        overlap.intersection(boxA, boxB);

        if ((overlap.width <= 0) || (overlap.height <= 0)) {
          continue;
        }

        // For example, i = 3, j = 1 and area 50 pack to (50 << 24) | (3 << 12) | 1 = 838873089.
        long value = packData(i, j, overlap.width * overlap.height);

        /* Keep the list sorted by intersection area */
        intersections.sortedInsert(value);
      }
    }
  }

  /**
   * Reads the low 12 bits, where packData stores its second index.
   */
  private static int getSprite1Index(long interVal) {
    return (int) (interVal & 0x000000000000FFFL);
  }

  /**
   * Reads bits 12 to 23, where packData stores its first index.
   */
  private static int getSprite2Index(long interVal) {
    return (int) ((interVal >> 12) & 0x000000000000FFFL);
  }

  /**
   * The area is shifted as a long so it cannot overflow. Indices are masked to 12 bits, so an
   * index of 4096 or more wraps.
   */
  private static long packData(int indexA, int indexB, int area) {
    return ((long) area << 24) | ((indexA & 0xFFF) << 12) | (indexB & 0xFFF);
  }

  /**
   * Resolves a vertical overlap of two sprites by shrinking the bottom margin
   * of one and the top margin of the other.
   * 
   * @param s1 first sprite
   * @param s2 second sprite
   * @param intersectH height of the overlap to remove
   * @param abPosShiftUp whether the two sprites are swapped before shrinking
   */
  private static void shrinkVerticalAdjustment(Sprite s1, Sprite s2,
      int intersectH, boolean abPosShiftUp) {

    /* From B to A exchange if abPosShiftUp is true */
    if (abPosShiftUp) {
      // After the swap, s2 is always the upper sprite, whose bottom shrinks, and s1 the lower one,
      // whose top shrinks.
      Sprite temp = s2;
      s2 = s1;
      s1 = temp;
    }

    /* Shrink the bottom of one sprite and the top of the other */
    int hHalf = intersectH / 2;
    // With intersectH 10, s2's bottom gives up to 5. If it gives 5, s1's top is asked for 5. If
    // s1's top gives only 2, s2's bottom is asked for the remaining 3.
    hHalf = intersectH - shrinkBottom(s2, hHalf);
    shrinkBottom(s2, hHalf - shrinkTop(s1, hHalf));
  }

  /**
   * Shrinks the top margin of the sprite's collision box, limited by how far
   * the margin extends above the sprite.
   * 
   * @param s sprite to be reduced
   * @param intersect available to reduce from
   * @return the amount shrunk from the top
   */
  private static int shrinkTop(Sprite s, int intersect) {
    // The top margin is -collisionOffsetY, and the shift is capped there. For example, offset -6
    // with intersect 10 shifts 6, leaving the offset at 0 and the extra height reduced by 6.
    int shift = Math.min(-s.collisionOffsetY, intersect);
    s.collisionOffsetY += shift;
    s.collisionExtraHeight -= shift;
    return shift;
  }

  /**
   * Shrinks the bottom margin of the sprite's collision box, never by a
   * negative amount.
   * 
   * @param s sprite to be reduced
   * @param intersect available to reduce from
   * @return the amount shrunk from the bottom
   */
  private static int shrinkBottom(Sprite s, int intersect) {
    // The bottom margin is collisionExtraHeight + collisionOffsetY. For example, offset -15 and
    // extra 30 leave 15 below.
    int shift = Math.max(0, Math.min(s.collisionExtraHeight + s.collisionOffsetY, intersect));
    s.collisionExtraHeight -= shift;
    return shift;
  }

  /**
   * Resolves a horizontal overlap of two sprites by shrinking the right margin
   * of one and the left margin of the other.
   * 
   * @see #shrinkVerticalAdjustment(Sprite, Sprite, int, boolean)
   */
  private static void shrinkHorizontalAdjustment(Sprite s1, Sprite s2,
      int intersect, boolean abPosShiftUp) {

    /* From B to A exchange if abPosShiftUp is true */
    if (abPosShiftUp) {
      // After the swap, s2 is always the left sprite, whose right margin shrinks, and s1 the right
      // one, whose left margin shrinks.
      Sprite temp = s2;
      s2 = s1;
      s1 = temp;
    }

    /* Shrink the right of one sprite and the left of the other */
    int hHalf = intersect / 2;
    hHalf = intersect - shrinkRight(s2, hHalf);
    shrinkRight(s2, hHalf - shrinkLeft(s1, hHalf));
  }

  /** Shrinks the left margin of the sprite's collision box */
  private static int shrinkLeft(Sprite s, int intersect) {
    int shift = Math.min(-s.collisionOffsetX, intersect);
    s.collisionOffsetX += shift;
    s.collisionExtraWidth -= shift;
    return shift;
  }

  /**
   * Shrinks the right margin of the sprite's collision box
   * 
   * @see #shrinkBottom(Sprite, int)
   * @param s - sprite to be reduced
   * @param intersect - available to reduce from
   * @return the amount shrunk from the right
   */
  private static int shrinkRight(Sprite s, int intersect) {
    int shift = Math.max(0, Math.min(s.collisionExtraWidth + s.collisionOffsetX, intersect));
    s.collisionExtraWidth -= shift;
    return shift;
  }

  /**
   * Gives every active sprite a collision margin of half its height on each
   * side, both vertically and horizontally.
   * 
   * @param spriteList with the sprites to be expanded
   */
  private static void expandSizes(ArrayList spriteList) {

    Object[] elements = spriteList.elementData;
    for (int i = spriteList.elementCount - 1; i >= 0; i--) {

      /* Fetch sprites properties */
      Sprite sprite = (Sprite) elements[i];

      // Inactive sprites keep whatever margins they already had.
      if (sprite.active) {
        int height = sprite.height.i();
        // Height sets the margin on both axes. A height of 31 gives an offset of -15 and an extra
        // of 31, because -31 / 2 truncates to -15. That leaves 15 above and to the left, and 16
        // below and to the right.
        sprite.collisionOffsetY = -height / 2;
        sprite.collisionExtraHeight = height;

        sprite.collisionOffsetX = -height / 2;
        sprite.collisionExtraWidth = height;
      }
    }
  }

}
