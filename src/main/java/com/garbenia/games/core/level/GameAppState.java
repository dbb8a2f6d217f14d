package com.garbenia.games.core.level;

import com.jme3.app.state.AbstractAppState;

/**
 * Estado do jogo com suporte a pausa, preservando o estado anterior
 * 
 */
public class GameAppState extends AbstractAppState {

	private boolean prevStateSave = false;

	private boolean prevEnabled = true;

	/**
	 * Configurar o pause para este estado, salvando o estado prévio
	 * 
	 * @param stop
	 *            Se deve pausar ou voltar do pause
	 * 
	 */
	public void setPause(boolean stop) {
		if (stop) {
			// Only the first pause records the enabled flag; repeated pauses keep it, so one
			// unpause restores the state from before the first pause.
			if (!prevStateSave) {
				prevStateSave = true;
				prevEnabled = isEnabled();
				setEnabled(stop ? false : true);
			}
		}
		else {
			prevStateSave = false;
			setEnabled(prevEnabled);
		}
	}

	/**
	 * Indica se este estado está pausado
	 * 
	 * @return Se este estado está pausado
	 */
	public boolean isPaused() {
		return !isEnabled();
	}
}
