package com.evralix._enum;

/**
 * Current map editing mode; NONE is the state to return to once an operation is finished.
 */
public enum  OpreatType {

	ADDPOINT,		//增加新点
	ADJUSTPOINT,	//调整指尖飞机点
	SELECTPOINT,	//选择航点
	DRAGPOINT,		//拖动点
	DRAWOUTLINE,	//绘制区域
	READPOINT,		//地图读点
	INPUT,          //键盘输点
	DELETE,			//删除点
	NONE			//无状态（一般设置完后会重置状态为：无状态）
}
