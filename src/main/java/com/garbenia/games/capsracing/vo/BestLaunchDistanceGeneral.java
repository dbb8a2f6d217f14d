package com.garbenia.games.capsracing.vo;

/**
 * 
 *         VO para agrupar as informações das melhores distâncias de lançamento
 *         genéricas obtidas no resultado das consultas ao sistema/banco
 * 
 * 
 */
public class BestLaunchDistanceGeneral {

	/**
	 * atributo do VO
	 */
	private Integer classification;
	/**
	 * atributo do VO
	 */
	private Float recordLaunchDist;
	/**
	 * atributo do VO
	 */
	private Integer racingYear;
	/**
	 * atributo do VO
	 */
	private String userName;
	/**
	 * atributo do VO
	 */
	private Long idUser;
	/**
	 * atributo do VO
	 */
	private String userPictureUri;

	/**
	 * getter para o atributo idUser
	 */
	public Long getIdUser() {
		// All fields are boxed types and stay null until set. Unboxing a getter result before its
		// setter runs throws NullPointerException.
		return idUser;
	}

	/**
	 * setter para idUser
	 * 
	 * @param idUser
	 */
	public void setIdUser(Long idUser) {
		this.idUser = idUser;
	}

	/**
	 * getter para userPictureUri
	 */
	public String getUserPictureUri() {
		return userPictureUri;
	}

	/**
	 * setter para o atributo userPictureUri
	 * 
	 * @param userPictureUri
	 */
	public void setUserPictureUri(String userPictureUri) {
		this.userPictureUri = userPictureUri;
	}

	public Integer getRacingYear() {
		return racingYear;
	}

	public void setRacingYear(Integer racingYear) {
		this.racingYear = racingYear;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getClassification() {
		return classification;
	}

	public void setClassification(Integer classification) {
		this.classification = classification;
	}

	/**
	 * Returns null until set or after dispose, never a default of 0.
	 */
	public Float getRecordLaunchDist() {
		return recordLaunchDist;
	}

	public void setRecordLaunchDist(Float recordLaunchDist) {
		this.recordLaunchDist = recordLaunchDist;
	}

	/**
	 * método que libera os recursos utilizados pela instância corrente
	 */
	public void dispose() {
		// Nulls every field, so every getter returns null afterwards. The setters can still refill
		// the same instance.
		idUser = null;
		recordLaunchDist = null;
		racingYear = null;
		classification = null;
		userPictureUri = null;
		userName = null;
	}

}
