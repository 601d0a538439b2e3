/*
 * Lifecycle states of loading an image library: not started, in progress, failed, succeeded.
 */
package com.brivitra.patientengagement.core.session.theme

enum class ImageLoadStatus {
    UNKNOWN, LOADING, FAILURE, SUCCESS
}
