/*
 * Builds a colour selection panel with two tabs: a wheel picker with saturation and value bars,
 * and a fixed 6 by 16 grid of DefaultPalette colours that this view paints in onDraw. A scrolling
 * row shows user swatches read from PaletteStore. The add button stores the picker colour, up to
 * 24 entries, and a long press on a swatch opens a delete dialog. A pick from the wheel, the grid
 * or a swatch reaches OnColorPickedListener as a Pixel. show and hide slide the picker container
 * in or out and keep EditorState's palette-visible flag in step; the drawing surface checks that
 * flag to ignore touches.
 */
package com.drabedor.bellanex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabedor.bellanex.R;
import com.bellanex.pixel.DefaultPalette;
import com.bellanex.pixel.EditorState;
import com.bellanex.pixel.NoteDatabase;
import com.bellanex.pixel.PaletteStore;
import com.bellanex.pixel.Pixel;
import com.bellanex.pixel.Settings;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import java.util.ArrayList;
import java.util.List;

// 색상 선택 패널. 사용자 팔레트와 색상 선택기를 담당한다.
public class ColorPalettePanel extends View implements View.OnTouchListener {
    /**
     * One user swatch. The outer frame carries the colour as its background, and the inner frame,
     * sized to a cell, lays the user_palette drawable over it and receives clicks.
     */
    private static class PaletteSwatch {
        private FrameLayout container;
        private FrameLayout swatchView;
    }

    /**
     * Cells are square and a sixth of the screen width; the totals are the preset grid's 6 by 16
     * cell area, used to size the touch area and to draw the borders in onDraw.
     */
    private int cellWidth;
    private int cellHeight;
    private int totalWidth;
    private int totalHeight;

    private Activity activity;
    private Context context;
    private FrameLayout pickerContainer;
    private FrameLayout touchArea;
    private GestureDetector gestureDetector;
    private Paint paint;
    /**
     * Kept in PaletteStore index order, so a swatch's position in this list is the index passed to
     * PaletteStore.getColor and remove.
     */
    private List<PaletteSwatch> swatches = null;
    private NoteDatabase paletteData = null;
    private LinearLayout swatchRow;
    private HorizontalScrollView swatchScroll;
    /**
     * Store index of the swatch last long-pressed; the single-delete menu item removes it.
     */
    private int selectedIndex;
    private TabHost tabHost;
    private ColorPicker colorPicker;
    private SaturationBar saturationBar;
    private ValueBar valueBar;
    private AlertDialog deleteDialog;
    private AlertDialog limitDialog;
    private OnColorPickedListener colorListener;

    /**
     * The listeners created below read colorPicker, limitDialog and deleteDialog, which are
     * assigned later in this constructor. This works because the listeners run only on user input
     * after construction. refreshSwatches comes last, once the list exists and the row height is
     * set.
     */
    public ColorPalettePanel(Activity activity, NoteDatabase notebook, FrameLayout pickerFrame, FrameLayout presetFrame,
            LinearLayout swatchRowLayout, HorizontalScrollView swatchRowScroll, TabHost tab,
            Button whiteBtn, Button addColorBtn, ColorPicker picker, SaturationBar saturationView,
            ValueBar valueView, OnColorPickedListener listener) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.paletteData = notebook;
        this.context = activity.getApplicationContext();

        this.colorListener = listener;
        this.pickerContainer = pickerFrame;
        this.touchArea = presetFrame;
        this.touchArea.setOnTouchListener(this);
        this.swatchRow = swatchRowLayout;
        this.swatchScroll = swatchRowScroll;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Integer division, so a screen width of 600 gives 100 px cells and a 600 by 1600 px grid.
        cellWidth = Settings.screenWidth / 6;
        cellHeight = cellWidth;
        totalWidth = 6 * cellWidth;
        totalHeight = 16 * cellHeight;

        // 패널 애니메이션 설정
        TranslateAnimation px = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        // A zero-length translation parks the picker container one parent height down and the
        // container is hidden, so the first show can slide it up from there.
        px.setDuration(0);
        pickerContainer.startAnimation(px);
        pickerContainer.setVisibility(View.GONE);

        // The preset touch area is sized to exactly the grid, so tap coordinates map straight onto
        // cells.
        ViewGroup.LayoutParams params = touchArea.getLayoutParams();
        params.width = totalWidth;
        params.height = totalHeight;
        touchArea.setLayoutParams(params);

        whiteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker.setColor(Color.rgb(255, 255, 255));
            }
        });

        addColorBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 24 stored colours the add is refused and the limit dialog is shown instead.
                if (PaletteStore.count() < 24) {
                    int color = colorPicker.getColor();
                    PaletteStore.add(paletteData, Color.red(color), Color.green(color), Color.blue(color));
                    refreshSwatches();
                } else {
                    limitDialog.show();
                }
            }
        });

        // 탭 설정 및 서브 레이아웃 설정
        this.tabHost = tab;
        // setup has to run before tabs are added when the TabHost is not hosted by a TabActivity.
        tabHost.setup();

        // Both tab indicators inflate the same layout and differ only in their label text, one for
        // the picker and one for the presets.
        TabHost.TabSpec ts1 = tab.newTabSpec("tab1");
        View v1 = inflate(context, R.layout.layout_edit_color_tab, null);
        ((TextView) v1.findViewById(R.id.TextView01)).setText(R.string.edit_color_tab_picker);
        ts1.setIndicator(v1);
        ts1.setContent(R.id.tab1);
        tabHost.addTab(ts1);

        TabHost.TabSpec ts2 = tab.newTabSpec("tab2");
        View v2 = inflate(context, R.layout.layout_edit_color_tab, null);
        ((TextView) v2.findViewById(R.id.TextView01)).setText(R.string.edit_color_tab_preset);
        ts2.setIndicator(v2);
        ts2.setContent(R.id.tab2);
        tabHost.addTab(ts2);

        tabHost.setCurrentTab(0);

        // 필요한 색상 탭 설정
        this.colorPicker = picker;
        this.saturationBar = saturationView;
        this.valueBar = valueView;

        // Linking the bars lets the wheel colour take in the saturation and value set on them; the
        // old centre colour is hidden.
        colorPicker.addSaturationBar(saturationBar);
        colorPicker.addValueBar(valueBar);
        colorPicker.setShowOldCenterColor(false);

        colorPicker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int v) {
                // A selection on the picker is converted into a Pixel carrying only its red, green
                // and blue parts before it is forwarded.
                Pixel p = new Pixel();
                p.setRgb(Color.red(v), Color.green(v), Color.blue(v));
                if (colorListener != null)
                    colorListener.onColorSelected(p);
            }
        });

        gestureDetector = new GestureDetector(
                context,
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // The cell index is the column plus the row times 6. With 100 px cells, a
                        // tap at (250, 130) gives column 2, row 1 and index 8. The false return
                        // has no effect because onTouch ignores the detector's result.
                        int index = ((int) e.getX() / cellWidth) + ((int) e.getY() / cellHeight) * 6;
                        Pixel p = DefaultPalette.getColor(index);
                        if (colorListener != null)
                            colorListener.onColorSelected(p);
                        return false;
                    }
                });

        String items[] = { getResources().getString(R.string.edit_color_delete_menu_all),
                getResources().getString(R.string.edit_color_delete_menu_select), };

        // 팔레트 색상 삭제 메뉴
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.edit_color_delete_menu_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface oDialog, int i) {
                int counter;
                switch (i) {
                    case 0:
                        // Delete-all walks from the last index down to 0, so each removal leaves
                        // the lower indices unchanged in both the list and the store; with 3
                        // swatches it removes 2, 1 and then 0.
                        counter = swatches.size();
                        int index = counter - 1;
                        for (int lc = 0; lc < counter; lc++) {
                            swatches.remove(index);
                            PaletteStore.remove(paletteData, index);
                            index--;
                        }
                        refreshSwatches();
                        break;
                    case 1:
                        // Removes the swatch chosen by the last long press from both the list and
                        // the store.
                        swatches.remove(selectedIndex);
                        PaletteStore.remove(paletteData, selectedIndex);
                        refreshSwatches();
                        break;
                }
            }
        });
        builder.setCancelable(true);
        deleteDialog = builder.create();

        // 색상 개수 제한 안내 대화상자
        AlertDialog.Builder limitBuilder = new AlertDialog.Builder(activity);
        limitBuilder.setTitle(R.string.edit_color_limit_dialog_title);
        limitBuilder.setMessage(R.string.edit_color_limit_dialog_message);
        limitBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface oDialog, int i) {
            }
        });
        limitBuilder.setCancelable(true);
        limitDialog = limitBuilder.create();

        // 스크롤 가능한 영역 설정 및 데이터베이스 값 읽기
        ViewGroup.LayoutParams row_params = swatchRow.getLayoutParams();

        // The swatch row is one cell tall.
        row_params.height = cellHeight;
        swatchRow.setLayoutParams(row_params);
        swatches = new ArrayList<PaletteSwatch>();

        refreshSwatches();
    }

    // PaletteStore에서 가져온 데이터베이스 값에 따라 스와치 표시
    private void refreshSwatches() {
        // 모든 값을 지우고 다시 불러오기
        swatches.clear();
        // The whole row is rebuilt from PaletteStore on each call, so the list and the views
        // follow the store after every add or delete.
        swatchRow.removeAllViews();

        for (int i = 0; i < PaletteStore.count(); i++) {
            PaletteSwatch s = new PaletteSwatch();
            s.container = new FrameLayout(context);
            s.swatchView = new FrameLayout(context);
            s.container.addView(s.swatchView);
            s.container.setBackgroundColor(PaletteStore.getColor(i).toColor());

            // The inner frame got default layout params from addView; they are resized here to a
            // square cell.
            ViewGroup.LayoutParams p = s.swatchView.getLayoutParams();
            p.width = cellHeight;
            p.height = cellHeight;
            s.swatchView.setLayoutParams(p);
            s.swatchView.setBackgroundResource(R.drawable.user_palette);

            s.swatchView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The clicked view is found by identity in swatches, and its list position is
                    // the store index.
                    int index = 0;
                    for (PaletteSwatch i : swatches) {
                        if (i.swatchView == v) {
                            if (colorListener != null)
                                colorListener.onColorSelected(PaletteStore.getColor(index));
                        }
                        index++;
                    }
                }
            });

            s.swatchView.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    boolean result = false;
                    int index = 0;
                    for (PaletteSwatch i : swatches) {
                        if (i.swatchView == v) {
                            selectedIndex = index;
                            deleteDialog.show();
                            result = true;
                            break;
                        }
                        index++;
                    }
                    return result;
                }
            });

            swatches.add(s);
            // Each container is inserted at the front, so the row shows the highest store index at
            // the left while the list keeps store order; scrolling fully left then shows that
            // highest index.
            swatchRow.addView(s.container, 0);
        }

        swatchScroll.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * Acts only while the panel is hidden. It sets the flag first, slides the container up from
     * one parent height below over 200 ms, and loads the current pen colour into the picker with a
     * matching old centre colour.
     */
    public void show() {
        if (!EditorState.isPaletteVisible()) {
            EditorState.setPaletteVisible(true);
            TranslateAnimation px1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f);

            px1.setDuration(200);

            pickerContainer.setVisibility(View.VISIBLE);
            pickerContainer.startAnimation(px1);
            // 현재 펜 색상으로 변경
            colorPicker.setColor(EditorState.getPenPixel().toColor());
            colorPicker.setOldCenterColor(colorPicker.getColor());
        }
    }

    /**
     * Acts only while the panel is visible. It clears the flag and starts a 200 ms slide down
     * while the container is marked gone.
     */
    public void hide() {
        if (EditorState.isPaletteVisible()) {
            EditorState.setPaletteVisible(false);
            TranslateAnimation px1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f);

            px1.setDuration(200);
            pickerContainer.setVisibility(View.GONE);
            pickerContainer.startAnimation(px1);
        }
    }

    /**
     * Paints all 96 preset cells row by row using DefaultPalette index i + j * 6, the same index
     * the tap handler computes, then draws 4 px side borders and 15 row separators.
     */
    protected void onDraw(Canvas canvas) {
        int i = 0;
        int j = 0;

        int x = 0, y = 0;
        for (j = 0; j < 16; j++) {
            x = 0;
            for (i = 0; i < 6; i++) {
                paint.setColor(DefaultPalette.getColor(i + j * 6).toColor());
                canvas.drawRect(x, y, x + cellWidth, y + cellHeight, paint);
                x += cellWidth;
            }
            y += cellHeight;
        }

        // 왼쪽, 오른쪽 테두리와 그리드 그리기
        paint.setColor(getResources().getColor(R.color.bar_color));
        canvas.drawRect(0, 0, 4, totalHeight, paint);
        canvas.drawRect(totalWidth - 4, 0, totalWidth, totalHeight, paint);

        // Each separator is 4 px centred on a row boundary: with 100 px cells the first one spans
        // y 98 to 102.
        for (i = 0, y = cellHeight - 2; i < 15; i++) {
            canvas.drawRect(0, y, totalWidth, y + 4, paint);
            y += cellHeight;
        }
    }

    public interface OnColorPickedListener {
        public void onColorSelected(Pixel p);
    }

    /**
     * Returns true so the area keeps receiving the rest of each touch sequence, which the detector
     * needs in order to confirm single taps.
     */
    public boolean onTouch(View v, MotionEvent m) {
        gestureDetector.onTouchEvent(m);
        return true;
    }
}
