/*
 * Nine message kinds; their ordinal values follow this declaration order.
 */
package com.telleto.client;

/**
 * 消息枚举类
 */
public enum MessageType {
	REGISTER,LOGIN,LOGOUT,FRIENDLOGIN,FRIENDLOGOUT, MESSAGE,UNCONNECTED,FILE,REFRESH;
}
