/*
 * Status code and message that each response parser in this package fills before reading its own
 * data block.
 */
package com.altanex.network.respose;

public class ResposeBase {

	public int status = 0;//服务器的状态码
	public String message = "";//服务器的附带消息
	
	
}
