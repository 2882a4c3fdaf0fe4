/*
 * Base screen that subclasses fill in through abstract hooks. onCreate calls getBindingType,
 * initView and initData in that order, then registers the activity with ActivityMangerUtils, and
 * onDestroy removes it. Resources are kept at a font scale of 1 whatever the system setting is.
 * Permission requests go through EasyPermissions, whose callbacks end in the overridable
 * onPermissionSuccess or onPermissionFail hooks, or in a settings dialog.
 */
package com.ixvebex.android.app_base.base

import android.Manifest
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.widget.Toast
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import com.ixvebex.android.app_base.R
import com.ixvebex.android.app_base.utils.ActivityMangerUtils
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * activity基类
 */
abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * 提供的所有方法
     */
    abstract fun getBindingType():ViewDataBinding
    abstract fun getLayoutId():Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initView, so any views a subclass sets up here exist when initView uses
        // them.
        getBindingType()
        initView()
        initData()
        ActivityMangerUtils.getAppManager().addAppActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityMangerUtils.getAppManager().removeAppActivity(this)
    }

    /**
     *  问题：一旦启动系统字体大小设置成特大或者超大，那么app中所有的字体都会进行相关的放大，混乱
     *
     *  因此在这个问题的解决方案是固定字体不跟随系统字体属性变化
     */

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f) {
            // Reading resources runs the getResources override below, which resets the font scale
            // to 1 before the superclass handles the change.
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // Example: with the system font at 1.3, a fresh default Configuration with font scale 1 is
        // applied using the current display metrics, so text keeps its declared sp size; at 1
        // nothing is replaced.
        if (res.configuration.fontScale != 1f) {
            val newConfig = Configuration()
            newConfig.setToDefaults()
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    /**
     * 跳转
     */
    protected fun startActivity(z: Class<*>) {
        startActivity(Intent(applicationContext, z))
    }

    /**
     * Toast通知
     */
    protected fun showToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    //------------ 以下为常用的权限操作 处理(依赖EasyPermission开源库)------------//

    companion object {
        const val PERMISSION_CODE = 1
    }

    /**
     * 请求权限
     */
    protected fun requestPermission(permission: Array<String>) {
        // If every permission in the array is already held, success fires at once without a
        // dialog; otherwise the system request is made under PERMISSION_CODE.
        if (EasyPermissions.hasPermissions(this, *permission)) {
            onPermissionSuccess()
        } else {
            EasyPermissions.requestPermissions(this, "为了正常使用，需要获取以下权限", PERMISSION_CODE, *permission)
        }
    }

    /**
     * 请求权限结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the raw result to EasyPermissions, which reports back through
        // onPermissionsGranted and onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 正常授予
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        onPermissionSuccess()
    }

    /**
     * 权限不满足
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A permanent denial shows a dialog that leads to app settings instead of calling
        // onPermissionFail; the dialog text gets the summary from
        // getRejectedPermissionDialogRationale through its format placeholder.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            val rawRationale = getString(R.string.no_permission_alert_dialog_content)
            val computedRationale = String.format(rawRationale, getRejectedPermissionDialogRationale(perms))
            AppSettingsDialog.Builder(this)
                .setTitle(R.string.no_permission_alert_dialog_title)
                .setRationale(computedRationale)
                .setPositiveButton(R.string.setting)
                .setNegativeButton(R.string.i_know)
                .build()
                .show()
        } else {
            onPermissionFail()
        }
    }
    /**
     * Storage permissions alone give the storage text, other permissions alone give the
     * unnamed-permissions text, and both give the storage text followed by the etcetera text.
     * Example: READ_EXTERNAL_STORAGE plus CAMERA sets both flags and yields storage text plus
     * etcetera.
     */
    private fun getRejectedPermissionDialogRationale(rejectedPermissions: List<String>): String {
        var needStoragePermission = false
        var needOtherPermission = false
        for (e in rejectedPermissions) {
            if (e == Manifest.permission.WRITE_EXTERNAL_STORAGE || e == Manifest.permission.READ_EXTERNAL_STORAGE) {
                needStoragePermission = true
            } else {
                needOtherPermission = true
            }
        }
        var rationale = ""
        if (needStoragePermission) {
            if (rationale.isNotBlank()) {
                rationale += ","
            }
            rationale += getString(R.string.permission_read_or_write_external_storage)
        }

        if (needOtherPermission) {
            if (rationale.isNotBlank()) {
                rationale += getString(R.string.permission_etcetera)
            } else {
                rationale += getString(R.string.permission_any_unnamed_permissions)
            }
        }
        return rationale
    }
    /**
     * 权限通过
     */
    protected open fun onPermissionSuccess(){
        //可预留接口
    }
    /**
     * 权限未通过
     */
    protected open fun onPermissionFail(){
        //可预留接口
    }
}
