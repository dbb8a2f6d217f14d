/*
 * Keeps two bounded playlists of ValuesArray slots that point into audioList by index. Type 1
 * audio goes to the single-instance list, which merges repeats of an index and, when full, reuses
 * only a slot whose audio is not playing. Type 2 audio goes to the instance list, which fills up
 * to its maximum and then overwrites slots in rotation. setParameters must come first, because it
 * supplies the limits and the list that the add methods read.
 */
package com.garbenia.games.core.level;

import com.garbenia.games.core.jmonkey.extents.node.AudioNodeVideoPlay;
import com.jme3.audio.AudioSource;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class VideoAudioPlayControl {
	
	private int maxSingleInstanceItem;
	private int singleInstanceItemCount = 0;
	private int maxInstanceItem;
	private int instanceItemCount = 0;
	private int instanceItemIdx = -1;
	private List<AudioNodeVideoPlay> audioList;
	private List<ValuesArray> playListSingleInstanceItem = new LinkedList<ValuesArray>();
	private List<ValuesArray> playListInstanceItem = new LinkedList<ValuesArray>();
	
	public static class ValuesArray {
		private int idx = -1;
		private float volume = -1f;
		private byte sequence = -1;
		private boolean play = false;
		
		/**
		 * Raises play when the index changes, or when the index is the same and the sequence
		 * differs; e.g. set(3,v,1) twice leaves play false, then set(3,v,2) makes it true. Volume
		 * is always overwritten.
		 */
		public void set(int idx, float volume, byte sequence) {
			float prevIdx = this.idx;
			float prevVolume = this.volume;
			float prevSequence = this.sequence;
			this.volume = volume;
			if (this.idx == idx) {
				if (this.sequence != sequence) {
					play = true;
				} else {
					play = false;
				}
			} else {
				this.idx = idx;
				play = true;
			}
			this.sequence = sequence;
		}

		public int getIdx() {
			return idx;
		}

		public float getVolume() {
			return volume;
		}

		public byte getSequence() {
			return sequence;
		}

		/**
		 * Returns the flag and clears it, so each change is reported to only one reader.
		 */
		public boolean isPlay() {
			boolean aux = play;
			play = false;
			return aux;
		}
		
	}
	
	public void setParameters(int maxSingleInstanceItem, int maxInstanceItem, List<AudioNodeVideoPlay> audioList) {
		this.maxSingleInstanceItem = maxSingleInstanceItem;
		this.maxInstanceItem = maxInstanceItem;
		this.audioList = audioList;
		// Resyncs the counts from the existing lists so the limits can be changed after items were
		// already added.
		singleInstanceItemCount = playListSingleInstanceItem.size();
		instanceItemCount = playListInstanceItem.size();
	}

	public void addSingleInstanceItem(AudioNodeVideoPlay audio, int itemIdx) {
		if (audio.getVideoPlayType() != 1)
			throw new IllegalArgumentException("Incorrect type of audio");
		
		// An index already in the list only updates its slot and never takes a second one.
		for (ValuesArray va : playListSingleInstanceItem) {
			if (va.getIdx() == itemIdx) {
				va.set(itemIdx, audio.getVolume(), audio.getVideoPlaySequence());
				return;
			}
		}
		
		ValuesArray vaAux = null;
		// When full, the first slot whose audio is not Playing is reused; if every slot is
		// playing, the new item is dropped.
		if (singleInstanceItemCount + 1 > maxSingleInstanceItem) {
			ListIterator<ValuesArray> it = playListSingleInstanceItem.listIterator();
			while (it.hasNext()) {
				ValuesArray va = it.next();
				// Slot indices must be valid positions in audioList, or get throws.
				AudioNodeVideoPlay audioAux = audioList.get(va.idx);
				if (audioAux.getStatus() != AudioSource.Status.Playing) {
					vaAux = va;
					break;
				}
			}
			if (vaAux != null) {
				vaAux.set(itemIdx, audio.getVolume(), audio.getVideoPlaySequence());
			}
		} else {
			ValuesArray va = new ValuesArray();
			va.set(itemIdx, audio.getVolume(), audio.getVideoPlaySequence());
			playListSingleInstanceItem.add(va);
			singleInstanceItemCount = playListSingleInstanceItem.size();
		}
	}
	
	/**
	 * Refreshes each slot's stored volume from its audio node without touching the play flag.
	 */
	public void updateSingleInstanceItemVol() {
		for (ValuesArray va : playListSingleInstanceItem) {
			AudioNodeVideoPlay audio = audioList.get(va.idx);
			va.volume = audio.getVolume();
		}
	}
	
	public void addInstanceItem(AudioNodeVideoPlay audio, int itemIdx) {
		if (audio.getVideoPlayType() != 2)
			throw new IllegalArgumentException("Incorrect type of audio");
		
		// Rotates through the slots, e.g. with 2 slots and instanceItemIdx at 1 it wraps to 0, and
		// the next call writes slot 1.
		if (instanceItemCount + 1 > maxInstanceItem) {
			if (instanceItemIdx + 1 > instanceItemCount - 1)
				instanceItemIdx = 0;
			else
				instanceItemIdx++;
			ValuesArray va = playListInstanceItem.get(instanceItemIdx);
			va.set(itemIdx, audio.getVolume(), audio.getVideoPlaySequence());
		} else {
			ValuesArray va = new ValuesArray();
			va.set(itemIdx, audio.getVolume(), audio.getVideoPlaySequence());
			playListInstanceItem.add(va);	
			instanceItemCount = playListInstanceItem.size();
			// instanceItemIdx always marks the slot written last, so rotation continues after the
			// newest entry.
			instanceItemIdx = instanceItemCount - 1;
		}
	}
	
	public void setInstanceItemIdx(int instanceItemIdx) {
		this.instanceItemIdx = instanceItemIdx;
	}
	
	public List<ValuesArray> getPlayListSingleInstanceItem() {
		return playListSingleInstanceItem;
	}

	public List<ValuesArray> getPlayListInstanceItem() {
		return playListInstanceItem;
	}

	/**
	 * The lists become null, so any later add, update or getter use fails with
	 * NullPointerException.
	 */
	public void dispose() {
		playListSingleInstanceItem.clear();
		playListSingleInstanceItem = null;
		playListInstanceItem.clear();
		playListInstanceItem = null;
		audioList = null;
	}
	
}
