/*
 * Lays out a fixed 3-column, 4-row keypad of DialPadCell children and reports key presses through
 * DialPadListener. populate builds ten digit entries, optionally shuffles them, and puts the
 * caller's left and right entries around the last digit. It then turns each entry into a themed
 * cell, attaching click and touch listeners to every cell whose code is not -1. onMeasure keeps a
 * width to height ratio of 1.1 and splits the result into equal slots. onLayout places the cells
 * in row-major order, and onClick sends the clicked cell's code to the listener.
 */
package com.welvelix.common.ui.view.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alsato.boost.prime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dial pad view provides a grid of icons, texts and subtitles for the dial pad
 */
public class DialPadView extends ViewGroup implements View.OnClickListener, View.OnTouchListener {

    /**
     * Three parallel arrays read at the same index: the key label, its subtitle (none for 1), and
     * the value reported on click.
     */
    private static final String[] DIGITS = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    private static final String[] LETTERS = new String[] {null, "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "+"};
    private static final int[] DIGIT_VALUES = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};

    private static final int COLUMN_COUNT = 3;
    private static final int ROW_COUNT = 4;

    public interface DialPadListener {
        /**
         * @param keyValue pressed key value
         */
        void onDialKey(int keyValue);
    }

    /**
     * Describes one key before it becomes a cell: an iconRes of 0 makes it a text key, and a code
     * of -1 makes it a spacer with no listeners.
     */
    public static final class Entry implements Comparable {
        int code;
        String label;
        String subtitle;
        int iconRes;
        boolean tinted;
        double weight;

        @Override
        public final int compareTo(Object other) {
            final Entry entry = (Entry) other;
            return this.weight > entry.weight ? 1 : -1;
        }

        /**
         * An spacer entry will be inserted to the dial pad view, but without any function.
         *
         * @return the spacer entry
         */
        @NonNull
        public static Entry createSpacer() {
            final Entry entry = new Entry();
            entry.code = -1;
            return entry;
        }

        /**
         * An key entry will be inserted to the dial pad view.
         *
         * @param title    title text
         * @param subtitle subtitle text
         * @param code     key value
         * @return the key entry
         */
        @NonNull
        public static Entry createKey(@NonNull String title, String subtitle, int code) {
            final Entry entry = new Entry();
            entry.label = title;
            entry.subtitle = subtitle;
            entry.code = code;
            return entry;
        }

        /**
         * A key entry will be inserted to the dial pad view.
         *
         * @param tinted whether the drawable will be changed to white
         * @param code key value
         * @return the key entry
         */
        @NonNull
        public static Entry createIconKey(boolean tinted, int code) {
            final Entry entry = new Entry();
            // Every icon key uses this same drawable; only the tint and the code vary between
            // calls.
            final int drawable = R.drawable.pn;
            entry.iconRes = drawable;
            entry.tinted = tinted;
            entry.code = code;
            return entry;
        }

        private Entry() {
        }
    }

    private boolean tactileFeedbackEnabled = false;

    /**
     * Holds the twelve cells in the row-major order that onLayout reads back; populate empties and
     * refills it.
     */
    private List<DialPadCell> cells = new ArrayList<>(COLUMN_COUNT * ROW_COUNT);

    /**
     * Size of one grid slot. It is set in onMeasure so cells can be measured before layout, and
     * again in onSizeChanged from the final size.
     */
    private int cellWidth;
    private int cellHeight;

    public DialPadListener listener;


    public DialPadView(Context context) {
        super(context);
    }

    public DialPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Populate the dial pad view.
     *
     * @param theme  the theme of the dial pad view
     * @param left   left (at the bottom) spacer entry
     * @param right  right (at the bottom) spacer entry
     * @param random whether change the position of the keys
     */
    public final void populate(@NonNull DialPadTheme theme, @NonNull Entry left, @NonNull Entry right, boolean random) {
        // 先清空旧的cell
        if (this.cells != null && !this.cells.isEmpty()) {
            for (DialPadCell cell : this.cells) {
                removeView(cell);
            }
            this.cells.clear();
        }
        // 添加数字按键
        Context context = getContext();
        List<Entry> entries = new ArrayList<>(COLUMN_COUNT * ROW_COUNT);
        Entry entry;
        for (int i = 0; i < DIGITS.length; ++i) {
            entry = Entry.createKey(DIGITS[i], LETTERS[i], DIGIT_VALUES[i]);
            if (random) {
                entry.weight = Math.random();
            }
            entries.add(entry);
        }
        // With random, each weight is drawn from [0,1) and sorting by weight shuffles the ten
        // digits. left and right are then inserted at indices 9 and 11, so an unshuffled bottom
        // row reads left, 0, right.
        if (random) {
            Collections.sort(entries);
        }

        // 拨号盘最后一行第一个按键
        entries.add(ROW_COUNT * COLUMN_COUNT - 3, left);
        // 拨号盘最后一行第三个按键
        entries.add(ROW_COUNT * COLUMN_COUNT - 1, right);
        // 拨号盘添加View
        for (int i = 0; i < COLUMN_COUNT * ROW_COUNT; ++i) {
            // setTheme comes first because setTitle and setSubtitle read the theme when they
            // create their views.
            DialPadCell cell = new DialPadCell(context);
            cell.setTheme(theme);
            entry = entries.get(i);
            // 按键值
            cell.setCode(entry.code);
            // 按键标题
            if (entry.iconRes != 0) {
                // An entry gets either an icon or a title: a nonzero iconRes wins and the label is
                // ignored.
                cell.setIcon(entry.iconRes, entry.tinted);
            } else {
                cell.setTitle(entry.label);
            }
            // 按键副标题
            if (theme.showSubtitle) {
                cell.setSubtitle(entry.subtitle);
            }

            // Spacers get no listeners, so tapping one reports nothing.
            if (entry.code != -1) {
                cell.setOnClickListener(this);
                cell.setOnTouchListener(this);
            }
            this.cells.add(cell);
            addView(cell);
        }
    }


    public void setOnDialPadListener(DialPadListener listener) {
        this.listener = listener;

    }

    // 如果尺寸改变，重新获取拨号盘宽高
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / ROW_COUNT;
    }

    @SuppressWarnings("SameParameterValue")
    private static int measureDimension(int measureSpec, int defaultSize) {
        final int specSize = View.MeasureSpec.getSize(measureSpec);
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        final int result;
        switch (specMode) {
            case View.MeasureSpec.AT_MOST: {
                result = Math.max(specSize, defaultSize);
                break;
            }

            case View.MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;

            default:
                result = specSize;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int minWidth = getSuggestedMinimumWidth();
        final int minHeight = getSuggestedMinimumHeight();
        final int wantedWidth = measureDimension(widthMeasureSpec, minWidth);
        final int wantedHeight = measureDimension(heightMeasureSpec, minHeight);
        // 维持长宽比为1.1
        final int width = (int) Math.min(wantedWidth, wantedHeight * 1.1);
        // The width is capped at 1.1 times the height, and the height follows from the width; e.g.
        // a wanted size of 600x800 gives a width of min(600, 880) = 600 and a height of 545, so
        // unpadded cells are 200x136.
        final int height = (int) (width / 1.1);

        // The cellWidth and cellHeight are used after measure, but before layout
        this.cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
        this.cellHeight = (height - getPaddingTop() - getPaddingBottom()) / ROW_COUNT;

        // Each cell is measured to exactly one slot, which then drives the cell's own text and
        // icon sizes.
        for (DialPadCell cell : this.cells) {
            cell.measure(
                    MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY)
            );
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Before populate there are no cells, and the index lookup below would throw.
        if (this.cells.isEmpty()) {
            return;
        }
        for (int row = 0; row < ROW_COUNT; ++row) {
            for (int col = 0; col < COLUMN_COUNT; ++col) {
                // The index row * 3 + col matches the order in which populate added the cells;
                // each slot is cellWidth by cellHeight, counted from the view's origin.
                DialPadCell cell = this.cells.get(row * COLUMN_COUNT + col);
                cell.layout(
                        cellWidth * col,
                        cellHeight * row,
                        cellWidth * (col + 1),
                        cellHeight * (row + 1)
                );
            }
        }
    }

    @Override
    public void onClick(View cell) {
        if (tactileFeedbackEnabled) { // 是否开启触觉反馈
            try {
                // These flags make the vibration happen even when the system or view haptic
                // setting is off; any exception is swallowed so the click still reaches the
                // listener.
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            } catch (Exception ignore) {
            }
        }
        if (this.listener != null) {
            // The cast holds because this listener is only attached to DialPadCell instances.
            this.listener.onDialKey(((DialPadCell) cell).getCode());
        }


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the cell's normal press and click
        // handling still runs.
        return false;


    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling restores only cells whose code is not -1, so spacers stay inert; disabling
        // clears clickability and the touch listener on every cell.
        if (enabled) {
            for (DialPadCell cell : this.cells) {
                if (cell.getCode() != -1) {
                    cell.setClickable(true);
                    cell.setOnTouchListener(this);
                }
            }
        } else {
            for (DialPadCell cell : this.cells) {
                cell.setClickable(false);
                cell.setOnTouchListener(null);
            }
        }
    }

    /**
     * 设置点击时是否提示
     * @param enabled 允许提示
     */
    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }
}
