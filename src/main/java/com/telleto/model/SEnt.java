/*
 * Describes one company account: a numeric identifier, a role, the company name, a permission
 * value, a contact person, a phone number, an address and a login account. It is a serializable
 * bean without logic.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * @file name : SEnt.java
 * @description : 企业对象
 */
public class SEnt implements Serializable {
	private static final long serialVersionUID = 1L;

	private int csID;
	private int role;
	/**
	 * The string fields start as empty strings rather than null, so a new instance can be shown or
	 * concatenated without null checks, unless a setter later stores null.
	 */
	private String csName = "";
	/**
	 * permission and role are separate ints, and both read 0 until set.
	 */
	private int permission;// CSrole
	private String contact = "";
	private String tel = "";
	private String addr = "";
	private String account="";



	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getCsID() {
		return csID;
	}

	public void setCsID(int csID) {
		this.csID = csID;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getCsName() {
		return csName;
	}

	public void setCsName(String csName) {
		this.csName = csName;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
