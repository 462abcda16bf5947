/*
 * Saves and reads per-user secrets in PrefsStore under a key made of a fixed prefix plus the user
 * id, and passes a time value through to it.
 */
package com.dravator.client.count

/**
 * 存储用户密钥的工具类
 */
object UserSecretStore {
    
    @JvmStatic
    fun saveTime(time: Long) {
        PrefsStore.getInstance().saveTime(time)
    }

    @JvmStatic
    fun saveUserSecret(userId: String, userSecret: String) {
        // Each user id has its own key, so saving again for the same id overwrites the old secret.
        PrefsStore.getInstance().putString("xy_cloud_count_sp_user_secret_$userId", userSecret)
    }

    @JvmStatic
    fun getUserSecret(userId: String): String {
        return PrefsStore.getInstance().getString("xy_cloud_count_sp_user_secret_$userId")
    }
}
