package com.bellanex.pixel;

/**
 * Editor state is shared process-wide through static fields. Call reset() first, because until
 * then tool, previousTool and fillMode are null. offsetX and offsetY are the move-mode shift.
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
    private static Pixel penPixel;
    private static boolean rendering;
    private static boolean moveMode;
    private static boolean gridVisible;
    private static boolean repeatFill;
    private static int offsetX;
    private static int offsetY;
    /**
     * Only busy and paletteVisible are volatile, so only their writes are guaranteed to be seen
     * across threads.
     */
    private static volatile boolean busy;
    private static volatile boolean paletteVisible;

    static {
        penPixel = new Pixel();
    }

    public static void reset(int r, int g, int b) {
        penPixel.setRgb(r, g, b);
        rendering = false;
        moveMode = false;
        gridVisible = true;
        offsetX = 0;
        offsetY = 0;
        tool = Tool.Pen;
        previousTool = Tool.Pen;
        fillMode = FillMode.Pen;
        busy = false;
        paletteVisible = false;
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

    public static void setRepeatFill(boolean repeat) {
        repeatFill = repeat;
    }

    /**
     * Copies the components so that the single Pixel instance returned by getPenPixel stays the
     * same object.
     */
    public static void setPenPixel(Pixel p) {
        penPixel.setRgb(p.red, p.green, p.blue);
    }

    /**
     * Any change to moveMode restarts both offsets at zero.
     */
    public static void setMoveMode(boolean move) {
        offsetX = 0;
        offsetY = 0;
        moveMode = move;
    }

    public static boolean isMoveMode() { return moveMode; }

    public static void setGridVisible(boolean visible) {
        gridVisible = visible;
    }
    public static boolean isGridVisible() { return gridVisible; }

    public static void setBusy(boolean b) { busy = b; }
    public static boolean isBusy() { return busy; }
    public static void setPaletteVisible(boolean b) { paletteVisible = b; }
    public static boolean isPaletteVisible() { return paletteVisible; }

    public static void setRendering(boolean render) {
        rendering = render;
    }

    public static boolean isRendering() { return rendering; }
    public static int getOffsetX() { return offsetX; }
    public static int getOffsetY() { return offsetY; }
    public static FillMode getFillMode() { return fillMode; }
    public static Pixel getPenPixel() { return penPixel; }
    public static Tool getTool() { return tool; }
    public static Tool getPreviousTool() { return previousTool; }

    public static void shiftX(int val) {
        offsetX += val;
    }
    public static void shiftY(int val) {
        offsetY += val;
    }
}
