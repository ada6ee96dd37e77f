package com.telleto.model;

/**
 * Plain holder for a user's name, team, phone and address. Unlike the other models here, it does
 * not implement Serializable.
 */
public class User {
	
    private String userName;
    private String teamName;
    private String telphone;
    private String address;
    
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getTeamName() {
		return teamName;
	}
	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Formats the four fields with the spacing shown, so name a and team null give user:[
	 * userName:a,teamName: null, telphone:...,address : ...].
	 */
	@Override
	public String toString() {
		return "user:[ userName:"+userName+",teamName: "+teamName+", telphone:"+telphone+",address : "+address+"]";
	}
    
    
    

}
