/*
 * Holds one pending add (pairing) request as ICellGroupProvider.getRequestBeanByIndex returns it:
 * the target cell group's ID plus the request and public data strings. The only way to build one
 * is the constructor, which sets all three fields.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.response;

public class AddRequestBean {

    private long   cellGroupID;

    private String reqData;

    private String pubData;

    /**
     * cellGroupID is a primitive long, so passing a null Long from the provider's boxed IDs here
     * would throw NullPointerException on unboxing.
     */
    public AddRequestBean(long cellGroupID, String reqData, String pubData) {
        this.cellGroupID = cellGroupID;
        this.reqData = reqData;
        this.pubData = pubData;
    }

    public long getCellGroupID() {
        return cellGroupID;
    }

    public void setCellGroupID(long cellGroupID) {
        this.cellGroupID = cellGroupID;
    }

    public String getReqData() {
        return reqData;
    }

    public void setReqData(String reqData) {
        this.reqData = reqData;
    }

    public String getPubData() {
        return pubData;
    }

    public void setPubData(String pubData) {
        this.pubData = pubData;
    }

    @Override
    public String toString() {
        return "AddRequestBean{" +
                "cellGroupID=" + cellGroupID +
                ", reqData='" + reqData + '\'' +
                ", pubData='" + pubData + '\'' +
                '}';
    }
}
