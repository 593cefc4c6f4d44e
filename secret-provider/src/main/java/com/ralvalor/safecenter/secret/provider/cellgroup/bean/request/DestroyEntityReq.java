/*
 * Holds an app's request to dissolve a password group: an operation id, the dissolve data as a
 * SourceDataStruct, and an operation code, all set through plain setters.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

/**
 * app解散密码组请求
 */
@NotNull(notEmpty = true)
public class DestroyEntityReq {

	static {
		// Runs once during class initialization, before any DestroyEntityReq instance exists.
		VerifyUtil.init(DestroyEntityReq.class);
	}
	/**
	 * 操作id
	 */
	private String opId;
	/**
	 * 解散密码组数据
	 */
	private SourceDataStruct destroyInfo;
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

	public SourceDataStruct getDestroyInfo() {
		return destroyInfo;
	}

	public void setDestroyInfo(SourceDataStruct destroyInfo) {
		this.destroyInfo = destroyInfo;
	}

	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}

	@Override
	public String toString() {
		// Quotes the two String fields; destroyInfo prints through String.valueOf, so a null one
		// shows as null.
		return "DestroyEntityReq{" +
				"opId='" + opId + '\'' +
				", destroyInfo=" + destroyInfo +
				", opCode='" + opCode + '\'' +
				'}';
	}
}
