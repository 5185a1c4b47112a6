/*
 * Shows a floating menu window that fans a list of NewQuickMenuButton views out around an anchor
 * rectangle, with the fan's direction chosen from the item's place in a cell grid. The caller sets
 * the public grid fields, calls setMenuType, which picks the shape and loads the layout, then
 * supplies the buttons and the anchor and calls show. show sizes and positions the window's decor
 * view against the anchor, adds it through the WindowManager and starts one staggered animation
 * per button. Touch and key events come back through the Window.Callback methods: a tap outside or
 * the back key dismisses, and a release over a button runs its click listener.
 */
package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.ActionMode;
import android.view.SearchEvent;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.internal.policy.PhoneWindow;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements Window.Callback so the PhoneWindow built in init delivers its key and touch events to
 * this object.
 */
public class NewQuickMenu implements  Window.Callback,ViewTreeObserver.OnGlobalLayoutListener, KeyEvent.Callback{
	private static String LOG_TAG = "MXHome";
	public static final int MENUTYPE_LEFTTOP = 0;
	public static final int MENUTYPE_RIGHTTOP = 1;
	public static final int MENUTYPE_LEFTBOTTOM = 2;
	public static final int MENUTYPE_RIGHTBOTTOM = 3;
	public static final int MENUTYPE_LEFT = 4;
	public static final int MENUTYPE_RIGHT = 5;
	public static final int MENUTYPE_TOP = 6;
	public static final int MENUTYPE_BOTTOM = 7;
	/**
	 * Fan radii in pixels, shared by every instance and computed once from dp values on the first
	 * init: a half circle of 60dp, a quarter circle of 127dp and a widget fan of 40dp.
	 */
	private static int harf_length=0;
	private static int quarter_length=0;
	private static int widget_length=0;
	
	/**
	 * Milliseconds: each move lasts 500, each fade 250, and button n waits n times 100 before it
	 * starts.
	 */
	private static final int sub_duration = 500;
	private static final int sub_offset = 100;
	
	/**
	 * Callback for desktop item dismissal.
	 */
	public interface OnDismissListener {
		/**
		 * Called when desktop item menu is dismissed.
		 */
		void onDismiss(NewQuickMenu menu);
	}
	/**
	 * Filled by the caller; show and dispatchTouchEvent walk it, so it must be set before either
	 * runs.
	 */
	public ArrayList<NewQuickMenuButton> buttons;
	private ViewGroup mQuickMenuContainer;
	private Animation mQuickMenuAnim;
	/**
	 * Rectangle the window is placed against in showInternal; it must be set before show.
	 */
	private Rect mAnchor;
	private WeakReference<Context> mContext;
	public Window mWindow;
	private View mDecor;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private LinearLayout mBody;
	private OnDismissListener mDismissListener;
	/**
	 * One of the MENUTYPE_ constants, chosen by menuChange and read by the animation and placement
	 * code.
	 */
	private int mMenuShapeType;	
	private int mScreenWidth;
	private int mScreenHeight;
	private int mShadowHoriz, mShadowVert, mShadowTouch;
	private int mStatusbarHeight;
	/**
	 * Grid size in cells (mArrayX, mArrayY), the item's cell and its span; menuChange reads them,
	 * so they must be set before setMenuType.
	 */
	public int mArrayX;
	public int mArrayY;
	public int mCellX;
	public int mCellY;
	public int mCellWidth;
	public int mCellHeight;
	public int mSpanX;
	public int mSpanY;
	private boolean mIsWidget = false;
	/**
	 * Reused by both hit tests, so no Rect is allocated per touch.
	 */
	private final Rect mRect = new Rect();
	private boolean isMenuOpened = false;
	
	public boolean mFolderUse = false;
	/**
	 * While true, dispatchTouchEvent swallows every touch, including ones that would dismiss.
	 */
	boolean mLocked = false;
	
	public NewQuickMenu(Context context) {
		init(context);
	}
	
	
	void init(Context context)
	{
		// Wraps the caller's context in the Quickmenu style; the window and the animations are
		// built from this themed context.
		mContext = new WeakReference<Context>(new ContextThemeWrapper(context, R.style.Quickmenu));
		Context con = mContext.get();
		
		Resources res = context.getResources();
		
		// Cache the dimensions once.
		mShadowHoriz = res.getDimensionPixelSize(R.dimen.quickmenu_shadow_horiz);
        mShadowVert = res.getDimensionPixelSize(R.dimen.quickmenu_shadow_vert);
        mShadowTouch = res.getDimensionPixelSize(R.dimen.quickmenu_shadow_touch);
			
		// Because the lengths are static, the density of the first context passed here is used by
		// all later menus.
		if( harf_length==0 )
		{
			harf_length = Utilities.diptopx(60, context);
			quarter_length = Utilities.diptopx(127, context);
			widget_length = Utilities.diptopx(40, context);
		}		
		
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The window gets this object as its callback, so its events are routed through the
		// methods below.
		mWindow = new PhoneWindow(con);
		mWindow.setCallback(this);
        mWindow.setWindowManager(mWindowManager, null, null);
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mStatusbarHeight = Utilities.getStatusBarHeight(25, con);
        
        // The entry animation is loaded here with an overshoot interpolator.
        mQuickMenuAnim = AnimationUtils.loadAnimation(con, R.anim.quickmenu_enter);
        mQuickMenuAnim.setInterpolator(new OvershootInterpolator());
		
	}
	/**
	 * Works out where button index ends up for the given shape, then starts a combined fade and
	 * move to that point (open) or back from it (close) and passes the same end offset to the
	 * button with setOffset.
	 */
	private void startSubButtonAnimation(final int index,final boolean open,int type)  
	{
		Context con = mContext.get();
		NewQuickMenuButton view = buttons.get(index);
		
		Animation ani;
		Animation translate;
		
		float endX = 0;
		float endY = 0;
		int button_count = buttons.size();
		
		// The angle spreads buttons evenly over a half circle: with 3 buttons, index 0, 1, 2 get
		// 0, PI/2 and PI. A single button sits at 0.
		float piVal = (float)Math.PI*index/Math.max(1, button_count-1);
		// The quarter fan halves the angle, so it spans 0 to PI/2 for a corner: with 3 buttons,
		// index 1 gets PI/4 and both offsets are about 0.707 times 127dp, roughly 90dp.
		float harf_x = harf_length * (float) Math.cos(piVal);
		float harf_y = harf_length * (float) Math.sin(piVal);
		float quarter_x = quarter_length * (float) Math.cos(piVal/2);
		float quarter_y = quarter_length * (float) Math.sin(piVal/2);
		// The widget angle leaves out both ends of the half circle: with 3 buttons it is PI/4,
		// PI/2 and 3PI/4, so no button lies on the baseline.
		piVal = (float)Math.PI*(index+1)/(button_count+1);
		float widget_x = widget_length * (float) Math.cos(piVal);
		float widget_y = widget_length * (float) Math.sin(piVal);
		// Only the four side shapes are handled for widgets; any other type leaves both offsets at
		// 0.
		if(mIsWidget)
		{
			if( type ==MENUTYPE_TOP )
			{
				endX = -widget_x;
				endY = widget_y;
			}
			else if(type == MENUTYPE_BOTTOM)
			{
				endX = -widget_x;
				endY = -widget_y;
			}
			else if(type == MENUTYPE_LEFT)
			{
				endX = widget_y;
				endY = -widget_x;				
			}
			else if(type == MENUTYPE_RIGHT)
			{
				endX = -widget_y;
				endY = -widget_x;				
			}
		}
		else
		{
			// The signs point the fan away from the screen edge the item touches, with y growing
			// downwards: LEFTTOP uses +x and +y, so buttons spread right and down, and BOTTOM uses
			// -harf_y (never positive), so they rise.
			if( type ==MENUTYPE_LEFTTOP )
			{
				endX = quarter_y;
				endY = quarter_x;
			}
			else if(type == MENUTYPE_TOP)
			{
				endX = -harf_x;
				endY = harf_y;
			}
			else if(type == MENUTYPE_RIGHTTOP)
			{
				endX = -quarter_x;
				endY = quarter_y;				
			}
			else if(type == MENUTYPE_LEFT)
			{
				endX = harf_y;
				endY = -harf_x;				
			}
			else if(type == MENUTYPE_RIGHT)
			{
				endX = -harf_y;
				endY = -harf_x;		
			}
			else if(type == MENUTYPE_LEFTBOTTOM)
			{
				endX = quarter_y;
				endY = -quarter_x;				
			}
			else if(type == MENUTYPE_BOTTOM)
			{
				endX = -harf_x;
				endY = -harf_y;				
			}
			else if(type == MENUTYPE_RIGHTBOTTOM)
			{
				endX = -quarter_x;
				endY = -quarter_y;				
			}
		}	
		
		
		// false lets the fade and the move keep their own interpolators; fill-after keeps each
		// button at its end state once the animation ends.
		AnimationSet animation = new AnimationSet(false);
		
		// Opening delays both parts by index times 100ms: with 3 buttons the last one starts at
		// 200ms, moves for 500ms and fades in within 250ms.
		if(open)
		{
			ani = new AlphaAnimation(0,1);
			ani.setDuration(sub_duration-250);
			ani.setStartOffset(index*sub_offset);
			translate = new TranslateAnimation(0,endX,0,endY);
			translate.setDuration(sub_duration);
			translate.setInterpolator(AnimationUtils.loadInterpolator(con, android.R.anim.overshoot_interpolator));
			translate.setStartOffset(index*sub_offset);
			view.setOffset(endX, endY);
		}
		else
		{
			ani = new AlphaAnimation(1,0);
			ani.setDuration(sub_duration-250);
			ani.setStartOffset(index*sub_offset);
			translate = new TranslateAnimation(endX,0,endY,0);
			translate.setDuration(sub_duration);
			// Closing reverses the move order, so the last button starts moving back first, while
			// the fades still begin in index order.
			translate.setStartOffset((button_count-(index+1))*sub_offset);
			translate.setInterpolator(AnimationUtils.loadInterpolator(con, android.R.anim.anticipate_interpolator));
			view.setOffset(endX, endY);
		}
		animation.setFillAfter(true);
		animation.addAnimation(ani);
		animation.addAnimation(translate);
		view.startAnimation(animation);
	}
	/**
	 * Setting the content view replaces the layout, so the container is looked up again; addItem
	 * and removeItems depend on it, so this must run before them.
	 */
	public void setMenuType(boolean isWidget) 
	{
		mIsWidget = isWidget;
		menuChange();
		if(isWidget)
		{
			mWindow.setContentView(R.layout.desktopquickmenu_menutype_widgettop);	
		}
		else
		{
			mWindow.setContentView(R.layout.desktopquickmenu_menutype);	
		}		
		mQuickMenuContainer = (ViewGroup) mWindow.findViewById(R.id.quickmenu_menu);
	}
	private void setMenuPositionChange() 
	{
		menuChange();		
	}
	/**
	 * For a 1x1 item the row and column edges decide: cell (0,0) gives LEFTTOP, and on a 4-column
	 * grid cell x 3 in row 0 gives RIGHTTOP because 3 + 1 equals 4. A cell on no edge falls
	 * through to BOTTOM.
	 */
	private void menuChange() 
	{
		if((mSpanX==1)&&(mSpanY==1))
		{
			if(mCellY==0)
			{
				if(mCellX==0)
				{
					mMenuShapeType = MENUTYPE_LEFTTOP;
				}
				else if(mCellX+mSpanX==mArrayX)
				{
					mMenuShapeType = MENUTYPE_RIGHTTOP;
				}
				else
				{
					mMenuShapeType = MENUTYPE_TOP;
				}
			}
			else if(mCellY+mSpanY==mArrayY)
			{
				if(mCellX==0)
				{
					mMenuShapeType = MENUTYPE_LEFTBOTTOM;
				}
				else if(mCellX+mSpanX==mArrayX)
				{
					mMenuShapeType = MENUTYPE_RIGHTBOTTOM;
				}
				else
				{
					mMenuShapeType = MENUTYPE_BOTTOM;
				}
			}
			else
			{
				if(mCellX==0)
				{
					mMenuShapeType = MENUTYPE_LEFT;
				}
				else if(mCellX+mSpanX==mArrayX)
				{
					mMenuShapeType = MENUTYPE_RIGHT;
				}
				else
				{
					mMenuShapeType = MENUTYPE_BOTTOM;
				}
			}		
			// The widget placement and animation code handle only the four sides, so corner shapes
			// are folded into LEFT or RIGHT.
			if(mIsWidget)
			{
				if(mMenuShapeType==MENUTYPE_LEFTTOP)
				{
					mMenuShapeType = MENUTYPE_LEFT;
				}
				else if (mMenuShapeType==MENUTYPE_RIGHTTOP)
				{
					mMenuShapeType = MENUTYPE_RIGHT;
				}
				else if( mMenuShapeType==MENUTYPE_LEFTBOTTOM )
				{
					mMenuShapeType = MENUTYPE_LEFT;
				}
				else if( mMenuShapeType==MENUTYPE_RIGHTBOTTOM )
				{
					mMenuShapeType = MENUTYPE_RIGHT;
				}
			}
		}	
		else
		{
			// Wide or square spans only choose between TOP and BOTTOM by row; a 2x2 item in row 1
			// gets BOTTOM. The full-width test below is reached only by spans taller than they are
			// wide.
			if(mSpanX>=mSpanY)
			{
				if(mCellY==0)
				{
					mMenuShapeType = MENUTYPE_TOP;
				}
				else 
				{
					mMenuShapeType = MENUTYPE_BOTTOM;
				}
			}
			else if(mSpanX==mArrayX)
			{
				if(mCellY==0)
				{
					mMenuShapeType = MENUTYPE_TOP;
				}
				else 
				{
					mMenuShapeType = MENUTYPE_BOTTOM;
				}
			}		
			else if(mSpanY==mArrayY)
			{
				if(mCellX==0)
				{
					mMenuShapeType = MENUTYPE_LEFT;
				}
				else 
				{
					mMenuShapeType = MENUTYPE_RIGHT;
				}
			}	
			else if(mCellX==0)
			{
				mMenuShapeType = MENUTYPE_LEFT;
			}
			else if(mCellX+mSpanX==mArrayX)
			{
				mMenuShapeType = MENUTYPE_RIGHT;
			}
			else if(mCellY==0)
			{
				mMenuShapeType = MENUTYPE_TOP;
			}
			else
			{
				mMenuShapeType = MENUTYPE_BOTTOM;
			}
		}		
	}
	public void setAnchor(Rect r) 
	{
		mAnchor = r;
	}
	public void setOnDismissListener(OnDismissListener listener) 
	{
		mDismissListener = listener;
	}

	public void addItem(View v) 
	{
		// Inserting before the last child keeps the layout's final child at the end.
		mQuickMenuContainer.addView(v, mQuickMenuContainer.getChildCount() - 1);
	}
	public void removeItems() 
	{
		// Removes every child between the first and the last: with 5 children, count is 4 and the
		// loop removes index 1 three times, leaving 2.
		int count = mQuickMenuContainer.getChildCount() - 1;
        for (int i = 1; i < count; i++) 
        {
        	mQuickMenuContainer.removeViewAt(1);
        }
	}
	/**
	 * Multi-cell items get their shape worked out again before placement; the corner shapes also
	 * get a 320dp square bottom container, large enough for the quarter fan.
	 */
	public void show() 
	{
		isMenuOpened = true;
		if(!mIsWidget)
		{
			if((mSpanX>1)||(mSpanY>1))
			{
				setMenuPositionChange();				
			}
			if( (mMenuShapeType == MENUTYPE_LEFTTOP)||(mMenuShapeType == MENUTYPE_LEFTBOTTOM)||(mMenuShapeType == MENUTYPE_RIGHTTOP)||(mMenuShapeType == MENUTYPE_RIGHTBOTTOM))
			{
				RelativeLayout res = 	(RelativeLayout)mWindow.findViewById(R.id.quickmenu_menu_bottom);
            	ViewGroup.LayoutParams params = res.getLayoutParams();
            	params.height = Utilities.diptopx(320, mContext.get());
            	params.width = Utilities.diptopx(320, mContext.get());
            	res.setLayoutParams(params);
			}			
		}
		showInternal();		
		for(int i=0;i<buttons.size();i++)
		{
			startSubButtonAnimation(i,isMenuOpened,mMenuShapeType);
		}        	
	}

	public void hideMenu() {
		if( mBody != null )
			mBody.setVisibility(View.GONE);
	}

	public void showMenu() {
	}

	/**
	 * Measures the decor view, sets the window's size and top-left position from the anchor and
	 * the shape, then adds it to the WindowManager.
	 */
	private void showInternal() 
	{
		Context context = mContext.get();
		Utilities.diptopx(10, context);
		
		mDecor = mWindow.getDecorView();
		mDecor.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		WindowManager.LayoutParams params = mWindow.getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// When the flag is missing, a copy receives it, so the size and position written below go
		// to the copy rather than the window's own attributes.
		if ((params.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            final WindowManager.LayoutParams newParams = new WindowManager.LayoutParams();
            newParams.copyFrom(params);
            newParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            params = newParams;
        }
		
		mDecor.measure(params.width, params.height);
		
        // The measured size drives every placement below; with LEFT|TOP gravity, x and y are the
        // window's top-left corner.
        params.height = mDecor.getMeasuredHeight();
        params.width = mDecor.getMeasuredWidth();
        
        // Widget shapes centre the window on one edge of the anchor: for TOP with a centre x of
        // 300 and a width of 200, x is 200 and the window's middle sits on the anchor's bottom.
        if( mIsWidget )
        {
        	if( mMenuShapeType == MENUTYPE_TOP )
        	{
        		params.x = mAnchor.centerX() - params.width / 2;
                params.y = mAnchor.bottom - params.height/2;
        	}
        	else if( mMenuShapeType == MENUTYPE_BOTTOM )
        	{
        		params.x = mAnchor.centerX() - params.width / 2;
                params.y = mAnchor.top - params.height/2;
        	}
        	else if( mMenuShapeType == MENUTYPE_LEFT )
        	{
        		params.x = mAnchor.right - params.width / 2;
                params.y = mAnchor.centerY()- params.height/2;
        	}
        	else if( mMenuShapeType == MENUTYPE_RIGHT )
        	{
        		params.x = mAnchor.left - params.width / 2;
                params.y = mAnchor.centerY()- params.height/2;
        	}
        }
        else
        {
        	// Corner shapes push the window past the anchor by quarter_length: for LEFTTOP the
        	// window's right edge lands quarter_length right of the anchor, and its bottom lands
        	// two thirds of quarter_length below it.
        	if( mMenuShapeType == MENUTYPE_LEFTTOP )
            {
            	params.x = mAnchor.right- params.width + quarter_length;
                params.y = mAnchor.bottom- params.height  + quarter_length *2/3;
        	}
        	else if(  mMenuShapeType == MENUTYPE_RIGHTTOP )
        	{
        		params.x = mAnchor.left - quarter_length;
                params.y = mAnchor.bottom - params.height + quarter_length * 2/3;
        	}
        	else if( mMenuShapeType == MENUTYPE_LEFTBOTTOM )
        	{
        		params.x = mAnchor.right - params.width + quarter_length ;
                params.y = mAnchor.top - params.height/2 + quarter_length/2;
        	}
        	else if( mMenuShapeType == MENUTYPE_RIGHTBOTTOM )
        	{
        		params.x = mAnchor.left - quarter_length;
                params.y = mAnchor.top - params.height/2+ quarter_length/2;
        	}
        	else if( mMenuShapeType == MENUTYPE_TOP )
        	{
        		params.x = mAnchor.centerX() - params.width / 2;
        		// The window's bottom lands 1.5 times harf_length (90dp) below the anchor for a
        		// one-column item, and 2 times (120dp) for wider ones.
        		if(mSpanX==1)
        		{
        			 params.y = mAnchor.bottom - params.height + harf_length*3/2;
        		}
        		else
        		{
        			 params.y = mAnchor.bottom - params.height + harf_length*2;
        		}        		                
        	}
        	else if( mMenuShapeType == MENUTYPE_LEFT )
        	{
        		if(mSpanY==1)
        		{
        			params.x = mAnchor.right - params.width / 2;
        		}
        		else
        		{
     				params.x = mAnchor.right- params.width / 2 + harf_length/4; 
        		}
                params.y = mAnchor.centerY()- params.height/2- harf_length/4;
        	}
        	else if( mMenuShapeType == MENUTYPE_RIGHT )
        	{
        		if(mSpanY==1)
        		{
        			params.x = mAnchor.left - params.width / 2;
        		}
        		else
        		{
     				params.x = mAnchor.left- params.width / 2 - harf_length/4; 
        		}
                params.y = mAnchor.centerY()- params.height/2- harf_length/4;
        	}
        	else
        	{
        		params.x = mAnchor.centerX()- params.width / 2;
        		if(mSpanX==1)
        		{
        			 params.y = mAnchor.top- params.height / 2 +harf_length/3;
        		}
        		else
        		{
        			 params.y = mAnchor.top- params.height / 2;
        		}                		                
        	}
        }
        
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.type = 1000;
        
        mLayoutParams = params;
        mWindowManager.addView(mDecor, params);
	}
	/**
	 * The listener runs before the window is removed and is called on every dismiss, even when the
	 * window is already gone; the removal itself is skipped once mDecor is null.
	 */
	public synchronized void dismiss() 
	{		
		if (mDismissListener != null) 
		{
			mDismissListener.onDismiss(this);
        }
        dismissInternal();
	}
	private void dismissInternal() 
	{
		 if (mDecor != null) {
				mWindowManager.removeView(mDecor);
				// Clearing mDecor here is what lets dispatchKeyEvent and the hit tests tell that
				// the menu is closed.
				mDecor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mDecor = null;
				mWindow.closeAllPanels();
	        }
	}

	@Override
	public void onGlobalLayout() {
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        boolean handled = false;
        // Tracking the back key on its down event is what makes isTracking true in onKeyUp;
        // without it, releasing back would not dismiss.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            event.startTracking();
        	handled = true;
        }
        return handled;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) 
	{
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) 
	{
        return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		 // Dismisses only on a tracked, uncancelled back release, so a back press that began
		 // elsewhere is ignored.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled())
		 {
		     onBackPressed();
		     return true;
		 }
		 return handled;
	}
		private void onBackPressed()
		    {
		    	dismiss();		    	
		    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The window's view tree gets the key first; if it does not handle the key,
		// KeyEvent.dispatch calls this object's onKeyDown and onKeyUp, using the decor's tracking
		// state, or none after dismissal.
		return mWindow.superDispatchKeyEvent(event) ||
		event.dispatch(this, mDecor != null
		? mDecor.getKeyDispatcherState() : null, this);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{	
		if(mLocked)
		{
			return true;
		}
		// Turns a down event outside the trimmed decor rectangle into ACTION_OUTSIDE, so the check
		// below dismisses on that tap.
		detectEventOutside(event);
		if(event.getAction()==MotionEvent.ACTION_OUTSIDE)
		{
			dismiss();
			return true;
		}
		
		// Down, move and up events inside the menu are all consumed here and never reach the
		// window's views.
		if( event.getAction() == MotionEvent.ACTION_DOWN)
		{
			return true;
		}
		else if(event.getAction()==MotionEvent.ACTION_MOVE)
		{	
			Rect curr;		

			// Cancel the gesture once it leaves any button.
			for(int i=0;i<buttons.size();i++)
			{
				NewQuickMenuButton view = buttons.get(i);
				curr = new Rect();
				view.getHitRect(curr);
				if((curr.left<=event.getX()&&event.getX()<=curr.right)&&(curr.top<=event.getY()&&event.getY()<=curr.bottom))
				{
					
				}
				else
				{		
					event.setAction(MotionEvent.ACTION_CANCEL);
				}			
			}
			return true;
		}
		else if(event.getAction()==MotionEvent.ACTION_UP)
		{	
			Rect curr;	
			// Only the first button that contains the release point and has a listener is clicked;
			// detectEventInside then closes the menu.
			for(int i=0;i<buttons.size();i++)
			{
				NewQuickMenuButton view = buttons.get(i);
				curr = new Rect();
				view.getHitRect(curr);
				if((curr.left<=event.getX()&&event.getX()<=curr.right)&&(curr.top<=event.getY()&&event.getY()<=curr.bottom))
				{
					View.OnClickListener click=view.getClickListener();
					if (click!=null)
					{
						click.onClick(view);
						break;			
					}	
				}
			}	
			detectEventInside(event);
			return true;
		}
		// Any other action goes to the window's own view tree.
		boolean who;
		who = mWindow.superDispatchTouchEvent(event);
		return who;
	}

	protected void detectEventOutside(MotionEvent event) 
	{
		// The top and bottom are trimmed by mShadowTouch, so taps on the shadow band count as
		// outside: with a rect from 0 to 400 and a trim of 20, only y from 20 to 379 is inside.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && (mDecor != null)) 
		{
			mDecor.getHitRect(mRect);
			mRect.top += mShadowTouch;
			mRect.bottom -= mShadowTouch;
			final int x = (int)event.getX();
			final int y = (int)event.getY();
			if (!mRect.contains(x, y)) {
				event.setAction(MotionEvent.ACTION_OUTSIDE);
			}
        }
	}

	protected void detectEventInside(MotionEvent event) 
	{
		// A release inside the same trimmed rectangle dismisses, which also closes the menu after
		// a button click.
		if ((event.getAction() == MotionEvent.ACTION_UP) && (mDecor != null)) 
		{
			mDecor.getHitRect(mRect);
			mRect.top += mShadowTouch;
			mRect.bottom -= mShadowTouch;
			final int x = (int)event.getX();
			final int y = (int)event.getY();
			if (mRect.contains(x, y)) {
				dismiss();
			}
        }
	}
	
	
	/**
	 * lock and unlock switch whether dispatchTouchEvent swallows all touches.
	 */
	public boolean islock() 
	{
		return this.mLocked;
	}
	public void unlock()
	{
		this.mLocked = false;
	}
	public void lock()
	{
		this.mLocked = true;
	}


	/**
	 * Trackball and generic motion events are reported as unhandled.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(
			AccessibilityEvent event) {
		return false;
	}

	/**
	 * The panel, menu, search and action mode callbacks below do nothing, or return false or null,
	 * so none of these features is provided by this window.
	 */
	@Override
	public View onCreatePanelView(int featureId) {
		return null;
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return false;
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return false;
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		
	}

	@Override
	public void onContentChanged() {
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}

	@Override
	public void onAttachedToWindow() {
		
	}

	@Override
	public void onDetachedFromWindow() {
		
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		return false;
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		return null;
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return null;
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		
	}
	
}
