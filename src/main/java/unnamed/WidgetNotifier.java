/*
 * Forwards lifecycle, size, index, item and pointer events to a widget while tolerating a null
 * target. Each method checks for null and otherwise does nothing, so callers can notify an
 * optional widget without guarding every call.
 */
package unnamed;

public class WidgetNotifier
{

    public static void notifyIndex(Widget widget, int index)
    {

        if (widget != null)
        {
            widget.onIndexChanged(index);

        }
        return;
    }

    public static void setSize(Widget widget, int width, int height)
    {

        if (widget != null)
        {
            widget.setSize(width, height);

        }
        return;
    }

    public static void setShown(Widget widget, boolean shown)
    {

        if (widget != null)
        {
            // Unlike the other methods, this writes the widget's shown field directly instead of
            // calling a handler, so no show or hide callback runs.
            widget.shown = shown;

        }
        return;
    }

    public static void notifyShow(Widget widget)
    {

        if (widget != null)
        {
            widget.onShow();

        }
        return;
    }

    public static void notifyItem(Widget widget, int item)
    {

        if (widget != null)
        {
            widget.onItemChanged(item);

        }
        return;
    }

    public static void notifyPointerUp(Widget widget, int x, int y)
    {

        if (widget != null)
        {
            widget.onPointerUp(x, y);

        }
        return;
    }

    public static void notifyHide(Widget widget)
    {

        if (widget != null)
        {
            widget.onHide();

        }
        return;
    }

    public static void notifyPointerDown(Widget widget, int x, int y)
    {

        if (widget != null)
        {
            widget.onPointerDown(x, y);

        }
        return;
    }

    public static void commitSize(Widget widget)
    {

        if (widget != null)
        {
            widget.commitSize();

        }
        return;
    }

    public static void notifyPointerMove(Widget widget, int x, int y)
    {

        if (widget != null)
        {
            widget.onPointerMove(x, y);

        }
        return;
    }
}
