/*
 * Lists outcome codes for USB transfers. The first group covers sending a command, the next covers
 * receiving a response, and the later constants cover refused sends and the data phase of sending
 * and receiving. The trailing comments on the first six constants give their ordinals, 0 to 5.
 */
package com.ixvebex.android.godson.core.ptp;

/**
 * Error codes when executing commands
 */
public enum CommandWorkerError {
        INVALID_OUT_BUFFER,         // 0 无效数据
        FAILED_TO_CREATE_OUT_REQUEST, // 1 创建请求出错
        FAILED_TO_QUEUE_OUT_REQUEST,    // 2 请求入队失败
        SEND_OPERATION_TIMEOUT,         // 3 发送中超时
        PACKAGE_NOT_SENT_COMPLETE,      // 4 数据包未发送完毕
        SENT_SUCCESS,                   // 5 发送成功

        /**
         * Receive-side counterparts of the first three send codes, with ordinals 6 to 8; inserting
         * a constant above shifts every later ordinal.
         */
        INVALID_IN_BUFFER,
        FAILED_TO_CREATE_IN_REQUEST,
        FAILED_TO_QUEUE_IN_REQUEST,
        /**
         * 在规定时间内,未能从设备端接收数据
         */
        RECEIVE_OPERATION_TIMEOUT,

        /**
         * 没有收到任何数据, 接收失败
         */
        RECEIVE_NOTHING,

        /**
         * 收到错误信息
         */
        RECEIVE_ERROR,

        /**
         * 正常接收
         */
        RECEIVE_SUCCESS,

        /**
         * 不能发送(接受)请求
         */
        SEND_COMMAND_REFUSED,
        /**
         * 无数据发送但是发送了数据包
         */
        SENT_NO_DATA,
        /**
         * 数据发送被拒绝
         */
        SENT_DATA_REFUSED,
        /**
         * 数据发送成功
         */
        SEND_DATA_SUCCESS,
        /**
         * 无法完整接收消息
         */
        RECEIVE_ERROR_INCOMPLETE,
        /**
         * 无法成功解析相机返回的消息
         */
        RECEIVE_INVALID_PACKAGE,
        /**
         * 需要接受数据
         */
        RECEIVE_DATA,
        /**
         * 接受数据成功
         */
        RECEIVE_DATA_RECEIVED
}
