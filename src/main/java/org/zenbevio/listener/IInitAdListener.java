package org.zenbevio.listener;

/**
 * 初始化SDK的监听接口
 */
public interface IInitAdListener {
}
