/*
 * Mutable holder for one signed-in user, with fields that match the user table's columns. It
 * checks and converts nothing, so each field stays null until its setter runs, and the role and
 * permission values are kept as the raw strings they arrive as.
 */
package com.telleto.model;

/**
 * 登录用户(与UserDB的列对应)
 */
public class Muser {

	private String account;
	private String psd;
	private String csId;
	private String role;
	private String login_id;
	private String csName;
	private String login_attchId;
	private String permission;

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setPsd(String psd) {
		this.psd = psd;
	}
	public String getCsId() {
		return csId;
	}
	public void setCsId(String csId) {
		this.csId = csId;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}
	public String getCsName() {
		return csName;
	}
	public void setCsName(String csName) {
		this.csName = csName;
	}
	public String getLogin_attchId() {
		return login_attchId;
	}
	public void setLogin_attchId(String login_attchId) {
		this.login_attchId = login_attchId;
	}
	public String getPermission() {
		return permission;
	}
	public void setPermission(String permission) {
		this.permission = permission;
	}
}
