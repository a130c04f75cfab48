/*
 * Lists the camera and microphone permissions that video capture needs.
 */
package com.evlalio.camerax.video.fragments

import android.Manifest

val PERMISSIONS_REQUIRED = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO)
