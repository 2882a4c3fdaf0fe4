/*
 * Builds, shows and closes a loading dialog that displays a message. createLoadingDialog places
 * the layout's dialog_loading_view in a Dialog with MyDialogStyle, full width, content height and
 * centred. showDialog and closeDialog accept null.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvebex.android.godson.core_business.R

class LoadDialog {

    companion object {

        /**
         * A null context fails with a NullPointerException; a null msg leaves the tip text empty.
         */
        fun createLoadingDialog(context: Context?, msg: String?): Dialog {
            val inflater = LayoutInflater.from(context)
            val v = inflater.inflate(R.layout.dialog_loading, null)//得到加载view
            val layout = v.findViewById<LinearLayout>(R.id.dialog_loading_view)// 加载布局
            val tipTextView = v.findViewById(R.id.tipTextView) as TextView// 提示文字
            tipTextView.text = msg// 设置加载信息
            val loadingDialog = Dialog(context!!, R.style.MyDialogStyle)// 创建自定义样式dialog
            loadingDialog.setCancelable(true) // 可以用“返回键”取消
            loadingDialog.setCanceledOnTouchOutside(false) // 不能点击外部取消
            loadingDialog.setContentView(
                layout, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )

            )// 设置布局
            // Window attributes are adjusted after setContentView; every step is skipped when the
            // dialog has no window.
            val window = loadingDialog.getWindow()
            var lp: WindowManager.LayoutParams? = null
            if (window != null) {
                lp = window.getAttributes()
            }
            if (lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
            }
            if (lp != null) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            if (window != null) {
                window.setGravity(Gravity.CENTER)
            }
            if (window != null) {
                window.setAttributes(lp)
            }
            return loadingDialog
        }



        fun showDialog(mDialogUtils: Dialog?) {
            if (mDialogUtils != null) {
                mDialogUtils.show()
            }
        }

        /**
         * Dismisses only a dialog that is showing, so repeated calls or calls before show do
         * nothing.
         */
        fun closeDialog(mDialogUtils: Dialog?) {
            if (mDialogUtils != null && mDialogUtils.isShowing()) {
                mDialogUtils.dismiss()
            }
        }
    }




}
