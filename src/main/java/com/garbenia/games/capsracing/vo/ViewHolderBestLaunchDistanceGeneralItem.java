package com.garbenia.games.capsracing.vo;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 *         VO auxiliar de ViewHolder do item de construção da view de melhor
 *         distancia de lançamento model e view da lista de melhores distancia
 *         de lançamentos
 * 
 * 
 */
public class ViewHolderBestLaunchDistanceGeneralItem {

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
	private TextView bestDistance;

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
	 * getter para o atributo bestDistance
	 * 
	 * @return
	 */
	public TextView getBestDistance() {
		return bestDistance;
	}

	/**
	 * setter para o atributo bestDistance
	 * 
	 * @param bestDistance
	 */
	public void setBestDistance(TextView bestDistance) {
		this.bestDistance = bestDistance;
	}

}
