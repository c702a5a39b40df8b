/*
 * Base ViewGroup that sends every touch event through a GestureDetector and turns each gesture
 * callback into an overridable onMy* hook. It also runs an animated scroll driven by a Scroller:
 * smoothScrollTo starts a linear Scroller, and computeScroll moves the view toward the Scroller's
 * position on each redraw. When the animation ends, completeScroll snaps to the final X, clears
 * mScrolling and calls the scrollFinish hook; ScrollStart runs just before the Scroller starts.
 * Screen density is read once into static fields shared by all instances. Subclasses supply child
 * placement, since onLayout here positions nothing.
 */
package com.fenvatix.patiread.base.set;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class myBaseView extends ViewGroup {
    public static int anchorLeft1 = 100;
    public static int anchorLeft2 = 200;
    protected static int anchorTitleHeight = 50;
    protected static int anchorTitleButtonRight = 68;
	/**
	 * Screen density, 0 until the first instance reads it; because it is static, every later
	 * instance reuses the value instead of reading it again.
	 */
	public static float scale = 0;

    protected static int mGalleryWidth;
    protected static int left_space;
    protected static int right_space;
    public static final int PhysicalDimensions_Big = 0;
    public static final int PhysicalDimensions_Middle = 1;
    public static final int PhysicalDimensions_Small = 2;
	protected int currentDimensionIndex;
	
	static DisplayMetrics dm;
	protected static int displayWidth;
	protected static int displayHeight;
	protected static int needOFFSETPath = 0;    
	protected static boolean isLANDSCAPE = false;	
	
	private Animation TranslateAnimation;
	protected final boolean DEBUG = false;	
    protected String TAG;
    protected GestureDetector mGestureDetector;
    protected static final int RightDirection = -1;
    protected static final int LeftDirection = 1;
	protected static final int NoDirection = 0;
    
    /**
     * The Scroller that computeScroll and completeScroll read; it starts as the accelerating
     * scroller, and smoothScrollTo switches it to the linear one.
     */
    public Scroller mScroller;
    protected int mFlingDirection;
    protected Scroller mIinearScroller;
    protected Scroller mAccelerateScroller;
    protected Scroller mDeceleraScroller;

    protected Interpolator mBounceInterpolater ;
    protected Interpolator mDecelerateInterpolater ;
    protected Interpolator mAccelerateInterpolator ; 
    protected Interpolator mIinearInterpolator ;
    protected Interpolator mCycleInterpolator;  

    
    protected float mLastMotionY;	
    protected float mLastMotionX;
    protected int leftwidht ;
    /**
     * Length in milliseconds of each smoothScrollTo animation.
     */
    protected int duration = 450;
    
    protected boolean mScrollingCacheEnabled;
    public boolean mScrolling;
    
    protected int mChildHeightMeasureSpec;
    protected int mChildWidthMeasureSpec;       
    
    protected int galleryShdowWidth = 11;
    protected int galldryTosRadio = 3;
    protected int backgroundTopPadding = 48;

    protected final int swipe_min_distance = 50;        
    protected final int swipe_max_off_path = 250;   
    protected final int swipe_threshold_veloicty = 100; 

    protected static final boolean USE_CACHE = false;

	protected int mViewPaddingWidth = 0;      
    protected int mAnimationDuration = 600;          
	protected float mSnapBorderRatio = 0.5f; 
	
    protected boolean mIsDragging = false;	
    protected MotionEvent firstEvent; 			      
     float mCurrentOffset = 0; 
    public long mScrollTimestamp = 0; 	        
    
    public myBaseView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	initBaseView();  
    }
    
    public myBaseView(Context context) {
    	super(context);   
    	initBaseView();  
    }
    
    private void initBaseView(){

    	// The listener forwards each gesture to the onMy* methods, so subclasses change gesture
    	// handling by overriding those methods rather than this inner class.
    	mGestureDetector = new GestureDetector(new FlingGestureDetector());  		  
        mBounceInterpolater = new BounceInterpolator();
        mDecelerateInterpolater = new DecelerateInterpolator(); 	                	
        mAccelerateInterpolator = new AccelerateInterpolator(0.8f);       
        mIinearInterpolator = new LinearInterpolator();
        //滚动方式：均匀滚动   锁定效果
        mIinearScroller = new Scroller(getContext());
        
        // The accelerating and decelerating scrollers reuse the interpolators built above.
        mAccelerateScroller = new Scroller(getContext(),mAccelerateInterpolator);
        mDeceleraScroller = new Scroller(getContext(), mDecelerateInterpolater); 	                
        mScroller = mAccelerateScroller;       		       
		
		currentDimensionIndex = DisplayUtil.getPhysicalDimensions(getContext());
		// Density is read only while scale is still 0, so later instances skip this block; the
		// cast means the first instance's context must be an Activity, or a ClassCastException is
		// thrown.
		if(myBaseView.scale == 0){
	        dm = new DisplayMetrics();  
	        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        scale = dm.density; 	       
	        int widthPixels = dm.widthPixels;
	        int heightPixels = dm.heightPixels;
		}
			
    }  
    
    public void endScroll() {       		  
        mCurrentOffset = 0;        
        mScrollTimestamp = 0;            
    }    
          
    
    /**
     * Animates from the current scroll position to (x, y) over duration ms and returns true; it
     * returns false with no animation when there are no children or the view is already there. For
     * example, at scroll X 0 asked for 300, dx is 300 and the linear Scroller runs from 0 to 300
     * in 450 ms.
     */
    public boolean smoothScrollTo(int x, int y) {

        if (getChildCount() == 0) {          
            setScrollingCacheEnabled(false);
            return false;
        }

		int sx = getScrollX();
		int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        // Set before the zero-distance check because completeScroll returns early unless
        // mScrolling is true; this way scrollFinish still runs when no movement is needed.
        mScrolling = true ;       
  
        if (dx == 0 && dy == 0) {
            completeScroll();
            return false;
        }
        
        mScroller = mIinearScroller;
   
        ScrollStart();        
        setScrollingCacheEnabled(true);                
        
        mScroller.startScroll(sx, sy, dx, dy,duration);
        // The redraw makes the framework call computeScroll, which advances the animation.
        invalidate();

        return true;
    }    
    
	/**
	 * The framework calls this during each draw. Each call moves the view to the Scroller's
	 * current point and posts another redraw until the Scroller finishes, then hands off to
	 * completeScroll.
	 */
	public void computeScroll() {          
		if (mScroller.isFinished()) {
			completeScroll();
			return;		
		}
        
		// 这句话很重要， 更新scroller位置。
        if (mScroller.computeScrollOffset()) {
            int sx = getScrollX();
            int sy = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();   
            if (sx != x || sy != y) {
                scrollTo(x, y);
            }   
            // Posting another redraw keeps the frame loop going until the Scroller reports it is
            // finished.
            postInvalidate();
        }

	}
	  
    protected void completeScroll() {                     
    	// Guarded by mScrolling so the finish steps run once per animation, even though
    	// computeScroll calls this on every draw after the Scroller is finished.
    	if(mScrolling == false){
            return ;
    	}
    
        mScrolling = false ;
        
        setScrollingCacheEnabled(false);         
        // abortAnimation moves the Scroller to its final position, so getCurrX below gives the end
        // X; the Y position is set to 0 when snapping.
        mScroller.abortAnimation();         
		int sx = getScrollX();
		int x = mScroller.getCurrX();
		if (sx != x){
		    scrollTo(x, 0);  
		}		
		scrollFinish();
		postInvalidate();
    }
    
    /**
     * Hook run at the end of completeScroll, after the view reaches its final X; it is empty here.
     */
    protected void scrollFinish(){
    	
    }
    
    /**
     * Hook run by smoothScrollTo just before the Scroller starts; it is empty here.
     */
    protected void ScrollStart(){

    }
    
	
    protected void setScrollingCacheEnabled(boolean enabled) {
        if (mScrollingCacheEnabled != enabled) {
            mScrollingCacheEnabled = enabled;
        }
    }	
	
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	
    	return ;
    }
    
    

    /**
     * Hook called from dispatchTouchEvent on ACTION_UP or ACTION_CANCEL; it is empty here.
     */
    protected void onEndDrag(MotionEvent event) {
    	
    }
    
    /**
     * Adapts GestureDetector callbacks to this view's onMy* methods, passing each return value
     * through unchanged.
     */
    private class FlingGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {	
			 return onMyDown(e);
		}


		@Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {	

			 return onMyScroll(e1 ,e2, distanceX, distanceY);
        }
        
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {	
            
			return onMyFling(e1, e2, velocityX, velocityY);			
			
        }
        
        @Override
         public void onLongPress(MotionEvent e) {
            
        	 onMyLongPress(e);
        }

        @Override
         public void onShowPress(MotionEvent e) {
                 
	         onMyShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        
	         return onMySingleTapUp(e);
        } 
    }
    

    public void onMyShowPress(MotionEvent e) {        	      
    }
    
    public boolean onMyScroll(MotionEvent e1, MotionEvent e2, float distanceX,  float distanceY) {	    	
	     return true;
    }
    
    public boolean onMyFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
    }
    
    public void onMyLongPress(MotionEvent e) {
    }

    public boolean onMySingleTapUp(MotionEvent e) {
		return false;
    }
	
    public boolean onMyDown(MotionEvent e) {      	
		 return true;
    }
    
	/**
	 * Every event reaches the gesture detector before normal dispatch, so gestures are seen even
	 * when a child handles the touch.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
	    final int action = ev.getAction();   
	    
	    // The detector's result is ignored, so the onMy* return values do not decide whether this
	    // view consumes the touch.
	    mGestureDetector.onTouchEvent(ev);

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
         
 	    	onEndDrag(ev);
	     }
        
        
	    return super.dispatchTouchEvent(ev);
	}	

}
