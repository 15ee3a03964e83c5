package com.selrato.corp.service;

import com.baidu.location.BDLocationListener;

/**
 * 实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取定位结果
 */
public interface BDAbstractLocationListener extends BDLocationListener {

}
