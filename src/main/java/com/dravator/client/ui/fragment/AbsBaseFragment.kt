/*
 * Fragment base with one launcher for activities started for a result. Each result goes to
 * whatever takePictureBack holds when the result arrives, and nothing happens when it is null.
 */
package com.dravator.client.ui.fragment

import android.content.Intent

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

abstract class AbsBaseFragment : AbsBaseFragmentKt() {

    //    拍照、录像、选择文件的界面
    val takePictureLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { it: ActivityResult ->
            takePictureBack?.invoke(it)
        }

    //    拍照、录像、选择文件的结果回调
    var takePictureBack: ((ActivityResult) -> Unit)? = null

}
