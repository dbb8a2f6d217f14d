package com.garbenia.games.capsracing.niveis.logic.players;

import java.nio.ByteBuffer;

/**
 * Este classe é responsável por garantir a coerência (synchronization) dos dados
 * entre sua respectiva cópia via rede.
 * A ideia é ser uma implementação totalmente independente a persistencia e transporte (network).
 */
public class Player<L> {

	private L level;
	private GameSnapshot snapshot;
	private boolean valid = true;

	public Player(L level, GameSnapshot snapshot) {
		this.level = level;
		this.snapshot = snapshot;
	}

	/**
	 * Coleta os dados e os grava no bufferOut, para que seja exportado.
	 *
	 * @param tpf intervalo do último render.
	 * @param bufferOut buffer de saída, para gravar os dados.
	 * @return o mesmo buffer, porém com os novos dados.
	 */
	public ByteBuffer collectData(float tpf, ByteBuffer bufferOut) {
		// Snapshot is gathered before export so the buffer carries this frame's level state.
		snapshot.getSnapshot(tpf, level);
		return snapshot.exportTo(bufferOut);
	}

	/**
	 * Carrega os dados para serem utilizados.
	 *
	 * @param tpf intervalo do último render.
	 * @param bufferIn buffer com os novos dados recebidos.
	 */
	public void loadData(float tpf, ByteBuffer bufferIn) {
		// Only applies data when importFrom reports it is not out of date; stale buffers are
		// dropped and nothing is taken.
		if (snapshot.importFrom(bufferIn)) {
			// take the snapshot
			snapshot.takeSnapshot(tpf, level);
		}
	}

	/**
	 * Libera os recursos para ficar livre e eventualmente, chamar o GC (garbage collector).
	 */
	public void dispose() {
		// After this, level and snapshot are null, so collectData, loadData, reset or a second
		// dispose throw NullPointerException; check isValid first.
		this.valid = false;
		this.level = null;
		snapshot.dispose();
		snapshot = null;
	}

	public void reset() {
		snapshot.resetFrameCount();
	}

	public boolean isValid() {
		return valid;
	}
}
