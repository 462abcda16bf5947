/*
 * Registers a launcher for several permissions at once as a field initializer, because
 * registration has to happen before the fragment is created. The resulting grant map goes to
 * pmsCallBack if it is set.
 */
package com.dravator.client.ui.fragment

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

abstract class AbsBaseFragmentKt : Fragment() {

    //    发起的权限请求
    val pmsLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map: Map<String, Boolean> ->
            pmsCallBack?.invoke(map)
        }

    //    请求权限的CallBack
    var pmsCallBack: ((Map<String, Boolean>) -> Unit)? = null

}
