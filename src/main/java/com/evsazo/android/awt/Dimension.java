/*
 * Mutable width and height pair; setSize copies both fields from another instance.
 */
package com.evsazo.android.awt;

public class Dimension {

    public int width;
    public int height;

    public void setSize(Dimension dimension) {
        this.height = dimension.height;
        this.width = dimension.width;
    }

    public String toString() {
        return width + "x" + height;
    }

}
