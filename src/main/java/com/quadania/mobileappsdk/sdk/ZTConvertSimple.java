package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * 渠道登录转换的结果。
 */
public interface ZTConvertSimple {

    /** 转换成功 */
    void onSuccess(ZTSDK sdk, IZTLibBase base);

    /** 服务器返回的code不为0 */
    void onSuccess(int code, IZTLibBase base);

    /** 请求失败 */
    void onFailure(Throwable t, String msg, IZTLibBase base);
}
