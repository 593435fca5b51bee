/*
 * Draws one sticker and turns one-finger touches into moves or rotate-and-scale gestures. Its pose
 * is held as a centre, a scale and a rotation, and updateMatrix rebuilds the Matrix from them.
 * onDraw and the hit tests all read that Matrix. The first draw after setDrawable places the
 * sticker, and until then touches are ignored. A touch that lands on the sticker deselects every
 * sibling sticker view and then selects this one.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.TextStrickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker that fills its container and draws one Drawable, centred at first. One finger on the
 * sticker moves it; one finger on the corner handle rotates and scales it about its centre. The
 * frame and handle are drawn only while selected.
 */
public class ClgSingleFingerView extends View {
    /**
     * The gesture chosen at ACTION_DOWN. It stays fixed until ACTION_UP or ACTION_CANCEL resets it
     * to NONE.
     */
    private static final int NONE = 0, MOVE = 1, ROTATE = 2;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * The handle's radius in pixels, 12 dp; for example 36 px at density 3.
     */
    private final float handleRadius;
    private Drawable drawable;
    private boolean placed, selected;
    private float centerX, centerY, scale = 1f, rotation;
    private int mode = NONE;
    /**
     * The pose at the start of a rotate gesture. Each move is measured against it rather than the
     * previous event, so small errors do not add up.
     */
    private float lastX, lastY, startDistance, startAngle, startScale, startRotation;

    public ClgSingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        this.handleRadius = 12 * density;
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setStrokeWidth(2 * density);
        this.framePaint.setColor(Color.WHITE);
        this.handlePaint.setColor(Color.WHITE);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Bounds centred on the origin put the drawable's centre at (centerX, centerY) after the
        // matrix. For example, a 200x100 drawable gets bounds -100,-50 to 100,50.
        this.drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight() / 2,
                drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
        // Clearing placed makes the next onDraw re-centre and re-size the sticker for the new
        // drawable.
        this.placed = false;
        invalidate();
    }

    public void select() {
        this.selected = true;
        invalidate();
    }

    public void deselect() {
        this.selected = false;
        invalidate();
    }

    // Centres the drawable once the view has a size, shrunk to at most half the view if larger.
    private void place() {
        int size = Math.max(this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
        this.centerX = getWidth() / 2f;
        this.centerY = getHeight() / 2f;
        // For example, a 1080x1920 view and an 800x600 drawable give size 800 and scale min(1,
        // 540/800) = 0.675. A drawable of 400 or less stays at scale 1.
        this.scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f / Math.max(1, size));
        this.rotation = 0;
        this.placed = true;
    }

    private void updateMatrix() {
        // The steps run in order: scale, then rotate about the origin, and only then move to the
        // centre. The drawable is centred on the origin, so it scales and turns about its own
        // centre.
        this.matrix.setScale(this.scale, this.scale);
        this.matrix.postRotate(this.rotation);
        this.matrix.postTranslate(this.centerX, this.centerY);
    }

    // The corners of the drawable in view coordinates: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        float w = this.drawable.getIntrinsicWidth() / 2f, h = this.drawable.getIntrinsicHeight() / 2f;
        float[] points = {-w, -h, w, -h, w, h, -w, h};
        // This maps the local corner points through the current matrix. Callers run updateMatrix
        // first so that the points match the pose drawn on screen.
        this.matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout the width is 0, and placing then would give a centre of 0,0 and a scale of
        // 0, so drawing waits.
        if (this.drawable == null || getWidth() == 0) {
            return;
        }
        if (!this.placed) {
            place();
        }
        updateMatrix();
        canvas.save();
        canvas.concat(this.matrix);
        this.drawable.draw(canvas);
        canvas.restore();
        if (this.selected) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                // The index wraps with % 8, so the fourth line joins the bottom-left corner back
                // to the top-left and closes the frame.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], this.framePaint);
            }
            // The handle sits on the bottom-right corner, the points at indexes 4 and 5.
            canvas.drawCircle(p[4], p[5], this.handleRadius, this.handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the first draw has placed the sticker its pose is not set, so touches fall through
        // to views underneath.
        if (this.drawable == null || !this.placed) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateMatrix();
                float[] p = corners();
                // The touch area is 1.5 times the handle's radius, so a touch 18 dp from the
                // corner still starts a rotate. The handle only counts while the sticker is
                // selected.
                if (this.selected && Math.hypot(x - p[4], y - p[5]) <= this.handleRadius * 1.5f) {
                    this.mode = ROTATE;
                    this.startDistance = (float) Math.hypot(x - this.centerX, y - this.centerY);
                    this.startAngle = angle(x, y);
                    this.startScale = this.scale;
                    this.startRotation = this.rotation;
                } else if (contains(x, y)) {
                    this.mode = MOVE;
                } else {
                    return false;
                }
                this.lastX = x;
                this.lastY = y;
                selectOnly();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == MOVE) {
                    this.centerX += x - this.lastX;
                    this.centerY += y - this.lastY;
                } else if (this.mode == ROTATE && this.startDistance > 0) {
                    // The scale grows in proportion to the finger's distance from the centre. For
                    // example, a start distance of 100 with startScale 0.5, dragged out to 150,
                    // gives 0.5 * 150 / 100 = 0.75.
                    this.scale = this.startScale * (float) Math.hypot(x - this.centerX, y - this.centerY) / this.startDistance;
                    // atan2 with screen y pointing down gives angles that grow clockwise, the same
                    // sense as postRotate. When the angle crosses ±180 the difference jumps by
                    // 360, which gives the same turn.
                    this.rotation = this.startRotation + angle(x, y) - this.startAngle;
                }
                this.lastX = x;
                this.lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.mode = NONE;
                return true;
            default:
                // Other actions, such as a second pointer, are claimed only while a gesture is in
                // progress.
                return this.mode != NONE;
        }
    }

    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - this.centerY, x - this.centerX));
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back through the inverse matrix makes the hit test work in the
        // drawable's local, unrotated space. That way the test follows the sticker's rotated
        // outline, not an axis-aligned box.
        this.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return Math.abs(point[0]) <= this.drawable.getIntrinsicWidth() / 2f
                && Math.abs(point[1]) <= this.drawable.getIntrinsicHeight() / 2f;
    }

    // A touched sticker becomes the selected one among its siblings.
    private void selectOnly() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            // The loop also deselects this view, and select() after the loop then selects it
            // again.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof ClgSingleFingerView) {
                    ((ClgSingleFingerView) parent.getChildAt(i)).deselect();
                }
            }
        }
        select();
    }
}
