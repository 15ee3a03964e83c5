/*
 * Contract for a class that reports, through type(), which EnumGroupOperation it carries out.
 */
package com.galdarix.staff.client.port;

import com.galdarix.staff.client.chat.util.EnumGroupOperation;

/**
 * 操作类型，创建对应的类来执行
 */
public interface OperationType {
    public EnumGroupOperation type();
}
