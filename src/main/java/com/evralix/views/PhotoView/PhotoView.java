/*
 * Draws the picture through the product of two matrices. baseMatrix fits and centres the drawable
 * in the padded view, and suppMatrix holds the user's zoom and pan on top of it. The gesture
 * listeners change suppMatrix, then applyMatrix multiplies the two and shifts the result: centred
 * on any axis where the picture is smaller than the view, with no edge gap on any axis where it is
 * larger. A new drawable or a changed frame resets both matrices and discards the zoom, and every
 * touch is consumed here.
 */
package com.evralix.views.PhotoView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture view that fits the picture to the view and lets it be zoomed (pinch, or double tap to
 * switch between fit and DOUBLE_TAP_SCALE) and, when zoomed, moved with one finger.
 */
public class PhotoView extends ImageView {

    /**
     * Bounds for suppMatrix's scale, which keeps the zoom between the fitted size (1) and four
     * times it.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix takes effect only under the MATRIX scale type, so that type is set on
        // ImageView here.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Clamps the step so the result lands exactly on a limit. For example, at scale 3
                // a factor of 2 becomes 4/3, ending at 4.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed picture snaps back to fit, and a fitted one zooms to DOUBLE_TAP_SCALE
                // about the tapped point.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    // setScale replaces the earlier matrix, so the zoom becomes exactly
                    // DOUBLE_TAP_SCALE with no earlier pan.
                    suppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning happens only while zoomed. The distances are the finger's movement since
                // the last call, and they are negated so the picture follows the finger.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps become clicks, so an OnClickListener still works even though
                // onTouchEvent consumes every event.
                return performClick();
            }
        });
    }

    /** Zoom relative to the fitted picture. */
    private float getScale() {
        // Reads only the x scale. suppMatrix only ever gets uniform scales and translations, so
        // this one value is the zoom.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Only a real change of position or size resets, so repeated layouts with the same frame
        // keep the zoom.
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    private void resetMatrix() {
        if (suppMatrix == null) {
            // Called from the ImageView constructor before the fields exist.
            return;
        }
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable that has a size, or before the view has room, baseMatrix stays the
        // identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            // CENTER keeps the aspect ratio and centres the picture. For example, 2000x1000 in a
            // 1000x1000 area becomes 1000x500 with 250 px above and below.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the zoomed picture covering the view where it is larger than the view. */
    private void applyMatrix() {
        // Base comes first and supp second, so the zoom and pan work in view coordinates on the
        // already fitted picture.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int vw = getWidth();
            int vh = getHeight();
            float dx = 0;
            float dy = 0;
            if (rect.width() <= vw) {
                // A picture narrower than the view is centred. For example, 600 px wide in a 1000
                // px view with its left edge at 100 gets dx = 200 - 100 = 100, moving the left
                // edge to 200.
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction also goes into suppMatrix, so the next gesture starts from the
            // corrected position and corrections do not pile up.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch the tap and scroll detector is skipped, so a two-finger zoom is not also
        // read as a pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Only while zoomed is the parent, such as a pager, kept from taking the moves; at fit
        // size it may still take them.
        if (getScale() > 1f) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Consuming every event keeps the detectors receiving the whole gesture, from down to up.
        return true;
    }
}
