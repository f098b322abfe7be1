// Stand-in for the ScratchView library's ScratchTextView, which is not served here (see README): a TextView
// whose text lies under a solid layer until it is scratched off. The scratched area is kept on a coarse grid
// of cells, wiped along the finger; once more than half of them are gone the layer clears and onRevealed is called.
package com.cooltechworks.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ScratchTextView extends TextView {
    private static final int GRID = 10;
    private static final float REVEAL_SHARE = 0.5f;
    private final boolean[][] scratched = new boolean[GRID][GRID];
    private final Paint layer = new Paint();
    private int scratchedCells;
    private boolean revealed;
    private float lastX, lastY;
    private IRevealListener revealListener;

    public interface IRevealListener {
        void onRevealed(ScratchTextView tv);

        void onRevealPercentChangedListener(ScratchTextView stv, float percent);
    }

    /**
     * Only the XML-inflation constructor exists in this stub, whereas the library's
     * ScratchTextView can also be built from code with a Context alone.
     */
    public ScratchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layer.setColor(Color.GRAY);
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        int before = scratchedCells;
        int steps = 1 + (int) (2 * GRID * Math.max(Math.abs(x - lastX) / getWidth(), Math.abs(y - lastY) / getHeight()));
        for (int i = 0; i <= steps; i++) {
            int column = (int) ((lastX + (x - lastX) * i / steps) * GRID / getWidth());
            int row = (int) ((lastY + (y - lastY) * i / steps) * GRID / getHeight());
            if (column >= 0 && column < GRID && row >= 0 && row < GRID && !scratched[row][column]) {
                scratched[row][column] = true;
                scratchedCells++;
            }
        }
        lastX = x;
        lastY = y;
        if (scratchedCells != before) {
            float share = scratchedCells / (float) (GRID * GRID);
            revealed = share > REVEAL_SHARE;
            invalidate();
            if (revealListener != null) {
                revealListener.onRevealPercentChangedListener(this, share);
                if (revealed) {
                    revealListener.onRevealed(this);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (revealed) {
            return;
        }
        float width = getWidth() / (float) GRID, height = getHeight() / (float) GRID;
        for (int row = 0; row < GRID; row++) {
            for (int column = 0; column < GRID; column++) {
                if (!scratched[row][column]) {
                    canvas.drawRect(column * width, row * height, (column + 1) * width, (row + 1) * height, layer);
                }
            }
        }
    }
}
