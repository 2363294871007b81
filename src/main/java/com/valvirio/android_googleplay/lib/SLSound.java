package com.valvirio.android_googleplay.lib;

/**
 * Fixed tables of 1024 sound slots, indexed by sound id, and 8 channels. A channel id of -1 marks
 * a free channel, and a data handle of 0 means no data is loaded in the native engine.
 */
public class SLSound {
	
	private static SLSoundCtrl[] sounds = new SLSoundCtrl[1024]; 
	private static int[] channelSoundIds = new int[8];
	private static float[] channelVolumes = new float[8];
	private static int[] soundHandles = new int[1024];
	private static int soundCount;
	private static int[] channelHandles = new int[8];

	static { System.loadLibrary("dq3_SLSound"); }

	private static native int SdSoundSystem_Resume();
	private static native int SdSoundSystem_Suspend();

	private static native int SdSoundSystem_CreateSound(int data, int unk);
	private static native int SdSoundSystem_RemoveDataSync(int data, int unk);

	private static native float SdSoundSystem_SoundCtrl_GetVolume(int ctrl);
	private static native void SdSoundSystem_SoundCtrl_SetVolume(int handle, float volume, int n);
	private static native int SdSoundSystem_SoundCtrl_IsExist(int ctrl);
	private static native void SdSoundSystem_AudioInitialize();
	private static native void SdSoundSystem_Terminate();
	private static native int SdSoundSystem_AddData(byte[] bytes);
	private static native void SdSoundSystem_StopAllSounds(int n);
	private static native int SdSoundSystem_SoundCtrl_Start(int track, int n);
	private static native void SdSoundSystem_SoundCtrl_SetPause(int handle, int pause, int n);
	private static native void SdSoundSystem_SoundCtrl_Stop(int handle, int n);

	/**
	 * Stops all sound first, then removes loaded data, then terminates the engine, and only then
	 * drops the Java slots.
	 */
	public static void Finalize() {
		SdSoundSystem_StopAllSounds(0);
		for (int i = 0; i < 8; i++) {
			channelSoundIds[i] = -1;
		}
		for (int i = 0; i < 1024; i++) {
			if (soundHandles[i] != 0) {
				SdSoundSystem_RemoveDataSync(soundHandles[i], 1);
			}
		}
		SdSoundSystem_Terminate();
		clearSounds();
	}
	
	/**
	 * Must run before any other call so every channel starts free with volume 0.
	 */
	public static void Initialize() {
		for (int i = 0; i < 8; i++) {
			channelSoundIds[i] = -1;
			channelVolumes[i] = 0.0f;
			channelHandles[i] = 0;
		}
		for (int i = 0; i < 1024; i++) {
			sounds[i] = null;
			soundHandles[i] = 0;
		}
		soundCount = 0;
		SdSoundSystem_AudioInitialize();
	}
	
	public static void clearSounds() {
		for (int i = 0; i < 1024; i++) {
			if (sounds[i] != null) {
				// Each sound's target is detached before its slot is dropped.
				sounds[i].setSoundData(null);
				if (sounds[i] != null) {
					SLFunc.noOp(sounds[i]);
					sounds[i] = null;
				}
			}
		}
		soundCount = 0;
	}

	public static void Resume() {
		SdSoundSystem_Resume();
	}
	
	public static void Suspend() {
		SdSoundSystem_Suspend();
	}

	/**
	 * Calls updateState on every busy channel, then frees a channel once the native engine no
	 * longer reports its sound.
	 */
	public static void updateState() {
		for (int channel = 0; channel < 8; channel++) {
			if (channelSoundIds[channel] != -1) {
				SLSoundCtrl sound = sounds[channelSoundIds[channel]];
				sound.updateState();
				// free the channel once the native sound has finished
				if (SdSoundSystem_SoundCtrl_IsExist(channelHandles[channel]) == 0) {
					StopSound(channel);
				}
			}
		}
	}

	/**
	 * Returns -1 when the id is outside 0..1023, no ctrl is given, 1024 sounds are already
	 * registered, or the slot is taken. Otherwise the caller's ctrl is stored in slot soundId and
	 * given soundId as its ctrl index, and the registration count before this call is returned;
	 * PlaySound looks sounds up by soundId.
	 */
	public static int registerSound(int soundId, SLSoundCtrl sound, SLSoundData target, boolean loop, boolean preload) {
	    if ((soundId < 0) || (soundId >= 1024) || (sound == null)) {
	        return -1;
	    }
	    int index = soundCount;
		if (index >= 1024) {
			return -1;
		}
		if (sounds[soundId] != null) {
			return -1;
		}
		soundCount = index + 1;
		sound.setSoundData(target);
		sound.setLoop(loop);
		sound.setPreLoad(preload);
		sound.setCtrlIndex(soundId);
		sounds[soundId] = sound;
		return index;
	}
	
	/**
	 * channel must be 0..7 and is not range-checked. Whatever is on the channel is stopped first.
	 * Returns null if the slot is empty or the engine gives no data or sound handle. fadeSec is
	 * ignored: the native engine has no fade.
	 */
	public static SLSoundCtrl PlaySound(int soundIndex, int channel, float fadeSec) {
	    if ((soundIndex < 0) || (soundIndex >= 1024)) {
	        return null;
	    }
		SLSoundCtrl sound = sounds[soundIndex];
	    if (sound == null) {
	    	return null;
	    } 
		if (channelSoundIds[channel] != -1) {
			StopSound(channel);
		}
	    sound = sounds[soundIndex];
	    SLSoundData target = sound.getSoundData();
		SLBinary data;
		// hand the sound data to the native engine on first play
		if (target.setup()) {
			data = target.getData();
			byte[] bytes = data.getBuffer();
			soundHandles[soundIndex] = SdSoundSystem_AddData(bytes);
			target.reset();
		}
		// Adding data yields 0 when the engine rejects it, and then there is nothing to play.
		if (soundHandles[soundIndex] == 0) {
			return null;
		}
		channelHandles[channel] = SdSoundSystem_CreateSound(soundHandles[soundIndex], 0);
		if (channelHandles[channel] != 0) {
			SdSoundSystem_SoundCtrl_Start(channelHandles[channel], 0);
			// The volume applied is the channel's stored volume from SetVolume.
			SdSoundSystem_SoundCtrl_SetVolume(channelHandles[channel], channelVolumes[channel], 0);
			// StopSound clears only FLAG_PLAY, so FLAG_SETUP stays set after a stop.
			sound.mFlag.on(SLSoundCtrl.FLAG_PLAY | SLSoundCtrl.FLAG_SETUP);
			sound.mCh = channel;
			channelSoundIds[channel] = soundIndex;
			return sound;
		}
		// When sound creation fails, the data is removed and its handle zeroed so no stale handle
		// is kept.
		SdSoundSystem_RemoveDataSync(soundHandles[soundIndex], 1);
		soundHandles[soundIndex] = 0;
		return null;
	}

	/**
	 * Also removes the sound's data from the native engine, so its data handle is 0 afterwards.
	 */
	public static void StopSound(int channel) {
		if (channelSoundIds[channel] == -1) {
			return;
		}
		SdSoundSystem_SoundCtrl_Stop(channelHandles[channel], 0);
		channelHandles[channel] = 0;
		sounds[channelSoundIds[channel]].mFlag.off(SLSoundCtrl.FLAG_PLAY);
		if (soundHandles[channelSoundIds[channel]] != 0) {
			SdSoundSystem_RemoveDataSync(soundHandles[channelSoundIds[channel]], 1);
			soundHandles[channelSoundIds[channel]] = 0;
		}
		channelSoundIds[channel] = -1;
	}
	
	public static void SetVolume(int channel, float volume) {
	    // Clamped to 0..1, and an unchanged value skips the native call. The stored value is also
	    // used by the next PlaySound on this channel.
	    float clamped = SLMath.Range(0, 1, volume);
	    if (channelVolumes[channel] == clamped) {
	        return;
	    }
	    channelVolumes[channel] = clamped;
		SdSoundSystem_SoundCtrl_SetVolume(channelHandles[channel], clamped, 0);
	}

	public static void Pause(int channel, boolean paused) {
	    // channel must be 0..7.
	    if (channelSoundIds[channel] == -1) {
	        return;
	    }
    	SdSoundSystem_SoundCtrl_SetPause(channelHandles[channel], paused ? 1 :0, 0);
	    sounds[channelSoundIds[channel]].mFlag.setBool(SLSoundCtrl.FLAG_PAUSE, paused);
	}

	/**
	 * Seconds played on the channel; the native engine has no such query, so always 0.
	 */
	public static float GetCurrentTime(int ch) {
		return 0;
	}
}
