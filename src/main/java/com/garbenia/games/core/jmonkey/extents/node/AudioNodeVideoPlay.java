package com.garbenia.games.core.jmonkey.extents.node;

import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioData;
import com.jme3.audio.AudioNode;

/**
 * AudioNode que registra os pedidos de play para sincronizar uma animaçao
 * 
 */
public class AudioNodeVideoPlay extends AudioNode {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SINGLE_INSTANCE = 1;
	public static final int TYPE_INSTANCE = 2;

	/**
	 * Indica se alguem deseja executar uma animaçao; e limpa ao ser lida
	 */
	private boolean videoPlayFlag = false;

	/**
	 * Indica o tipo de play esperado nesse audio node
	 */
	private int videoPlayType = TYPE_NONE;
	/**
	 * Contador de plays executados, volta a 0 ao chegar no limite do byte
	 */
	private byte videoPlaySequence = 0;

	/**
	 * Indica se pode executar o play
	 */
	private boolean playEnabled = true;

	public AudioNodeVideoPlay(AssetManager assetManager, String name,
			AudioData.DataType dataType) {
		super(assetManager, name, dataType);
	}

	public void setPlayEnabled(boolean playEnabled) {
		this.playEnabled = playEnabled;
	}

	/**
	 * Read-and-clear: a second call returns false until enableVideoPlayFlag is called again.
	 */
	public boolean getVideoPlayFlag() {
		boolean ret = videoPlayFlag;
		videoPlayFlag = false;
		return ret;
	}

	public void disableVideoPlayFlag() {
		videoPlayFlag = false;
	}

	public void enableVideoPlayFlag() {
		videoPlayFlag = true;
	}

	public int getVideoPlayType() {
		return videoPlayType;
	}

	public byte getVideoPlaySequence() {
		return videoPlaySequence;
	}

	/**
	 * The sequence and type are updated even when playEnabled is false, so a synced animation
	 * still sees the request without sound.
	 */
	@Override
	public void play() {
		if (playEnabled) {
			super.play();
		}
		getNextVideoPlaySequence();
		videoPlayType = TYPE_SINGLE_INSTANCE;
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void playInstance() {
		if (playEnabled) {
			super.playInstance();
		}
		getNextVideoPlaySequence();
		videoPlayType = TYPE_INSTANCE;
	}

	private void getNextVideoPlaySequence() {
		// The value stays within 0..126: from 126 the next value would reach Byte.MAX_VALUE, so it
		// resets to 0.
		if (videoPlaySequence + 1 < Byte.MAX_VALUE) {
			videoPlaySequence++;
		}else{
			videoPlaySequence=0;
		}
	}
}
