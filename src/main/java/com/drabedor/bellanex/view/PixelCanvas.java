/*
 * Maps touches to cells of the current page's PixelGrid; paints, fills, flips, clears and shifts
 * that grid while recording each change through LayerHistory; and renders it onto an Android
 * Canvas. All state is static and shared, so configure must run first: it sets the grid size, zoom
 * limits, paints and the two bounds rectangles that every other method reads. baseBounds holds the
 * fitted, unzoomed placement. viewBounds starts equal to it, is moved by zoomAt, panBy and
 * zoomToNextLevel, and drives screen-to-cell mapping. undo and redo move the history position and
 * rewrite grid cells from the matching EditRecord entries.
 */
package com.drabedor.bellanex.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bellanex.pixel.EditRecord;
import com.bellanex.pixel.EditorState;
import com.bellanex.pixel.LayerHistory;
import com.bellanex.pixel.PageManager;
import com.bellanex.pixel.Pixel;
import com.bellanex.pixel.PixelGrid;

public class PixelCanvas {
    /**
     * Grid size in cells, set by configure. The row-major loops in drawGrid, undo and redo use
     * these values rather than the PixelGrid's own size.
     */
    private static int Columns;
    private static int Rows;

    /**
     * Screen pixels per cell at zoom 1, fixed by configure from the shorter view side.
     */
    private static float scale;
    /**
     * Top-left corner that centres the unzoomed grid in the view; it seeds both bounds rectangles.
     */
    private static float offsetX;
    private static float offsetY;

    private static float gridWidth;
    private static float gridHeight;

    /**
     * View size from configure; zoomToNextLevel zooms about its centre.
     */
    private static float viewWidth;
    private static float viewHeight;
    /**
     * Limits on the ratio of viewBounds to baseBounds that zoomAt enforces, checked for both width
     * and height.
     */
    private static float minZoom;
    private static float maxZoom;

    /**
     * Created by configure; drawGrid resets fillPaint's colour before each rectangle it draws.
     */
    private static Paint fillPaint;
    private static Paint gridPaint;
    private static Paint strokePaint;

    /**
     * Screen-space rectangle covering the whole grid, with edges in view pixels.
     */
    private static class Bounds {
        public float left;
        public float top;
        public float right;
        public float bottom;

        public Bounds(float l, float t, float r, float b) {
            left = l; top = t; right = r; bottom = b;
        }
    }

    /**
     * These are kept as separate instances: baseBounds holds the fitted placement, while
     * viewBounds is mutated in place by zoom and pan.
     */
    private static Bounds baseBounds;
    private static Bounds viewBounds;

    /**
     * Converts a screen x to a column by dividing its distance from viewBounds.left by the current
     * cell width. For example, left 10, width 1060 and 32 columns give cells of 33.125, so x 100
     * maps to column 2. The result can fall outside 0..Columns-1, so callers check bounds.
     */
    private static int toColumn(float x) {
        float cellW = (viewBounds.right - viewBounds.left) / Columns;
        return (int)((x - viewBounds.left) / cellW);
    }

    /**
     * Same mapping for rows, measured from viewBounds.top using the current cell height.
     */
    private static int toRow(float y) {
        float cellH = (viewBounds.bottom - viewBounds.top) / Rows;
        return (int)((y - viewBounds.top) / cellH);
    }

    /**
     * Returns null when the touch falls outside the grid; otherwise returns the pixel the grid
     * gives for that cell.
     */
    public static Pixel pixelAt(float screenX, float screenY) {
        int col = toColumn(screenX);
        int row = toRow(screenY);
        PixelGrid grid = PageManager.getCurrentGrid();
        if (!grid.isInBounds(col, row)) return null;
        return grid.getPixel(col, row);
    }

    /**
     * Records the clear and closes the history step before whitening the grid, so recordClear runs
     * while the grid still holds the pixels being cleared.
     */
    public static void clearAll() {
        LayerHistory.recordClear();
        LayerHistory.endRecording();

        PixelGrid grid = PageManager.getCurrentGrid();
        grid.clearToWhite();
    }

    /**
     * Fills the 4-connected region sharing the touched cell's colour with the pen colour; a touch
     * outside the grid does nothing.
     */
    public static void fillRegion(float screenX, float screenY, Pixel pen) {
        int startCol = toColumn(screenX);
        int startRow = toRow(screenY);

        PixelGrid grid = PageManager.getCurrentGrid();
        if (!grid.isInBounds(startCol, startRow)) return;
        Pixel original = grid.getPixel(startCol, startRow);
        // floodFill reads its grid and colours from these static fields, so they must be set
        // before it runs. The colours are copied into new Pixel objects so the values compared
        // against stay fixed while cells are rewritten.
        pixelGrid = grid;
        penPixel = new Pixel();
        penPixel.red = pen.red;
        penPixel.green = pen.green;
        penPixel.blue = pen.blue;
        targetPixel = new Pixel();
        targetPixel.red = original.red;
        targetPixel.green = original.green;
        targetPixel.blue = original.blue;

        // The fill is bracketed by the same recordPaintAll, redo, undo, endRecording sequence that
        // flipHorizontal uses.
        LayerHistory.recordPaintAll();
        LayerHistory.redo();

        floodFill(startCol, startRow);

        LayerHistory.undo();
        LayerHistory.endRecording();
    }

    /**
     * Records the shift with its offsets and closes the history step before moving the grid
     * contents by dx, dy.
     */
    public static void commitMove(int dx, int dy) {
        LayerHistory.recordSnapshot(dx, dy);
        LayerHistory.endRecording();
        PageManager.getCurrentGrid().shift(dx, dy);
    }

    /**
     * Example: a 1080x1920 view with 32x32 cells has w < h, so scale is (1080-20)/32 = 33.125. The
     * grid is then 1060 pixels square, with offsets of 10 and 430.
     */
    public static void configure(int cols, int rows, float w, float h) {
        Columns = cols;
        Rows = rows;
        viewWidth = w;
        viewHeight = h;

        minZoom = 1f;
        // Maximum zoom is a quarter of the column count for the listed sizes, and every other
        // size, 32 included, gets 8. For 16, 32, 48, 64, 96 and 128 columns these equal the top
        // preset in zoomToNextLevel.
        switch (cols) {
            case 16: maxZoom = 4f; break;
            case 48: maxZoom = 12f; break;
            case 64: maxZoom = 16f; break;
            case 96: maxZoom = 24f; break;
            case 128: maxZoom = 32f; break;
            default: maxZoom = 8f; break;
        }

        // Fits the grid to the shorter view side less 20 pixels; the offsets below then split that
        // space into a 10-pixel margin on each side.
        if (w < h) {
            scale = (w - 20) / Columns;
        } else {
            scale = (h - 20) / Rows;
        }

        gridWidth = scale * Columns;
        gridHeight = scale * Rows;

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xffffffff);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(0xff000000);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        strokePaint.setColor(0xff000000);

        offsetX = (w - gridWidth) / 2;
        offsetY = (h - gridHeight) / 2;

        // Both start as the same rectangle but as separate objects, so moving viewBounds never
        // disturbs baseBounds, which resetViewport and the zoom ratio rely on.
        baseBounds = new Bounds(offsetX, offsetY, offsetX + gridWidth, offsetY + gridHeight);
        viewBounds = new Bounds(offsetX, offsetY, offsetX + gridWidth, offsetY + gridHeight);
    }

    /**
     * Renders the current page for the active tool; grid lines are suppressed in the View tool
     * regardless of the grid-visibility setting.
     */
    public static void draw(Canvas canvas, int bgColor) {
        EditorState.Tool t = EditorState.getTool();
        boolean showGrid = EditorState.isGridVisible();
        drawWith(canvas, t, bgColor, t == EditorState.Tool.View ? false : showGrid);
    }

    private static void drawWith(Canvas canvas, EditorState.Tool tool, int bgColor, boolean showGrid) {
        drawGrid(canvas, tool, bgColor, showGrid);
    }

    /**
     * Scales viewBounds about the focus point, unless the resulting ratio to baseBounds, checked
     * separately for width and height, would leave minZoom..maxZoom. A rejected zoom returns false
     * and leaves viewBounds untouched. Example: at zoom 1 with base width 1060, focus x 540 and
     * factor 1.5, left 10 becomes 540 + (10 - 540) * 1.5 = -255 and right 1070 becomes 1335,
     * giving a width of 1590 and zoom 1.5.
     */
    public static boolean zoomAt(float focusX, float focusY, float scaleFactor) {
        boolean changed = false;
        float baseW = baseBounds.right - baseBounds.left;
        float zoomLevel = (viewBounds.right - viewBounds.left)
                * scaleFactor / baseW;

        if (zoomLevel < minZoom || zoomLevel > maxZoom) return false;

        float baseH = baseBounds.bottom - baseBounds.top;
        zoomLevel = (viewBounds.bottom - viewBounds.top)
                * scaleFactor / baseH;

        if (zoomLevel < minZoom || zoomLevel > maxZoom)
            return false;

        // Edges are compared as truncated integers, so the method returns true only when at least
        // one edge crossed a whole-pixel boundary.
        int oldL = (int)viewBounds.left;
        int oldR = (int)viewBounds.right;
        int oldT = (int)viewBounds.top;
        int oldB = (int)viewBounds.bottom;

        viewBounds.left = focusX
                + (viewBounds.left - focusX) * scaleFactor;
        viewBounds.right = focusX
                + (viewBounds.right - focusX) * scaleFactor;
        viewBounds.top = focusY
                + (viewBounds.top - focusY) * scaleFactor;
        viewBounds.bottom = focusY
                + (viewBounds.bottom - focusY) * scaleFactor;

        int newL = (int)viewBounds.left;
        int newR = (int)viewBounds.right;
        int newT = (int)viewBounds.top;
        int newB = (int)viewBounds.bottom;

        if (oldL != newL || oldR != newR
                || oldT != newT || oldB != newB)
            changed = true;

        return changed;
    }

    /**
     * Paints the pen colour on cells sampled along the segment between the two touched cells, and
     * returns true if any cell changed. The step count is the grid width rather than the distance,
     * so short lines revisit the same cell many times; setPixel ignores those repeats because the
     * cell already holds the pen colour.
     */
    public static boolean paintLine(float startX, float startY, float endX, float endY, Pixel pen) {
        boolean modified = false;

        int startCol = toColumn(startX);
        int endCol = toColumn(endX);
        int startRow = toRow(startY);
        int endRow = toRow(endY);

        PixelGrid grid = PageManager.getCurrentGrid();
        int totalSteps = grid.getWidth();

        // Interpolate between the two cells in integer steps
        for (int s = 0; s < totalSteps; s++) {
            // s = 0 gives the end cell, and larger s moves toward the start cell using integer
            // division. For example, with startCol 10, endCol 2 and width 32, s = 16 gives 8 * 16
            // / 32 + 2 = 6.
            int col = (startCol - endCol) * s / totalSteps + endCol;
            int row = (startRow - endRow) * s / totalSteps + endRow;
            if (setPixel(col, row, pen)) {
                modified = true;
            }
        }

        return modified;
    }

    /**
     * Writes one cell and records a Pen history entry holding the new and previous colours. It
     * returns false without recording when the cell is out of range or already has the pen colour,
     * so no-op writes leave no history.
     */
    private static boolean setPixel(int col, int row, Pixel pen) {
        if (col < 0) return false;
        if (col >= Columns) return false;
        if (row < 0) return false;
        if (row >= Rows) return false;

        PixelGrid grid = PageManager.getCurrentGrid();
        if (!grid.isInBounds(col, row)) return false;

        Pixel prev = grid.getPixel(col, row);
        int oldR = prev.red;
        int oldG = prev.green;
        int oldB = prev.blue;
        if (pen.red == oldR && pen.green == oldG && pen.blue == oldB) {
            return false;
        }

        grid.setPixel(col, row, pen.red, pen.green, pen.blue);
        LayerHistory.recordPen(col, row, pen.red, pen.green, pen.blue, oldR, oldG, oldB);
        return true;
    }

    /**
     * Mirrors the whole grid, wrapped in the same LayerHistory calls that fillRegion uses.
     */
    public static void flipHorizontal() {
        LayerHistory.recordPaintAll();
        LayerHistory.redo();
        PageManager.getCurrentGrid().flipHorizontal();
        LayerHistory.undo();
        LayerHistory.endRecording();
    }

    /**
     * The View tool and move mode draw at the unzoomed baseBounds; all other tools draw at the
     * zoomed and panned viewBounds.
     */
    private static void drawGrid(Canvas canvas, EditorState.Tool t, int bgColor, boolean showGrid) {
        boolean isPanMode = EditorState.isMoveMode();
        float cellW, cellH;
        float leftX, rightX, topY, bottomY;

        if (t == EditorState.Tool.View || isPanMode) {
            cellW = (baseBounds.right - baseBounds.left) / Columns;
            cellH = (baseBounds.bottom - baseBounds.top) / Rows;
            leftX = baseBounds.left;
            rightX = baseBounds.right;
            topY = baseBounds.top;
            bottomY = baseBounds.bottom;
        } else {
            cellW = (viewBounds.right - viewBounds.left) / Columns;
            cellH = (viewBounds.bottom - viewBounds.top) / Rows;
            leftX = viewBounds.left;
            rightX = viewBounds.right;
            topY = viewBounds.top;
            bottomY = viewBounds.bottom;
        }

        canvas.drawColor(bgColor);

        PixelGrid grid = PageManager.getCurrentGrid();
        // In move mode, screen cell (x, y) shows grid cell (x + offsetX, y + offsetY) from
        // EditorState. Cells that map outside the grid are drawn in the colour of a new Pixel.
        int panOffsetX = 0, panOffsetY = 0;
        if (isPanMode) {
            panOffsetX = EditorState.getOffsetX();
            panOffsetY = EditorState.getOffsetY();
        }

        // Fill the whole area with the most common color once, then skip those cells
        Pixel bgPixel = grid.findMostCommonPixel();
        // When the grid reports no most common pixel, no background rectangle is drawn and every
        // in-bounds cell is painted individually.
        boolean hasBg = (bgPixel != null);
        if (hasBg) {
            fillPaint.setColor(bgPixel.toColor());
            canvas.drawRect(leftX, topY, rightX, bottomY, fillPaint);
        }

        for (int y = 0; y < Rows; y++) {
            for (int x = 0; x < Columns; x++) {
                int gx = x + panOffsetX;
                int gy = y + panOffsetY;
                int color = 0;
                int rightCount = 0;

                if (grid.isInBounds(gx, gy)) {
                    // Cells in the background colour are skipped because the rectangle above
                    // already covers them.
                    if (hasBg && grid.pixelMatches(gx, gy, bgPixel.red, bgPixel.green, bgPixel.blue)) {
                        continue;
                    }
                    color = grid.getPixelColor(gx, gy);
                    fillPaint.setColor(color);

                    // Merge following cells of the same color into one rectangle
                    for (int px = x + 1; px < Columns; px++) {
                        int checkX = px + panOffsetX;
                        if (!grid.isInBounds(checkX, gy)) break;
                        if (grid.getPixelColor(checkX, gy) != color) break;
                        rightCount++;
                    }
                } else {
                    color = new Pixel().toColor();
                    fillPaint.setColor(color);
                }

                // The left edge is leftX + x * cellW, written two ways, and the right edge covers
                // the whole run. For example, leftX 10, cellW 10, x 3 and rightCount 2 give 40 to
                // 70, which spans cells 3 to 5.
                canvas.drawRect(x == 0 ? leftX : leftX + (x - 1) * cellW + cellW,
                        y == 0 ? topY : topY + (y - 1) * cellH + cellH,
                        leftX + (x + rightCount) * cellW + cellW, topY + y * cellH + cellH, fillPaint);
                // Skips the cells merged into this rectangle; the loop's x++ then moves past the
                // run.
                x += rightCount;
            }
        }

        // A line is drawn at every cell boundary. Every eighth interior boundary is drawn as a
        // 2-pixel-wide rectangle, while the outer edges stay single lines.
        if (showGrid) {
            float yPos = topY;
            float xPos = leftX;

            for (int y = 0; y < Rows + 1; y++) {
                if (y == 0 || y == Rows) {
                    canvas.drawLine(leftX, yPos, rightX, yPos, gridPaint);
                } else if ((y % 8) == 0) {
                    canvas.drawRect(leftX, yPos - 1, rightX, yPos + 1, gridPaint);
                } else {
                    canvas.drawLine(leftX, yPos, rightX, yPos, gridPaint);
                }
                yPos += cellH;
            }

            for (int x = 0; x < Columns + 1; x++) {
                if (x == 0 || x == Columns) {
                    canvas.drawLine(xPos, topY, xPos, bottomY, gridPaint);
                } else if ((x % 8) == 0) {
                    canvas.drawRect(xPos - 1, topY, xPos + 1, bottomY, gridPaint);
                } else {
                    canvas.drawLine(xPos, topY, xPos, bottomY, gridPaint);
                }
                xPos += cellW;
            }
        }
    }

    /**
     * Moves viewBounds opposite to the drag delta: deltaX 5 shifts every edge 5 pixels left. No
     * limit is applied to the offset. Like zoomAt, it returns true only when a truncated edge
     * changed.
     */
    public static boolean panBy(float deltaX, float deltaY) {
        int oldLeft = (int)viewBounds.left;
        int oldRight = (int)viewBounds.right;
        int oldTop = (int)viewBounds.top;
        int oldBottom = (int)viewBounds.bottom;

        viewBounds.left -= deltaX;
        viewBounds.right -= deltaX;
        viewBounds.top -= deltaY;
        viewBounds.bottom -= deltaY;

        int newLeft = (int)viewBounds.left;
        int newRight = (int)viewBounds.right;
        int newTop = (int)viewBounds.top;
        int newBottom = (int)viewBounds.bottom;

        return (oldLeft != newLeft || oldRight != newRight ||
                oldTop != newTop || oldBottom != newBottom);
    }

    /**
     * Closes the current LayerHistory recording without changing the grid.
     */
    public static void flush() {
        LayerHistory.endRecording();
    }

    /**
     * Scratch inputs for floodFill, set by fillRegion immediately before the call.
     */
    private static PixelGrid pixelGrid;
    private static Pixel penPixel;
    private static Pixel targetPixel;

    /**
     * Performs a 4-connected fill from a start cell that must be in bounds. A neighbour joins the
     * next frontier only if it has the target colour and differs from the pen colour, so when the
     * two colours are equal only the start cell is written. Each cell is marked visited the first
     * time it is examined, so no cell is queued twice and every frontier fits in its half of the
     * arrays. Example: on a 3x3 all-white grid from the centre, frontiers hold 1, 4 and 4 cells,
     * then an empty one ends the fill with all 9 cells painted.
     */
    private static void floodFill(int startX, int startY) {
        int gridW = pixelGrid.getWidth();
        int totalPixels = gridW * pixelGrid.getHeight();

        // Breadth-first fill; the two halves of each array alternate between current and next frontier
        int[] frameX = new int[totalPixels * 2];
        int[] frameY = new int[totalPixels * 2];
        boolean[] visitedMask = new boolean[totalPixels];

        for (int i = 0; i < visitedMask.length; i++) {
            visitedMask[i] = false;
        }

        frameX[0] = startX;
        frameY[0] = startY;
        visitedMask[startY * gridW + startX] = true;
        int currentCount = 1;
        int frame = 0;

        while (true) {
            int readOffset;
            int writeOffset;
            // Even frames read the first half and write the second; odd frames do the reverse.
            if ((frame & 1) == 0) {
                readOffset = 0;
                writeOffset = totalPixels;
            } else {
                readOffset = totalPixels;
                writeOffset = 0;
            }

            int writePos = 0;
            for (int idx = 0; idx < currentCount; idx++) {
                int px = frameX[readOffset + idx];
                int py = frameY[readOffset + idx];
                int flatIdx = py * gridW + px;

                // A cell is painted when it is read from the frontier; the visited mask, not its
                // colour, stops it from being queued again.
                pixelGrid.setPixel(px, py, penPixel.red, penPixel.green, penPixel.blue);

                if (pixelGrid.isInBounds(px, py - 1)) {
                    int upIdx = flatIdx - gridW;
                    if (!visitedMask[upIdx]) {
                        visitedMask[upIdx] = true;
                        Pixel upPixel = pixelGrid.getPixel(px, py - 1);
                        if (upPixel.red == targetPixel.red && upPixel.green == targetPixel.green && upPixel.blue == targetPixel.blue &&
                                (upPixel.red != penPixel.red || upPixel.green != penPixel.green || upPixel.blue != penPixel.blue)) {
                            frameX[writeOffset + writePos] = px;
                            frameY[writeOffset + writePos] = py - 1;
                            writePos++;
                        }
                    }
                }

                if (pixelGrid.isInBounds(px, py + 1)) {
                    int downIdx = flatIdx + gridW;
                    if (!visitedMask[downIdx]) {
                        visitedMask[downIdx] = true;
                        Pixel downPixel = pixelGrid.getPixel(px, py + 1);
                        if (downPixel.red == targetPixel.red && downPixel.green == targetPixel.green && downPixel.blue == targetPixel.blue &&
                                (downPixel.red != penPixel.red || downPixel.green != penPixel.green || downPixel.blue != penPixel.blue)) {
                            frameX[writeOffset + writePos] = px;
                            frameY[writeOffset + writePos] = py + 1;
                            writePos++;
                        }
                    }
                }

                if (pixelGrid.isInBounds(px - 1, py)) {
                    int leftIdx = flatIdx - 1;
                    if (!visitedMask[leftIdx]) {
                        visitedMask[leftIdx] = true;
                        Pixel leftPixel = pixelGrid.getPixel(px - 1, py);
                        if (leftPixel.red == targetPixel.red && leftPixel.green == targetPixel.green && leftPixel.blue == targetPixel.blue &&
                                (leftPixel.red != penPixel.red || leftPixel.green != penPixel.green || leftPixel.blue != penPixel.blue)) {
                            frameX[writeOffset + writePos] = px - 1;
                            frameY[writeOffset + writePos] = py;
                            writePos++;
                        }
                    }
                }

                if (pixelGrid.isInBounds(px + 1, py)) {
                    int rightIdx = flatIdx + 1;
                    if (!visitedMask[rightIdx]) {
                        visitedMask[rightIdx] = true;
                        Pixel rightPixel = pixelGrid.getPixel(px + 1, py);
                        if (rightPixel.red == targetPixel.red && rightPixel.green == targetPixel.green && rightPixel.blue == targetPixel.blue &&
                                (rightPixel.red != penPixel.red || rightPixel.green != penPixel.green || rightPixel.blue != penPixel.blue)) {
                            frameX[writeOffset + writePos] = px + 1;
                            frameY[writeOffset + writePos] = py;
                            writePos++;
                        }
                    }
                }
            }
            frame++;

            // An empty next frontier means every reachable cell has been painted.
            if (writePos == 0) return;
            currentCount = writePos;
        }
    }

    /**
     * Draws the unzoomed page with no grid lines, regardless of the active tool.
     */
    public static void drawPreview(Canvas canvas, int bgColor) {
        drawWith(canvas, EditorState.Tool.View, bgColor, false);
    }

    /**
     * Steps the history position back and, only if it actually moved, rewrites cells from every
     * EditRecord whose index equals the new position. Pen entries write their newR/newG/newB
     * values to one cell. AllClear and AllPaint entries write the per-cell arrays savedR and
     * afterR in row-major order, so each array must hold Rows * Columns values.
     */
    public static void undo() {
        int beforePos = LayerHistory.getPosition();
        LayerHistory.stepBack();
        int afterPos = LayerHistory.getPosition();

        if (beforePos > afterPos) {
            int total = LayerHistory.layers.size();

            // Scans from the newest record to the oldest, so when several matching entries touch
            // the same cell, the oldest one is written last and its values remain.
            for (int idx = 0; idx < total; idx++) {
                EditRecord entry = LayerHistory.layers.get(total - (idx + 1));
                if (entry.index == afterPos) {
                    if (entry.type == EditRecord.EditType.Pen) {
                        PageManager.getCurrentGrid().setPixel(entry.pointX, entry.pointY,
                                entry.newR, entry.newG, entry.newB);
                    } else if (entry.type == EditRecord.EditType.AllClear) {
                        int i = 0;
                        for (int y = 0; y < Rows; y++) {
                            for (int x = 0; x < Columns; x++) {
                                PageManager.getCurrentGrid().setPixel(x, y, entry.savedR[i], entry.savedG[i], entry.savedB[i]);
                                i++;
                            }
                        }
                    } else if (entry.type == EditRecord.EditType.AllPaint) {
                        int i = 0;
                        for (int y = 0; y < Rows; y++) {
                            for (int x = 0; x < Columns; x++) {
                                PageManager.getCurrentGrid().setPixel(x, y, entry.afterR[i], entry.afterG[i], entry.afterB[i]);
                                i++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors undo: it steps forward and applies the records whose index equals the old position,
     * so undo and redo both address the entries indexed by the lower of the two positions. Pen
     * entries write baseR/baseG/baseB, AllClear writes its single base colour to every cell, and
     * AllPaint writes the beforeR arrays.
     */
    public static void redo() {
        int beforePos = LayerHistory.getPosition();
        LayerHistory.stepForward();
        int afterPos = LayerHistory.getPosition();

        if (beforePos < afterPos) {
            int total = LayerHistory.layers.size();

            for (int idx = 0; idx < total; idx++) {
                EditRecord entry = LayerHistory.layers.get(total - (idx + 1));
                if (entry.index == beforePos) {
                    if (entry.type == EditRecord.EditType.Pen) {
                        PageManager.getCurrentGrid().setPixel(entry.pointX, entry.pointY,
                                entry.baseR, entry.baseG, entry.baseB);
                    } else if (entry.type == EditRecord.EditType.AllClear) {
                        for (int y = 0; y < Rows; y++) {
                            for (int x = 0; x < Columns; x++) {
                                PageManager.getCurrentGrid().setPixel(x, y, entry.baseR, entry.baseG, entry.baseB);
                            }
                        }
                    } else if (entry.type == EditRecord.EditType.AllPaint) {
                        int i = 0;
                        for (int y = 0; y < Rows; y++) {
                            for (int x = 0; x < Columns; x++) {
                                PageManager.getCurrentGrid().setPixel(x, y, entry.beforeR[i], entry.beforeG[i], entry.beforeB[i]);
                                i++;
                            }
                        }
                    }
                }
            }
        }
    }

    // Snaps the zoom to the next preset level, wrapping back to the minimum zoom
    public static void zoomToNextLevel() {
        float centerX = viewWidth / 2.0f;
        float centerY = viewHeight / 2.0f;

        // zf is the current zoom, measured as the width ratio of viewBounds to baseBounds.
        float baseW = baseBounds.right - baseBounds.left;
        float viewW = viewBounds.right - viewBounds.left;
        float zf = viewW / baseW;

        // targetZoom stays minZoom unless a preset below matches, which makes the zoom wrap.
        float targetZoom = minZoom, firstZoom = 0f, secondZoom = 0f, thirdZoom = 0f;

        switch (Columns) {
            case 16: firstZoom = 1.6f; secondZoom = 2.5f; thirdZoom = 4f; break;
            case 32: firstZoom = 2f; secondZoom = 4f; thirdZoom = 8f; break;
            case 48: firstZoom = 2.3f; secondZoom = 5.25f; thirdZoom = 12f; break;
            case 64: firstZoom = 2.52f; secondZoom = 6.35f; thirdZoom = 16f; break;
            case 96: firstZoom = 2.9f; secondZoom = 8.4f; thirdZoom = 24f; break;
            default: firstZoom = 3.2f; secondZoom = 10.1f; thirdZoom = 32f; break;
        }

        // Each threshold sits 10 percent below its preset, so a zoom already near a preset moves
        // on to the next one. For 32 columns, zf 1 targets 2, and zf 1.9 targets 4 because 1.9 is
        // not below 1.8. zf 7.5 is not below 7.2, so the zoom falls back to minZoom.
        if (zf < firstZoom - firstZoom / 10) {
            targetZoom = firstZoom;
        } else if (zf < secondZoom - secondZoom / 10) {
            targetZoom = secondZoom;
        } else if (zf < thirdZoom - thirdZoom / 10) {
            targetZoom = thirdZoom;
        }

        // This factor turns the current width into targetZoom times the base width; for example,
        // zf 1 with target 2 gives 2. The same factor also scales the height, about the view
        // centre.
        float scaleFactor = targetZoom * baseW / viewW;

        viewBounds.left = centerX + (viewBounds.left - centerX) * scaleFactor;
        viewBounds.right = centerX + (viewBounds.right - centerX) * scaleFactor;
        viewBounds.top = centerY + (viewBounds.top - centerY) * scaleFactor;
        viewBounds.bottom = centerY + (viewBounds.bottom - centerY) * scaleFactor;
    }

    /**
     * Copies the fields rather than the reference, so viewBounds stays a separate object from
     * baseBounds.
     */
    public static void resetViewport() {
        viewBounds.left = baseBounds.left;
        viewBounds.right = baseBounds.right;
        viewBounds.top = baseBounds.top;
        viewBounds.bottom = baseBounds.bottom;
    }
}
