// Stand-in for the TriStateToggleButton library (it.beppi.tristatetogglebutton_library): a small
// working three-state toggle View. A click moves it to the next state (off, mid, on, off...) and
// tells the listener; it is drawn as a rounded track, coloured per state, with a knob at the
// left, middle or right.
package it.beppi.tristatetogglebutton_library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TriStateToggleButton extends View {

    public enum ToggleStatus {
        off, mid, on
    }

    public interface OnToggleChanged {
        void onToggle(ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue);
    }

    private static final int OFF_COLOR = 0xFFFFFFFF;
    private static final int MID_COLOR = 0xFFBDBDBD;
    private static final int ON_COLOR = 0xFF4EBA6F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private ToggleStatus toggleStatus = ToggleStatus.off;
    private int offBorderColor = 0xFFDADBDA;
    private int spotColor = 0xFFFFFFFF;
    private OnToggleChanged onToggleChanged;

    public TriStateToggleButton(Context context) {
        this(context, null);
    }

    public TriStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public ToggleStatus getToggleStatus() {
        return toggleStatus;
    }

    /** Sets the state without telling the listener. */
    public void setToggleStatus(ToggleStatus status) {
        toggleStatus = status;
        invalidate();
    }

    public void setToggleOn() {
        setToggleStatus(ToggleStatus.on);
    }

    public void setToggleMid() {
        setToggleStatus(ToggleStatus.mid);
    }

    public void setToggleOff() {
        setToggleStatus(ToggleStatus.off);
    }

    /** Turns it on and tells the listener. */
    public void toggleOn() {
        setToggleStatus(ToggleStatus.on);
        notifyToggle();
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        this.onToggleChanged = onToggleChanged;
    }

    public void setOffBorderColor(int color) {
        offBorderColor = color;
        invalidate();
    }

    public void setSpotColor(int color) {
        spotColor = color;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setToggleStatus(ToggleStatus.values()[(toggleStatus.ordinal() + 1) % 3]);
        notifyToggle();
        return super.performClick();
    }

    private void notifyToggle() {
        if (onToggleChanged != null) {
            onToggleChanged.onToggle(toggleStatus, toggleStatus == ToggleStatus.on, toggleStatus.ordinal());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (25 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = getResources().getDisplayMetrics().density * 1.5f;
        track.set(border, border, getWidth() - border, getHeight() - border);
        float radius = track.height() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(toggleStatus == ToggleStatus.on ? ON_COLOR : toggleStatus == ToggleStatus.mid ? MID_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        float knobX = toggleStatus == ToggleStatus.off ? track.left + radius
                : toggleStatus == ToggleStatus.mid ? track.centerX() : track.right - radius;
        paint.setColor(spotColor);
        canvas.drawCircle(knobX, track.centerY(), radius - border, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(offBorderColor);
        if (toggleStatus == ToggleStatus.off) {
            canvas.drawRoundRect(track, radius, radius, paint);
        }
        canvas.drawCircle(knobX, track.centerY(), radius - border, paint);
    }
}
