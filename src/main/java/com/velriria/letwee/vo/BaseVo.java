package com.velriria.letwee.vo;

/**
 * Vo基类
 * 
 */
public class BaseVo {

}
