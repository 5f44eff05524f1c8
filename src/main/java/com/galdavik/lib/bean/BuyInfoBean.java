/*
 * Models one group of a package's contents from payRoleDetail. The group carries a name, a type
 * code and its display text, and a list of Child items, each with its own name, type and
 * type_name. Nesting the static Child class gives the two levels of the data their own types.
 */
package com.galdavik.lib.bean;

import java.util.List;

/**
 * description:套餐详情(payRoleDetail)的一组内容,list 为组内的各项
 */
public class BuyInfoBean {

    private String name;
    /**
     * The group type code is one of the strings "1", "2" or "3"; type_name holds its display text.
     */
    private String type;//"1"/"2"/"3"
    private String type_name;
    /**
     * Stays null until it is set.
     */
    private List<Child> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public List<Child> getList() {
        return list;
    }

    public void setList(List<Child> list) {
        this.list = list;
    }

    /**
     * 组内的一项
     */
    public static class Child {

        private String name;
        /**
         * Item types are listed as "1"/"2", a smaller set than the group's codes.
         */
        private String type;//"1"/"2"
        private String type_name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }
    }
}
