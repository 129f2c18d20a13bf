package com.bellanex.pixel;

/**
 * Editor state is shared process-wide through static fields. Call reset() first, because until
 * then tool, previousTool and fillMode are null.
 */
public class EditorState {

    public enum Tool {
        Pen,
        Eraser,
        Dropper,
        View
    }

    public enum FillMode {
        Pen,
        Fill
    }

    private static Tool tool;
    private static Tool previousTool;
    private static FillMode fillMode;
    private static Pixel pixel;
    private static boolean painting;
    private static boolean pending;
    private static boolean active;
    private static int stepCount;
    private static int otherCount;
    /**
     * Only busy and locked are volatile, so only their writes are guaranteed to be seen across
     * threads.
     */
    private static volatile boolean busy;
    private static volatile boolean locked;

    static {
        pixel = new Pixel();
    }

    public static void reset(int r, int g, int b) {
        pixel.setRgb(r, g, b);
        painting = false;
        pending = false;
        active = true;
        stepCount = 0;
        otherCount = 0;
        tool = Tool.Pen;
        previousTool = Tool.Pen;
        fillMode = FillMode.Pen;
        busy = false;
        locked = false;
    }

    /**
     * Keeps the tool being replaced. Setting the same tool twice makes previousTool equal to tool.
     */
    public static void setTool(Tool tool) {
        previousTool = EditorState.tool;
        EditorState.tool = tool;
    }

    public static void setFillMode(FillMode mode) {
        fillMode = mode;
    }

    /**
     * Copies the components so that the single Pixel instance returned by getPixel stays the same
     * object.
     */
    public static void setPixel(Pixel p) {
        pixel.setRgb(p.red, p.green, p.blue);
    }

    /**
     * Any change to pending restarts both counters at zero.
     */
    public static void setPending(boolean pend) {
        stepCount = 0;
        otherCount = 0;
        pending = pend;
    }

    public static boolean isPending() { return pending; }

    public static void setActive(boolean act) {
        active = act;
    }
    public static boolean isActive() { return active; }

    public static void setBusy(boolean b) { busy = b; }
    public static boolean isBusy() { return busy; }
    public static void setLocked(boolean b) { locked = b; }
    public static boolean isLocked() { return locked; }

    public static void setPainting(boolean paint) {
        painting = paint;
    }

    public static boolean isPainting() { return painting; }
    public static int getStepCount() { return stepCount; }
    public static int getOtherCount() { return otherCount; }
    public static FillMode getFillMode() { return fillMode; }
    public static Pixel getPixel() { return pixel; }
    public static Tool getTool() { return tool; }
    public static Tool getPreviousTool() { return previousTool; }

    public static void addStep(int val) {
        stepCount += val;
    }
    public static void addOther(int val) {
        otherCount += val;
    }
}
