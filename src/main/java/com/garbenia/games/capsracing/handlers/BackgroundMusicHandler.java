/*
 * Turns requests from its public methods into actions on the current level's two loop sounds, once
 * per frame. The request methods only set flags, and update consumes them while the application
 * has a level. stopSounds overrides everything. For each loop, a stop request beats a play
 * request, which beats a fade-out. Requests made while no level exists stay pending, and
 * initialize must run before update.
 */
package com.garbenia.games.capsracing.handlers;

import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.level.AbstractLevel;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.GameAppState;
import com.garbenia.games.core.util.Constants;
import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.audio.AudioNode;

/**
 * Plays, fades out and stops the background music loops of the current level
 * 
 */
public class BackgroundMusicHandler extends GameAppState {

	private GameApp app;
	
	/**
	 * Play and stop flags are one-shot and cleared when handled. A fade flag stays set until the
	 * volume drops below 0.02.
	 */
	private boolean playLoop1 = false;
	private boolean fadeOutLoop1 = false;

	private boolean playLoop2 = false;
	private boolean fadeOutLoop2 = false;

	private boolean stopLoop1 = false;
	private boolean stopLoop2 = false;
	
	private boolean stopSounds = false;
	
    /**
     * Keeps a reference to the game application.
     */
	@Override
	public void initialize(final AppStateManager stateManager, final Application app) {
		super.initialize(stateManager, app);
		// The application must be a GameApp for this cast to succeed.
		this.app = (GameApp) app;
	}

    /**
     * Releases the reference to the game application.
     */
	@Override
	public void cleanup() {
		super.cleanup();
		this.app = null;
	}

    /**
     * Update is called every frame in the game engine.
     * Applies the pending play, fade out and stop requests to the level's loops.
     */
	@Override
	public void update(float tpf) {
		final AbstractLevel level = this.app.getLevel();
		if (level != null) {
			// Clears pending play and fade requests, but leaves stopLoop1 and stopLoop2 set, so
			// those run on a later frame.
			if (this.stopSounds) {
				this.stopSounds = false;
				
				this.playLoop1 = false;
				this.fadeOutLoop1 = false;
				this.playLoop2 = false;
				this.fadeOutLoop2 = false;				
				
				if (level != null)
					level.stopSounds();
				
				AudioNode sound;
				// The level must be a BaseLevel for this cast to succeed.
				sound = ((BaseLevel) level).getLoop1Sound();
				sound.setVolume(0);
				sound.stop();
				sound = ((BaseLevel) level).getLoop2Sound();
				sound.setVolume(0);
				sound.stop();
			} else {
				if (this.stopLoop1) {
					this.stopLoop1 = false;
					this.playLoop1 = false;
					this.fadeOutLoop1 = false;
					final AudioNode sound = ((BaseLevel) level).getLoop1Sound();
					sound.setVolume(0);
					sound.stop();				
				} else if (this.playLoop1) {
					this.playLoop1 = false;
					this.fadeOutLoop1 = false;
					final AudioNode sound = ((BaseLevel) level).getLoop1Sound();
					sound.setVolume(Constants.SOUND_VOLUME_LOOP_1);
					sound.play();
				} else if (this.fadeOutLoop1) {
					final AudioNode sound = ((BaseLevel) level).getLoop1Sound();
					// The volume shrinks by 1% per frame, so the fade depends on frame rate. From
					// 1.0 it falls below 0.02 after about 390 frames, roughly 6.5 s at 60 fps. A
					// loop already at volume 0 stops on the first frame.
					sound.setVolume(sound.getVolume()*0.99f);
					if (sound.getVolume() < 0.02f) {
						sound.setVolume(0);
						sound.stop();
						this.fadeOutLoop1 = false;
					}
				}	
				
				if (this.stopLoop2) {
					this.stopLoop2 = false;
					this.playLoop2 = false;
					this.fadeOutLoop2 = false;
					final AudioNode sound = ((BaseLevel) level).getLoop2Sound();
					sound.setVolume(0);
					sound.stop();				
				} else if (this.playLoop2) {
					this.playLoop2 = false;
					this.fadeOutLoop2 = false;
					final AudioNode sound = ((BaseLevel) level).getLoop2Sound();
					sound.setVolume(Constants.SOUND_VOLUME_LOOP_2);
					sound.play();
				} else if (this.fadeOutLoop2) {
					final AudioNode sound = ((BaseLevel) level).getLoop2Sound();
					sound.setVolume(sound.getVolume()*0.99f);
					if (sound.getVolume() < 0.02f) {
						sound.setVolume(0);
						sound.stop();
						this.fadeOutLoop2 = false;
					}
				}				
			}
		}
	}
    
    /**
     * Sets the flag only; the sound changes on the next update that finds a level.
     */
    public void playLoop1() {
    	playLoop1 = true;
    }
    
    public void fadeOutLoop1() {
    	fadeOutLoop1 = true;
    }

    public synchronized void playLoop2() {
    	playLoop2 = true;
    }    

    public synchronized void fadeOutLoop2() {
    	fadeOutLoop2 = true;
    }

    public synchronized void stopLoop1() {
    	stopLoop1 = true;
    }

    public synchronized void stopLoop2() {
    	stopLoop2 = true;
    }

    public synchronized void stopSounds() {
    	stopSounds = true;
    }    

}
