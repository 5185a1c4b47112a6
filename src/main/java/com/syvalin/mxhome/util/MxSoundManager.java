/*
 * Loads sound resources into a SoundPool and plays them by the position at which each was added,
 * only when SystemStatus reports 2 for key 3. initSounds must run first, since it creates the
 * pool, the maps, the list and the AudioManager. addSound stores the resource ID in mSoundList and
 * maps its position to the pool's sample ID, so searchSound turns a resource ID back into the
 * index used by the play and stop methods. Each play records its stream ID so stop() and stop(int)
 * can halt it later.
 */
package com.syvalin.mxhome.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.syvalin.mxhome.SystemStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MxSoundManager {

	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	private Context mContext;
	private int stopIndex;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private HashMap<Integer, Integer> mStopPoolMap;
	private List<Integer> mSoundList;

	public void initSounds(Context theContext) {
		mContext = theContext;
		mSoundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mStopPoolMap = new HashMap<Integer, Integer>();
		mSoundList = new ArrayList<Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
	}

	public void addSound(int SoundID) {
		// The key is the list size before the add on the next line, so the first sound gets index
		// 0 and the second gets 1.
		mSoundPoolMap.put(mSoundList.size(), mSoundPool.load(mContext, SoundID, 1));
		mSoundList.add(SoundID);
	}
	
	/**
	 * Linear scan that returns the first matching position, so a resource added twice resolves to
	 * its earlier index; -1 means it was never added.
	 */
	public int searchSound(int tmpSoundID){
		
		for(int i=0; i< mSoundList.size() ; ++i)
			if(tmpSoundID == mSoundList.get(i))
				return i;
		return -1;
	}

	public void playSound(int index) {
		// only when the sound status allows it
		if(SystemStatus.getStatus(mContext, 3)==2)
		{
			// The current music-stream volume step is passed as both the left and the right
			// volume.
			int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The index must come from addSound, because an unknown key returns null and unboxing
			// it throws a NullPointerException.
			int value = mSoundPoolMap.get(index);
			stopIndex = mSoundPool.play(value, streamVolume, streamVolume, 1, 0, 1f);
			// Replaces any earlier stream ID for this sample, so stop(int) can reach only the
			// latest stream of each sound.
			mStopPoolMap.put(value, stopIndex);
		}
	}

	public void playLoopedSound(int index) {
		// only when the sound status allows it
		if(SystemStatus.getStatus(mContext, 3)==2)
		{
			int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int value = mSoundPoolMap.get(index);
			// A loop count of -1 repeats the sound until it is stopped.
			stopIndex = mSoundPool.play(value, streamVolume, streamVolume, 1, -1, 1f);
			mStopPoolMap.put(value, stopIndex);
		}
	}

	public void stop() {
		if (mSoundPool != null) {
			mSoundPool.stop(stopIndex);
		}
	}

	public void stop(int index) {
		if (mSoundPool != null) {
			int value = mSoundPoolMap.get(index);
			if(!mStopPoolMap.isEmpty())
			{
				try {
					// A sample that was never played returns null here, and the catch swallows the
					// resulting unboxing exception.
					mSoundPool.stop(mStopPoolMap.get(value));
				} catch (Exception e) {
				}
			}
		}
	}

	public void release() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	public void soundVolumeUp() {
		// Moves the music stream up one step and shows the system volume UI.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	public void soundVolumeDown() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

}
