/*
 * Shows a preview drawn by PixelCanvas.drawPreview on this surface, using the output background
 * colour. surfaceCreated configures PixelCanvas from the PageManager grid size and this view's
 * size and then draws once.
 */
package com.drabedor.bellanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drabedor.bellanex.R;
import com.bellanex.pixel.PageManager;
import com.bellanex.pixel.PixelGrid;

public class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private int backgroundColor;

    private SurfaceHolder holder;

    public PreviewSurfaceView(Context context) {
        super(context);
        holder = this.getHolder();
        holder.addCallback(this);
        backgroundColor = context.getResources().getColor(R.color.canvas_output_bg_color);
    }

    /**
     * If lockCanvas returns null nothing is drawn. canvas is set to null after posting, so the
     * finally block unlocks only when drawing threw first.
     */
    public void redraw() {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.save();
                PixelCanvas.drawPreview(canvas, backgroundColor);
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

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // 회전이나 레이아웃의 큰 변화 시 홀더의 크기는 고정되지 않는다.
        float width = this.getWidth();
        float height = this.getHeight();

        PixelGrid page = PageManager.getCurrentGrid();
        PixelCanvas.configure(page.getWidth(), page.getHeight(), width, height);

        redraw();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
       
    }

}
