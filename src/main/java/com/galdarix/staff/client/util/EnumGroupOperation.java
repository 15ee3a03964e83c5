package com.galdarix.staff.client.util;

/**
 * 群成员操作枚举类
 * 
 */
public enum EnumGroupOperation {
	// 添加成员
	ADDMEMBER,
	// 删除成员
	REMOVEMEMBER,
	// 无操作
	NORMAL
}
