package com.evlalio.serial.cors

enum class MountMode {
    MountPoint, //直接获取挂载点
    UserInfoMountPoint, //用户信息获取挂载点
    Login, //用户登录
    Transmite //传输数据
}
