/*
 * Lets the user place a floor image by rotating it with a seek bar and resizing it by dragging
 * four corner handles, then reports the placement as rotated corner points and an angle.
 * onFinishInflate must run first: it inflates the layout, binds every child view and wires the
 * listeners, and the public methods rely on those fields. The seek bar and the drag listener both
 * change img and then reposition the handles through calculateDragPoint, which rotates each corner
 * of img about its center. setImage sizes and loads the bitmap, and getPoints and getFloorRotation
 * read the final placement.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.MapUtils;

/**
 * View used for add floor logic
 */
public class AddFloorView extends FrameLayout {

    /**
     * Rotated together with img by the seek bar; its unrotated bounds supply the corners returned
     * by getPoints.
     */
    private View dotsBackgroundView;
    private AspectImageView img;
    /**
     * Corner handles: calculateDragPoint moves their centers onto the rotated corners of img, and
     * each handle's id picks its resize rule in dragPointsListener.
     */
    private ImageView leftTop, leftBottom, rightTop, rightBottom;
    private SeekBar rotationSeekbar;
    private RelativeLayout imgparent;
    //Last touch point of a drag handle
    private final PointF lastImageTouchPoint = new PointF();

    public AddFloorView(Context context) {
        super(context);
    }

    public AddFloorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddFloorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddFloorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated with attachToRoot false so the children can be looked up and wired on the
        // returned view before addView attaches it at the end.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_add_floor, this, false);
        img = view.findViewById(R.id.img);
        leftTop = view.findViewById(R.id.leftTop);
        leftBottom = view.findViewById(R.id.leftBottom);
        rightTop = view.findViewById(R.id.rightTop);
        rightBottom = view.findViewById(R.id.rightBottom);
        rotationSeekbar = view.findViewById(R.id.rotationSeekbar);
        imgparent = view.findViewById(R.id.imageparent);
        dotsBackgroundView = view.findViewById(R.id.dotsBackgroundView);

        leftTop.setOnTouchListener(dragPointsListener);
        leftBottom.setOnTouchListener(dragPointsListener);
        rightTop.setOnTouchListener(dragPointsListener);
        rightBottom.setOnTouchListener(dragPointsListener);

        rotationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shifted by 180 so the midpoint means no rotation: progress 180 gives
                // 0 degrees, 270 gives 90 and 0 gives -180. The same angle goes to
                // dotsBackgroundView to keep it aligned with img.
                img.setRotation(progress - 180);
                dotsBackgroundView.setRotation(progress - 180);
                // The handles must follow the rotated corners, so they are recomputed on every
                // change.
                calculateDragPoint();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        addView(view);
    }

    //Drag one of image corners to resize it
    private View.OnTouchListener dragPointsListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The start point is stored so each move event yields an incremental delta.
                lastImageTouchPoint.set(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float deltaX = event.getX() - lastImageTouchPoint.x;
                float deltaY = event.getY() - lastImageTouchPoint.y;
                float rotation = img.getRotation();
                // Past ±135 degrees the image is upside down, so the drag is reversed and the
                // rotation is taken 180 degrees nearer to zero.
                if (rotation > 135 || rotation < -135) {
                    deltaX = -deltaX;
                    deltaY = -deltaY;
                    rotation -= Math.signum(rotation) * 180;
                }
                // Starts from the current size, and each handle adds or subtracts the delta so
                // that dragging away from the center grows the image. Example at rotation 0:
                // moving leftTop 10 px left (deltaX -10) adds 10 to the width.
                float newWidth = img.getWidth();
                float newHeight = img.getHeight();
                if (v.getId() == R.id.leftTop) {
                    // Within ±45 degrees, screen X and Y change width and height directly. Beyond
                    // that the axes swap, and the signs depend on the direction of the turn. A
                    // rotation of exactly 45 counts as a positive turn.
                    if(!(rotation < 45 && rotation > -45)){
                        // Example for leftTop at rotation 90: dragging 10 px up (deltaY -10) adds
                        // 10 to the width, because screen Y now runs along the image width.
                        if(rotation >= 45){
                            newWidth -= deltaY;
                            newHeight += deltaX;

                        }else{
                            newWidth += deltaY;
                            newHeight -= deltaX;
                        }
                    }else{
                        newWidth -= deltaX;
                        newHeight -= deltaY;
                    }

                } else if (v.getId() == R.id.leftBottom) {
                    if(!(rotation < 45 && rotation > -45)){
                        if(rotation >= 45){
                            newWidth -= deltaY;
                            newHeight -= deltaX;

                        }else{
                            newWidth += deltaY;
                            newHeight += deltaX;
                        }
                    }else{
                        newWidth -= deltaX;
                        newHeight += deltaY;
                    }
                } else if (v.getId() == R.id.rightTop) {
                    if(!(rotation < 45 && rotation > -45)){
                        if(rotation >= 45){
                            newWidth += deltaY;
                            newHeight += deltaX;
                        }else{
                            newWidth -= deltaY;
                            newHeight -= deltaX;
                        }
                    }else{
                        newWidth += deltaX;
                        newHeight -= deltaY;
                    }
                } else if (v.getId() == R.id.rightBottom) {
                    if(!(rotation < 45 && rotation > -45)){
                        if(rotation >= 45){
                            newWidth += deltaY;
                            newHeight -= deltaX;
                        }else{
                            newWidth -= deltaY;
                            newHeight += deltaX;
                        }
                    }else{
                        newWidth += deltaX;
                        newHeight += deltaY;
                    }
                }

                // Both sides are clamped to at least 64 px, so a handle cannot shrink the image
                // below that size.
                if (newWidth < 64.0F)
                    newWidth = 64.0F;
                if (newHeight < 64.0F)
                    newHeight = 64.0F;

                RelativeLayout.LayoutParams newLayoutParams
                        = new RelativeLayout.LayoutParams((int) newWidth, (int) newHeight);
                // The image stays centered in its parent, so a size change is spread over both
                // sides instead of following the dragged corner alone.
                newLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                img.setLayoutParams(newLayoutParams);
                // Reset after each move so the next delta is measured from here, not from the
                // ACTION_DOWN point.
                lastImageTouchPoint.set(event.getX(), event.getY());
                // Deferred with post because getWidth and getHeight do not reflect the new layout
                // params until a layout pass, so reading them at once would place the handles at
                // the old size.
                img.post(new Runnable() {
                    @Override
                    public void run() {
                        calculateDragPoint();
                    }
                });
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Reports the finished gesture as a click, as Android expects from a custom touch
                // handler for accessibility.
                v.performClick();
            }
            // Consuming every event, ACTION_DOWN included, is what keeps ACTION_MOVE events coming
            // to this handle.
            return true;
        }
    };

    /**
     * Calculate rotated drag point
     */
    private void calculateDragPoint(){
        // Each corner is taken relative to the center of img, rotated by the standard 2D rotation
        // and shifted back. The offset reduces to minus half the width and height: for a 200x100
        // image at 90 degrees, the left-top offset (-100, -50) becomes (50, -100) from the center.
        // getWidth()/2 is integer division, so odd sizes round down.
        float tempX = img.getX()
                - (img.getX() + img.getWidth() / 2);
        float tempY = img.getY()
                - (img.getY() + img.getHeight() / 2);

        double angle = (float) Math.toRadians(img.getRotation());
        double x = tempX * Math.cos(angle) - tempY * Math.sin(angle)
                + (img.getX() + img.getWidth() / 2);
        double y = tempX * Math.sin(angle) + tempY * Math.cos(angle)
                + (img.getY() + img.getHeight() / 2);


        // Subtracting half the handle's size centers the handle on the corner instead of putting
        // its top-left there.
        leftTop.setX(((float) x - leftTop.getWidth() / 2));
        leftTop.setY(((float) y - leftTop.getHeight() / 2));

        tempX = img.getX()
                - (img.getX() + img.getWidth() / 2);
        tempY = img.getY() + img.getHeight()
                - (img.getY() + img.getHeight() / 2);

        x = tempX * Math.cos(angle) - tempY * Math.sin(angle)
                + (img.getX() + img.getWidth() / 2);
        y = tempX * Math.sin(angle) + tempY * Math.cos(angle)
                + (img.getY() + img.getHeight() / 2);

        leftBottom.setX(((float) x - leftBottom.getWidth() / 2));
        leftBottom.setY(((float) y - leftBottom.getHeight() / 2));

        tempX = img.getX() + img.getWidth()
                - (img.getX() + img.getWidth() / 2);
        tempY = img.getY()
                - (img.getY() + img.getHeight() / 2);

        x = tempX * Math.cos(angle) - tempY * Math.sin(angle)
                + (img.getX() + img.getWidth() / 2);
        y = tempX * Math.sin(angle) + tempY * Math.cos(angle)
                + (img.getY() + img.getHeight() / 2);

        rightTop.setX(((float) x - rightTop.getWidth() / 2));
        rightTop.setY(((float) y - rightTop.getHeight() / 2));

        tempX = img.getX() + img.getWidth()
                - (img.getX() + img.getWidth() / 2);
        tempY = img.getY() + img.getHeight()
                - (img.getY() + img.getHeight() / 2);

        x = tempX * Math.cos(angle) - tempY * Math.sin(angle)
                + (img.getX() + img.getWidth() / 2);
        y = tempX * Math.sin(angle) + tempY * Math.cos(angle)
                + (img.getY() + img.getHeight() / 2);

        rightBottom.setX(((float) x - rightBottom.getWidth() / 2));
        rightBottom.setY(((float) y - rightBottom.getHeight() / 2));
    }

    public void setImage(final Bitmap image){

        int w = image.getWidth();
        int h = image.getHeight();
        // The square side is the bitmap's shorter side clamped to 100..300 px: 1200x800 gives 300,
        // 50x80 gives 100 and 150x200 gives 150.
        int size = Math.min(Math.max(Math.min(w, h), 100), 300);

        RelativeLayout.LayoutParams newLayoutParams
                = new RelativeLayout.LayoutParams(size, size);
        newLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        img.setLayoutParams(newLayoutParams);
        img.setImageBitmap(image);
        img.setAspect(image.getWidth(), image.getHeight());
    }

    /**
     * Returns the left-top, left-bottom and right-top corners of dotsBackgroundView's unrotated
     * bounds, in that order, each passed to MapUtils.rotate about the center of imgparent with
     * img's rotation. The seek bar gives dotsBackgroundView the same angle, so this is the angle
     * shown on screen; the fourth corner is left out.
     */
    public android.graphics.Point[] getPoints(){
        Point lt = new Point((int)dotsBackgroundView.getX(), (int)dotsBackgroundView.getY());
        Point lb = new Point((int)dotsBackgroundView.getX(), (int)dotsBackgroundView.getY() + dotsBackgroundView.getHeight());
        Point rt = new Point((int)dotsBackgroundView.getX() + dotsBackgroundView.getWidth(),(int)dotsBackgroundView.getY());
        // Half the parent's size is taken by a right shift, which rounds down for odd sizes: 301
        // gives 150.
        Point center = new Point(imgparent.getWidth() >> 1, imgparent.getHeight() >> 1);
        lt = MapUtils.rotate(lt, center,  img.getRotation());
        lb = MapUtils.rotate(lb, center,  img.getRotation());
        rt = MapUtils.rotate(rt, center,  img.getRotation());
        return new android.graphics.Point[]{lt, lb, rt};
    }

    public float getFloorRotation(){
        // Degrees as applied by the seek bar, that is progress minus 180.
        return img.getRotation();
    }
}
