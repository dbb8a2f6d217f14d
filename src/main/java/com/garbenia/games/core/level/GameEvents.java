package com.garbenia.games.core.level;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.jme3.math.Vector3f;

/**
 * Interface base para os eventos do jogo
 * 
 */
public interface GameEvents {

	/**
	 * Notifica uma penalidade
	 */
	public void notifiyPenaltyEvent();

	/**
	 * Notifica que o jogo terminou para o player
	 */
	public void notifyEndGameForPlayerEvent();

	/**
	 * Notifica que um movimento não é permitido
	 */
	public void notifyInvalidMoveEvent();

	/**
	 * Notifica qual a direção do lançamento
	 * 
	 * @param vector
	 *            Direção do lançamento
	 */
	public void notifyLaunchDir(Vector3f vector);

	/**
	 * Notifica vencedor
	 */
	public void notifyWinnerEvent();

	/**
	 * Notifica um reposicionamento
	 */
	public void notifyRepositioningEvent();

	/**
	 * Notifica que a direção do lançamento parou de mudar
	 */
	public void notifyStopChangeLaunchDir(Vector3f vector);

	/**
	 * Notifica que um jogador iniciou a próxima volta
	 */
	public void notifyNextLap(CapHandler car, int NoOfCurrentPlayer);

	/**
	 * Notifica a última volta
	 */
	public void notifyLastLap();

	/**
	 * 
	 * Notifica que a tampinha terminou a corrida
	 */
	public boolean notifyCapEndOfRace(CapHandler car);

	/**
	 * Notifica que um jogador que está movendo-se na direção incorreta
	 */
	public void notifyWrongDirectionEvent();

}
