package com.garbenia.games.core.level;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.jme3.math.Vector3f;

/**
 * Interface base para ouvintes de eventos de jogo
 * 
 */
public interface GameEventsListener<E> {

	/**
	 * Notifica uma penalidade
	 */
	public void penalty(E player);

	/**
	 * Notifica que o jogo terminou para o player
	 */
	public void endGameForPlayer(E player);

	/**
	 * Notifica que um movimento não é permitido
	 */
	public void invalidMove(E player);

	/**
	 * Este método será notificado quando a direção de lançamento parar de mudar
	 */
	public void stopChangeLaunchDir(BaseLevel game, Vector3f vector);

	/**
	 * Notifica quem venceu
	 */
	public void winner(E player);

	/**
	 * Este método será notificado em um reposicionamento
	 */
	public void repositioning(E player);

	/**
	 * Este método será notificado para o nó de launchDir
	 */
	public void launchDir(E vector, Vector3f vector3f);

	/**
	 * Este método será notificado se o jogador estiver na direção errada
	 */
	public void wrongDirection(E player);

	/**
	 * 
	 * This method will be notified when a cap starts a new lap
	 */
	public void nextLap(BaseLevel game, CapHandler car, int NoOfCurrentPlayer);

	/**
	 * 
	 * This method will be notified when the last lap starts
	 */
	public void lastLap(BaseLevel baseGame);

	/**
	 * 
	 * This method will be notified when a cap reaches the end of the race
	 */
	public boolean notifyCapEndOfRace(BaseLevel game, CapHandler car);

}
