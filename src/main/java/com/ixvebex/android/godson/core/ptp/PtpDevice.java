package com.ixvebex.android.godson.core.ptp;

import android.mtp.MtpDevice;

import java.util.concurrent.TimeoutException;

/**
 * CameraCommandWorker treats a bulkInput or interruptInput result of zero or less as no more data
 * when draining a session.
 */
public interface PtpDevice {
    void closeAndDestroy();

    MtpDevice switchToMtp();

    boolean isReady();

    String getProductName();

    int getProductId();

    int getVendorId();

    String getVendorName();

    /**
     * CameraCommandWorker will not start unless this and getMaxPacketInSize are both within
     * 1..65535.
     */
    int getMaxPacketOutSize();

    int getMaxPacketInSize();

    int getEndpointNumber();

    /**
     * 执行同步输出操作
     *
     * @param buffer               数据
     * @param length               放入数据长度
     * @param timeoutMilliseconds  超时时间(毫秒)
     * @return                     发送的实际数据长度
     */
    int bulkOutput(byte[] buffer, int length, int timeoutMilliseconds);

    /**
     * 执行同步获取的操作
     *
     * @param buffer               接收到的数据
     * @param length               长度
     * @param timeoutMilliseconds  超时时间(毫秒)
     * @param unusedWorkAround     占位符参数
     * @return                     接收到的实际数据长度
     */
    int bulkInput(byte[] buffer, int length, int timeoutMilliseconds, Integer unusedWorkAround);

    /**
     * 执行同步获取的操作(中断端点)
     *
     * @param buffer 接收到的数据
     * @param length 长度
     * @param timeoutMilliseconds 超时时间
     * @return length 接收到的实际数据长度
     */
    int interruptInput(byte[] buffer, int length, int timeoutMilliseconds);

    PtpRequest createOutRequest();

    PtpRequest createInRequest();

    void requestWait(long timeoutMilliseconds) throws TimeoutException;
}
