package com.garbenia.games.capsracing.vo;

import java.util.List;

/**
 * 
 *         Classe abstrata que define componentes de uma página com uma lista de
 *         resultados e informações de paginação genéricas
 * 
 * @param <D>
 *            tipo de dado da página
 * 
 */
public abstract class DataPage<D> {

	/**
	 * atributo da classe
	 */
	protected List<D> itensList;
	/**
	 * atributo da classe
	 */
	Integer classInit;
	/**
	 * atributo da classe
	 */
	Integer classEnd;
	/**
	 * atributo da classe
	 */
	private Boolean moreItensDown;
	/**
	 * atributo da classe
	 */
	private Boolean moreItensUp;

	/**
	 * getter para o atributo classInit
	 * 
	 * @return
	 */
	public Integer getClassInit() {
		// classInit and classEnd have package access, so code in this package can write them
		// directly without these setters. Both are null until set.
		return classInit;
	}

	/**
	 * setter para o atributo classInit
	 * 
	 * @param classInit
	 */
	public void setClassInit(Integer classInit) {
		// Any value is stored, including null. Nothing here checks that classInit is at most
		// classEnd.
		this.classInit = classInit;
	}

	/**
	 * getter para o atributo classEnd
	 * 
	 * @return
	 */
	public Integer getClassEnd() {
		return classEnd;
	}

	/**
	 * setter para o atributo classEnd
	 * 
	 * @param classEnd
	 */
	public void setClassEnd(Integer classEnd) {
		this.classEnd = classEnd;
	}

	/**
	 * getter para o atributo moreItensDown
	 * 
	 * @return
	 */
	public Boolean getMoreItensDown() {
		// Null until set. Testing it directly in an if unboxes it and throws NullPointerException.
		return moreItensDown;
	}

	/**
	 * setter para o atributo moreItensDown
	 * 
	 * @param moreItensDown
	 */
	public void setMoreItensDown(Boolean moreItensDown) {
		this.moreItensDown = moreItensDown;
	}

	/**
	 * getter para o atributo moreItensUp
	 * 
	 * @return
	 */
	public Boolean getMoreItensUp() {
		// Null until set. Testing it directly in an if unboxes it and throws NullPointerException.
		return moreItensUp;
	}

	/**
	 * setter para o atributo moreItensUp
	 * 
	 * @param moreItensUp
	 */
	public void setMoreItensUp(Boolean moreItensUp) {
		this.moreItensUp = moreItensUp;
	}

	/**
	 * método abstrato que deve ser implementado pelas concretas que retorna uma
	 * lista de resultados
	 * 
	 * @return lista de resultados
	 */
	public abstract List<D> getItensList();

	/**
	 * método abstrato que deve ser implementado pelas concretas que adiciona
	 * uma lista de resultados
	 * 
	 * @param itensList
	 */
	public abstract void setItensList(List<D> itensList);

}
