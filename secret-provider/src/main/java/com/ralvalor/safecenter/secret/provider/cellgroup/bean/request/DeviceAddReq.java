/*
 * Carries a device's join into a password group: the operation id, the group data, the group's
 * index value, the list of synced wrap keys, and an operation code. Like the other request classes
 * here it is marked @NotNull(notEmpty = true) and passed to VerifyUtil.init once at class
 * initialization.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

import java.util.List;

@NotNull(notEmpty = true)
public class DeviceAddReq {

	static {
		VerifyUtil.init(DeviceAddReq.class);
	}
	/**
	 * 操作id
	 */
	private String opId;

	/**
	  *申请加入的密码组
	 */
	private SourceDataStruct cellGroup;

	/**
	 * 申请加入的密码组索引值
	 */
	private long index;

	/**
	 * 同步密钥列表
	 */
	private List<SyncedWrapKey> syncedWrapKey;

	/**
	 * 操作码
	 */
	private String opCode;

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public SourceDataStruct getCellGroup() {
		return cellGroup;
	}

	public void setCellGroup(SourceDataStruct cellGroup) {
		this.cellGroup = cellGroup;
	}

	/**
	 * index is a primitive long, so an instance whose setIndex was never called reports 0, not
	 * null.
	 */
	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public List<SyncedWrapKey> getSyncedWrapKey() {
		return syncedWrapKey;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getSyncedWrapKey.
	 */
	public void setSyncedWrapKey(List<SyncedWrapKey> syncedWrapKey) {
		this.syncedWrapKey = syncedWrapKey;
	}

	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}

	@Override
	public String toString() {
		return "DeviceAddReq{" +
				"opId='" + opId + '\'' +
				", cellGroup=" + cellGroup +
				", index=" + index +
				", syncedWrapKey=" + syncedWrapKey +
				", opCode='" + opCode + '\'' +
				'}';
	}
}
