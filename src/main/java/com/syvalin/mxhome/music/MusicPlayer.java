/*
 * Wraps a bound music playback service behind one shared instance that callers bind to, each with
 * a reference object. The first bind connects to the service and registers two broadcast receivers
 * on the application context. An unbind that leaves the reference list empty, with a connection in
 * place, tears both down. Playback commands go out as broadcasts from getMediaActionIntent, while
 * queries call the bound service directly and fall back to defaults until it connects. Status
 * broadcasts and connection events are passed to static listener lists shared by every caller, and
 * those lists and the reference list compare entries by identity.
 */
package com.syvalin.mxhome.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.music.IMediaPlaybackService;
import com.syvalin.mxhome.Launcher;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.util.MxPictureManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 
 * 뮤직서비스에 바인딩 하여 뮤직 서비스에 명령을 보내는 클레스.
 * 
 * 따로 클레스를 생성하면 안됨 getInstance(Context Context)를 호출 하여 싱글톤 인스턴스를 얻어야함.
 * 이 때 호출하는 컨텍스트는 액티비티타입 컨텍스트 여야 한다. ex) I.)Launcher 나 GestureMusicDialog는 액티비티타입임.
 * 		II.) GestureCoverView 나 MusicReceiver는 안됨.
 * 
 * 이 인스턴스를 사용하는 액티비티나 위젯, 뷰, 등등은 각자 이 클레스에 바인드 해야하며 더이상 사용하지 않을 경우
 * unbind 를 호출하면 된다. 그외 complete, next, prev 에 대한 정보를 얻을 경우
 * 리스너를 등록해야한다. 
 * 리스너는 reference-list 로만 관리하며 같은 객체는 한 번만 등록된다.
 * 따라서 리스너 등록할 때는 Interface를 반드시 사용해야함.
 */
public class MusicPlayer{

	/**
	 * Created lazily by getInstance; the constructor keeps nothing from its context, so the stored
	 * context comes only from bind.
	 */
	private static MusicPlayer sInstance;
	/**
	 * Held weakly so the singleton does not keep an Activity alive; play, pause, destroy,
	 * getArtwork and getSongInfo read it without a check, so a bind must come first.
	 */
	private WeakReference<Context> mContext;
	/**
	 * Non-null once bindInternal has connected; it makes setup run only once and lets
	 * unbindInternal know there is something to release.
	 */
	private MusicUtils.ServiceToken mToken;
	/**
	 * Set only by onServiceConnected or a later bind; while it is null every getter returns its
	 * default and every setter does nothing.
	 */
	private IMediaPlaybackService mService = null;
	private static String LOG_TAG = "MusicPlayer";

	/**
	 * Objects that currently hold a bind; when its size reaches zero, unbindInternal releases the
	 * connection and receivers.
	 */
	private static ArrayList<Object> sRefList = new ArrayList<Object>();
	static final ArrayList<OnServiceConnectionListener> sServiceConnectionListenerList = new ArrayList<OnServiceConnectionListener>();
	static final ArrayList<OnStatusChangeListener> sOnStatusChangeListenerList = new ArrayList<OnStatusChangeListener>();
	
	 public static final int ACTION_PAUSE = 0;
	 public static final int ACTION_PLAY = 1;
	 public static final int ACTION_PREV = 2;
	 public static final int ACTION_NEXT = 3;
	 public static final int ACTION_STOP = 4;
	
	 public static final int PLAYSTATE_PAUSE = 0;
	 public static final int PLAYSTATE_RESUME = 1;
	 public static final int PLAYSTATE_PREV = 2;
	 public static final int PLAYSTATE_NEXT = 3;
	 public static final int PLAYSTATE_STOP = 4;
	 public static final int PLAYSTATE_UNKNOWN = -1;
	
	 public static final int SHUFFLE_NONE = 0;
	 public static final int SHUFFLE_AUTO = 1;
	
	 public static final int REPEAT_NONE = 0;
	 public static final int REPEAT_CURRENT = 1;
	 public static final int REPEAT_ALL = 2;
	 
	 /**
	  * Publishes the service stub to mService and relays connect and disconnect events to every
	  * registered connection listener.
	  */
	 private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			IMediaPlaybackService service = IMediaPlaybackService.Stub
					.asInterface(obj);
			MusicPlayer.this.mService = service;

			if(!sServiceConnectionListenerList.isEmpty())
				for(OnServiceConnectionListener i : sServiceConnectionListenerList)
					i.onServiceConnected();

		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			// Runs while mContext still points at the last binder; it releases anything only if
			// the reference list is already empty.
			unbindInternal();
			mService = null;
			
			if(!sServiceConnectionListenerList.isEmpty())
				for(OnServiceConnectionListener i : sServiceConnectionListenerList)
					i.onServiceDisconnected();
		}
	};

	/**
	 * Turns the four status actions from MusicUtils.sStatusList into listener callbacks; the
	 * sStatusList[2] action is received but produces no callback.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(MusicUtils.sStatusList[1])) {
				if (!sOnStatusChangeListenerList.isEmpty()) {
					
					// An id of -1 when the extra is missing, the same value getAudioId returns
					// with no service.
					long audioid = intent.getLongExtra("id", -1);
					String artistname = intent.getStringExtra("artist");
					String albumname = intent.getStringExtra("album");
					String track = intent.getStringExtra("track");
					
					for (OnStatusChangeListener i : sOnStatusChangeListenerList) {
						i.onMetaChanged(audioid, artistname, albumname, track);
					}
				}
			} else if (action.equals(MusicUtils.sStatusList[3])) {
				if (!sOnStatusChangeListenerList.isEmpty()) {
					for (OnStatusChangeListener i : sOnStatusChangeListenerList)
						i.onPlaybackComplete();
				}
			} else if(action.equals(MusicUtils.sStatusList[0])){
				if (!sOnStatusChangeListenerList.isEmpty()) {
					// Starts at 0, equal to PLAYSTATE_PAUSE, so no service or a failed isPlaying
					// call reports paused to the listeners.
					int state = 0;
					if(mService!=null){
						try {
							if(mService.isPlaying())
								state = PLAYSTATE_RESUME;
							else
								state= PLAYSTATE_PAUSE;
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					
					for (OnStatusChangeListener i : sOnStatusChangeListenerList)
						i.onPlaystateChanged(state);
				}
			}else if(action.equals(MusicUtils.sStatusList[2])) {
				
			} 
		}
	};
	
	private boolean mIsScanning = false;
	/**
	 * Keeps mIsScanning in step with the media scanner's start and finish broadcasts so isScanning
	 * can answer without a query.
	 */
	private BroadcastReceiver mScannerListener = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
            	mIsScanning=true;
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            	mIsScanning=false;
            }
        }
    };
    
    /**
     * Binds with a gesture action of -1, which is passed on to MusicUtils.bindToService.
     */
    public synchronized void bind(Context context, Object refObject){
    	bind(context, refObject, -1);
    }

    /**
     * 서비스에 비인드 (reference 카운트 증가)
     */
    public synchronized void bind(Context context, Object refObject, int gestureAction) {
		// Every bind replaces the stored context with the latest caller's, and unbind, destroy and
		// the media commands all use that last one.
		mContext = new WeakReference<Context>(context);

		//동시 접근이므로 같은 객체가 있나 다시 확인 하자.
		Object ref=null;
		// Identity comparison: binding the same view twice leaves one entry, so a single unbind
		// removes it.
		for(Object i : sRefList){
			if(i==refObject){
				ref = refObject;
				break;
			}
		}
		
		if(ref == null)
			sRefList.add(refObject);
		
		// Called on every bind; after the first connection it only refreshes mService from
		// MusicUtils.sService.
		bindInternal(gestureAction);
	}
    
    /**
     * 서비스에 언비인드 (reference 카운트 감소)
     */
    public synchronized void unbind(Object refObject){
    	Object ref=null;
    	// An object that never bound is simply not found, but unbindInternal still runs and tears
    	// down if the list is already empty.
    	for(Object i : sRefList){
    		if(i==refObject){
    			ref = refObject;
    			break;
    		}
    	}
    	if(ref!= null)
    		sRefList.remove(refObject);
    	
    	unbindInternal();
    }

    
    /* 
     * 음악플레이어를 완전 종료시킨다. 이 상태에서는 모든음악관련 서비스는 종료된다고 봐야한다.
     */
    public synchronized void destroy(){
    	// Stops the music service through the most recently bound context.
    	Context context = this.mContext.get();
    	MusicUtils.stopService((Activity)context);
    }
    
    private void bindInternal(int gestureAction){
    	if(mToken ==null){
			Context context = this.mContext.get();
			
			// The service binding is made only for an Activity context, as the class comment
			// requires of callers.
			if (context instanceof Activity) {
				mToken = MusicUtils.bindToService((Activity) context,mConnection, gestureAction);
			}
		 
			//뮤직 플레이백 상태 이벤트 등록
			IntentFilter f = new IntentFilter();
			f.addAction(MusicUtils.sStatusList[0]);
			f.addAction(MusicUtils.sStatusList[1]);
			f.addAction(MusicUtils.sStatusList[3]);
			f.addAction(MusicUtils.sStatusList[2]);
			// The receivers live on the application, so whichever context unbinds last finds them.
			context.getApplicationContext().registerReceiver(mStatusListener, f); 
			//음악 파일 스캔상태 변경
			IntentFilter scannerf = new IntentFilter();
            scannerf.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            scannerf.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Scanner broadcasts carry a file URI as data, and an IntentFilter with no data scheme
            // would not match them.
            scannerf.addDataScheme("file");
            context.getApplicationContext().registerReceiver(mScannerListener, scannerf);

    	}else{
    		// Reuses the service reference already held in MusicUtils.sService rather than waiting
    		// for another connection callback.
    		mService = MusicUtils.sService;
    	}
    }
    
    private void unbindInternal(){
    	try{
    		// Both conditions are needed: releasing while other objects are still bound would cut
    		// them off, and without a token there is nothing to release.
    		if (mToken != null && sRefList.size()==0 ) {
    			Context context = this.mContext.get();
    			
    			MusicUtils.unbindFromService(mToken);
    			mToken = null;
    			
    			// The surrounding catch absorbs failures here, such as unregistering a receiver
    			// that is not registered, so unbind throws nothing from this step.
    			context.getApplicationContext().unregisterReceiver(mStatusListener);
    			context.getApplicationContext().unregisterReceiver(mScannerListener);
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }


	/**
	 * Keeps nothing from the context; callers are expected to use getInstance instead.
	 */
	public MusicPlayer(Context context){
	}
	
	
	/**
	 * Synchronized so two first callers cannot create two instances; later calls ignore their
	 * context argument.
	 */
	public static synchronized MusicPlayer getInstance(Context context){
		if(sInstance == null)
			sInstance = new MusicPlayer(context);
		
		return sInstance;
	}
    
	/**
	 * Registering the same listener object twice keeps a single entry, so each event reaches it
	 * once.
	 */
	public void registerOnServiceConnectionListener(OnServiceConnectionListener listener){
		synchronized(sServiceConnectionListenerList){
			OnServiceConnectionListener l = null;
			for(OnServiceConnectionListener i : sServiceConnectionListenerList ){
				if(listener==i){
					l=i;
					break;
				}
			}
			if(l==null)
				sServiceConnectionListenerList.add(listener);
		}
	}
	
	public void unregisterOnServiceConnectionListener(OnServiceConnectionListener listener){
		synchronized(sServiceConnectionListenerList){
			OnServiceConnectionListener l = null;
			for(OnServiceConnectionListener i : sServiceConnectionListenerList ){
				if(listener==i){
					l=i;
					break;
				}
			}
			if(l!=null)
				sServiceConnectionListenerList.remove(listener);
		}
	}
	
	public void registerOnStatusChangeListener(OnStatusChangeListener listener) {
		synchronized (sOnStatusChangeListenerList) {
			OnStatusChangeListener l = null;
			for (OnStatusChangeListener i : sOnStatusChangeListenerList) {
				if (listener == i) {
					l = i;
					break;
				}
			}
			if (l == null)
				sOnStatusChangeListenerList.add(listener);
		}
	}

	public void unregisterOnStatusChangeListener(OnStatusChangeListener listener) {
		synchronized (sOnStatusChangeListenerList) {
			OnStatusChangeListener l = null;
			for (OnStatusChangeListener i : sOnStatusChangeListenerList) {
				if (listener == i) {
					l = i;
					break;
				}
			}
			if (l != null)
				sOnStatusChangeListenerList.remove(listener);
		}
	}

	public boolean isScanning() {
		return mIsScanning;
	}
    
    /**
     * Builds the command broadcast: one action string plus a command extra chosen per ACTION_*
     * value; any other value returns null.
     */
    private Intent getMediaActionIntent(int gesture){
		Intent intent = null;
    	switch (gesture) {
    	case ACTION_PAUSE:
    		intent = new Intent(MusicUtils.sShortActionList[0]);
    		intent.putExtra(MusicUtils.sShortActionList[1],MusicUtils.sShortActionList[4]);
    		break;
    	case ACTION_PLAY:
    		intent = new Intent(MusicUtils.sShortActionList[0]);
    		intent.putExtra(MusicUtils.sShortActionList[1],MusicUtils.sShortActionList[2]);
    		break;
    	case ACTION_PREV:
    		intent = new Intent(MusicUtils.sShortActionList[0]);
    		intent.putExtra(MusicUtils.sShortActionList[1],MusicUtils.sShortActionList[5]);
    		break;
    	case ACTION_NEXT:
    		intent = new Intent(MusicUtils.sShortActionList[0]);
    		intent.putExtra(MusicUtils.sShortActionList[1],MusicUtils.sShortActionList[6]);
    		break;
    	case ACTION_STOP:
    		intent = new Intent(MusicUtils.sShortActionList[0]);
    		intent.putExtra(MusicUtils.sShortActionList[1],MusicUtils.sShortActionList[3]);
    		break;
    	}
		return intent;
    }
    
    /**
     * Goes out as a broadcast, not through mService, so it does not depend on the connection being
     * up.
     */
    public void play(){
		Context context = this.mContext.get();
		context.sendBroadcast(getMediaActionIntent(ACTION_PLAY));
    }
    
    public void pause(){
   		Context context = this.mContext.get();
		context.sendBroadcast(getMediaActionIntent(ACTION_PAUSE));
    }
    
    public void prev() {
	   	Context context = this.mContext.get();
		context.sendBroadcast(getMediaActionIntent(ACTION_PREV));
	 }

    public void next(){
	   	Context context = this.mContext.get();
		context.sendBroadcast(getMediaActionIntent(ACTION_NEXT));

    }
    
    public void stop(){
	   	Context context = this.mContext.get();
		context.sendBroadcast(getMediaActionIntent(ACTION_STOP));
    }
    
    
 /**
  * Returns -1 when no service is bound or the remote call fails, and logs the id at error level.
  */
 public long getAudioId() {
		long audioid = -1;
		if (mService != null) {
			try {
				audioid = mService.getAudioId();
				sLog.e(LOG_TAG, " audio id : " + audioid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return audioid;
 }
    
    /**
     * Returns -1 when disconnected; any exception, not only RemoteException, is caught.
     */
    public long getAlbumId() {
		long ald = -1;
		if (mService != null) {
			try {
				ald = mService.getAlbumId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ald;
	}

	public String getAlbumName() {
		String albumname = null;
		if (mService != null) {
			try {
				albumname = mService.getAlbumName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return albumname;
	}

	public String getArtistName() {
		String artistname = null;
		if (mService != null) {
			try {
				artistname = mService.getArtistName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return artistname;
	}

	public String getTrackName() {
		String trackname = null;
		if (mService != null) {
			try {
				trackname = mService.getTrackName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return trackname;
	}

	/**
	 * Reports PLAYSTATE_RESUME only when the service says it is playing; disconnected or failing
	 * calls give PLAYSTATE_PAUSE.
	 */
	public int getPlayState() {
		int playstate = PLAYSTATE_PAUSE;
		if (mService != null) {
			try {
				if (mService.isPlaying())
					playstate = PLAYSTATE_RESUME;
				else
					playstate = PLAYSTATE_PAUSE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return playstate;
	}

	/**
	 * Always null, so getArtwork returns null without an album id and passes null as the fallback
	 * to getCachedArtwork.
	 */
	final BitmapDrawable defaultartwork = null;

	public Drawable getArtwork() {
		Context context = this.mContext.get();

		long albumid = -1;
		if (mService != null)
			try {
				albumid = mService.getAlbumId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		return albumid == -1 ? defaultartwork : MusicUtils.getCachedArtwork(
				context, albumid, defaultartwork);
	}

	/**
	 * Maps the service's values: 0 becomes SHUFFLE_NONE, 2 becomes SHUFFLE_AUTO, and any other
	 * value, such as 1, is left as SHUFFLE_NONE.
	 */
	public int getShuffleMode() {
		int shufflestate = SHUFFLE_NONE;
		if (mService == null) {
			shufflestate = SHUFFLE_NONE;
		} else {
			try {
				// 서비스의 셔플 모드 값(0, 2)을 이 클래스의 값으로 바꾼다.
				switch (mService.getShuffleMode()) {
				case 0:
					shufflestate = SHUFFLE_NONE;
					break;
				case 2:
					shufflestate = SHUFFLE_AUTO;
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return shufflestate;
	}

	/**
	 * Reverse of getShuffleMode: SHUFFLE_NONE sends 0, SHUFFLE_AUTO sends 2, other modes are
	 * ignored.
	 */
	public void setShuffleMode(int mode) {
		if (mService != null) {
			switch (mode) {
			case SHUFFLE_NONE:
				try {
					mService.setShuffleMode(0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case SHUFFLE_AUTO:
				try {
					mService.setShuffleMode(2);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Service values 0, 1 and 2 match REPEAT_NONE, REPEAT_CURRENT and REPEAT_ALL one to one;
	 * anything else stays REPEAT_NONE.
	 */
	public int getRepeatMode() {
		int repeatstate = REPEAT_NONE;
		if (mService == null) {
			repeatstate = REPEAT_NONE;
		} else {
			try {
				switch (mService.getRepeatMode()) {
				case 2:
					repeatstate = REPEAT_ALL;
					break;
				case 1:
					repeatstate = REPEAT_CURRENT;
					break;
				case 0:
					repeatstate = REPEAT_NONE;
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return repeatstate;
	}

	/**
	 * Sends 0, 1 or 2 for the three REPEAT_* values; other modes and a missing service leave the
	 * repeat mode unchanged.
	 */
	public void setRepeatMode(int mode) {
		if (mService != null) {
			switch (mode) {
			case REPEAT_NONE:
				try {
					mService.setRepeatMode(0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case REPEAT_CURRENT:
				try {
					mService.setRepeatMode(1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case REPEAT_ALL:
				try {
					mService.setRepeatMode(2);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Nine strings: play state, track, artist, album, picture, queue position, queue length,
	 * position and duration. The play state is PLAYSTATE_STOP when there is no track name. Null
	 * with no service or on a RemoteException. The last bound context must be a Launcher.
	 */
	public String[] getSongInfo() {
		String[] songinfo = null;
		Launcher launcher = (Launcher) mContext.get();

		try {
			if(mService == null)
				return songinfo;
			
			songinfo = new String[9];	
			songinfo[1] = mService.getTrackName();
			if(songinfo[1]== null){
				songinfo[0] = String.valueOf(PLAYSTATE_STOP);
			}else{
				songinfo[0] = String.valueOf(getPlayState());
			}
			songinfo[2] = mService.getArtistName();
			songinfo[3] = mService.getAlbumName();
			
			long ald=-1;
			try{
				// Failures here are swallowed and leave -1, so the picture lookup below is skipped
				// rather than aborting the whole result.
				ald = mService.getAlbumId();
			}catch(Exception e){	
			}
			
			if (ald != -1) {
				Uri uri = getAlbumThumbUri(mService.getAlbumId());
				// Creates and initializes the Launcher's picture manager on first use; later calls
				// reuse it.
				if (launcher.mPictureManager == null) {
					launcher.mPictureManager = new MxPictureManager(launcher);
					launcher.mPictureManager.init();
				}
				songinfo[4] = launcher.mPictureManager.getMemoviePicture(uri);
			} else
				songinfo[4] = null;

			songinfo[5] = String.valueOf(mService.getQueuePosition());
			// Queue length, e.g. a queue of 12 ids gives "12".
			songinfo[6] = String.valueOf(mService.getQueue().length);
			songinfo[7] = String.valueOf(mService.position());
			songinfo[8] = String.valueOf(mService.duration());

		} catch (RemoteException e) {
			e.printStackTrace();
			songinfo = null;
		}
		return songinfo;
	}

	/**
	 * Returns position then duration as read from the service, or null with no service or on a
	 * RemoteException.
	 */
	public long[] getDurationInfo() {
		long[] timeinfo = null;
		try {
			if(mService == null)
				return timeinfo;
			
			timeinfo= new long[2];
			timeinfo[0] = mService.position();
			timeinfo[1] = mService.duration();

		} catch (RemoteException e) {
			e.printStackTrace();
			timeinfo = null;
		}

		return timeinfo;
	}

	/**
	 * Joins args with seq and writes null elements as empty text: mergeString(",", "a", null, "b")
	 * appends "a", then ",", then nothing, then "," and "b", giving "a,,b"; a null or empty args
	 * array gives "".
	 */
	public static String mergeString(String seq, String... args){
		if(args!=null){
			StringBuffer sb=new StringBuffer();
			
			for(int i=0;i<args.length;i++){
					if(i>0)
						sb.append(seq);
					
					if(args[i]!=null)
						sb.append(args[i]);
					else
						sb.append("");
			}
			
			
			return sb.toString();
		}else{
			return "";
		}
	}
	

	public Uri getAlbumThumbUri(long albumid) { // 앨범 아트 Uri를 알아오는 함수.
		Uri artworkUri = Uri
				.parse("content://media/external/audio/albumart");
		return ContentUris.withAppendedId(artworkUri, albumid);
	}
	
	/**
	 * Called from mConnection for every connect and disconnect of the playback service.
	 */
	public interface OnServiceConnectionListener{
		public void onServiceConnected();
		public void onServiceDisconnected();
	}
	
	/**
	 * onPlaystateChanged receives PLAYSTATE_RESUME or PLAYSTATE_PAUSE, computed from mService when
	 * the broadcast arrives.
	 */
	public interface OnStatusChangeListener{
		public void onMetaChanged(long audioID, String Artistname,
				String Albumname, String Trackname);
		public void onPlaybackComplete();
		public void onPlaystateChanged(int pusestate);
	}
}
