package com.ixvebex.android.godson.core.constants.enums;

/**
 * 优先级，按照从高到低进行排列。
 */
public enum ActionPriority {
    /**
     * Declaration order is the priority order, highest first, so ordinal() and compareTo follow
     * it.
     */
    SYSTEM_TOP, // 最高优先级。
    TOP_PRIORITY, // 非常高的优先级。
    HIGH_PRIORITY, // 高优先级。
    NORMAL, // 常规优先级。
    LOW_PRIORITY // 低优先级。
}
