package com.garbenia.games.capsracing.vo;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 *         VO auxiliar de ViewHolder do item de construção da view de melhor
 *         tempo model e view da lista de melhores tempos de corrida
 * 
 * 
 */
public class ViewHolderBestTimeGeneralItem {

	/**
	 * atributo do VO
	 */
	private Integer listIdx = -1;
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
	private TextView bestTime;

	/**
	 * getter
	 * 
	 * @return
	 */
	public Integer getListIdx() {
		// listIdx is -1 until setListIdx runs, a value no list position can have. Since it is
		// boxed, setListIdx(null) makes later unboxing throw.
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
		// The view fields are null until their setters run. The holder keeps the references it is
		// given and never creates views itself.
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

	/**
	 * getter para o atributo bestTime
	 * 
	 * @return
	 */
	public TextView getBestTime() {
		return bestTime;
	}

	/**
	 * setter para o atributo bestTime
	 * 
	 * @param bestTime
	 */
	public void setBestTime(TextView bestTime) {
		this.bestTime = bestTime;
	}

}
