/*
 * Holds one process-wide current camera, replaced by set; toString always reports a position of
 * 0,0.
 */
package tbs.scene.sprite.camera;

public abstract class Camera {

    private static Camera currentCamera;

    public static void set(Camera camera) {
        currentCamera = camera;
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Camera x,y:");
        b.append(0);
        b.append(",");
        b.append(0);
        return b.toString();
    }

}
