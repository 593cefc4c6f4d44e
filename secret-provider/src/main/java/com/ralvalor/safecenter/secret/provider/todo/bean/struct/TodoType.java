package com.ralvalor.safecenter.secret.provider.todo.bean.struct;

/**
 * 待办类型<br/>
 * UPDATE_WRAPKEY(0)：硬件更新主密钥待办,类型为UPDATE_WRAPKEY指当该实体下所有硬件权限恢复后，该条待办任务才失效;
 * GET_LAST_WRAPKEY(1)：拉取最新主密钥待办,类型为GET_LAST_WRAPKEY指当对应硬件完成上送kek2后该待办即失效;
 * UPDATE_PGK(2)：更新所有的分组密钥,类型为UPDATE_PGK指当该实体下所有硬件权限恢复后该条待办任务才失效;
 * GET_LAST_PGK(3)：拉取最新分组密钥,类型为GET_LAST_PGK指当对应硬件完成上送kek2后该待办即失效;
 * WRAP_WRAPKEY(4)：创建某实体下所有用户的主密钥
 * WRAP_PGK(5)：创建某实体下所有用户的分组密钥(针对于老版本用户)
 * RESTORE_WRAP_WRAPKEY(6)：指当该实体下所有硬件权限恢复后，该条待办任务才失效
 * RESTORE_WRAP_PGK(7)：指当该实体下所有硬件权限恢复后，该条待办任务才失效
 *
 * todoMission任务类型
 */
public class TodoType {
    /**
     * 类型为UPDATE_WRAPKEY指当该实体下所有硬件权限恢复后，该条待办任务才失效
     */
    public static final int UPDATE_WRAPKEY = 0;
    /**
     * 类型为GET_LAST_WRAPKEY指当对应硬件完成上送kek2后该待办即失效
     */
    public static final int GET_LAST_WRAPKEY = 1;
    /**
     * 类型为UPDATE_PGK指当该实体下所有硬件权限恢复后该条待办任务才失效
     */
    public static final int UPDATE_PGK = 2;
    /**
     * 类型为GET_LAST_PGK指当对应硬件完成上送kek2后该待办即失效
     */
    public static final int GET_LAST_PGK = 3;
    /**
     * 创建某实体下所有用户的主密钥
     */
    public static final int WRAP_WRAPKEY = 4;
    /**
     * 创建某实体下所有用户的分组密钥
     */
    public static final int WRAP_PGK = 5;

    public static final int RESTORE_WRAP_WRAPKEY = 6;

    /**
     * This is the highest value in use. A new type needs 8 next, since nothing here rejects a
     * duplicate number.
     */
    public static final int RESTORE_WRAP_PGK = 7;

}
