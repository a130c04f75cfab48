package com.evlalio.fragment

//申请权限的RequestCode
private const val REQUEST_PERMISSION_CODE = 1
