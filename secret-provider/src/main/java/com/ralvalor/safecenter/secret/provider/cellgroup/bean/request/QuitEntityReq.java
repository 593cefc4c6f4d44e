/*
 * Holds a device's request to leave a password group: operation id, the group data, the device's
 * quit data and an operation code, each a plain property.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

/**
 * 退出密码组请求
 */
@NotNull(notEmpty = true)
public class QuitEntityReq {

	static {
		// Runs once at class initialization, ahead of any instance, handing this class to
		// VerifyUtil.
		VerifyUtil.init(QuitEntityReq.class);
	}

	/**
	 * 操作ID
	 */
	private String opId;

	/**
	 * 密码组
	 */
	private SourceDataStruct cellGroup;

	/**
	 * 设备退出数据
	 */
	private SourceDataStruct quitInfo;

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

	public SourceDataStruct getQuitInfo() {
		return quitInfo;
	}

	public void setQuitInfo(SourceDataStruct quitInfo) {
		this.quitInfo = quitInfo;
	}

	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}

	@Override
	public String toString() {
		// Lists the four fields in declaration order; the two SourceDataStruct fields print
		// through String.valueOf, so a null one shows as null.
		return "QuitEntityReq{" +
				"opId='" + opId + '\'' +
				", cellGroup=" + cellGroup +
				", quitInfo=" + quitInfo +
				", opCode='" + opCode + '\'' +
				'}';
	}
}
