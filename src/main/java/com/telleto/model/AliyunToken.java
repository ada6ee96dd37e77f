/*
 * Holds one set of temporary STS credentials for OSS as plain strings, filled field by field from
 * the server's JSON reply. The upload screen builds its OSS credential provider from the key id,
 * the key secret and the security token.
 */
package com.telleto.model;

/**
 * OSS的STS临时凭证
 */
public class AliyunToken {

	private String accessKeyId;
	private String accessKeySecret;
	private String expiration;
	private String securityToken;
	private String uptTime;

	public String getAccessKeyId() {
		return accessKeyId;
	}
	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}
	public String getAccessKeySecret() {
		return accessKeySecret;
	}
	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}
	public String getSecurityToken() {
		return securityToken;
	}
	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
	public void setUptTime(String uptTime) {
		this.uptTime = uptTime;
	}
}
