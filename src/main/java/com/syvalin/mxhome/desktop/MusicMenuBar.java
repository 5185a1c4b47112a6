/*
 * A dock-bar music widget: a LinearLayout that inflates a player layout with album art, title,
 * progress bar and prev/play/next buttons and drives the shared MusicPlayer instance. Player
 * callbacks are not handled in place but posted as messages to one Handler, which updates the
 * title, art, play/pause icon and a once-per-second progress loop. Touch is ignored for 500 ms
 * after construction. After that, a press held past the long-press timeout starts a drag that
 * hands the widget's ItemInfo to the drag controller and delete zone, leaving a DynamicMenuBar in
 * its slot. onDropCompleted then either releases the player (dropped on the delete zone) or puts
 * the widget back as a dock item.
 */
package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvalin.mxhome.DeleteZone;
import com.syvalin.mxhome.DragController;
import com.syvalin.mxhome.DragSource;
import com.syvalin.mxhome.DropTarget;
import com.syvalin.mxhome.ItemInfo;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.LauncherSettings;
import com.syvalin.mxhome.MxScroller;
import com.syvalin.mxhome.R;
import com.syvalin.mxhome.SmaxContent;
import com.syvalin.mxhome.SmaxView;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.music.MusicPlayer;
import com.syvalin.mxhome.util.MxSharedData;

import java.lang.ref.WeakReference;

public class MusicMenuBar extends LinearLayout implements DropTarget, DragSource{

	private PaintFlagsDrawFilter   drawFilter = new PaintFlagsDrawFilter( 
			Paint.DITHER_FLAG , Paint.ANTI_ALIAS_FLAG );

	/**
	 * Display size minus 10 px, refreshed by layoutSet on every layout; ACTION_DOWN only arms the
	 * long press when the touch's screen position lies within these bounds.
	 */
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	/**
	 * Display height minus this view's bottom edge from the previous layout; onDropCompleted shows
	 * the move-error toast when the recorded drop Y is below this value.
	 */
	private int mDisplayTop = 0;

	private final Rect 	mRect = new Rect();
	/**
	 * Stays false until the TOUCH_INITIALIZE message arrives, 500 ms after construction; while
	 * false, onInterceptTouchEvent neither schedules nor cancels a long press.
	 */
	private boolean mTouchEnable = false;
	private int	mLastMotionX = 0;
	private int	mLastMotionY = 0;
	private int	mTouchSlop;

	/**
	 * Recorded by onDrop and reset to 0 once a drop that did not end on the delete zone has been
	 * handled.
	 */
	private int	mDropX = 0;
	private int	mDropY = 0;
	private boolean mPortrait;

	private ViewGroup mMainView;
	private ImageButton mPrevBt;
	private ImageButton mPlayPauseBt;
	private ImageButton mNextBt;
	private TextView mTitle;
	private TextView mFail;
	private LinearLayout mControler;
	private LinearLayout mMainLayout;
	private ImageView mThumb;
	private ProgressBar mProgress;
	private MusicPlayer mMusicPlayer;
	private LongTouch	mLongTouchRunnable;
	/**
	 * Set once the LONG_TOUCH message's performLongClick returns true; while it is false, UP,
	 * CANCEL and a move past the slop cancel the pending long-press runnable.
	 */
	private boolean	mHasPerformedLongPress = false;

	private Vibrator mVibrator = null;
	private static final int VIBRATE_DURATION = 35;

	private Launcher mLauncher;

	private MxScroller mScroller;

	private int sIconWidth = -1;
	private int sIconHeight = -1;

	/**
	 * Message codes for mHandler; the three Runnable classes below post the first three, and the
	 * player listeners post the last three.
	 */
	private final int TOUCH_INITIALIZE		= 0x00;
	private final int PROGRESS_DURATION		= 0x01;
	private final int LONG_TOUCH			= 0x02;
	private final int SERVICE_CONNECT		= 0x03;
	private final int META_CHANGE			= 0x04;
	private final int PLAYSTATE_CHANGE		= 0x05;

	private int mTouchId;

	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the view; all view
	 * updates triggered by player callbacks go through here.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOUCH_INITIALIZE: {
				mTouchEnable = true;
			}
			break; 
			case PROGRESS_DURATION: {
				progressStart();
			}
			break;
			case LONG_TOUCH : {
				if (performLongClick()) {
					mHasPerformedLongPress = true;
				}
			}
			break;
			case SERVICE_CONNECT : {
				// A play state of 0 is treated throughout as not playing, so a newly connected
				// service is paused before the display is refreshed.
				if (mMusicPlayer.getPlayState() != 0) {
					mMusicPlayer.pause();
				}

				connectSetInfo();
			}
			break;
			case META_CHANGE : {
				try {
					Log.e("View", "META_CHANGE !!");
					// obj is {audioid, artist, album, track}; a null name makes toString throw,
					// and the catch then shows "undefined artist - undefined track" with empty
					// art.
					Object[] obj = (Object[])msg.obj;
					setInfo((Long)obj[0], obj[1].toString(), obj[2].toString(), obj[3].toString());
				}
				catch(Exception e) {
					Log.e("View", "META_CHANGE NULL!!");
					setInfo(-1, null, null, null);
				}
			}
			break;
			case PLAYSTATE_CHANGE : {
				// progressStart stops the loop by itself when the new state is 0, so this one call
				// covers both play and pause.
				Context con = mContext.get();
				progressStart();

				mPlayPauseBt.setImageDrawable(
						mMusicPlayer.getPlayState() == 0 ?
								con.getResources().getDrawable(R.drawable.dockbar_widget_play)
								: con.getResources().getDrawable(R.drawable.dockbar_widget_pause));
			}
			break;
			default:
				break;
			}
		}
	};

	/**
	 * A connection posts SERVICE_CONNECT to the handler, while a disconnect pauses and unbinds
	 * directly.
	 */
	MusicPlayer.OnServiceConnectionListener mServiceConnectionListener = new MusicPlayer.OnServiceConnectionListener() {

		@Override
		public void onServiceConnected() {
			mHandler.sendMessage(
					mHandler.obtainMessage(SERVICE_CONNECT));
		}

		@Override
		public void onServiceDisconnected() {
			if (mMusicPlayer.getPlayState() != 0) {
				mMusicPlayer.pause();
			}

			mMusicPlayer.unbind(MusicMenuBar.this);
		}

	};

	/**
	 * Callbacks only pack their arguments into messages, so view changes happen inside
	 * handleMessage.
	 */
	MusicPlayer.OnStatusChangeListener mStateChangeListener = new MusicPlayer.OnStatusChangeListener() {
		@Override
		public void onPlaybackComplete() {
		}

		@Override
		public void onMetaChanged(long audioid, String artistname,
				String albumname, String track) {
			mHandler.sendMessage(mHandler.obtainMessage(
					META_CHANGE, new Object[]{audioid, artistname, albumname, track}));
		}

		@Override
		public void onPlaystateChanged(int state) {
			mHandler.sendMessage(mHandler.obtainMessage(PLAYSTATE_CHANGE));
		}
	};

	private TouchInitialize mTouchRunnable;
	private ProgressUpdate mProgressRunnable;

	private WeakReference<Context> mContext;

	public void ser() {

	}

	/**
	 * initView must run before initModule, because initModule's connectSetInfo calls setInfo,
	 * which writes to the views that initView inflates.
	 */
	public MusicMenuBar(Context con, ItemInfo info, AttributeSet attrs) {
		super(con, attrs);

		mContext = new WeakReference<Context>(con);

		initView();
		initModule();
		setTag(info);

		mVibrator = (Vibrator)con.getSystemService(Context.VIBRATOR_SERVICE);

		if (mTouchRunnable == null) {
			mTouchRunnable = new TouchInitialize();
		}

		mTouchEnable = false;
		mHandler.postDelayed(mTouchRunnable, 500);
	}

	/**
	 * Same steps as the constructor above, without attributes.
	 */
	public MusicMenuBar(Context con, ItemInfo info) {
		super(con);

		mContext = new WeakReference<Context>(con);

		initView();
		initModule();
		setTag(info);

		mVibrator = (Vibrator)con.getSystemService(Context.VIBRATOR_SERVICE);

		if (mTouchRunnable == null) {
			mTouchRunnable = new TouchInitialize();
		}

		mTouchEnable = false;
		mHandler.postDelayed(mTouchRunnable, 500);
	}

	/**
	 * The dock-bar listener and mDragController are set only when the context is a Launcher;
	 * longClick and setEmptyView depend on mLauncher.
	 */
	private void initView() {
		Context con = mContext.get();

		mTouchSlop = ViewConfiguration.get(
				con).getScaledTouchSlop();


		if (con instanceof Launcher) {
			mLauncher = (Launcher)con;
			mLauncher.setDockBarListener(new IDockBarListener() {
				@Override
				public void onReleaseResource() {
					setTag(null);
					progressStop();
					if(mMusicPlayer != null) {
						progressStop();
						if (mMusicPlayer.getPlayState() != 0) {
							mMusicPlayer.pause();
						}

						mMusicPlayer.unregisterOnServiceConnectionListener(mServiceConnectionListener);
						mMusicPlayer.unregisterOnStatusChangeListener(mStateChangeListener);
						mMusicPlayer.unbind(MusicMenuBar.this);
						mMusicPlayer.destroy();
					}
					removeLongPressCallback();
					if (mTouchRunnable != null) {
						mHandler.removeCallbacks(mTouchRunnable);
					}
					mVibrator.cancel();
				}
			}, 1);
			mDragController = mLauncher.mDragLayer;
		}


		loadDefaultView(con);		
		addView(mMainView);
	}

	/**
	 * Width is the smaller of mDisplayWidth and the Utilities.diptopx(480, ...) cap, so on a 720
	 * px wide display the width is at most 710. Height is ScrollLayout.mMaxHeight when positive,
	 * else FILL_PARENT. Portrait lays children out horizontally and centred, landscape vertically.
	 */
	private void layoutSet(View view) { 
		Context context = mContext.get();

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		mDisplayWidth	= display.getWidth() - 10;
		mDisplayHeight	= display.getHeight() - 10;

		int maxWidth = Utilities.diptopx(480, context);

		int width = (mDisplayWidth > maxWidth) ? maxWidth : mDisplayWidth;

		int height = (ScrollLayout.mMaxHeight > 0) ?  ScrollLayout.mMaxHeight : LinearLayout.LayoutParams.FILL_PARENT;

		mPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (mPortrait) {

			LinearLayout.LayoutParams menubarlp  = new LinearLayout.LayoutParams(width,height);
			ViewGroup.MarginLayoutParams mlp = new  ViewGroup.MarginLayoutParams(menubarlp);
			mlp.setMargins(0, 0, 0, 0);

			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			view.setLayoutParams(mlp);
		}
		else {
			LinearLayout.LayoutParams menubarlp  = new LinearLayout.LayoutParams(width,height);
			ViewGroup.MarginLayoutParams mlp = new  ViewGroup.MarginLayoutParams(menubarlp);
			mlp.setMargins(0, 0, 0, 0);

			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_VERTICAL);
			view.setLayoutParams(mlp);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * mDisplayTop uses the mDisplayHeight from the previous layoutSet, which runs afterwards; on
	 * the first layout mDisplayHeight is still 0, so mDisplayTop is -b.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		mDisplayTop = mDisplayHeight - b;

		layoutSet(this);
		super.onLayout(false, l, t, r, b);
	}

	/**
	 * The player is a shared instance from MusicPlayer.getInstance, so anything already playing is
	 * paused and its current track shown before the listeners are registered and bind is called.
	 */
	private void initModule() {
		Context con = mContext.get();

		if (mMusicPlayer == null) {
			mMusicPlayer = MusicPlayer.getInstance(con);
		}

		if (mMusicPlayer.getPlayState() != 0) {
			mMusicPlayer.pause();
		}

		connectSetInfo();

		mMusicPlayer.registerOnServiceConnectionListener(mServiceConnectionListener);
		mMusicPlayer.registerOnStatusChangeListener(mStateChangeListener);
		mMusicPlayer.bind(mContext.get(), this, 0);
	}

	public void setScroller(MxScroller scroller) {
		mScroller = scroller;
	}

	/**
	 * The layout is inflated with no parent and later added through addView in initView.
	 */
	private void loadDefaultView(Context con) {
		final LayoutInflater inflater = (LayoutInflater) con
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMainView = (ViewGroup) inflater.inflate(
				R.layout.dockbar_music_player, null);

		mFail = (TextView) mMainView.findViewById(R.id.player_fail);
		
		mMainLayout = (LinearLayout)mMainView.findViewById(R.id.player_main_layout);
		
		mThumb = (ImageView)mMainView.findViewById(R.id.player_thumb);

		mControler = (LinearLayout) mMainView.findViewById(R.id.player_controler);

		mTitle = (TextView) mMainView.findViewById(R.id.player_title);

		mProgress = (ProgressBar)mMainView.findViewById(R.id.player_progressBar);

		mPlayPauseBt = ((ImageButton) mMainView.findViewById(R.id.player_play));

		mPlayPauseBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// progressStart runs before play, so while the state is still 0 it stops the loop
				// at once; the PLAYSTATE_CHANGE message restarts it.
				if (mMusicPlayer.getPlayState() == 0) {
					progressStart();
					mMusicPlayer.play();
				}
				else {
					progressStop();
					mMusicPlayer.pause();
				}
			}

		});

		mPrevBt = ((ImageButton) mMainView.findViewById(R.id.player_prev));

		mPrevBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prev and next stop the loop; a following metadata change restarts it through
				// setInfo.
				progressStop();
				mMusicPlayer.prev();
			}
		});

		mNextBt = ((ImageButton) mMainView.findViewById(R.id.player_next));

		mNextBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressStop();
				mMusicPlayer.next();
			}
		});


		// 오브젝트 리사이즈 처리.
		sIconWidth = sIconHeight = MxSharedData.getIconSize();

		// The cast needs the thumb's parent in the layout to be a LinearLayout; with an icon size
		// of 72 the thumb becomes 67 by 62.
		LayoutParams menubarlp = (LayoutParams) mThumb.getLayoutParams();

		menubarlp.width = sIconWidth - 5;
		menubarlp.height = sIconHeight - 10;
		mThumb.setLayoutParams(menubarlp);

	}

	/**
	 * Any exception from the player getters is swallowed, leaving the previous title, art and icon
	 * on screen.
	 */
	private void connectSetInfo() {

		if (mMusicPlayer.getPlayState() != 0) {
			mMusicPlayer.pause();
		}

		try {
			setInfo(mMusicPlayer.getAlbumId(), mMusicPlayer.getArtistName(), 
					mMusicPlayer.getAlbumName(), mMusicPlayer.getTrackName());
		}
		catch (Exception e) {

		}
	}

	/**
	 * Integer percent: 45000 of 180000 gives 25. A total of 0 throws ArithmeticException, which
	 * progressUpdate catches, leaving the bar unchanged.
	 */
	private long getProgress(long curren, long total) {
		return curren * 100 / total;
	}

	/**
	 * The art is loaded from mMusicPlayer.getAlbumId(), not from id; any failure there leaves the
	 * thumb empty, and a null name becomes an "undefined" placeholder.
	 */
	private void setInfo(long id,
			String artistName,
			String AlbumName,
			String trackName) {

		Context con = mContext.get();

		mMainLayout.setVisibility(View.VISIBLE);
		mFail.setText("");
		
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					con.getContentResolver(), mMusicPlayer.getAlbumThumbUri(mMusicPlayer.getAlbumId()));
			mThumb.setImageBitmap(bitmap);
		}
		catch(Exception e) {
			e.printStackTrace();
			mThumb.setImageBitmap(null);
		}


		String artist = (artistName == null) ? "undefined artist" : artistName;
		String track = (trackName == null) ? "undefined track" : trackName;

		mTitle.setText(artist+" - "+track);

		try {
			mPlayPauseBt.setImageDrawable(
					mMusicPlayer.getPlayState() == 0 ?
							con.getResources().getDrawable(R.drawable.dockbar_widget_play)
							: con.getResources().getDrawable(R.drawable.dockbar_widget_pause));
		}
		catch (Exception e) {
			mPlayPauseBt.setImageDrawable(
					con.getResources().getDrawable(R.drawable.dockbar_widget_play));
		}

		progressStart();
	}

	/**
	 * The bar is updated at once; removing the runnable before reposting keeps at most one
	 * pending, and ProgressUpdate posts PROGRESS_DURATION back here, giving a 1000 ms loop while
	 * playing.
	 */
	private void progressStart() {
		progressUpdate(); 

		if (mMusicPlayer.getPlayState() == 0) {
			progressStop();
		}
		else {
			if (mProgressRunnable == null) {
				mProgressRunnable = new ProgressUpdate();
			}
			mHandler.removeCallbacks(mProgressRunnable);
			mHandler.postDelayed(mProgressRunnable, 1000);
		}
	}

	private void progressStop() {
		if (mProgressRunnable != null) {
			mHandler.removeCallbacks(mProgressRunnable);
		}
	}

	/**
	 * durationInfo holds {current, total}; when both are negative, for example {-1, -1}, the bar
	 * shows 0 instead of the computed value.
	 */
	private void progressUpdate() {
		try {
			long[] durationInfo = mMusicPlayer.getDurationInfo();

			if (durationInfo != null) {
				int percentage = (int)getProgress(durationInfo[0], durationInfo[1]);
				if (durationInfo[0] < 0 && durationInfo[1] < 0) {
					mProgress.setProgress(0);
				}
				else {
					mProgress.setProgress((int)getProgress(durationInfo[0], durationInfo[1]));
				}
			}
			else {
				mProgress.setProgress(0);
			}
		}
		catch(Exception e) {

		}
	}


	/**
	 * Runs on the handler and only posts a message, so the work is done in handleMessage.
	 */
	class ProgressUpdate implements Runnable{
		@Override
		public void run() {
			mHandler.sendMessage(
					mHandler.obtainMessage(PROGRESS_DURATION));
		}
	}

	class TouchInitialize implements Runnable{

		@Override
		public void run() {	
			mHandler.sendMessage(
					mHandler.obtainMessage(TOUCH_INITIALIZE));
		}
	}

	class LongTouch implements Runnable {
		@Override
		public void run() {
			mHandler.sendMessage(
					mHandler.obtainMessage(LONG_TOUCH));
		}
	}

	/**
	 * Always returns false, so the buttons still receive every event; this method only schedules
	 * or cancels the long press.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTouchEnable) {
			final int action = ev.getAction();
			final Rect frame = mRect;
			switch (action) {
			case MotionEvent.ACTION_DOWN: {

				// Adding the main view's global visible rect to the view-local touch point gives
				// screen coordinates to test against the display bounds.
				mMainView.getGlobalVisibleRect(frame);

				mLastMotionX = (int)ev.getX();
				int x = mLastMotionX + frame.left;

				mLastMotionY = (int)(ev.getY());
				int y = mLastMotionY + frame.top;

				if (mDisplayWidth >= x && mDisplayHeight >= y) {
					mHasPerformedLongPress = false;
					postCheckForLongClick(0);	
				}
			}
			break;
			case MotionEvent.ACTION_UP: {
				if (!mHasPerformedLongPress) {
					removeLongPressCallback();					
				}
			}
			break;
			case MotionEvent.ACTION_MOVE: {
				// The distance is measured from the ACTION_DOWN position, not from the previous
				// move.
				int dx = Math.abs(mLastMotionX - (int)ev.getX());
				int dy = Math.abs(mLastMotionY - (int)ev.getY());

				if (dx >= mTouchSlop || dy >= mTouchSlop) {
					if (!mHasPerformedLongPress) {
						removeLongPressCallback();
					}
				}
			}
			break;

			case MotionEvent.ACTION_CANCEL: {
				if (!mHasPerformedLongPress) {
					removeLongPressCallback();
				}
			}
			break;
			default:
				break;
			}
		}

		return false;
	}

	/**
	 * The early return skips the drag only when the smax view's content 0 is in the foreground and
	 * OPACITY_ZERO_FLAG is not 2; the vibration has already run by then.
	 */
	public void longClick() {

		mVibrator.vibrate(VIBRATE_DURATION);

		if (mLauncher.mSmaxView.mCurActiveContent == 0 &&
				mLauncher.mSmaxView.getContentGlass().getState() == SmaxContent.STATE_FOREGROUND) {

			if (SmaxView.OPACITY_ZERO_FLAG != 2) {
				return;
			}
		}


		ItemInfo info = (ItemInfo)getTag();

		if (mMusicPlayer.getPlayState() != 0) {
			mMusicPlayer.pause();
		}

		// The desktop container and dockiconbeforelongclick mark the item as picked up from the
		// dock bar before it is handed to both drag controllers.
		info.dockiconbeforelongclick = true;
		info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;

		mDragController.startDrag(this, this, info, 1);

		mLauncher.mDeleteZone.startDrag(this, this, info, 1);

		// The slot is emptied after both drags have started, so the widget itself is no longer in
		// the icon bar while it is dragged.
		setEmptyView();
	}

	public void musicPause() {
		if (mMusicPlayer.getPlayState() != 0) {
			mMusicPlayer.pause();
		}
	}
	/**
	 * Replaces the view at the icon bar's current position with a DynamicMenuBar for that
	 * position, and removes the item from the model.
	 */
	private void setEmptyView() {
		Context context = mContext.get();
		ScrollLayout userIconBar = mLauncher.mUserIconBar;
		int pos = userIconBar.getCurrentPosition();

		ItemInfo info = (ItemInfo)getTag();

		userIconBar.removeViewAt(pos);

		DynamicMenuBar menuBar = new DynamicMenuBar(context, pos);
		userIconBar.addView(menuBar, pos);

		Launcher.getModel().removeDesktopItem(info);
	}

	/**
	 * Only a successful drop on a DeleteZone releases the player; every other outcome restores the
	 * widget into its slot.
	 */
	@Override
	public void onDropCompleted(View target, boolean success) {
		if (success && target instanceof DeleteZone) {
			setTag(null);
			progressStop();
			if(mMusicPlayer != null) {
				progressStop();
				if (mMusicPlayer.getPlayState() != 0) {
					mMusicPlayer.pause();
				}
				mMusicPlayer.unregisterOnServiceConnectionListener(mServiceConnectionListener);
				mMusicPlayer.unregisterOnStatusChangeListener(mStateChangeListener);
				mMusicPlayer.unbind(MusicMenuBar.this);
				mMusicPlayer.destroy();
			}
			removeLongPressCallback();
			if (mTouchRunnable != null) {
				mHandler.removeCallbacks(mTouchRunnable);
			}
			mVibrator.cancel();
		}
		else {
			Launcher context = (Launcher)mContext.get();
			ScrollLayout userIconBar = mLauncher.mUserIconBar;
			int pos = userIconBar.getCurrentPosition();

			ItemInfo info =  (ItemInfo)getTag();

			// A failed drop, or a drop Y less than mDisplayTop, only shows a toast; the widget is
			// restored either way.
			if (!success || mDropY - mDisplayTop < 0) {
				Toast toast = Toast.makeText(context, R.string.mx_dockbar_widget_move_error, Toast.LENGTH_SHORT);
				toast.setGravity(toast.getGravity(), toast.getXOffset(), toast.getYOffset());
				toast.show();
			}

			mDropX = 0;
			mDropY = 0;

			// Assumes the icon bar's current position is still the slot that setEmptyView filled,
			// so the DynamicMenuBar there is swapped back for this view.
			userIconBar.removeViewAt(pos);
			userIconBar.addView(this, pos);

			// Back in the dock container, as a dock item.
			info.container = LauncherSettings.Favorites.CONTAINER_DOCKBAR;
			Launcher.getModel().addDesktopItem(info);
		}
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {

		mDropX = x;
		mDropY = y;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {

	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {

	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {

	}

	/**
	 * Never accepts a drop; onDrop only records the coordinates that onDropCompleted checks.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		return false;
	}

	private DragController mDragController;

	/**
	 * The delay is the system long-press timeout minus delayOffset; the only caller here passes 0.
	 */
	private void postCheckForLongClick(int delayOffset) {
		mHasPerformedLongPress = false;

		if (mLongTouchRunnable == null) {
			mLongTouchRunnable = new LongTouch();
		}

		mHandler.postDelayed(mLongTouchRunnable,
				ViewConfiguration.getLongPressTimeout() - delayOffset);
	}


	private void removeLongPressCallback() {
		if (mLongTouchRunnable != null) {
			mHandler.removeCallbacks(mLongTouchRunnable);
		}
	}

	/**
	 * Always returns true, so the LONG_TOUCH handler marks the long press as performed.
	 */
	@Override
	public boolean performLongClick() {
		removeLongPressCallback();

		longClick();

		return true;
	}

}
