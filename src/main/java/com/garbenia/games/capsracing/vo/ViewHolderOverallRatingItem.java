package com.garbenia.games.capsracing.vo;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 *         VO auxiliar de ViewHolder do item de construção da view de
 *         desempenho geral model e view da lista de classificação geral
 * 
 * 
 */
public class ViewHolderOverallRatingItem {

	/**
	 * atributo do VO
	 */
	private TextView classification;
	/**
	 * atributo do VO
	 */
	private ImageView userPicture;
	/**
	 * atributo do VO
	 */
	private TextView userName;
	/**
	 * atributo do VO
	 */
	private TextView winsNum;
	/**
	 * atributo do VO
	 */
	private TextView flickNum;
	/**
	 * atributo do VO
	 */
	private TextView raceNum;
	/**
	 * atributo do VO
	 */
	private Integer listIdx = -1;

	/**
	 * getter
	 * 
	 * @return
	 */
	public Integer getListIdx() {
		// listIdx is declared last here but still starts at -1, a value no list position can have.
		// Since it is boxed, setListIdx(null) makes later unboxing throw.
		return listIdx;
	}

	/**
	 * setter para o atributo listIdx
	 * 
	 * @param listIdx
	 */
	public void setListIdx(Integer listIdx) {
		this.listIdx = listIdx;
	}

	/**
	 * getter para o atributo classification
	 * 
	 * @return
	 */
	public TextView getClassification() {
		// All six view fields are null until their setters run. The holder keeps the references it
		// is given and never creates views itself.
		return classification;
	}

	/**
	 * setter para o atributo classification
	 * 
	 * @param classification
	 */
	public void setClassification(TextView classification) {
		this.classification = classification;
	}

	/**
	 * getter para userName
	 * 
	 * @return
	 */
	public TextView getUserName() {
		return userName;
	}

	/**
	 * setter para o atributo userName
	 * 
	 * @param userName
	 */
	public void setUserName(TextView userName) {
		this.userName = userName;
	}

	/**
	 * getter para o atributo winsNum
	 * 
	 * @return
	 */
	public TextView getWinsNum() {
		// winsNum, flickNum and raceNum each hold a view, not a count. The numbers come from
		// OverallRating.
		return winsNum;
	}

	/**
	 * setter para o atributo winsNum
	 * 
	 * @param winsNum
	 */
	public void setWinsNum(TextView winsNum) {
		this.winsNum = winsNum;
	}

	/**
	 * getter para o atributo flickNum
	 * 
	 * @return
	 */
	public TextView getFlickNum() {
		return flickNum;
	}

	/**
	 * setter para o atributo flickNum
	 * 
	 * @param flickNum
	 */
	public void setFlickNum(TextView flickNum) {
		this.flickNum = flickNum;
	}

	/**
	 * getter para o atributo raceNum
	 * 
	 * @return
	 */
	public TextView getRaceNum() {
		return raceNum;
	}

	/**
	 * setter para o atributo raceNum
	 * 
	 * @param raceNum
	 */
	public void setRaceNum(TextView raceNum) {
		this.raceNum = raceNum;
	}

	/**
	 * getter para o atributo userPicture
	 * 
	 * @return
	 */
	public ImageView getUserPicture() {
		return userPicture;
	}

	/**
	 * setter para o atributo userPicture
	 * 
	 * @param userPicture
	 */
	public void setUserPicture(ImageView userPicture) {
		this.userPicture = userPicture;
	}

}
