/*
 * Groups card firmware version strings by card kind and offers exact-match checks against the old
 * and ad lists.
 */
package com.elrovia.led.debug.udp.constant

/**
 * 版本号字符串常量
 */
object VersionConsts {
    /**
     * 新版控制卡对应的版本号
     */
    val newVersion = arrayOf(
        "Jan 25 2021",
        "Mar 11 2021",
        "Jul 26 2021",
        "Apr 17 2022"
    )

    /**
     * 旧版控制卡对应的版本号
     */
    val oldVersion = arrayOf(
        "Jun 6 2018",
        "Oct 24 2019",
        "Oct 1 2020",
        "Jan 15 2021"
    )

    /**
     * 不区分新老版控制卡的版本号
     */
    val hbVersion = arrayOf(
        "Jun 6 2018",
        "Oct 24 2019",
        "Oct 1 2020",
        "Jan 15 2021",
        "Jan 25 2021",
        "Mar 11 2021",
        "Apr 17 2022"
    )

    /**
     * Its first entry is the newVersion entry that is missing from hbVersion; the other entry
     * appears in no other list.
     */
    val adVersion = arrayOf(
        "Jul 26 2021",
        "Nov 16 2021"
    )

    /**
     * 是否是老版控制卡的版本号
     */
    fun isOldVersion(version: String?):Boolean {
        // Matching is exact and case-sensitive, so a null or padded version string yields false.
        var res = false

        try{
            for (oldVersion in oldVersion) {
                if (oldVersion == version) {
                    res = true
                    break
                }
            }
        }catch (ex:Exception){
            res = false
        }
        return res
    }

    /**
     * Runs the same exact-match scan as isOldVersion, but over adVersion.
     */
    fun isAdVersion(version: String?):Boolean {
        var res = false
        try {
            for (adVersion in adVersion) {
                if (adVersion == version) {
                    res = true
                    break
                }
            }
        }catch(ex:Exception){
            res=false
        }
        return res
    }
}
