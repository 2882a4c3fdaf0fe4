/*
 * Maps stored integers to build environments; getEnum returns the constant whose value matches,
 * and any unknown number, such as 5, yields RELEASE.
 */
package com.ixvebex.android.common_support.enums

enum class Environment(val value: Int) {
    DEBUG(0),
    RELEASE(1);

    companion object {
        fun getEnum(value: Int): Environment {
            for (environment in values()) {
                if (value == environment.value) {
                    return environment
                }
            }
            return RELEASE
        }
    }
}
