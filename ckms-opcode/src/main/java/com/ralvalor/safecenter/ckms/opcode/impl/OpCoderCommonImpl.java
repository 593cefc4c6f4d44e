/*
 * Builds operation command strings by handing the operating device id, a fixed OpType code and the
 * call's arguments, in that order, to SpliterWrapper.wrap. Array arguments are first passed
 * through SpliterWrapper.formatArr. Group ids are cut at the first '#' by groupIdFilter. Holds no
 * state, so one instance can be shared.
 */
package com.ralvalor.safecenter.ckms.opcode.impl;

import com.ralvalor.safecenter.ckms.opcode.IOpCoder;
import com.ralvalor.safecenter.ckms.opcode.type.OpType;
import com.ralvalor.safecenter.ckms.opcode.wrap.SpliterWrapper;

public class OpCoderCommonImpl implements IOpCoder {

    /**
     * Marker inside a group id; groupIdFilter drops everything from its first occurrence onward.
     */
    public static final String GROUP_SPLITER = "#";
	
	@Override
    public String createEntity(String opDeviceId, String entityId) {
		return SpliterWrapper.wrap(opDeviceId, OpType.CREATE_ENTITY, entityId);
	}

	@Override
	public String addDevice(String opDeviceId, String entityId, String deviceId) {
		return SpliterWrapper.wrap(opDeviceId, OpType.ADD_DEVICE, entityId, deviceId);
	}

    @Override
    public String forceAddDevice(String opDeviceId, String entityId) {
        return SpliterWrapper.wrap(opDeviceId, OpType.FORCE_ADD_DEVICE, entityId);
    }

	@Override
	public String removeDevice(String opDeviceId, String entityId, String[] deviceIds) {
		// formatArr turns the device id array into a single argument placed after the entity id.
		return SpliterWrapper.wrap(opDeviceId, OpType.REMOVE_DEVICE, entityId, SpliterWrapper.formatArr(deviceIds));
	}

	@Override
	public String quitEntity(String opDeviceId, String entityId) {
		return SpliterWrapper.wrap(opDeviceId, OpType.QUIT_ENTITY, entityId);
	}

	@Override
	public String destroyEntity(String opDeviceId, String entityId) {
		return SpliterWrapper.wrap(opDeviceId, OpType.DESTROY_ENTITY, entityId);
	}

	@Override
	public String createGroup(String opDeviceId, String groupId, String entityId, String[] entityIds) {
		// The group id is filtered before encoding, so 'g1#x' and 'g1' give the same command;
		// argument order is group, acting entity, then member entities.
		return SpliterWrapper.wrap(opDeviceId, OpType.CREATE_GROUP, groupIdFilter(groupId), entityId,
				SpliterWrapper.formatArr(entityIds));
	}

	@Override
	public String addEntity(String opDeviceId, String groupId, String entityId, String[] entityIds) {
		return SpliterWrapper.wrap(opDeviceId, OpType.ADD_ENTITY, groupIdFilter(groupId), entityId,
				SpliterWrapper.formatArr(entityIds));
	}

	@Override
	public String removeEntity(String opDeviceId, String groupId, String entityId, String[] entityIds) {
		return SpliterWrapper.wrap(opDeviceId, OpType.REMOVE_ENTITY, groupIdFilter(groupId), entityId,
				SpliterWrapper.formatArr(entityIds));
	}	

	@Override
	public String quitGroup(String opDeviceId, String groupId, String entityId) {
		return SpliterWrapper.wrap(opDeviceId, OpType.QUIT_GROUP, groupIdFilter(groupId), entityId);
	}

	@Override
	public String destroyGroup(String opDeviceId, String groupId, String entityId) {
		return SpliterWrapper.wrap(opDeviceId, OpType.DESTROY_GROUP, groupIdFilter(groupId), entityId);
	}
	
	@Override
	public String syncSecPower(String opDeviceId, String entityId, String deviceId) {
		return SpliterWrapper.wrap(opDeviceId, OpType.SYNC_WRAPKEY, entityId, deviceId);
	}
	
    /**
     * 将组ID中#后面的部分去掉
     */
    public static String groupIdFilter(String gid){
    	// Ids without '#' come back unchanged; a null id throws NullPointerException here.
    	if(!gid.contains(GROUP_SPLITER)) return gid;
    	// As a regex, '#' matches only itself, so 'g1#dev#2' yields 'g1' and '#abc' yields an
    	// empty string.
    	return gid.split(GROUP_SPLITER)[0];
    }
}
