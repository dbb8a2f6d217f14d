package com.garbenia.games.capsracing.vo;

/**
 * A league player as the server sends it: id, name, picture address and the passport that the
 * next request must carry.
 */
public class User {

	private Long idUser;
	private String userName;
	private String userPictureUri;
	private String passportId;

	public Long getIdUser() {
		return idUser;
	}

	public void setIdUser(Long idUser) {
		this.idUser = idUser;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPictureUri() {
		return userPictureUri;
	}

	public void setUserPictureUri(String userPictureUri) {
		this.userPictureUri = userPictureUri;
	}

	public String getPassportId() {
		return passportId;
	}

	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}
}
