/*
 * Holds an administrator's request to add a device to a password group directly. It bundles the
 * device's signed group data, its WK2 wrap key, the device wrap key ciphertext, the list of synced
 * wrap keys, the device's sync key pair and an operation code. The fields have no links to one
 * another inside this class; each is set and read on its own, and VerifyUtil.init runs once for
 * the class from the static block, before any instance exists.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

import java.util.List;

/**
 * 管理员添加设备请求
 */
@NotNull(notEmpty = true)
public class DeviceForceAddReq {

	static {
		VerifyUtil.init(DeviceForceAddReq.class);
	}

	/**
	 * 设备的密码组签名数据
	 */
	private SourceDataStruct cellGroup;
	/**
	 * 设备的WK2
	 */
	private SourceDataStruct wrapKey;

	/**
	 * 设备的wrapkey
	 */
	private KekWrapKey kekWrapKey;

	/**
	 * 同步wrapkey
	 */
	private List<SyncedWrapKey> syncedWrapKey;

	/**
	 * 设备同步公钥
	 */
	private SourceDataStruct syncPubKey;

	/**
	 * 设备同步私钥
	 */
	private SourceDataStruct syncPriKey;

	/**
	 * 操作码
	 */
	private String opCode;

	public SourceDataStruct getCellGroup() {
		return cellGroup;
	}

	public void setCellGroup(SourceDataStruct cellGroup) {
		this.cellGroup = cellGroup;
	}

	public SourceDataStruct getWrapKey() {
		return wrapKey;
	}

	public void setWrapKey(SourceDataStruct wrapKey) {
		this.wrapKey = wrapKey;
	}

	public KekWrapKey getKekWrapKey() {
		return kekWrapKey;
	}

	public void setKekWrapKey(KekWrapKey kekWrapKey) {
		this.kekWrapKey = kekWrapKey;
	}

	/**
	 * Returns the stored list itself, not a copy made here, so a caller that edits it changes this
	 * request's contents.
	 */
	public List<SyncedWrapKey> getSyncedWrapKey() {
		return syncedWrapKey;
	}

	public void setSyncedWrapKey(List<SyncedWrapKey> syncedWrapKey) {
		this.syncedWrapKey = syncedWrapKey;
	}

	public SourceDataStruct getSyncPubKey() {
		return syncPubKey;
	}

	public void setSyncPubKey(SourceDataStruct syncPubKey) {
		this.syncPubKey = syncPubKey;
	}

	public SourceDataStruct getSyncPriKey() {
		return syncPriKey;
	}

	public void setSyncPriKey(SourceDataStruct syncPriKey) {
		this.syncPriKey = syncPriKey;
	}

	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}

	@Override
	public String toString() {
		// Prints all seven fields in declaration order; the list appears through its own toString,
		// and a null field shows as null.
		return "DeviceForceAddReq{" +
				"cellGroup=" + cellGroup +
				", wrapKey=" + wrapKey +
				", kekWrapKey=" + kekWrapKey +
				", syncedWrapKey=" + syncedWrapKey +
				", syncPubKey=" + syncPubKey +
				", syncPriKey=" + syncPriKey +
				", opCode='" + opCode + '\'' +
				'}';
	}
}
