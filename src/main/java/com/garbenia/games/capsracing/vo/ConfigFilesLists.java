package com.garbenia.games.capsracing.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *         Classe que representa uma listas de listas de arquivos de
 *         configuracao do jogo repositorios possiveis, descritos via arquivo de
 *         configuracao: Dir ou Zip
 * 
 * 
 */
public class ConfigFilesLists {

	/**
	 * atributo da classe
	 */
	private String repository = "";
	/**
	 * atributo da classe
	 */
	private List<FilesListInfo> configurationsList = new ArrayList<FilesListInfo>(
			0);

	/**
	 * atributo da classe
	 */
	private Map<String, FilesListInfo> configurationsListMap = new HashMap<String, FilesListInfo>(
			5);

	/**
	 * getter
	 * 
	 * @return
	 */
	public String getRepository() {
		return repository;
	}

	/**
	 * setter
	 * 
	 * @param repository
	 */
	public void setRepository(String repository) {
		this.repository = repository;
	}

	/**
	 * getter do atributo configurationsList
	 * 
	 * @return
	 */
	public List<FilesListInfo> getConfigurationsList() {
		return configurationsList;
	}

	/**
	 * setter para o atributo configurationsList
	 * 
	 * @param configurationsList
	 */
	public void setConfigurationsList(List<FilesListInfo> configurationsList) {
		// A null list is ignored and the previous one is kept. The map is never cleared here, so
		// names from an earlier list stay findable. For a duplicate name, the later entry in list
		// order wins.
		if (configurationsList != null) {
			this.configurationsList = configurationsList;

			for (FilesListInfo cfg : this.configurationsList) {
				configurationsListMap.put(cfg.getName(), cfg);
			}
		}
	}

	/**
	 * Método que recupera um objeto FilesListInfo de acordo com o nome
	 * informado
	 * 
	 * @param filesListName
	 *            nome do conjunto de dados
	 * @return objeto FilesListInfo
	 */
	public FilesListInfo getFilesListInfo(String filesListName) {
		// Returns null when no list with that name has been set.
		return configurationsListMap.get(filesListName);
	}

	/**
	 * método que libera os recursos utilizados pelo objeto atual
	 */
	public void dispose() {
		// Disposes each entry, then clears the list in place, which also empties the list the
		// caller passed to the setter. After this, getFilesListInfo and a second dispose throw
		// NullPointerException.
		for (FilesListInfo cfg : configurationsList) {
			cfg.dispose();
		}

		configurationsList.clear();
		configurationsList = null;
		configurationsListMap.clear();
		configurationsListMap = null;
	}
}
