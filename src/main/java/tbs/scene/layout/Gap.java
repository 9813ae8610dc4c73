package tbs.scene.layout;

/**
 * An invisible sprite of a fixed size that keeps its neighbours apart; it takes no free space.
 */
public class Gap extends Spring{

  public Gap(int width, int height){
    super(width, height, 0, 0);
  }

}
