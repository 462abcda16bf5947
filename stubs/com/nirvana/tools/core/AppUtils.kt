// Stand-in for the phone-number auth SDK's helper com.nirvana.tools.core.AppUtils (not served).
package com.nirvana.tools.core

import android.content.Context

object AppUtils {
    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName
}
