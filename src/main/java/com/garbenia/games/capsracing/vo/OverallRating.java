package com.garbenia.games.capsracing.vo;

/**
 * 
 *         VO para agrupar as informações do desempenho genérico dos usuários
 *         durante o ano no resultado das consultas ao sistema/banco
 * 
 * 
 */
public class OverallRating {

	/**
	 * atributo do VO
	 */
	private Integer classification;
	/**
	 * atributo do VO
	 */
	private Integer numberOfWins;
	/**
	 * atributo do VO
	 */
	private Integer numberOfFlicks;
	/**
	 * atributo do VO
	 */
	private Integer numberOfRaces;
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
		// All eight fields are boxed types and stay null until set. Unboxing a getter result
		// before its setter runs throws NullPointerException.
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

	public Integer getRacingYear() {
		return racingYear;
	}

	public void setRacingYear(Integer racingYear) {
		this.racingYear = racingYear;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getNumberOfRaces() {
		return numberOfRaces;
	}

	public void setNumberOfRaces(Integer numberOfRaces) {
		this.numberOfRaces = numberOfRaces;
	}

	public Integer getNumberOfWins() {
		return numberOfWins;
	}

	public void setNumberOfWins(Integer numberOfWins) {
		this.numberOfWins = numberOfWins;
	}

	/**
	 * numberOfFlicks is an Integer here but a Long in OverallUserPerformance. Copying from there
	 * needs a narrowing conversion, which wraps values above 2147483647.
	 */
	public Integer getNumberOfFlicks() {
		return numberOfFlicks;
	}

	public void setNumberOfFlicks(Integer numberOfFlicks) {
		this.numberOfFlicks = numberOfFlicks;
	}

	public Integer getClassification() {
		return classification;
	}

	public void setClassification(Integer classification) {
		this.classification = classification;
	}

	/**
	 * método que libera os recursos utilizados pela instância corrente
	 */
	public void dispose() {
		// Nulls all eight fields, so every getter returns null afterwards. The setters can still
		// refill the same instance.
		idUser = null;
		classification = null;
		numberOfWins = null;
		numberOfFlicks = null;
		numberOfRaces = null;
		racingYear = null;
		userPictureUri = null;
		userName = null;
	}

}
