/*
 * Draws a wheel of equal slices, one per LuckyItem, under a fixed red pointer at twelve o'clock,
 * and spins it so a chosen slice stops under that pointer. setData supplies the items and loads
 * their drawables, and setRound sets the extra whole turns. startLuckyWheelWithTargetIndex
 * animates the angle field, and each frame invalidates so onDraw repaints from it. The listener
 * gets the index when the animation ends.
 */
package com.telvitor.spinapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LuckyWheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<LuckyItem> items = new ArrayList<>();
    private final List<Drawable> icons = new ArrayList<>();
    /**
     * Stays 0 until setRound is called.
     */
    private int round;
    // How far the wheel has turned clockwise, in degrees; item i lies i slices clockwise from the pointer at the top.
    float angle;
    private LuckyRoundItemSelectedListener listener;

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<LuckyItem> data) {
        // The caller's list is kept, not copied. icons is rebuilt in the same order, so
        // icons.get(i) belongs to items.get(i) as they stand at this call.
        items = data;
        icons.clear();
        for (LuckyItem item : data) {
            icons.add(getContext().getDrawable(item.icon));
        }
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    public void startLuckyWheelWithTargetIndex(final int index) {
        float sweep = 360f / items.size();
        // The end value is round full turns plus the angle at which angle + index × sweep is a
        // whole number of turns, which puts the slice under the pointer. Example: 8 items, index
        // 3, round 2 gives sweep 45 and (360 − 135) % 360 = 225, so the end is 945, and 945 + 135
        // = 1080 = 3 × 360. For index 0 the modulo turns 360 into 0.
        ValueAnimator animator = ValueAnimator.ofFloat(angle % 360, round * 360 + (360 - index * sweep) % 360);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read only when the animation ends, so one set after the spin
                // started is still called. The index passed is the requested one, not one worked
                // out from the angle.
                if (listener != null) {
                    listener.LuckyRoundItemSelected(index);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        // The radius is 90% of half the smaller side, so the pointer top, radius/10 beyond the
        // rim, stays inside at 1.1 × 0.9 = 0.99 of that half side.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.9f;
        float sweep = 360f / items.size();
        RectF wheel = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 8);
        int iconSize = (int) (radius / 10);
        for (int i = 0; i < items.size(); i++) {
            LuckyItem item = items.get(i);
            // the canvas counts angles clockwise from three o'clock, the wheel from the pointer at twelve
            float middle = angle + i * sweep - 90;
            paint.setColor(item.color);
            // Starting half a slice before middle centres each slice on its middle angle.
            canvas.drawArc(wheel, middle - sweep / 2, sweep, true, paint);
            float cos = (float) Math.cos(Math.toRadians(middle)), sin = (float) Math.sin(Math.toRadians(middle));
            paint.setColor(Color.BLACK);
            // The label sits at 80% of the radius along the slice's middle and the icon at 55%;
            // the label is centred horizontally with its baseline on that point.
            canvas.drawText(item.topText, cx + cos * radius * 0.8f, cy + sin * radius * 0.8f, paint);
            Drawable icon = icons.get(i);
            int x = (int) (cx + cos * radius * 0.55f), y = (int) (cy + sin * radius * 0.55f);
            icon.setBounds(x - iconSize, y - iconSize, x + iconSize, y + iconSize);
            icon.draw(canvas);
        }
        // Drawn after the slices so it lies on top: a downward triangle whose base is radius/10
        // above the rim and whose tip reaches radius/10 inside it.
        Path pointer = new Path();
        pointer.moveTo(cx - radius / 10, cy - radius - radius / 10);
        pointer.lineTo(cx + radius / 10, cy - radius - radius / 10);
        pointer.lineTo(cx, cy - radius + radius / 10);
        pointer.close();
        paint.setColor(Color.RED);
        canvas.drawPath(pointer, paint);
    }
}
