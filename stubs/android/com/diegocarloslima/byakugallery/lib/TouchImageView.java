/*
 * Stand-in for byakugallery's TouchImageView (not served in any registry): an ImageView that pans on
 * drag, zooms on pinch up to a max scale and hands confirmed single taps to a listener. Image
 * matrix: screen = image point * scale + translation.
 */
package com.diegocarloslima.byakugallery.lib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed( MotionEvent e );
	}

	// The view's visible area, (0,0) to its size; empty until laid out.
	public final RectF mViewPort = new RectF();

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[ 9 ];
	private float mMaxScale = 1.0f;
	// Image point to centre once the view has a size; null when done.
	private Point mInitPoint;
	private OnImageViewTouchSingleTapListener mSingleTapListener;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public TouchImageView( Context context ) {
		this( context , null );
	}

	public TouchImageView( Context context , AttributeSet attrs ) {
		super( context , attrs );
		setScaleType( ScaleType.MATRIX );
		mGestureDetector = new GestureDetector( context , new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll( MotionEvent e1 , MotionEvent e2 , float dx , float dy ) {
				mMatrix.postTranslate( -dx , -dy );
				setImageMatrix( mMatrix );
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed( MotionEvent e ) {
				if( mSingleTapListener != null )
					mSingleTapListener.onSingleTapConfirmed( e );
				return true;
			}
		} );
		mScaleDetector = new ScaleGestureDetector( context , new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale( ScaleGestureDetector detector ) {
				float scale = getScale();
				float target = Math.max( getMinScale() , Math.min( mMaxScale , scale * detector.getScaleFactor() ) );
				mMatrix.postScale( target / scale , target / scale , detector.getFocusX() , detector.getFocusY() );
				setImageMatrix( mMatrix );
				return true;
			}
		} );
	}

	public void setSingleTapListener( OnImageViewTouchSingleTapListener listener ) {
		mSingleTapListener = listener;
	}

	public void setMaxScale( float maxScale ) {
		mMaxScale = maxScale;
	}

	// The given image point is centred at max scale by loadMatrixValues or, if the view has no size
	// yet, when it gets one.
	public void initPosition( Point imagePoint ) {
		mInitPoint = new Point( imagePoint );
	}

	// Builds the image matrix from the initial point; waits if the view has no size yet.
	public void loadMatrixValues() {
		if( mInitPoint == null || mViewPort.isEmpty() ) return;
		setPosition( mViewPort.width() / 2.0f - mInitPoint.x * mMaxScale ,
				mViewPort.height() / 2.0f - mInitPoint.y * mMaxScale );
	}

	// Sets max scale with translation (x, y): image point p then shows at p * maxScale + (x, y).
	public void moveToStation( int x , int y ) {
		setPosition( x , y );
	}

	private void setPosition( float x , float y ) {
		mInitPoint = null;
		mMatrix.setScale( mMaxScale , mMaxScale );
		mMatrix.postTranslate( x , y );
		setImageMatrix( mMatrix );
	}

	private float getScale() {
		mMatrix.getValues( mValues );
		return mValues[ Matrix.MSCALE_X ];
	}

	// Whole image fits the view, but never above max scale.
	private float getMinScale() {
		Drawable d = getDrawable();
		if( d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || mViewPort.isEmpty() )
			return mMaxScale;
		float fit = Math.min( mViewPort.width() / d.getIntrinsicWidth() , mViewPort.height() / d.getIntrinsicHeight() );
		return Math.min( mMaxScale , fit );
	}

	@Override
	protected void onSizeChanged( int w , int h , int oldw , int oldh ) {
		super.onSizeChanged( w , h , oldw , oldh );
		mViewPort.set( 0 , 0 , w , h );
		loadMatrixValues();
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		mScaleDetector.onTouchEvent( event );
		mGestureDetector.onTouchEvent( event );
		return true;
	}
}
