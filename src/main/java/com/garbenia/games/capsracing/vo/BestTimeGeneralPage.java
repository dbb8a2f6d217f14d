package com.garbenia.games.capsracing.vo;

import java.util.List;

/**
 * 
 *         Classe que representa uma página com os dados dos melhores tempos
 *         genéricos
 * 
 * 
 */
public class BestTimeGeneralPage extends DataPage<BestTimeGeneral> {

	/**
	 * getter para o atributo itensList
	 */
	@Override
	public List<BestTimeGeneral> getItensList() {
		// Returns the stored reference, not a copy. The list is null until the setter runs.
		return itensList;
	}

	/**
	 * setter para o atributo itensList
	 * 
	 * @param itensList
	 */
	@Override
	public void setItensList(List<BestTimeGeneral> itensList) {
		// Keeps the given reference as is, and null is accepted.
		this.itensList = itensList;
	}

}
