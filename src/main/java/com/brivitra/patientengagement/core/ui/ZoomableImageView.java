package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Class ZoomableImageView
 * A super class for enabling image zooming features
 */
public class ZoomableImageView extends AppCompatImageView {
    private static final float MIN_SCALE_DEFAULT = 1f;
    private static final float MAX_SCALE_DEFAULT = 10f;

    private Matrix _matrix;
    private PointF _lastTouch; //Records the last position of touch in pixels
    //Enumerator to indicate the ImageView status
    public enum TouchType {NONE(0), DRAG(1), ZOOM(2);
        private int _value;

        TouchType(int value){ _value = value; }
        public int getValue() { return _value; }

        /**
         * Any value without a matching constant maps to NONE.
         */
        public static TouchType getEnum(int value) {
            for (TouchType v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return NONE;
        }
    }

    private TouchType _touchType;

    //Detector for the pinch action
    private ScaleGestureDetector _scaleDetector;

    //Variable for scale
    private float _minScale; //Minimum scale
    private float _maxScale; //Maximum scale
    private float _originalScale; //Original scale after resizing of ImageView
    private float _currentScale; //Current scale value
    /**
     * Holds the 9 values of the 3x3 matrix; MTRANS_X and MTRANS_Y are read from it.
     */
    private float[] _criticPoints; //Buffer for the matrix values
    private float _originalBitmapWidth; //Original bitmap width  after resizing of ImageView
    private float _originalBitmapHeight; //Original bitmap height  after resizing of ImageView
    /**
     * _right and _bottom are how far the scaled image overhangs the right and bottom edges. They
     * are set only in onScale, so they stay 0 until the first pinch.
     */
    private float _right; //Value used for recording maxTranslationX
    private float _bottom; //Value used for recording maxTranslationY

    //Constructors
    public ZoomableImageView(Context context){
        super(context);
        init(context);
    }

    /**
     * Constructor of ZoomableImageView
     * @param context Inherited
     * @param attrs Inherited, not used
     */
    public ZoomableImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor of ZoomableImageView
     * @param context Inherited
     * @param attrs Inherited, not used
     * @param defStyleAttr Inherited, not used
     */
    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);   }

    //Initialize all the variables
    private void init(Context context){
        super.setClickable(true);
        //Enable the pinch event
        _scaleDetector = new ScaleGestureDetector(context, new ZoomableImageView.ScaleListener());

        //Initialize matrix and relative value
        _touchType = TouchType.NONE;
        _lastTouch = new PointF();
        _minScale = MIN_SCALE_DEFAULT;
        _maxScale = MAX_SCALE_DEFAULT;
        _originalScale = MIN_SCALE_DEFAULT;
        _currentScale = MIN_SCALE_DEFAULT;
        _matrix = new Matrix();
        _criticPoints = new float[9];

        //Default interface
        this.setImageMatrix(_matrix);
        // MATRIX scale type is required for setImageMatrix to take effect.
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * onMeasure
     * Function for displaying image
     * @param widthMeasureSpec  Inherited, not used
     * @param heightMeasureSpec  Inherited, not used
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure, so any relayout throws away the zoom and pan and fits the image
        // again.
        setScaleAndMatrix();
    }

    //Function for initializing the scaling parameters
    private void setScaleAndMatrix(){
        int bitmapWidth = getBitmapWidth();
        int bitmapHeight = getBitmapHeight();

        //Exit if there is no wideth/height
        if(bitmapWidth <= 0 || bitmapHeight <= 0){
            return; }

        //Initialize the dispaly size of bitmap
        float imageViewWidth = getMeasuredWidth();
        float imageViewHeight = getMeasuredHeight();
        // Fit inside the view: a 1080x1920 view with a 2160x1080 bitmap gives min(0.5, 1.78) =
        // 0.5. The image shows at 1080x540 and is shifted down by (1920-540)/2 = 690.
        _originalScale = Math.min(imageViewWidth/bitmapWidth, imageViewHeight/bitmapHeight);
        // Each measure takes the min or max with the previous bound, so these bounds only ever
        // widen.
        _minScale = Math.min(_minScale, MIN_SCALE_DEFAULT);
        _maxScale = Math.max(_maxScale, _originalScale);

        //Resize the image to fit the screen
        _matrix.setScale(_originalScale, _originalScale);
        // _currentScale is relative to the fitted size: 1 is fit, and 2 is twice the fitted size.
        _currentScale = 1f;
        _originalBitmapWidth = _originalScale * bitmapWidth;
        _originalBitmapHeight = _originalScale*bitmapHeight;

        //Set all the information into the matrix and release
        _matrix.postTranslate((imageViewWidth - _originalBitmapWidth)/2,
                (imageViewHeight - _originalBitmapHeight)/2);
        this.setImageMatrix(_matrix);
    }

    //Resets the scale and matrix to fit the view
    public void resetScaleAndMatrix() {
        this.setScaleAndMatrix();
    }

    /**
     * onTouchEvent
     * Function for touch event of image
     * @param motionEvent The motion event from screen
     * @return Always true, the event is consumed
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){
        _scaleDetector.onTouchEvent(motionEvent);
        PointF currentTouch = new PointF(motionEvent.getX(), motionEvent.getY());
        // Masking with 0xFF drops the pointer index bits, so POINTER_DOWN and POINTER_UP match for
        // any finger.
        switch (motionEvent.getAction() & 0xFF){
            case MotionEvent.ACTION_MOVE:
                // Panning happens only while _currentScale exceeds _minScale.
                if(_touchType == TouchType.DRAG && _currentScale > _minScale) {
                    float dx = currentTouch.x - _lastTouch.x;
                    float dy = currentTouch.y - _lastTouch.y;

                    //Update matrix
                    postTranslate(dx, dy);
                    _lastTouch.set(currentTouch.x, currentTouch.y);
                }
                this.setImageMatrix(_matrix);
                break;
            case MotionEvent.ACTION_DOWN:
                _lastTouch.set(motionEvent.getX(), motionEvent.getY());
                _touchType = TouchType.DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to ZOOM, so MOVE events stop panning during a pinch.
                _lastTouch.set(motionEvent.getX(), motionEvent.getY());
                _touchType = TouchType.ZOOM;
                this.setImageMatrix(_matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Falls through to default. Lifting any finger sets NONE, so a remaining finger cannot
            // pan until a new ACTION_DOWN.
            case MotionEvent.ACTION_UP:
                //Re-translate after the pinch action
                if (_touchType == TouchType.ZOOM) {
                    // A zero translation still runs the clamp, which pulls the image back inside
                    // the view after a pinch.
                    this.postTranslate(0,0);
                }
                _touchType = TouchType.NONE;
            default:
                break;
        }
        this.setImageMatrix(_matrix);
        return true;
    }

    /**
     * Private function postTranslate
     * Function for handling scrolling
     * @param dx The distance on x axis
     * @param dy The distance on y axis
     */
   private void postTranslate(float dx, float dy){
        float transX;
        float transY;
        //Get the size of current bitmap
        float currentWidth = Math.round(_originalBitmapWidth *_currentScale);
        float currentHeight = Math.round(_originalBitmapHeight*_currentScale);
        _matrix.getValues(_criticPoints);
        transX = _criticPoints[Matrix.MTRANS_X];
        transY = _criticPoints[Matrix.MTRANS_Y];

        //Limit the scrolling in displaying region
        if(currentWidth > getWidth()){
            dx = dx + transX > 0? -transX: dx + transX < -_right ? -_right -transX: dx;
        }else{
            dx = -transX + ((getWidth() - currentWidth))/2;
        }

        if(currentHeight > getHeight()){
            dy = dy + transY > 0? -transY: dy + transY < -_bottom ? -_bottom - transY : dy;
        }else{
            dy = -transY + ((getHeight() - currentHeight))/2;
        }

        //Apply the translation
        _matrix.postTranslate(dx, dy);
    }

    private int getBitmapWidth(){
        int width = 0;
        Drawable drawable = getDrawable();
        if(drawable != null){
            width = drawable.getIntrinsicWidth();
        }
        return width;
    }

    private int getBitmapHeight(){
        int height = 0;
        Drawable drawable = getDrawable();
        if(drawable != null){
            height = drawable.getIntrinsicHeight();
        }
        return height;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            _touchType = TouchType.ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float newScale = _currentScale * factor;

            //Prevent zooming exceeding max min value
            if(newScale >= _maxScale || newScale <= _minScale){
                return true;
            }
            _currentScale = newScale;

            float pivotX;
            float pivotY;
            int imageViewWidth = getWidth();
            int imageViewHeight = getHeight();
            // Negative when the scaled image is narrower or shorter than the view. In that case
            // postTranslate centres it instead of using these values.
            _right = _originalBitmapWidth * _currentScale - imageViewWidth;
            _bottom = _originalBitmapHeight * _currentScale - imageViewHeight;
            float width = _originalBitmapWidth * _currentScale;
            float height = _originalBitmapHeight * _currentScale;
            // While the scaled image fits along an axis, scaling about the view's centre keeps it
            // centred. Otherwise the pinch focus point stays fixed.
            pivotX = width<=imageViewWidth ? imageViewWidth/2f : detector.getFocusX();
            pivotY = height<=imageViewHeight ? imageViewHeight/2f : detector.getFocusY();

            _matrix.postScale(factor, factor, pivotX, pivotY);
            return true;
        }
    }
}
