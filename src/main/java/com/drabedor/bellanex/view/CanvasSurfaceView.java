/*
 * Turns touches on a drawing surface into pen, eraser, fill and dropper edits, panning and pinch
 * zoom, all applied through static PixelCanvas calls and then shown by redraw. onTouch filters on
 * EditorState and passes events to handleGesture. handleGesture tracks up to two pointer ids and a
 * GestureState: one finger becomes painting through drawStroke, two fingers moving together become
 * panning, and ScaleGestureDetector callbacks become zooming. surfaceCreated has to run before any
 * drawing, since it sizes PixelCanvas to the PageManager grid and to this view. The listener is
 * told when a stroke ends and when a colour is picked.
 */
package com.drabedor.bellanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.drabedor.bellanex.R;
import com.bellanex.pixel.EditorState;
import com.bellanex.pixel.PageManager;
import com.bellanex.pixel.Pixel;
import com.bellanex.pixel.PixelGrid;

// SurfaceHolder 콜백과 제스처 처리를 함께 담당한다.
public class CanvasSurfaceView extends SurfaceView implements ScaleGestureDetector.OnScaleGestureListener,
        SurfaceHolder.Callback, View.OnTouchListener {

    private int backgroundColor;
    private SurfaceHolder holder;
    /**
     * Counts onScale calls since onScaleBegin; zoom is applied only once the count exceeds 2.
     */
    private int scaleSettle;
    /**
     * Index 0 is the primary pointer and 1 the secondary. All zeros means no stored position.
     */
    private float[] pointX = new float[2];
    private float[] pointY = new float[2];
    /**
     * Pointer ids held in the primary and secondary slots; -1 means the slot is free.
     */
    private int primaryPointer, secondaryPointer;
    /**
     * Current phase of the touch gesture; surfaceCreated sets it to None and it returns to None
     * when all fingers lift.
     */
    private GestureState gestureState;
    private CanvasListener canvasListener;

    public interface CanvasListener {
        public void onStrokeEnd();

        public void onColorPicked();
    }

    /**
     * P1Wait and P2Wait are the undecided phases after one or two fingers land, while Paint, Move
     * and Scale are the committed ones; each committed phase keeps the others from starting until
     * the state is back to None.
     */
    private enum GestureState {
        None, P1Wait, P2Wait, Paint, Move, Scale
    }

    /**
     * Single-finger MOVE events seen since P1Wait began; painting starts once it reaches 2, so the
     * first two moves are swallowed.
     */
    private int pressCount;

    private ScaleGestureDetector scaleDetector;

    public CanvasSurfaceView(Context context, CanvasListener listener) {
        super(context);

        holder = this.getHolder();
        holder.addCallback(this);
        this.setOnTouchListener(this);

        // 핀치 줌 지원
        scaleDetector = new ScaleGestureDetector(context, this);
        backgroundColor = context.getResources().getColor(R.color.canvas_bg_color);
        canvasListener = listener;
    }

    public void zoomToNextLevel() {
        PixelCanvas.zoomToNextLevel();
    }

    /**
     * Applies the current tool to the segment from (sX, sY) to (eX, eY) and returns true when the
     * canvas changed and needs a redraw. Fill and dropper act once per touch: afterwards the
     * gesture is reset to None, so later MOVE events, which need P1Wait or Paint, do nothing until
     * all fingers lift.
     */
    public boolean drawStroke(float sX, float sY, float eX, float eY) {
        boolean result = false;
        EditorState.Tool tool = EditorState.getTool();
        if (tool == EditorState.Tool.Pen) {
            Pixel p = EditorState.getPenPixel();
            if (EditorState.getFillMode() == EditorState.FillMode.Pen) {
                // 선 그리기
                result = PixelCanvas.paintLine(sX, sY, eX, eY, p);
            } else {
                // 영역 채우기
                result = true;
                // If a render is already in progress the fill is skipped and false is returned;
                // the finally block clears the flag even when fillRegion throws.
                if (!EditorState.isRendering()) {
                    try {
                        EditorState.setRendering(true);
                        PixelCanvas.fillRegion(sX, sY, p);
                    } finally {
                        EditorState.setRendering(false);
                    }
                } else {
                    result = false;
                }
                gestureState = GestureState.None;
                primaryPointer = secondaryPointer = -1;
                pointX[1] = 0;
                pointX[0] = 0; // 포인터 재설정
                pointY[1] = 0;
                pointY[0] = 0;
            }
        } else if (tool == EditorState.Tool.Eraser) {
            // The eraser paints opaque white along the same line path the pen uses.
            Pixel p = new Pixel();
            p.setRgb(0xff, 0xff, 0xff);
            result = PixelCanvas.paintLine(sX, sY, eX, eY, p);
        } else if (tool == EditorState.Tool.Dropper) {
            // When pixelAt yields null nothing is picked and the listener is not called, but the
            // gesture is still reset.
            Pixel p = PixelCanvas.pixelAt(sX, sY);
            if (p != null) {
                EditorState.setPenPixel(p);
                if (canvasListener != null) {
                    canvasListener.onColorPicked();
                }
            }
            gestureState = GestureState.None;
            primaryPointer = secondaryPointer = -1;
            pointX[1] = 0;
            pointX[0] = 0; // 포인터 재설정
            pointY[1] = 0;
            pointY[0] = 0;
        }
        return result;
    }

    /**
     * Runs the state machine for one event and then always feeds the scale detector, so the pinch
     * callbacks see the same event stream; it returns true so the view keeps receiving the rest of
     * the gesture.
     */
    public boolean handleGesture(View v, MotionEvent e) {
        int eventAction = e.getActionMasked();
        float dX1 = 0, dY1 = 0, dX2 = 0, dY2 = 0;

        int index = e.getActionIndex();
        int pointerId = e.getPointerId(index);

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                primaryPointer = pointerId;
                secondaryPointer = -1;
                index = e.findPointerIndex(primaryPointer);
                pointX[0] = e.getX(index);
                pointY[0] = e.getY(index);
                // A landing finger starts P1Wait only from None; in the middle of a gesture the
                // current state is kept.
                if (gestureState == GestureState.None) {
                    gestureState = GestureState.P1Wait;
                    pressCount = 0;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (secondaryPointer == -1) {
                    secondaryPointer = pointerId;
                    index = e.findPointerIndex(secondaryPointer);
                    pointX[1] = e.getX(index);
                    pointY[1] = e.getY(index);
                    // A second finger turns None or P1Wait into P2Wait, so a tap or a stroke that
                    // has not started yet is dropped; Paint, Move and Scale stay as they are.
                    if (gestureState != GestureState.None && gestureState != GestureState.P1Wait)
                        break;
                    gestureState = GestureState.P2Wait;
                } else if (primaryPointer == -1) {
                    primaryPointer = pointerId;
                    index = e.findPointerIndex(primaryPointer);
                    pointX[0] = e.getX(index);
                    pointY[0] = e.getY(index);

                    if (gestureState == GestureState.None) {
                        gestureState = GestureState.P1Wait;
                        pressCount = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A lift while still in P1Wait, before painting began, counts as a tap: the tool
                // is applied to a zero-length stroke at the down position, which is how a fill or
                // dropper tap takes effect.
                if (gestureState == GestureState.P1Wait) {
                    if (drawStroke(pointX[0], pointY[0], pointX[0], pointY[0]))
                        redraw();
                }
                gestureState = GestureState.None;
                primaryPointer = secondaryPointer = -1;
                pointX[1] = 0;
                pointX[0] = 0; // 포인터 재설정
                pointY[1] = 0;
                pointY[0] = 0;
                // After every full lift or cancel PixelCanvas is flushed and the listener is told,
                // even when nothing was drawn.
                PixelCanvas.flush();
                if (canvasListener != null)
                    canvasListener.onStrokeEnd();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (primaryPointer == pointerId)
                    primaryPointer = -1;
                else if (secondaryPointer == pointerId)
                    secondaryPointer = -1;

                // Lifting one of two fingers that neither panned nor scaled resets the viewport.
                // In every case the state drops to None, so the remaining finger cannot paint
                // until all fingers lift.
                if (gestureState == GestureState.P2Wait) {
                    PixelCanvas.resetViewport();
                    redraw();
                }
                gestureState = GestureState.None;
                break;
            case MotionEvent.ACTION_MOVE:
                if (primaryPointer >= 0) {
                    index = e.findPointerIndex(primaryPointer);
                    dX1 = e.getX(index);
                    dY1 = e.getY(index);
                }
                if (secondaryPointer >= 0) {
                    index = e.findPointerIndex(secondaryPointer);
                    dX2 = e.getX(index);
                    dY2 = e.getY(index);
                }
                if (primaryPointer >= 0 && secondaryPointer == -1) {
                    if (gestureState != GestureState.P1Wait && gestureState != GestureState.Paint)
                        break;
                    // For example, a finger goes down at (100, 100) and then moves to (101, 100),
                    // (103, 100) and (110, 100). The first two moves only raise pressCount, and
                    // the third draws one segment from (100, 100) to (110, 100), because the
                    // stored point is still the down position.
                    if (pressCount >= 2) {
                        // 주 손가락 단일 터치
                        gestureState = GestureState.Paint;
                        pointX[1] = pointX[0];
                        pointY[1] = pointY[0];
                        pointX[0] = dX1;
                        pointY[0] = dY1;
                        if (drawStroke(pointX[1], pointY[1], pointX[0], pointY[0]))
                            redraw();
                    }
                    pressCount++; // 최소 3번 호출 후 수행
                } else if (primaryPointer >= 0 && secondaryPointer >= 0) {
                    if (gestureState == GestureState.P2Wait) {
                        // Two fingers moving the same way on both axes commit the gesture to a
                        // pan; scaling is decided separately in onScale.
                        if (hasMovedPoints(dX1, dY1, dX2, dY2)) {
                            gestureState = GestureState.Move; // 이동 이벤트만 인식
                        }
                        // The baseline is replaced only when both fingers changed position, so a
                        // move of just one finger is measured from the older positions.
                        if ((pointX[0] != dX1 || pointY[0] != dY1)
                                && (pointX[1] != dX2 || pointY[1] != dY2)) {
                            pointX[0] = dX1;
                            pointY[0] = dY1;
                            pointX[1] = dX2;
                            pointY[1] = dY2;
                        }
                    }

                    if (gestureState == GestureState.Move) {
                        // The pan step is the mean of both fingers' deltas, negated: if one finger
                        // moves +10 px in x and the other +20 px, panBy receives -15.
                        float offX = (dX1 - pointX[0] + (dX2 - pointX[1])) / 2;
                        float offY = (dY1 - pointY[0] + (dY2 - pointY[1])) / 2;
                        // 이 이벤트의 캔버스 이동 적용
                        if (PixelCanvas.panBy(-offX, -offY)) {
                            redraw();
                        }
                        pointX[0] = dX1;
                        pointY[0] = dY1;
                        pointX[1] = dX2;
                        pointY[1] = dY2;
                    }
                }
                break;
        }

        scaleDetector.onTouchEvent(e);

        return true;
    }

    /**
     * Draws PixelCanvas onto the surface; when lockCanvas returns null there is no surface and
     * nothing happens. canvas is set to null after posting, so the finally block unlocks only when
     * drawing threw before the post.
     */
    public void redraw() {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.save();
                PixelCanvas.draw(canvas, backgroundColor);
                canvas.restore();
                holder.unlockCanvasAndPost(canvas);
            }
            canvas = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Compares the stored positions with the new ones axis by axis. On x the test passes if x rose
     * for both fingers, or if it did not rise for the primary and fell for the secondary; y is
     * tested the same way. All-zero stored positions mean there is no baseline and give false.
     * Example: primary x 10 to 15 with secondary 50 to 58 passes the x test, while secondary 50 to
     * 45 fails it.
     */
    public boolean hasMovedPoints(float dX1, float dY1, float dX2, float dY2) {
        boolean result = false;
        // 두 포인터가 같은 방향으로 움직였는지 확인하여 이동 의도를 판단한다.
        if (pointX[0] != 0 || pointX[1] != 0 || pointY[0] != 0 || pointY[1] != 0) {
            if (pointX[0] < dX1 ? !(pointX[1] >= dX2) : !(pointX[1] <= dX2)) {
                if (pointY[0] < dY1 ? !(pointY[1] >= dY2) : !(pointY[1] <= dY2))
                    result = true;
            }
        }
        return result;
    }

    public boolean onScale(android.view.ScaleGestureDetector detector) {
        // 핀치 줌의 요동을 완화하기 위해 상태와 오차를 감시한다.
        // Zoom applies only from None, P2Wait or Scale, so panning or painting never turns into a
        // pinch.
        if (gestureState == GestureState.None || gestureState == GestureState.Scale
                || gestureState == GestureState.P2Wait) {

            // onScaleBegin sets the count to 0 and the first three onScale calls only raise it to
            // 3. Zooming starts with the fourth call, about the detector's focus point and by its
            // per-step factor.
            if (scaleSettle > 2) {
                gestureState = GestureState.Scale;
                PixelCanvas.zoomAt(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
                redraw();
            } else
                scaleSettle++;
        }
        return true;
    }

    public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
        scaleSettle = 0;
        return true;
    }

    public void onScaleEnd(android.view.ScaleGestureDetector detector) {

    }

    /**
     * Returns false without handling while the palette is visible or the editor is busy, so the
     * event is not consumed. Only pen, eraser and dropper reach the gesture logic; any other tool
     * consumes the event with no effect.
     */
    public boolean onTouch(View v, MotionEvent m) {
        // check editor state before handling event
        boolean result = false;
        EditorState.Tool tool = EditorState.getTool();
        if (EditorState.isPaletteVisible() || EditorState.isBusy()) {
            // wont do anything
            result = false;
        } else {
            switch (tool) {
                case Pen:
                case Eraser:
                case Dropper:
                    // 그림 작업 전용 제스처 처리
                    result = handleGesture(v, m);
                    break;
                default:
                    // 그 밖의 도구는 이벤트만 소비한다
                    result = true;
                    break;
            }
        }
        return result;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceView 크기가 고정이 아니므로 회전이나 레이아웃
        // 변화에 맞춰 다시 계산한다.
        float width = this.getWidth();
        float height = this.getHeight();
        // Gesture state and pointer slots are reset here, and then PixelCanvas is configured from
        // the grid size and the view size before the first draw.
        gestureState = GestureState.None;

        // Pointer index
        primaryPointer = secondaryPointer = -1;

        PixelGrid page = PageManager.getCurrentGrid();
        PixelCanvas.configure(page.getWidth(), page.getHeight(), width, height);

        redraw();

    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
