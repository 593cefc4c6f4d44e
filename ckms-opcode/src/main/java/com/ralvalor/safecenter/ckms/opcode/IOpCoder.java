/*
 * Declares the operations whose encoded command strings drive key management: creating, leaving
 * and destroying main entities and sub-entities (groups), adding and removing devices, and syncing
 * the zero-level key. Every method takes the operating device id first and returns the encoded
 * string.
 */
package com.ralvalor.safecenter.ckms.opcode;

/**
 * OpCoderCommonImpl implements this, and OpCodeFactory hands out that implementation.
 */
public interface IOpCoder {
	
	//创建主实体
	public String createEntity(String opDeviceId, String entityId);
	
	//添加设备
	public String addDevice(String opDeviceId, String entityId, String deviceId);
	
	//强制添加设备 
	public String forceAddDevice(String opDeviceId, String entityId);
	
	//移除设备
	public String removeDevice(String opDeviceId, String entityId, String[] deviceIds);
	
	//退出主实体
	public String quitEntity(String opDeviceId, String entityId);
	
	//销毁主实体
	public String destroyEntity(String opDeviceId, String entityId);
	
	//创建子实体
	public String createGroup(String opDeviceId, String groupId, String entityId, String[] entityIds);
	
	//往子实体中添加主实体
	public String addEntity(String opDeviceId, String groupId, String entityId, String[] entityIds);

	//往子实体中移除主实体
	public String removeEntity(String opDeviceId, String groupId, String entityId, String[] entityIds);

	//退出子实体
	public String quitGroup(String opDeviceId, String groupId, String entityId);
	
	//销毁子实体
	public String destroyGroup(String opDeviceId, String groupId, String entityId);

	//零级密钥同步更新
	public String syncSecPower(String opDeviceId, String entityId, String deviceId);
}
