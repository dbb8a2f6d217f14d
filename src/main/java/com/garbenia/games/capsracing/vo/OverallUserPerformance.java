package com.garbenia.games.capsracing.vo;

/**
 * 
 *         VO para agrupar as informações de desempenho geral do usuário durante
 *         o ano no resultado das consultas ao sistema/banco
 * 
 * 
 */
public class OverallUserPerformance {

	/**
	 * atributo do VO
	 */
	private Long idUser;
	/**
	 * atributo do VO
	 */
	private Long recordRaceTime;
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
	private Integer numberOfWins;
	/**
	 * atributo do VO
	 */
	private Long numberOfFlicks;
	/**
	 * atributo do VO
	 */
	private Float recordLaunchDist;

	/**
	 * getter para o atributo idUser
	 */
	public Long getIdUser() {
		// All fields are boxed types and stay null until set. This class has no dispose, unlike
		// the other result classes.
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

	public Long getRecordRaceTime() {
		return recordRaceTime;
	}

	public void setRecordRaceTime(Long recordRaceTime) {
		this.recordRaceTime = recordRaceTime;
	}

	public Integer getRacingYear() {
		return racingYear;
	}

	public void setRacingYear(Integer racingYear) {
		this.racingYear = racingYear;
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
	 * This is a Long, while OverallRating holds numberOfFlicks as an Integer. For example,
	 * 3000000000 cast to int becomes -1294967296.
	 */
	public Long getNumberOfFlicks() {
		return numberOfFlicks;
	}

	public void setNumberOfFlicks(Long numberOfFlicks) {
		this.numberOfFlicks = numberOfFlicks;
	}

	public Float getRecordLaunchDist() {
		return recordLaunchDist;
	}

	public void setRecordLaunchDist(Float recordLaunchDist) {
		this.recordLaunchDist = recordLaunchDist;
	}

}
