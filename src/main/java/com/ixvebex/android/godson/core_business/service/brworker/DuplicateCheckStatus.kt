/*
 * Whether an image was duplicate-checked and what the check found.
 */
package com.ixvebex.android.godson.core_business.service.brworker

enum class DuplicateCheckStatus {
    NOT_CHECK,
    CHECKED_DUPLICATED,
    CHECKED_NO_DUPLICATED
}
