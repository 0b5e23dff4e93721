package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock view. A drawn pattern is reported to the PatternLockListeners as the list of
 * dots in the order they were touched. View mode 0 shows the pattern as correct, 2 as wrong.
 */
public class PatternLockViewFixed extends View {

    public static final int DOT_COUNT = 3;
    public static final int MODE_CORRECT = 0;
    public static final int MODE_WRONG = 2;

    private final List<PatternLockListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>(DOT_COUNT * DOT_COUNT);
    private final boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inStealthMode = false;
    private boolean tactileFeedbackEnabled = true;
    private boolean inputInProgress = false;
    private int viewMode = MODE_CORRECT;
    private float touchX = -1;
    private float touchY = -1;

    public PatternLockViewFixed(Context context) {
        this(context, null);
    }

    public PatternLockViewFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void addPatternLockListener(PatternLockListener listener) {
        listeners.add(listener);
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        viewMode = MODE_CORRECT;
        invalidate();
        for (PatternLockListener listener : listeners) {
            listener.onPatternCleared();
        }
    }

    /**
     * The pattern as the digits of its dots, each dot numbered row * 3 + column: the top row
     * left to right gives "012".
     */
    public static String patternToString(PatternLockViewFixed view, List<Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Dot dot : pattern) {
            builder.append(dot.row * DOT_COUNT + dot.column);
        }
        return builder.toString();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    private Dot hitDot(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (column < 0 || column >= DOT_COUNT || row < 0 || row >= DOT_COUNT) {
            return null;
        }
        // Only the inner part of a cell hits its dot, so a diagonal stroke does not catch a neighbour.
        float radius = Math.min(w, h) * 0.35f;
        if (Math.abs(x - centerX(column)) > radius || Math.abs(y - centerY(row)) > radius) {
            return null;
        }
        return selected[row][column] ? null : Dot.of(row, column);
    }

    private void addDot(Dot dot) {
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                inputInProgress = true;
                for (PatternLockListener listener : listeners) {
                    listener.onPatternStarted();
                }
                // fall through: the touched dot is the first of the pattern
            case MotionEvent.ACTION_MOVE:
                if (inputInProgress) {
                    Dot dot = hitDot(event.getX(), event.getY());
                    if (dot != null) {
                        addDot(dot);
                    }
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inputInProgress) {
                    inputInProgress = false;
                    touchX = touchY = -1;
                    if (!pattern.isEmpty()) {
                        List<Dot> completed = new ArrayList<>(pattern);
                        for (PatternLockListener listener : new ArrayList<>(listeners)) {
                            listener.onPatternComplete(completed);
                        }
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                inputInProgress = false;
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(cellWidth(), cellHeight()) * 0.08f;
        int color = viewMode == MODE_WRONG ? Color.RED : Color.WHITE;
        boolean showPath = !inStealthMode || viewMode == MODE_WRONG;
        pathPaint.setColor(color);
        if (showPath && !pattern.isEmpty()) {
            Dot previous = null;
            for (Dot dot : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous.column), centerY(previous.row),
                            centerX(dot.column), centerY(dot.row), pathPaint);
                }
                previous = dot;
            }
            if (inputInProgress && touchX >= 0) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), touchX, touchY, pathPaint);
            }
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                dotPaint.setColor(showPath && selected[row][column] ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row),
                        showPath && selected[row][column] ? radius * 1.6f : radius, dotPaint);
            }
        }
    }

    /**
     * One dot of the grid, by row and column (0 to 2).
     */
    public static final class Dot {
        private static final Dot[][] DOTS = new Dot[DOT_COUNT][DOT_COUNT];

        static {
            for (int row = 0; row < DOT_COUNT; row++) {
                for (int column = 0; column < DOT_COUNT; column++) {
                    DOTS[row][column] = new Dot(row, column);
                }
            }
        }

        public final int row;
        public final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Dot of(int row, int column) {
            return DOTS[row][column];
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }
}
