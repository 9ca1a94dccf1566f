/*
 * Exposes the shared request queue, built from the application instance that
 * BaseApplication.onCreate stores.
 */
package com.rallevel.managermoney.common;

/**
 * 应用入口（清单中声明的 Application）
 */
public class ManageMoneyApp extends BaseApplication {

    /**
     * 全局共用的网络请求队列
     */
    public static RequestQueueSingleton getSingleton() {
        return RequestQueueSingleton.getInstance(getInstance());
    }
}
