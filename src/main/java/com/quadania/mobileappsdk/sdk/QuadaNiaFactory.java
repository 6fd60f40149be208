/*
 * Supplies the QuadaNiaListener implementation; every version number, including 3 and unknown
 * ones, yields a new QuadaNia4.
 */
package com.quadania.mobileappsdk.sdk;

/**
 * 按服务版本取得QuadaNiaListener，从不返回null。
 */
public class QuadaNiaFactory {

    /**
     * 版本4 → QuadaNia4。
     * 版本3（部分游戏）同样返回QuadaNia4：本版本没有V3的实现，版本3使用V4的登录转换和下单服务。
     * 其他版本 → QuadaNia4。
     */
    public static QuadaNiaListener getInstance(int version) {
        return new QuadaNia4();
    }
}
