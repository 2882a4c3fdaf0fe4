/*
 * Abstract base activity that, before the base onCreate, obtains a ViewModel of the class a
 * subclass returns from providerVMClass and registers it as a lifecycle observer. After the base
 * onCreate it watches the ViewModel's error LiveData, so each reported error goes to
 * ResquestErrorUtil and is shown as a toast. Almost every lifecycle callback reports its event
 * name through the shared ActivityMangerUtils singleton. On destroy the ViewModel stops observing
 * the lifecycle. The ViewModel store is cleared unless the activity is being recreated for a
 * configuration change.
 */
package com.ixvebex.android.app_base.base

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import androidx.lifecycle.ViewModelProviders
import com.ixvebex.android.app_base.utils.ActivityMangerUtils
import com.ixvebex.android.app_base.utils.ResquestErrorUtil
import com.ixvebex.android.common_support.service.GL

/**
 * 通用的ViewModelActivity
 *
 * @param VM 继承自BaseViewModel的ViewModel
 */
abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseActivity() {

    /**
     * Assigned only in initVM, and only when providerVMClass returns a class; any read before that
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel : VM
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so viewModel is in place for whatever the base class does
        // there and for startObserve below.
        initVM()
        super.onCreate(savedInstanceState)
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onCreate()")
        // Comes after super.onCreate because it observes with this activity as the LifecycleOwner.
        startObserve()
    }

    /**
     * Only reports the event; ViewModel setup happens solely in the single-argument onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        ActivityMangerUtils.getAppManager()
            .logLifeCycle(this, "onCreate(savedInstanceState, persistentState)")
    }

    override fun onStart() {
        super.onStart()
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onStart()")
    }

    override fun onRestart() {
        super.onRestart()
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onRestart()")
    }

    override fun onResume() {
        super.onResume()
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onResume()")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onNewIntent()")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            ActivityMangerUtils.getAppManager()
                .logLifeCycle(this, "onFocus()")
        } else {
            ActivityMangerUtils.getAppManager()
                .logLifeCycle(this, "onLoseFocus()")
        }
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onBackPressed() {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onBackPressed()")
        super.onBackPressed()
    }

    override fun onLowMemory() {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onLowMemory()")
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onTrimMemory()")
        super.onTrimMemory(level)
    }

    override fun onPause() {
        super.onPause()
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onPause()")
    }

    override fun onStop() {
        super.onStop()
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onStop()")
    }

    override fun onDestroy() {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onDestroy()")
        super.onDestroy()
        // Called after super.onDestroy. Unless the activity is changing configuration, clearing the
        // store disposes every ViewModel held by this activity, not just viewModel.
        this.lifecycle.removeObserver(viewModel)
        if (!isChangingConfigurations) {
            this.viewModelStore.clear()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onActivityResult()")
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initView() {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "initView()")
    }

    override fun initData() {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "initData()")
    }

    /**
     * 提供ViewModel的Class,用于初始化ViewModel实例
     */
    open fun providerVMClass(): Class<VM>? = null

    private fun initVM() {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "initVM()")
        @Suppress("UNCHECKED_CAST")
        val viewModelClass = providerVMClass()
        if (viewModelClass != null) {
            // ViewModelProviders keeps the instance in this activity's ViewModelStore, so after a
            // configuration change the same object comes back instead of a new one.
            viewModel = ViewModelProviders.of(this).get(viewModelClass)
            // Paired with removeObserver in onDestroy.
            lifecycle.addObserver(viewModel)
        }
    }

    /**
     * 监听ViewModel的错误并统一处理
     */
    private fun startObserve() {
        val vm = viewModel
        // LiveData delivers only while the activity is at least started; each error is handed to
        // GL.e with the ViewModel's simple class name, then mapped to a toast, e.g. an
        // UnknownHostException becomes 网络不可用.
        vm.error.observe(this) {
            val simpleName = vm.javaClass.simpleName
            GL.e(
                simpleName,
                "viewModel error: ", it
            )
            ResquestErrorUtil.throwableErrorRequest(it)
        }
    }
}
