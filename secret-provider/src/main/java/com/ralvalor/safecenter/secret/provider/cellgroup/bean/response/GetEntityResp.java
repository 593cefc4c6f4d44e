package com.ralvalor.safecenter.secret.provider.cellgroup.bean.response;

import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.WrapKeyInfo;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.List;

public class GetEntityResp {
    private Object todo;
    /**
     * 单元组
     */
    private SourceDataStruct cellGroup;
    /**
     * SDK环境密钥数据信息
     */
    private List<WrapKeyInfo> wrapKeyInfos;

    public SourceDataStruct getCellGroup() {
        return cellGroup;
    }

    public void setCellGroup(SourceDataStruct cellGroup) {
        this.cellGroup = cellGroup;
    }

    /**
     * Returns the list itself rather than a copy, and it is null until setWrapKeyInfos is called.
     */
    public List<WrapKeyInfo> getWrapKeyInfos() {
        return wrapKeyInfos;
    }

    public void setWrapKeyInfos(List<WrapKeyInfo> wrapKeyInfos) {
        this.wrapKeyInfos = wrapKeyInfos;
    }

    public Object getTodo() {
        return todo;
    }

    public void setTodo(Object todo) {
        this.todo = todo;
    }

    @Override
    public String toString() {
        return "GetEntityResp{" +
                "todo=" + todo +
                ", cellGroup=" + cellGroup +
                ", wrapKeyInfos=" + wrapKeyInfos +
                '}';
    }
}
