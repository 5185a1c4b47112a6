/*
 * Shows a floating quick menu as its own PhoneWindow, added to the WindowManager as an application
 * panel. The menu is placed above or below an anchor rectangle with a pointer arrow, centered on
 * screen, or stretched to nearly full width. The class is that window's callback, so the window's
 * key and touch events come back here: a tap outside the shrunk hit area or a back-key release
 * dismisses it, and taps are swallowed while locked. Callers construct it, call setMenuType before
 * addItem or removeItems, set an anchor before show unless fullmode is on, and call dismiss to
 * remove the window.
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
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.policy.PhoneWindow;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;

import java.lang.ref.WeakReference;

public class QuickMenu implements Window.Callback, 
	ViewTreeObserver.OnGlobalLayoutListener, KeyEvent.Callback{
	
	public static final int MENUTYPE_BUTTON = 0;
	public static final int MENUTYPE_ICON = 1;
	
	/**
	 * Indexed by MENUTYPE_BUTTON (0) or MENUTYPE_ICON (1) to pick the layout that setMenuType
	 * inflates into the scroll stub.
	 */
	private final int[] mMenuType = {R.layout.desktopquickmenu_menutype, R.layout.desktopquickmenu_icontype};
	
	/**
	 * Holds the ContextThemeWrapper built in init with the Quickmenu style; the window, the status
	 * bar height and showInternal's dp conversion use it.
	 */
	private WeakReference<Context> mContext;
	private Window mWindow;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	
	// view references
	private View mDecor;
	private RelativeLayout mContainer;
	private HorizontalScrollView mBody;
	private FrameLayout mHeader;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	
	static final int ARROWUP = 0;
	static final int ARROWDOWN = 1;
	
	private int mScreenWidth;
	private int mScreenHeight;
	private int mStatusbarHeight;
	/**
	 * The shadow sizes are pixel paddings around the visible panel. The horizontal one is added or
	 * subtracted in showInternal so that margins and the arrow line up with the visible edge, not
	 * the window edge.
	 */
	private int mShadowHoriz;
	private int mShadowVert;
	private int mShadowTouch;
	private Rect mAnchor;
	
	/**
	 * Tracks show and dismiss calls only. It is set before the window is added and cleared before
	 * the listener runs.
	 */
	private boolean mShow;
	
	private ViewGroup mQuickMenuContainer;
	
	// quickmenu animation
	private Animation mQuickMenuAnim ;
	
	// window area
	private final Rect mRect = new Rect();
	
	private static String LOG_TAG = "MXHome";
	
	private OnDismissListener mDismissListener;
	
	private LinearLayout mFooter;
	private FrameLayout mFooterEmpty;
	private LinearLayout mFooterSave;
	
	private OnSaveButtonClickListener mSaveButtonClickListener; 
	
	public interface OnDismissListener{
		public void onDismiss(QuickMenu parent);
	}
	
	public interface OnSaveButtonClickListener{
		public void onSaveClick();
		public void onCancelClick();
	}
	
	public QuickMenu(Context context) {
		init(context);
	}
	
	void init(Context context){		
		// Only the window and theme-dependent lookups use the styled wrapper; the dimensions below
		// come from the caller's own resources.
		mContext = new WeakReference<Context>(new ContextThemeWrapper(context, R.style.Quickmenu));
		Context themedContext = this.mContext.get();
		Resources res = context.getResources();
		mShadowHoriz = res.getDimensionPixelSize(R.dimen.quickmenu_shadow_horiz);
		mShadowVert = res.getDimensionPixelSize(R.dimen.quickmenu_shadow_vert);
		mShadowTouch = res.getDimensionPixelSize(R.dimen.quickmenu_shadow_touch);
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		// The window gets this object as its callback, so the dispatch and key methods below
		// receive its input.
		mWindow = new PhoneWindow(themedContext);
		mWindow.setCallback(this);
		mWindow.setWindowManager(mWindowManager, null, null);
		mWindow.setContentView(R.layout.desktopquickmenu);
		
		mContainer = (RelativeLayout)mWindow.findViewById(R.id.quickmenu_container);
		mArrowUp = (ImageView)mWindow.findViewById(R.id.quickmenu_arrow_up);
		mArrowDown = (ImageView)mWindow.findViewById(R.id.quickmenu_arrow_down);
		// Screen size is read once here, and all later placement math uses these values.
		mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
		mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
		mStatusbarHeight = Utilities.getStatusBarHeight(25, themedContext);
		
		mQuickMenuAnim = AnimationUtils.loadAnimation(themedContext, R.anim.quickmenu_enter);
		mQuickMenuAnim.setInterpolator(new OvershootInterpolator());
		
		mHeader = (FrameLayout)mWindow.findViewById(R.id.quickmenu_header);
		
		mFooter = (LinearLayout)mWindow.findViewById(R.id.quickmenu_footer);
		mFooterEmpty = (FrameLayout)mFooter.findViewById(R.id.quickmenu_footer_empty);
		mFooterSave = (LinearLayout)mFooter.findViewById(R.id.quickmenu_footer_save);

	}
	
	public void setMenuType(int type){
		ViewStub tmp = (ViewStub)mWindow.findViewById(R.id.stub_quickmenu_scroll);
		// The type is used directly as an array index, so only 0 or 1 are valid. A ViewStub
		// replaces itself when inflated, so this works once per instance.
		tmp.setLayoutResource(mMenuType[type]);
		mBody = (HorizontalScrollView)tmp.inflate();
		
		mQuickMenuContainer = (ViewGroup)mBody.findViewById(R.id.quickmenu_menu);
	}
	public void setAnchor(Rect anchor){
		mAnchor = anchor;
	}
	
	public void setOnDismissListener(OnDismissListener listener){
		mDismissListener = listener;
	}
	
	public void addItem(View v){
		 // Inserts before the last child, so the last child stays at the end. For example,
		 // children [A, B, Z] become [A, B, v, Z].
		 mQuickMenuContainer.addView(v, mQuickMenuContainer.getChildCount() -1);
	}
	
	public void removeItems(){
		// Removes every child between the first and the last. With 5 children [H, a, b, c, T],
		// count is 4, and the loop removes index 1 three times, leaving [H, T]. With fewer than 3
		// children, nothing is removed.
		int count = mQuickMenuContainer.getChildCount() - 1;
		for(int i = 1; i < count ;i++){
			mQuickMenuContainer.removeViewAt(1);
		}
	}
	
	public void show(boolean fullmode, boolean center){
		mShow = true;
		showInternal(fullmode, center);
	}
	
	public void hideMenu(){
		if(mBody != null)mBody.setVisibility(View.GONE);
	}
	
	public void showMenu(){
	}
	
	/**
	 * The click handlers read the field at click time, so replacing the listener later takes
	 * effect without rewiring the buttons.
	 */
	public void setOnSaveButtonClickListener(OnSaveButtonClickListener listener){
		mSaveButtonClickListener = listener;

		TextView savebutton = (TextView)mFooterSave.findViewById(R.id.quickmenu_save);
		TextView cancelbutton = (TextView)mFooterSave.findViewById(R.id.quickmenu_cancel);
		
		savebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSaveButtonClickListener != null)mSaveButtonClickListener.onSaveClick();
			}
		});
		
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSaveButtonClickListener != null)mSaveButtonClickListener.onCancelClick();
			}
		});
	
	}
	
	public void showContent(View view, boolean needsave){
		ViewGroup parent = mFooter;
		// The footer's two layout children are kept. Anything beyond them is the earlier content
		// at index 0, so [empty, save] becomes [view, empty, save], and a second call swaps out
		// that first view.
		final int defchild = 2; 
		if(parent.getChildCount() > defchild)parent.removeViewAt(0);
		
		parent.addView(view, 0);
		
		if(needsave)mFooterEmpty.setVisibility(View.GONE);
		else mFooterEmpty.setVisibility(View.VISIBLE);
		
		// The down arrow is hidden once content is added below the menu.
		if(mArrowDown.getVisibility() == View.VISIBLE)mArrowDown.setVisibility(View.INVISIBLE);
		// Only runs while shown (mDecor is set from show until dismiss). It reapplies the stored
		// params so the attached window is laid out again with its new content.
		if(mDecor != null)	mWindowManager.updateViewLayout(mWindow.getDecorView(), mLayoutParams);

	}
	
	private void hideArrow(){
		if(mArrowUp.getVisibility() == View.VISIBLE)mArrowUp.setVisibility(View.INVISIBLE);
		if(mArrowDown.getVisibility() == View.VISIBLE)mArrowDown.setVisibility(View.INVISIBLE);
	}
	
	private void showArrow(int whichArrow, int requestedX){
		// The width of the up arrow is used for both arrows.
		final View showArrow = (whichArrow == ARROWUP? mArrowUp: mArrowDown);
		final View hideArrow = (whichArrow == ARROWUP? mArrowDown: mArrowUp);
		final int arrowWidth = mArrowUp.getMeasuredWidth();
		showArrow.setVisibility(View.VISIBLE);
		
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		// Centers the arrow on requestedX, which callers pass as the anchor center minus the
		// visible left edge of the panel.
		param.leftMargin = requestedX - arrowWidth/2;
		hideArrow.setVisibility(View.INVISIBLE);
	}
	
	private void showInternal(boolean fullmode, boolean center){
		Context ctxt = mContext.get();
		int margine = Utilities.diptopx(10, ctxt);
		
		// Keeps the decor view as the "shown" marker that showContent, dismissInternal, key
		// dispatch and outside detection test for null.
		mDecor = mWindow.getDecorView();
		mDecor.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		WindowManager.LayoutParams l = mWindow.getAttributes();
	
		
		if(fullmode){
			l.width = mScreenWidth + mShadowHoriz + mShadowHoriz - margine*2;
			
	} else {
		l.width = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		l.height	= WindowManager.LayoutParams.WRAP_CONTENT;


		// When the flag is missing, l becomes a copy, so the changes below go to that copy (stored
		// in mLayoutParams) rather than to the window's own attributes.
		if((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
			WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
			nl.copyFrom(l);
			nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
			l = nl;
		}
		
		// Measures before placement so the block height and width can decide the side, the
		// clamping and the arrow offset.
		mDecor.measure(l.width, l.height);
		

		
		final int blockHeight = mDecor.getMeasuredHeight();
		if(fullmode){
			l.x = -mShadowHoriz + margine;
		} else {
			final int blockWidth = mDecor.getMeasuredWidth();
		
			l.width = blockWidth;
			
			final int maxwidth = mScreenWidth + mShadowHoriz + mShadowHoriz - margine*2;
			
			if(l.width >maxwidth){
				l.width = maxwidth;
			}
		
			// Centers on the anchor, then clamps both visible edges inside the margins. With
			// anchor center 100, width 400, shadow 12 and margin 30, x starts at -100, and because
			// -88 is less than 30, it becomes 18.
			l.x = mAnchor.centerX() - l.width / 2;
		
			if(l.x + mShadowHoriz < margine){
				l.x = margine - mShadowHoriz;
			}
		
			if(l.x + l.width-mShadowHoriz > mScreenWidth - margine){
				l.x = mScreenWidth - margine - (l.width - mShadowHoriz);
			}
		} 
		
		// Center mode still uses the x clamping above for width, but drops arrows and horizontal
		// offset.
		if(center){
			hideArrow();
			l.x = 0;
			l.gravity = Gravity.CENTER;
			l.windowAnimations = R.style.QuickmenuCenterAnimation;
		} else {
			l.gravity = Gravity.TOP | Gravity.LEFT;
		
			// Goes above the anchor only if the measured block fits in the space above its top;
			// otherwise it goes below.
			if(mAnchor.top > blockHeight){
				showArrow(ARROWDOWN, mAnchor.centerX() - (l.x + mShadowHoriz));
			
				// The vertical offset is a fraction of the height below the status bar. With
				// anchor top 800, status bar 50, block 300, shadow 10 and screen 1920, the result
				// is 460/1870, about 0.246.
				l.verticalMargin = (float)(mAnchor.top - mStatusbarHeight - blockHeight + mShadowVert)/(mScreenHeight-mStatusbarHeight);
				l.windowAnimations = R.style.QuickmenuAboveAnimation;
			} else {
				showArrow(ARROWUP, mAnchor.centerX() - (l.x + mShadowHoriz));
			
				l.verticalMargin = (float)(mAnchor.bottom - mStatusbarHeight - mShadowVert)/(mScreenHeight-mStatusbarHeight);
				l.windowAnimations = R.style.QuickmenuBelowAnimation;
			}
		}
		// Replaces all flags. FLAG_LAYOUT_NO_LIMITS lets the window reach past the screen edge,
		// which the negative shadow offsets need.
		l.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		l.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		mLayoutParams = l;
		mWindowManager.addView(mDecor, l);
	}
	
	public synchronized void dismiss(){
		mShow = false;
		// The listener runs before the window is removed and sees isShow() false. It is called on
		// every dismiss, even when nothing is shown.
		if(mDismissListener != null)mDismissListener.onDismiss(this);
		dismissInternal();
	}
	
	private void dismissInternal(){
		// The null check makes repeated dismiss calls harmless. Clearing mDecor marks the menu as
		// not shown for the other methods.
		if(mDecor != null){
			mWindowManager.removeView(mDecor);
			mDecor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			mDecor = null;
			mWindow.closeAllPanels();
		}
	}

	public boolean isShow() {
		return mShow;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The view hierarchy gets the key first. Otherwise the event goes to this object's
		// onKeyDown and onKeyUp, with the decor's dispatcher state so back-key tracking works.
		return mWindow.superDispatchKeyEvent(event)
		
		?true
		: event.dispatch(this, mDecor != null? mDecor.getKeyDispatcherState(): null, this);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While locked, every touch is consumed, including outside taps, so the menu cannot be
		// dismissed by touch. The back key still dismisses it.
		if(islock())
			return true;
		
		// This may rewrite an ACTION_DOWN into ACTION_OUTSIDE, which the next check turns into a
		// dismiss.
		detectEventOutside(event);
		
		if(event.getAction() ==  MotionEvent.ACTION_OUTSIDE){
			dismiss();
			return true;
		}

		return mWindow.superDispatchTouchEvent(event);
	}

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
	public ActionMode onWindowStartingActionMode(
			android.view.ActionMode.Callback callback) {
		return null;
	}
	
	@Override
	public void onActionModeStarted(ActionMode mode) {
		
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Starts tracking so that onKeyUp acts only on a full back press that began here.
			event.startTracking();
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Skips releases that were not tracked from a down press or that were canceled.
			if(event.isTracking() && !event.isCanceled()){
				onBackPressed();
				handled = true;
			}
			break;
		}		
		return handled;
	}
	
    private void onBackPressed() {
	    dismiss();
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}
	
	/**
	 * Set by lock and cleared by unlock; only dispatchTouchEvent reads it.
	 */
	boolean mLocked = false;
	
	public boolean islock(){
		return mLocked;
	}
	
	public void unlock(){
		mLocked = false;
	}
	
	public void lock(){
		mLocked = true;
	}
	
	protected void detectEventOutside(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN && mDecor != null){
			mDecor.getHitRect(mRect);
			
			// Shrinks the hit area vertically by the shadow size. If the decor spans 0 to 400 and
			// the touch shadow is 20, a down press at y 10 falls outside and dismisses the menu.
			mRect.top = mRect.top + mShadowTouch;
			mRect.bottom = mRect.bottom - mShadowTouch;
			final int x = (int)event.getX();
			final int y = (int)event.getY();
			if (!mRect.contains(x, y)) {
				event.setAction(MotionEvent.ACTION_OUTSIDE);
			}
		}
	}

	@Override
	public void onGlobalLayout() {}
}
