/*
 * Keeps at most one PTP-over-IP device and hands it out for a requested camera IP. It reconnects
 * whenever the held device is missing, not ready or bound to another host, or when the status is a
 * non-working one. All connection work runs under activeDeviceLock, so concurrent callers wait and
 * then get the same device. Each status change is published as an IpConnectivityChangeEvent to a
 * queue shared by all instances, which callers drain one event at a time through getEvent.
 */
package com.ixvebex.android.godson.core.services;

import android.content.Context;

import com.ixvebex.android.godson.core.event.ICoreEvent;
import com.ixvebex.android.godson.core.event.IpConnectivityChangeEvent;
import com.ixvebex.android.godson.core.infrastructure.CoreEventQueue;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.ip.AtPtpIpDevice;
import com.ixvebex.android.godson.core.ptp.ip.IpDeviceConnection;
import com.ixvebex.android.godson.core.ptp.ip.exception.InitFailException;
import com.ixvebex.android.godson.core.utils.CoreLog;

public class GodsonIpManager extends BaseCoreManager {

    private static final String TAG = GodsonIpManager.class.getSimpleName();

    private AtPtpIpDevice activeDevice = null;

    private final Object activeDeviceLock = new Object();

    private IpConnectionStatus status = IpConnectionStatus.NOT_CONNECT;

    /**
     * Static, so events from every manager instance share this single queue.
     */
    private static final CoreEventQueue eventQueue = new CoreEventQueue();

    /**
     * Base constructor.
     *
     * @param context The application context.
     */
    public GodsonIpManager(Context context) {
        super(context);
    }

    public PtpDevice getActiveDevice(String cameraIp) {
        synchronized (activeDeviceLock) {
            // The held device is reused only if it is ready, matches cameraIp and the status is
            // TRYING_TO_CONNECT, CONNECTING or OK; any other case starts a fresh connection.
            if (activeDevice == null || !activeDevice.isReady() || !activeDevice.getConnectedHost().equals(cameraIp) || status == IpConnectionStatus.ERROR
                || status == IpConnectionStatus.CONNECT_FAILED || status == IpConnectionStatus.NOT_CONNECT || status == IpConnectionStatus.DISCONNECTED) {
                try {
                    if (activeDevice != null) {
                        if (!activeDevice.getConnectedHost().equals(cameraIp)) {
                            CoreLog.i(TAG, "Camera IP change from " + activeDevice.getConnectedHost() + " =to=> " + cameraIp + " , start connecting to new IP");
                        } else {
                            CoreLog.i(TAG, "Destroy old ip device and then create a new one to start connecting to new IP:" + cameraIp);
                        }
                        // The old device is closed before a new connection starts, so at most one
                        // device is ever held.
                        activeDevice.closeAndDestroy();
                        activeDevice = null;
                    }

                    setStatus(IpConnectionStatus.TRYING_TO_CONNECT);

                    CoreLog.i(TAG, "Start Connecting to camera with IP:" + cameraIp);
                    IpDeviceConnection connection = IpDeviceConnection.create(cameraIp);
                    // A null connection ends the call with CONNECT_FAILED and returns null
                    // directly, skipping the final return.
                    if (connection == null) {
                        setStatus(IpConnectionStatus.CONNECT_FAILED);
                        return null;
                    }
                    // Init failures surface as InitFailException and are caught below; the
                    // callback only logs progress.
                    connection.connectAndInit(
                        () -> CoreLog.i(TAG, "Connecting to " + cameraIp + "...")
                    );
                    // Listeners see TRYING_TO_CONNECT, then CONNECTING, then OK, published one
                    // after another once init returns.
                    setStatus(IpConnectionStatus.CONNECTING);

                    activeDevice = new AtPtpIpDevice(connection, cameraIp);
                    setStatus(IpConnectionStatus.OK);
                } catch (InitFailException iie) {
                    CoreLog.e(TAG, "Failed to init connection to camera with IP:" + cameraIp);
                    // On any failure the method returns null, and the next call retries because
                    // CONNECT_FAILED forces a reconnect.
                    activeDevice = null;
                    setStatus(IpConnectionStatus.CONNECT_FAILED);
                } catch (Exception e) {
                    CoreLog.e(TAG, "Failed to connect to camera with IP:" + cameraIp, e);
                    activeDevice = null;
                    setStatus(IpConnectionStatus.CONNECT_FAILED);
                }
            }

            return activeDevice;
        }
    }

    /**
     * Read without taking activeDeviceLock.
     */
    public IpConnectionStatus getStatus() {
        return status;
    }

    private void setStatus(IpConnectionStatus newStatus) {
        IpConnectionStatus oldStatus = status;
        status = newStatus;

        // For example, two failed attempts in a row go TRYING_TO_CONNECT to CONNECT_FAILED each
        // time, so each attempt still publishes two events.
        if (newStatus != oldStatus) {
            CoreLog.i(TAG, "setStatus:" + oldStatus + " -> " + newStatus);
            // 仅当状态有变化的时候才发通知
            eventQueue.publishEvent(new IpConnectivityChangeEvent(oldStatus, newStatus));
        }
    }

    public ICoreEvent getEvent() {
        // Each call removes and returns at most one event from the shared queue.
        synchronized (eventQueue) {
            return eventQueue.pollNextEvent();
        }
    }

    /**
     * Only TRYING_TO_CONNECT, CONNECTING and OK let getActiveDevice reuse a held device.
     */
    public enum IpConnectionStatus {
        NOT_CONNECT,
        TRYING_TO_CONNECT,
        CONNECTING,
        DISCONNECTED,
        OK,
        CONNECT_FAILED,
        ERROR
    }
}
