package com.ralvalor.safecenter.secret.provider.todo.bean.response;

import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办任务通用返回值
 */
public class CommonResponseBean {
    private int code;
    private List<TodoStruct> todos;
    private String msg;

    public CommonResponseBean(int code, String msg, List<TodoStruct> todos) {
        this.code = code;
        this.todos = new ArrayList<>();
        this.msg = msg;
        if (todos != null) {
            this.todos = todos;
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<TodoStruct> getTodos() {
        return todos;
    }

    /**
     * Passing null keeps the current list instead of clearing it.
     */
    public void setTodos(List<TodoStruct> todos) {
        if (todos != null) {
            this.todos = todos;
        }
    }

    @Override
    public String toString() {
        return "CommonResponseBean{" +
                "code=" + code +
                ", todos=" + todos +
                ", msg='" + msg + '\'' +
                '}';
    }
}
