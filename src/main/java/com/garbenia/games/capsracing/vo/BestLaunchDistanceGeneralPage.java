package com.garbenia.games.capsracing.vo;

import java.util.List;

/**
 * 
 *         Classe que representa uma página com os dados dos melhores distancias
 *         de lançamentos genéricos
 * 
 * 
 */
public class BestLaunchDistanceGeneralPage extends
		DataPage<BestLaunchDistanceGeneral> {

	/**
	 * getter para o atributo itensList
	 */
	@Override
	public List<BestLaunchDistanceGeneral> getItensList() {
		// Returns the stored reference itself, not a copy, so changes the caller makes show in the
		// page.
		return itensList;
	}

	/**
	 * setter para o atributo itensList
	 * 
	 * @param itensList
	 */
	@Override
	public void setItensList(List<BestLaunchDistanceGeneral> itensList) {
		// Keeps the given reference as is. Null is accepted and then returned by the getter.
		this.itensList = itensList;
	}

}
