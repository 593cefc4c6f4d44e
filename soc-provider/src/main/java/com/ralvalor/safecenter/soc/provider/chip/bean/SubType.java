/*
 * Names the mobile and mail contact channels by string code and looks up the constant for a code.
 */
package com.ralvalor.safecenter.soc.provider.chip.bean;

/**
 * 手机、邮箱枚举
 */
public enum  SubType {
    MOBILE("1"),MAIL("2");

    public String value;

    SubType(String value) {
        this.value = value;
    }

    /**
     * Scans the constants in declaration order, so "2" yields MAIL, while null or any other string
     * throws.
     */
    public static final SubType convert(String str){
        for(SubType elem : values()){
            if(elem.value.equals(str)){
                return elem;
            }
        }
        throw new RuntimeException("未知的枚举类型");
    }

}
