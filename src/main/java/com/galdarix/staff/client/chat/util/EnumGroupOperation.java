package com.galdarix.staff.client.chat.util;

//群组操作类型
public enum EnumGroupOperation {
    /**
     * Marks an operation that adds members to a group.
     */
    ADDMEMBER,//添加群成员
    REMOVEMEMBER,//移除成员
    NORMAL;   //普通类型
}
