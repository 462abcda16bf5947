/*
 * Gives subclasses two result launchers, for permission requests and for starting activities. Both
 * are registered as field initializers, so they exist before the activity starts, as the Activity
 * Result API requires. Each launcher forwards its result to a replaceable callback field. A
 * subclass sets pmsCallBack or startActivityBack before calling launch; if that field is still
 * null when the result arrives, the result is dropped.
 */
package com.dravator.client.ui.activity

import android.content.Intent

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

abstract class AbsBaseActivityKt : AppCompatActivity() {

    //    发起的权限请求
    val pmsLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map: Map<String, Boolean> ->
            pmsCallBack?.invoke(map)
        }

    //    请求权限的CallBack
    var pmsCallBack: ((Map<String, Boolean>) -> Unit)? = null


    //    发起调转Activity申请
    val startActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { it: ActivityResult ->
            startActivityBack?.invoke(it)
        }

    //    Activity调转回调
    var startActivityBack: ((ActivityResult) -> Unit)? = null

}
