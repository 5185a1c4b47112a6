/*
 * Shows one launcher item as an icon and label in a dock or menu-bar slot. The slot also serves as
 * a drag source and drop target that swaps items in the model and database. The view's tag holds
 * the current ItemInfo, and mDragInfo keeps the dragged item so a failed drop can put it back. For
 * items carrying SIS bytes, setSIS hands them to an SISDecoder, and loadComplete receives the
 * frames and delays and starts playback. A Timer posts to mHandler, which runs changeImage; that
 * shows a frame and calls synStartTimer for the next. A notifier Counter badge is drawn over the
 * icon.
 */
package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvalin.mxhome.ApplicationInfo;
import com.syvalin.mxhome.CellLayout;
import com.syvalin.mxhome.DragController;
import com.syvalin.mxhome.DragSource;
import com.syvalin.mxhome.DropTarget;
import com.syvalin.mxhome.FastBitmapDrawable;
import com.syvalin.mxhome.ItemInfo;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.LauncherModel;
import com.syvalin.mxhome.LauncherSettings;
import com.syvalin.mxhome.SmaxContent;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.desktop.notifier.Counter;
import com.syvalin.mxhome.desktop.notifier.NotifierManager;
import com.syvalin.mxhome.screeneffect.AnimationEffect;
import com.syvalin.mxhome.sis.SISDecoder;
import com.syvalin.mxhome.sis.SISInterface;
import com.syvalin.mxhome.task.TaskKiller;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class IconView extends TextView implements DropTarget, DragSource,
		View.OnLongClickListener, NotifierManager.CounterInterface, SISInterface {

	private static String LOG_TAG = "MXHome";

	private WeakReference<Context> mContext;

	/**
	 * When false, acceptDrop refuses every item and a long click never starts a drag.
	 */
	private boolean mReplaceable;

	private DragController mDragController;

	private Launcher mLauncher;

	/** The item dragged out of this slot, which a failed drop puts back. */
	private ItemInfo mDragInfo;

	private byte[] mSis;

	// SIS Image Instance
	private FastBitmapDrawable[] mBitmap;
	// SIS Delay Instance
	private int[] mDelay;
	// SIS Loop Count
	private int mLoop = 1;
	/**
	 * Counts repeats already played; changeImage restarts from frame 0 while this is below mLoop,
	 * so with mLoop of 1 the sequence runs twice.
	 */
	private int loopCount = 0;
	// SIS Index
	private int mIndex = 0;
	// isSIS Check
	private boolean isSIS = false;

	// Timer of Progress
	private Timer mTimer;
	// true while a frame change is scheduled
	private boolean isAlive = false;

	private SISDecoder adapter;

	/**
	 * Created without a looper argument, so it binds to the thread that builds the view; frame
	 * changes posted from the Timer thread run there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// obtainMessage() with no arguments leaves what at 0, so every timer tick lands in
			// this case.
			switch (msg.what) {
			case 0:
				changeImage();
				break;
			}
		}

	};

	public IconView(Context context) {
		super(context);

		initIconView(context);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initIconView(context);
	}

	public IconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initIconView(context);
	}

	/**
	 * Only a Launcher context sets the click listener and drag controller; other methods use
	 * mLauncher without a null check, so they assume a Launcher context.
	 */
	void initIconView(Context context) {

		mContext = new WeakReference<Context>(context);
		Context iconViewContext = mContext.get();

		if (iconViewContext instanceof Launcher) {
			mLauncher = (Launcher) iconViewContext;
			setOnClickListener(mLauncher);
			setDragController(mLauncher.mDragLayer);
		}
		setOnLongClickListener(this);
		mReplaceable = true;

		setClickEffect();
	}

	public boolean isReplaceable() {
		return mReplaceable;
	}

	public void setReplaceable(boolean b) {
		mReplaceable = b;
	}

	/**
	 * x and y are the drop point and xOffset and yOffset the grab offset; the animation starts
	 * from where the item was released. Example: x 300, xOffset 20, leftMargin 10, getLeft() 200
	 * gives a start 70 px right of the final place.
	 */
	public void updateItemInfo(ItemInfo info, int x, int y, int xOffset,
			int yOffset, boolean ani) {
		switch (info.itemType) {
		case LauncherSettings.Favorites.ITEM_TYPE_ACTION:
			setSIS(null);
			break;
		case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
		case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
			ApplicationInfo appinfo;

			// An item with container -1 is replaced by a new ApplicationInfo built from it before
			// its icon is changed below.
			if (info.container == -1) {
				appinfo = (ApplicationInfo) info;
				info = appinfo = new ApplicationInfo(appinfo);
			}

			appinfo = (ApplicationInfo) info;

			// The filtered flag makes the thumbnail scaling run once per info, not on every
			// update.
			if (!appinfo.filtered && appinfo.icon != null) {
				Context context = mContext.get();
				appinfo.icon = Utilities.createIconThumbnail(appinfo.icon,
						context);
				appinfo.filtered = true;
			}
			// synStartTimer returns at once while mDelay is null, so it only restarts frames that
			// are already decoded.
			setSIS(appinfo.sis);
			synStartTimer();
			break;
		// Folders are not placed in this view; they are handed to the parent menu bar with
		// the drop animation, and the tag is left as is.
		case LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER:
			if (getParent() instanceof DynamicMenuBar) {
				int leftMargin = ((android.view.ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin;
				int topMargin = ((android.view.ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
				int xOffsetInView = x - xOffset - leftMargin - getLeft();
				int yOffsetInView = y - yOffset - topMargin - getTop();
				AnimationEffect drop = new AnimationEffect();
				drop.setScale(0.5f, 1);
				drop.setScaleDuration(500);
				drop.setAlpha(0.2f, 1);
				drop.setAlphaDuration(500);
				drop.setTrans(xOffsetInView, 0, yOffsetInView, 0);
				((DynamicMenuBar) getParent()).onDropExternal(getTag(), info)
						.startAnimation(drop.getEffect());
			}
			return;
		default:
			return;
		}
		// Only action, application and shortcut items get here, and the cast assumes they are
		// ApplicationInfo instances.
		setTag(info);
		ApplicationInfo appinfo = (ApplicationInfo) info;
		CellLayout screen = (CellLayout) mLauncher.mWorkspace
				.getChildAt(mLauncher.mWorkspace.getCurrentScreen());
		// With mResizeUserIcon set, the icon is rescaled against the current workspace screen
		// instead of using the stored icon.
		setCompoundDrawablesWithIntrinsicBounds(
				null,
				(appinfo.mResizeUserIcon ? Utilities.createIconThumbnail(
						appinfo.icon, mContext.get(), 1, 1, screen)
						: appinfo.icon), null, null);

		addCounter(mLauncher.mNotifierManager);
		invalidate();

		if (ani) {
			int leftMargin = ((android.view.ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin;
			int topMargin = ((android.view.ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
			int xOffsetInView = x - xOffset - leftMargin - getLeft();
			int yOffsetInView = y - yOffset - topMargin - getTop();
			AnimationEffect drop = new AnimationEffect();
			drop.setScale(0.5f, 1);
			drop.setScaleDuration(500);
			drop.setAlpha(0.2f, 1);
			drop.setAlphaDuration(500);
			drop.setTrans(xOffsetInView, 0, yOffsetInView, 0);
			startAnimation(drop.getEffect());
		}
	}

	/**
	 * Puts a no-action placeholder in this slot, on the parent page's screen and the old item's
	 * column, then removes the old item from the model. The parent's tag must be a MenuPageInfo.
	 */
	public void setEmptyView() {
		Context context = mContext.get();
		ItemInfo info = (ItemInfo) getTag();
		ApplicationInfo appinfo = new ApplicationInfo();
		// The action type marks an empty slot; updateItemInfo clears any SIS frames for it.
		appinfo.itemType = LauncherSettings.Favorites.ITEM_TYPE_ACTION;
		appinfo.screen = ((DynamicMenuBar.MenuPageInfo) ((ViewGroup) getParent())
				.getTag()).screen;
		appinfo.cellX = info.cellX;
		appinfo.cellY = 0; // do not pay attention
		appinfo.container = LauncherSettings.Favorites.CONTAINER_DOCKBAR;

		appinfo.intent = ActionController.getActionIntent(0);

		appinfo.icon = Utilities.createIconThumbnail(
				ActionController.getActionIcon(context, appinfo), context);
		updateItemInfo(appinfo, getLeft(), 0, getTop(), 0, true);
		// info was read before updateItemInfo replaced the tag, so this removes the previous item,
		// not the placeholder.
		Launcher.getModel().removeDesktopItem(info);
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return super.setFrame(left, top, right, bottom);
	}

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		boolean accept = false;

		if (dragInfo instanceof ItemInfo) {
			ItemInfo info = (ItemInfo) dragInfo;
			if (isReplaceable()
					&& (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_ACTION
							|| info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
							|| info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
							|| info.itemType == LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER)) {
				accept = true;
			}
		}

		return accept;
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	/**
	 * Any quick menu is closed on each drag-over so it does not stay open during a drag.
	 */
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		if (mLauncher.mDesktopQuickMenu != null)
			mLauncher.mDesktopQuickMenu.dismiss();
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {

	}

	/**
	 * Replaces the slot's item with the dropped one: the old item leaves the model and database,
	 * and the new one is added and stored at the old item's container, screen and column.
	 */
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		Object object = getTag();
		if (!(object instanceof ItemInfo) || !(dragInfo instanceof ItemInfo)) {
			return;
		}

		boolean accept = true;

		LauncherModel model = Launcher.getModel();
		ItemInfo currentInfo = (ItemInfo) object;
		ItemInfo info = (ItemInfo) dragInfo;

		// The quick menu is kept only when an item is dropped back on its own cell from this same
		// view.
		if (currentInfo.cellX != info.cellX || currentInfo.cellY != info.cellY
				|| source != this) {
			mLauncher.dismissDesktopQuickMenu(null, source, dragInfo, 0);
		}

		if (accept) {
			if (currentInfo != null) {
				model.removeDesktopItem(currentInfo);
				LauncherModel.deleteItemFromDatabase(mLauncher, currentInfo);
			}
			model.addDesktopItem(info);
			// The row is forced to 0, matching setEmptyView, which also ignores cellY.
			LauncherModel.addOrMoveItemInDatabase(mLauncher, info,
					currentInfo.container, currentInfo.screen, currentInfo.cellX, 0);

			updateItemInfo(info, x, y, xOffset, yOffset, true);
		} else {
			LauncherModel.deleteItemFromDatabase(mLauncher, info);
		}
	}

	/**
	 * On failure the item saved by onLongClick is put back in the dock and redrawn here, replacing
	 * the placeholder.
	 */
	public void onDropCompleted(View target, boolean success) {
		if (!success) {
			Object object = mDragInfo;
			if (object instanceof ItemInfo) {
				ItemInfo tempInfo = (ItemInfo) object;
				// A failed drag returns the item to the dock container, which setEmptyView also
				// uses.
				tempInfo.container = LauncherSettings.Favorites.CONTAINER_DOCKBAR;
				Launcher.getModel().addDesktopItem(tempInfo);
				updateItemInfo(tempInfo, getLeft(), getTop(), 0, 0, true);
			}
		}
	}

	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	/**
	 * A long click returns true whenever it is consumed, including non-replaceable slots and slots
	 * with no action, which start no drag.
	 */
	public boolean onLongClick(View v) {

		ItemInfo info = (ItemInfo) getTag();
		if (!isReplaceable()) {
			// A slot that cannot be replaced is not dragged; with the all-apps action and the
			// engine loaded, a long click opens the task killer.
			if (ActionController.getAction(info) == LauncherSettings.Favorites.ACTION_TYPE_ALLAPP
					&& mLauncher.mSmaxView.IsEngineLoaded()) {
				mLauncher.startActivity(new Intent(mLauncher, TaskKiller.class));
			}
			return true;
		}

		// While content 0's glass is in the foreground, the click is left unconsumed unless
		// OPACITY_ZERO_FLAG is 2.
		if (mLauncher.mSmaxView.mCurActiveContent == 0
				&& mLauncher.mSmaxView.getContentGlass().getState() == SmaxContent.STATE_FOREGROUND) {
			if (mLauncher.mSmaxView.OPACITY_ZERO_FLAG != 2)
				return false;
		}

		if (ActionController.getAction(info) != LauncherSettings.Favorites.ACTION_TYPE_NOACTION) {
			mLauncher.closeAllApps(true);

			// The flag records whether the drag started from the dock before the container is
			// switched to the desktop for the drag.
			if (info.container == LauncherSettings.Favorites.CONTAINER_DOCKBAR) {
				info.dockiconbeforelongclick = true;
			} else {
				info.dockiconbeforelongclick = false;
			}

			// The item is switched to the desktop container for the drag and saved in mDragInfo.
			// Both the drag controller and the delete zone are started, then the slot shows a
			// placeholder while the item is away.
			info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
			mDragInfo = info;
			mDragController.startDrag(v, this, info, 1);
			mLauncher.mDeleteZone.startDrag(v, this, info, 1);

			setEmptyView();
		}

		return true;
	}

	BlurMaskFilter blurMaskFilter;

	Bitmap alpha = null;
	Paint paint = new Paint();
	/**
	 * The blur filter is built once and reused; the paint gets a white colour with a blur of
	 * radius 10.
	 */
	void setClickEffect() {

		if (blurMaskFilter == null)
			blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);

		paint.setMaskFilter(blurMaskFilter);
		paint.setColor(0xFFFFFFFF);
	}

	@Override
	public void draw(Canvas canvas) {
		// The badge is drawn after super.draw so it sits over the icon and text.
		super.draw(canvas);

		if (mCounter != null)
			mCounter.draw(this, canvas);
	}

	Counter mCounter;

	/**
	 * A mode of 0 means no badge. A null notifier also gives mode 0, so the count lookup only runs
	 * with a notifier. getTag() must hold an ApplicationInfo.
	 */
	@Override
	public void addCounter(NotifierManager notifier) {
		int mode = 0;
		if (notifier != null) {

			mode = notifier.checkMode(getContext(),
					((ApplicationInfo) getTag()).intent);
		}

		if (mode != 0) {
			mCounter = new Counter(getContext());
			mCounter.setMode(mode);
			mCounter.setCount(notifier == null ? 0 : notifier
					.getCount(mode));
		} else {
			mCounter = null;
		}
	}

	@Override
	public void updateCounter(int mode, int count) {

	}

	@Override
	public void updateCounter(int count) {
		if (mCounter != null) {
			mCounter.setCount(count);
			// Dropping the drawing cache keeps an old cached bitmap without the new count from
			// being drawn.
			if (isDrawingCacheEnabled()) {
				destroyDrawingCache();
			}
			invalidate();
		}
	}

	@Override
	public int getCounterMode() {
		return mCounter != null ? mCounter.getMode() : 0;
	}

	/**
	 * isAlive ensures at most one pending task. The one-shot task fires after mDelay[mIndex] ms,
	 * and mDelay must be non-null and cover mIndex.
	 */
	public synchronized void synStartTimer() {
		if (isAlive || mDelay == null) {
			return;
		} else {
			isAlive = true;
		}

		if (mTimer == null)
			mTimer = new Timer();

		final TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendMessage(mHandler.obtainMessage());
			}

		};

		mTimer.schedule(timerTask, mDelay[mIndex]);
	}

	/**
	 * Stops playback, shows frame 0 and drops the frames but keeps mDelay and mSis. Because isSIS
	 * stays true, the next startFrame decodes again.
	 */
	public synchronized void synKillTimer() {
		isAlive = false;
		if (mTimer != null) {
			loopCount = 0;
			mIndex = 0;
			if (mBitmap != null) {
				if (mBitmap[mIndex] != null) {
					setCompoundDrawablesWithIntrinsicBounds(null, mBitmap[mIndex],
							null, null);
				}
				mBitmap = null;
			}
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Shows the current SIS frame and schedules the next one.
	 */
	private void changeImage() {
		// Cleared first so the synStartTimer calls below can schedule. Example: two frames with
		// delays {100, 200}. At 100 ms frame 0 is shown, 100 ms is scheduled and mIndex becomes 1.
		// At 200 ms frame 1 is shown, loopCount becomes 1 and the sequence restarts. Frames 0 and
		// 1 are shown again at 300 and 400 ms. At 400 ms frame 0 is shown and the frames are
		// released.
		isAlive = false;
		if (mBitmap != null) {
			setCompoundDrawablesWithIntrinsicBounds(null, mBitmap[mIndex],
					null, null);
			if (mIndex < mBitmap.length - 1) {
				synStartTimer();
				mIndex++;
			} else {
				if (loopCount < mLoop) {
					loopCount++;
					mIndex = 0;
					synStartTimer();
				} else {
					loopCount = 0;
					mIndex = 0;
					setCompoundDrawablesWithIntrinsicBounds(null,
							mBitmap[mIndex], null, null);
					mBitmap = null;
				}
			}
		}
	}

	// Set SIS Image Instance contained mBitmap
	private void setBitmap(FastBitmapDrawable[] bitmap) {
		mBitmap = bitmap;
	}

	// Set SIS Delay Instance contained mDelay
	private void setDelay(int[] delay) {
		mDelay = delay;
	}

	// Set SIS Adapter
	public void setSIS(byte[] sis) {

		// Null clears the decoder, frames and delays, so synStartTimer will no longer schedule.
		if (sis == null) {
			adapter = null;
			setBitmap(null);
			setDelay(null);
			mSis = sis;
			return;
		} else {
			if (adapter == null)
				adapter = new SISDecoder(mContext.get());
			mSis = sis;
			// The decoder is reused across calls, and this view is passed as its SISInterface
			// callback.
			adapter.setSIS(sis, this);
		}

	}

	// Know it is SIS
	public boolean isSIS() {
		if (isSIS) {
			return true;
		}
		return false;
	}

	// SIS Timer Start
	public void startFrame() {

		// When the frames were released after playback or synKillTimer, they are decoded again
		// from the saved bytes; otherwise the timer is started.
		if (isSIS() && mBitmap == null) {
			setSIS(mSis);
		} else {
			synStartTimer();
		}
	}

	/**
	 * Marks the view as animated, stores the frames and delays, and starts playback at frame 0.
	 */
	public void loadComplete(FastBitmapDrawable[] bitmap, int[] delay) {
		isSIS = true;
		setBitmap(bitmap);
		setDelay(delay);
		startFrame();
	}
}
