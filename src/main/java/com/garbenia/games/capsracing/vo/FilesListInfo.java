package com.garbenia.games.capsracing.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         Classe que representa uma listas de arquivos de configuracao do jogo
 * 
 * 
 */
public class FilesListInfo {

	/**
	 * atributo da classe
	 */
	private String name;

	/**
	 * atributo da classe
	 */
	private List<FileInfo> fileInfoList = new ArrayList<FileInfo>(0);

	/**
	 * atributo da classe
	 */
	private List<FilesCollectionInfo> collections = new ArrayList<FilesCollectionInfo>(
			0);

	/**
	 * getter
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * setter
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * getter
	 * 
	 * @return
	 */
	public List<FileInfo> getFileInfoList() {
		return fileInfoList;
	}

	/**
	 * setter
	 * 
	 * @param fileInfoList
	 */
	public void setFileInfoList(List<FileInfo> fileInfoList) {
		// A null list is ignored and the current one, initially empty, is kept.
		if (fileInfoList != null)
			this.fileInfoList = fileInfoList;
	}

	/**
	 * getter para o atributo collections
	 * 
	 * @return
	 */
	public List<FilesCollectionInfo> getCollections() {
		return collections;
	}

	/**
	 * setter para o atributo collections
	 * 
	 * @param collections
	 */
	public void setCollections(List<FilesCollectionInfo> collections) {
		// A null list is ignored and the current one, initially empty, is kept.
		if (collections != null)
			this.collections = collections;
	}

	/**
	 * método que libera os recursos utilizados pelo objeto atual
	 */
	public void dispose() {
		// Clears the lists in place, which also empties any list given to the setters, then nulls
		// them. Afterwards the getters return null and a second dispose throws
		// NullPointerException. name is left untouched.
		fileInfoList.clear();
		fileInfoList = null;

		collections.clear();
		collections = null;
	}

}
