package com.syvalin.mxhome;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.syvalin.mxhome.desktop.notifier.NotifierManager;
import com.syvalin.mxhome.setting.MxSettingHelper;
import com.syvalin.mxhome.util.SmaxSensorManager;

/**
 * Hosts the engine that draws the cover page (content 0, the glass) and the app drawer
 * (content 1). The engine's commands reach the content they name; touches go to the active
 * content, and those the engine does not use come back to the desktop through SmaxInterface.
 */
public class SmaxView extends View implements SmaxInterface.FscommandListener {
    /**
     * Content indices double as positions in mContents, so they must stay 0 and 1.
     */
    static final int CONTENT_GLASS = 0;
    static final int CONTENT_ALLPROGRAMS = 1;

    /** 0: touches the engine returns are dropped; 1: they lock the desktop and reach it; 2: they reach it. */
    public static int OPACITY_ZERO_FLAG = 2;

    Context mContext;
    Launcher mLauncher;
    SmaxInterface mSmaxInterface;
    String mGLRenderer = "";
    MxScroller mScroller;
    public int mCurActiveContent = CONTENT_GLASS;
    public boolean isAnimation;
    boolean bfirstunlock = true;
    private final SmaxContent[] mContents = new SmaxContent[2];
    private SmaxSensorManager mSensorManager;
    private boolean mEngineLoaded;

    /** Carries the theme plug-in's requests: 1 sends an event, 2 sets a flash variable. */
    Handler mSmaxViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message carries a String[]; for what 2 it needs at least three entries, str[0]
            // choosing the call.
            String[] str = (String[]) msg.obj;
            if (msg.what == 1) {
                sendExtendedEventWrapper(str, msg.arg1);
            } else if (msg.what == 2) {
                if (str[0].equals("setFlashVarEx")) {
                    mSmaxInterface.setFlashVarEx(str[1], str[2], '#');
                } else {
                    mSmaxInterface.setFlashVar(str[1], str[2]);
                }
            }
        }
    };

    public SmaxView(Launcher launcher) {
        super(launcher);
        mContext = launcher;
        mLauncher = launcher;
        mScroller = new MxScroller(launcher);
        // The interface is built before the contents, since they are handed this view and may
        // reach the engine through it.
        mSmaxInterface = new SmaxInterface(this);
        mSmaxInterface.setmLauncher(launcher);
        mSmaxInterface.setListener(this);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        mSmaxInterface.setCellinfo(4, 4, iconSize, iconSize);
        // Short-circuit: launch runs only when the native library loaded; launch returning
        // anything but 0 counts as not loaded. The contents are built either way.
        mEngineLoaded = SmaxInterface.isLibraryLoaded()
                && mSmaxInterface.launch(launcher.getCurrentThemePackageName(), 0, 0) == 0;
        mContents[CONTENT_GLASS] = new SmaxGlass(launcher, this);
        mContents[CONTENT_ALLPROGRAMS] = new SmaxAllPrograms(launcher, this);
        // The cover page starts as the active content, so it takes its first-unlock step here.
        mContents[CONTENT_GLASS].firstunlock();
    }

    public boolean IsEngineLoaded() {
        return mEngineLoaded;
    }

    public SmaxContent getContent(int index) {
        return mContents[index];
    }

    public SmaxGlass getContentGlass() {
        return (SmaxGlass) mContents[CONTENT_GLASS];
    }

    public SmaxAllPrograms getContentAllPrograms() {
        return (SmaxAllPrograms) mContents[CONTENT_ALLPROGRAMS];
    }

    /**
     * Created on first call and reused afterwards.
     */
    public SmaxSensorManager getSmaxSensorManager() {
        if (mSensorManager == null) {
            mSensorManager = new SmaxSensorManager(mContext);
        }
        return mSensorManager;
    }

    /** Makes a content the one that gets the touches; the cover page leaves the foreground. */
    void loadContent(int index) {
        // Set before locking so touches already go to the new content. lock() always locks the
        // glass, so for index 0 the unlock on the next line is what leaves it unlocked.
        mCurActiveContent = index;
        lock();
        mContents[index].unlock();
    }

    void unloadContent(int index) {
        mContents[index].lock();
        // The glass becomes active again, but showGlass may still leave it locked when a
        // transition is on and screen -1 is not shown.
        mCurActiveContent = CONTENT_GLASS;
        showGlass();
    }

    void lock() {
        getContentGlass().lock();
    }

    /** The cover page is the shown content: its glass unlocked, in the foreground. */
    void unlock() {
        getContentGlass().unlock();
        getContentGlass().setState(SmaxContent.STATE_FOREGROUND);
    }

    /**
     * Unlocks the glass where the cover page shows: over the desktop, or as screen -1 when it
     * moves in with a transition.
     */
    void showGlass() {
        if (getMainviewTransition() == 0 || mLauncher.mWorkspace.getCurrentScreen() == -1) {
            unlock();
        }
    }

    int getMainviewTransition() {
        // Throws NumberFormatException when the stored value is not an integer.
        return Integer.parseInt(MxSettingHelper.getPreferenceStringValue(
                mContext.getString(R.string.key_mx_list_mainviewtransition), mContext,
                MxSettingHelper.MXHOME_PREFERENCE,
                mContext.getString(R.string.val_mx_list_mainviewtransition)));
    }

    /** Moves the cover page in (direction 0) or out (direction 1); type 0 is no transition. */
    void startTransition(int type, int direction) {
        if (type == 0) {
            return;
        }
        if (direction == SmaxGlass.ANIM_DIRECTION_OUT) {
            getContentGlass().notifyOffsetOutAnimation();
        } else {
            getContentGlass().notifyOffsetInAnimation();
        }
    }

    /** Shows the missed-call and unread-message counts on the cover page. */
    void updateCounters() {
        for (int mode = NotifierManager.MODE_CALL; mode <= NotifierManager.MODE_MESSAGE; mode++) {
            getContentGlass().notifyCount(mode, mLauncher.mNotifierManager.getCount(mode));
        }
    }

    int sendExtendedEventWrapper(String[] events, int count) {
        return mSmaxInterface.sendExtendedEvent(events, count);
    }

    void handlePlayerEventWrapper(int id, int event, int x, int y, long time) {
        mSmaxInterface.handlePlayerEventTime(id, event, x, y, time);
    }

    void playSoundEffectWrapper(int soundConstant) {
        playSoundEffect(soundConstant);
    }

    void requestRender() {
        invalidate();
    }

    void queueEvent(Runnable r) {
        post(r);
    }

    public void callback_fscommand2(String command, int inputStringNum,
            String[] inputStringArray) {
        int target = mCurActiveContent;
        // The first string, when present, overrides the active content; the count is checked
        // before reading the array.
        if (inputStringNum > 0 && "HOME_SCREEN".equals(inputStringArray[0])) {
            target = CONTENT_GLASS;
        } else if (inputStringNum > 0 && "ALL_PROGRAMS".equals(inputStringArray[0])) {
            target = CONTENT_ALLPROGRAMS;
        }
        mContents[target].onCommand(command, inputStringNum, inputStringArray);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the active content sees touches.
        return mContents[mCurActiveContent].onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The engine frame is resized before the contents learn the new size.
        mSmaxInterface.resizeFrame(w, h);
        for (SmaxContent content : mContents) {
            content.onSizeChanged(w, h, oldw, oldh);
        }
    }

    void onResume() {
        if (mCurActiveContent == CONTENT_GLASS) {
            showGlass();
        }
        for (SmaxContent content : mContents) {
            content.onResume();
        }
    }

    void onPause() {
        // The glass is locked before any content pauses.
        lock();
        for (SmaxContent content : mContents) {
            content.onPause();
        }
    }

    void onDestroy() {
        for (SmaxContent content : mContents) {
            content.onDestroy();
        }
        // The interface is destroyed last, so the contents can still use it while they shut down.
        mSmaxInterface.destroy();
    }
}
