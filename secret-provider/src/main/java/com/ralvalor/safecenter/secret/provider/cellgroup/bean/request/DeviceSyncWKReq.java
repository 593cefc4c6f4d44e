/*
 * Carries a request to sync wrap keys to a device in a password group: operation id, group index,
 * the synced wrap key list, the group data and an operation code. cellGroup is the only field
 * annotated @Ignore, alongside the class-level @NotNull(notEmpty = true).
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.Ignore;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

import java.util.List;

@NotNull(notEmpty = true)
public class DeviceSyncWKReq {

	static {
		// Static initializer: VerifyUtil.init receives the class, including its @Ignore field,
		// once before any instance is made.
		VerifyUtil.init(DeviceSyncWKReq.class);
	}

	/**
	 * 操作ID
	 */
	private String opId;

	/**
	 * 密码组索引值
	 */
	private long index;

	/**
	 * 被同步设备wrapkey
	 */
	private List<SyncedWrapKey> syncedWrapKey;

	/**
	 * 密码组
	 */
	@Ignore
	private SourceDataStruct cellGroup;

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

	/**
	 * A primitive long, so an index that was never set reads as 0.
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

	public void setSyncedWrapKey(List<SyncedWrapKey> syncedWrapKey) {
		this.syncedWrapKey = syncedWrapKey;
	}

	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}

	public SourceDataStruct getCellGroup() {
		return cellGroup;
	}

	public void setCellGroup(SourceDataStruct cellGroup) {
		this.cellGroup = cellGroup;
	}

	@Override
	public String toString() {
		return "DeviceAddReq{" +
				"opId='" + opId + '\'' +
				", index=" + index +
				", syncedWrapKey=" + syncedWrapKey +
				", cellGroup=" + cellGroup +
				", opCode='" + opCode + '\'' +
				'}';
	}
}
