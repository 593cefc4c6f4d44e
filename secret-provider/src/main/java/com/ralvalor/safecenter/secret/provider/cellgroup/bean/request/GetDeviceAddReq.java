/*
 * Holds a device's join-request data and public key as Strings along with an appId, all supplied
 * through the three-argument constructor.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

@NotNull(notEmpty = true)
public class GetDeviceAddReq {

	static {
		VerifyUtil.init(GetDeviceAddReq.class);
	}

	/**
	 * 设备申请加入数据
	 */
	private String ReqData;

	/**
	 * 设备申请加入公钥
	 */
	private String PubData;

	/**
	 * appID
	 */
	private String appId;

	/**
	 * Declaring this constructor leaves the class with no implicit no-argument constructor, so
	 * every new instance is built from all three values, though any of them may be null.
	 */
	public GetDeviceAddReq(String ReqData, String PubData, String appId) {
		this.ReqData = ReqData;
		this.PubData = PubData;
		this.appId = appId;
	}

	public String getReqData() {
		return ReqData;
	}

	/**
	 * Java names are case-sensitive, so the parameter reqData and the field ReqData differ and the
	 * assignment needs no this.
	 */
	public void setReqData(String reqData) {
		ReqData = reqData;
	}

	public String getPubData() {
		return PubData;
	}

	public void setPubData(String pubData) {
		PubData = pubData;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public String toString() {
		return "GetDeviceAddReq{" +
				"ReqData='" + ReqData + '\'' +
				", PubData='" + PubData + '\'' +
				", appId='" + appId + '\'' +
		        '}';
	}
}
