/*
 * Applies the PTP/IP destination choice from the setting dialog. Auto detection removes the stored
 * user IP and resets the destination, while a typed IP is saved and set. Both paths then resume
 * the IP status checker.
 */
package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.view.dialog.PtpIpSettingDialog

class PtpIpSettingListener(private val mainActivity: MainActivity) :
    PtpIpSettingDialog.PtpIpSettingDialogListener {
    override fun onAutoDetectSet() {
        GL.i("MainActivity", "Apply auto detection mode for PTP/IP.")
        // The stored key is removed and the view model value set to null, so the user choice is
        // cleared in both places.
        SpUtil.deleteKey("ip_destination_set_by_user")
        mainActivity.viewModel.setUserDefinedDestinationIp(null)
        // Only the auto detection path resets the destination IP before the checker resumes.
        mainActivity.viewModel.setResetDestinationIp()
        mainActivity.viewModel.resumeIpStatusChecker()
    }

    override fun onIpSet(ip: String) {
        GL.i("MainActivity", "Apply user define mode for PTP/IP, ip:$ip")
        // The IP is saved as given, with no format check here.
        SpUtil.putString("ip_destination_set_by_user", ip)
        mainActivity.viewModel.setUserDefinedDestinationIp(ip)
        mainActivity.viewModel.resumeIpStatusChecker()
    }

}
