/*
 * A draggable floating ball sits over an activity's content. After an idle delay it slides half
 * out of view at the edge it touches and fades, and a plain tap opens a popup menu. Construction
 * wraps the view in a full-screen layout added to the activity, starting gone until show() is
 * called. onSizeChanged sets the drag bounds and starts the hide timer. Touches cancel the timer
 * on press, move the view within bounds while dragging, and on release either toggle the menu or
 * snap back to the left edge and restart the timer. A menu item click comes back through onClick
 * and hides both menu and ball.
 */
package cc.sylerel.framework.floatview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.floatview.popupmenu.HorizontalPopupMenu;
import cc.sylerel.framework.floatview.popupmenu.PopupMenu;
import cc.sylerel.framework.floatview.popupmenu.PopupMenuClickItemListener;
import cc.sylerel.framework.util.CommonUtils;
import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 悬浮窗
 */
@SuppressLint("NewApi")
public class FloatView extends ImageView implements PopupMenuClickItemListener {
	
	/**
	 * Opened and closed by taps, and closed as soon as a drag starts.
	 */
	private PopupMenu popupMenu;
	private Handler handler;
	private WindowManager manager;
	private RelativeLayout floatViewLayout;
	/**
	 * Touch offset inside the view at press time; subtracting it from raw screen coordinates keeps
	 * the grip point under the finger.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	/**
	 * Largest x and y that keep the whole view on screen, set in onSizeChanged.
	 */
	private float maxX;
	private float maxY;
	/**
	 * Added to the view's position so the move listener receives its centre rather than its
	 * corner.
	 */
	private float halfWidth;
	private float halfHeight;
	private boolean isHalf = false;
	private boolean isClick = false;
	private Runnable halfRunnable;
	private OnMoveListener onMoveListener;
	
	/**
	 * Milliseconds of idleness before the slide-out starts; the second constructor replaces the
	 * 5000 default.
	 */
	private int delay = 5000;
	public FloatView(Activity context) {
		super(context);
		FloatViewInit(context);
		popupMenu = new HorizontalPopupMenu(context);
		popupMenu.setListener(this);
	}
	public FloatView(Activity context,HorizontalPopupMenu floatStyle,int delayTime) {
		super(context);
		FloatViewInit(context);
		// Assigned after FloatViewInit; the value is only read when a slide-out is scheduled.
		delay = delayTime;
		popupMenu = floatStyle;
		popupMenu.setListener(this);
	}
	// 悬浮窗初始化
	private void FloatViewInit(Activity context) {
		
		// The ball is a square 60dp on each side.
		int sideLength = CommonUtils.dip2px(context, 60);
		
		manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Bound to the main looper, so the slide-out steps run on the UI thread and may touch the
		// view.
		handler = new Handler(context.getMainLooper());
		
		String sidebarNormalFileName = "raltato_sidebar_nomal";
		if(AkSDKConfig.SIDEBAR_TYPE == 1){
			sidebarNormalFileName = "raltato_ball_bg";
		}
		
		Drawable sidebarNormalDrawable = ResourcesUtil.getDrawable(sidebarNormalFileName);
		
		// A drawable found by name is stretched to fill the view; otherwise the image falls back
		// to a resource id looked up by the same name.
		if(sidebarNormalDrawable != null){
			this.setImageDrawable(sidebarNormalDrawable);
			this.setScaleType(ScaleType.FIT_XY); //拉伸图片填满视图
			this.setAdjustViewBounds(true); //调整视图边界
		}else{
			this.setImageResource(ResourcesUtil.getDrawableId(context,sidebarNormalFileName));
		}		
		
		ViewGroup.LayoutParams floatViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		floatViewLayout = new RelativeLayout(context);
		floatViewLayout.setVisibility(View.GONE);
		
		// The ball starts vertically centred against the left side of the full-screen layout.
		RelativeLayout.LayoutParams logoViewLayoutParams = new RelativeLayout.LayoutParams(sideLength, sideLength);
		logoViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		logoViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		floatViewLayout.addView(this, logoViewLayoutParams);
		// addContentView layers the layout over the activity's existing content.
		context.addContentView(floatViewLayout, floatViewLayoutParams);
	}
	// 悬浮窗在界面发生改变的时候会被调用
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 设置悬浮窗能够移动的最大和最小坐标
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		// Example: a 1080 px wide display and a 180 px view give maxX = 900.
		maxX = dm.widthPixels - w;
		maxY = dm.heightPixels - h;
		// Integer division, so a 181 px width gives 90.
		halfWidth = w / 2;
		halfHeight = h / 2;
		startHalfRunnable();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX();
		y = event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isClick = true;
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			// Restores full opacity and zero scroll so the ball is whole while it is being
			// touched.
			stopHalfRunnable();
			return true;
		case MotionEvent.ACTION_MOVE:
			float offsetMX = Math.abs(event.getX() - mTouchStartX);
			float offsetMY = Math.abs(event.getY() - mTouchStartY);
			// The view moves, and the tap is cancelled, as soon as either axis changed.
			if (offsetMX != 0 || offsetMY != 0) {
				if (popupMenu != null && popupMenu.isShowing()) {
					popupMenu.hideMenu();
				}
				isClick = false;
				// Example: pressing 30 px into the view at raw x 500 places it at 470, then clamps
				// it to 0..maxX.
				float moveX = x - mTouchStartX;
				float moveY = y - mTouchStartY;
				if(moveX < 0) moveX = 0;
				if(moveY < 0) moveY = 0;
				if(moveX > maxX) moveX = maxX;
				if(moveY > maxY) moveY = maxY;
				setX(moveX);
				setY(moveY);
				if (onMoveListener != null) {
					onMoveListener.onMove(moveX + halfWidth, moveY + halfHeight);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			// stopHalfRunnable leaves isHalf set. So the first tap on a half-hidden ball only
			// brings it back and restarts the timer, and does not open the menu.
			if (isClick && !isHalf) {
				if (popupMenu.isShowing()) {
					hidePopupMenu();
				} else {
					showPopupMenu();
				}
			} else {
				if (onMoveListener != null) {
					onMoveListener.onMoveOver();
				}
				// Any release that is not a menu tap pulls x back to 0 with a 500 ms overshoot; y
				// stays where it was dropped.
				ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", 0);
				animator.setInterpolator(new OvershootInterpolator());
				animator.setDuration(500);
				animator.start();
				startHalfRunnable();
			}
			break;
		default:
			break;
		}

		// Only reached after UP or another action, since DOWN and MOVE return early.
		isClick = false;

		return true;

	}
	
	// 显示菜单
	private void showPopupMenu() {
		popupMenu.showMenu(this);
		// Cancels the pending slide-out so the ball stays whole while its menu is open.
		stopHalfRunnable();
	}
	
	// 隐藏菜单
	private void hidePopupMenu() {
		popupMenu.hideMenu();
		// Closing the menu rearms the slide-out.
		startHalfRunnable();
	}
	
	// 显示悬浮窗
	public void show() {
		floatViewLayout.setVisibility(View.VISIBLE);
	}
	// 隐藏菜单和悬浮窗
	public void hide() {
		popupMenu.hideMenu();
		floatViewLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces any pending slide-out with a new one that scrolls from 0 to half the width over 150
	 * ms. For a 180 px view it hides 90 px.
	 */
	public void startHalfRunnable() {
		if (halfRunnable != null) {
			handler.removeCallbacks(halfRunnable);
		}
		isHalf = false;
		halfRunnable = new HalfRunnable(0, getWidth() / 2, 150);
		handler.postDelayed(halfRunnable, delay);
	}
	
	/**
	 * Leaves isHalf unchanged; only startHalfRunnable clears it.
	 */
	public void stopHalfRunnable() {
		setAlpha(255);
		scrollTo(0, 0);
		if (halfRunnable != null) {
			handler.removeCallbacks(halfRunnable);
		}
	}
	
	public void setOnMoveListener(OnMoveListener onMoveListener) {
		this.onMoveListener = onMoveListener;
	}
	
	/**
	 * Animates the half-hide by reposting itself every 8 ms until the scroll offset reaches its
	 * target.
	 */
	private class HalfRunnable implements Runnable {
		
		private Interpolator interpolator;
		private long delay;
		private long time;
		private int from;
		private int to;
		private int distance;
		private int current;
		
		public HalfRunnable(int from, int to, long delay) {
			this.interpolator = new DecelerateInterpolator();
			this.delay = delay;
			this.from = from;
			this.to = to;
			this.time = -1L;
			// Negative when sliding outward, e.g. 0 to 90 gives -90.
			this.distance = from - to;
			this.current = -1;
		}
		@Override
		public void run() {
			// A zero delay jumps straight to the target without marking the view half-hidden or
			// dimming it.
			if (delay <= 0) {
				scrollTo(0, to);
			} else {
				// The first run only records the start time and then reposts.
				if (time == -1L) {
					time = System.currentTimeMillis();
				} else {
					long nowTime = System.currentTimeMillis();
					// Progress in thousandths, clamped to 0..1000. For example, 75 ms of 150 gives
					// 500.
					long fraction = Math.max(Math.min((nowTime - time) * 1000 / delay, 1000L), 0L);
					// Continuing the example: DecelerateInterpolator gives 1-(0.5)^2 = 0.75 at
					// 0.5, so delta = round(-67.5) = -67 and current = 67.
					int delta = Math.round(distance * interpolator.getInterpolation((float) fraction / 1000.0F));
					current = from - delta;
					// The edge the view rests on picks the scroll direction. At the left edge a
					// positive x scroll pushes the image out to the left, and at the right edge
					// the sign flips; top and bottom edges scroll vertically.
					if (getX() == 0) {
						scrollTo(current, 0);
					} else if (getX() == maxX) {
						scrollTo(-current, 0);
					} else if (getY() == 0) {
						scrollTo(0, current);
					} else if (getY() == maxY) {
						scrollTo(0, -current);
					} else {
						// Away from every edge the view does not slide; it is only marked
						// half-hidden and dimmed.
						isHalf = true;
						setAlpha(50);
						return;
					}
				}
				// At full progress the interpolation is 1, so current equals to exactly and the
				// loop ends.
				if (to != current) {
					handler.postDelayed(this, 8L);
				} else {
					isHalf = true;
					setAlpha(50);
				}
			}

		}
		
	}

	/**
	 * onMove gets the centre during a drag. onMoveOver fires on release whenever the touch did not
	 * count as a menu tap.
	 */
	public interface OnMoveListener {
		/**
		 * 移动
		 * 
		 * @param x
		 * @param y
		 */
		public void onMove(float x, float y);

		public void onMoveOver();
	}
	@Override
	public void onClick() {
		// Any menu item choice hides the menu and the whole floating view.
		hide();
	}
}
