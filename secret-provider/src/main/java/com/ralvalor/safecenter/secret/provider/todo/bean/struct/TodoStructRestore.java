package com.ralvalor.safecenter.secret.provider.todo.bean.struct;

/**
 * 恢复设备的待办任务，附带应用套件
 */
public class TodoStructRestore extends TodoStruct {

    private int suit;

    public TodoStructRestore(long mid, int type, String appID, Object data, int suit) {
        super(mid, type, appID, data);
        this.suit = suit;
    }

    public int getSuit() {
        return suit;
    }
}
