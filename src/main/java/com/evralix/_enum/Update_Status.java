package com.evralix._enum;

/**
 * Results and progress steps of an upload or upgrade; each Start constant is paired with a
 * matching Over constant.
 */
public enum Update_Status {
	CreateJsonErr,//生成升级表文件 错误
	CteateHTTPChannelErr,
	FileNotFind,
	ThreadIsBreak,
	UploadOver,
	UploadAR8020AppOver,
	UploadAR8020All,//所有的都传完了
	UploadAR8020UpgradeStart,//升级啥的传输
	UploadAR8020UpgradeOver,
	UploadAR8020UpgradeBackupStart,//升级 备份
	UploadAR8020UpgradeBackupOver,
	UploadAR8020UpgradeAppStart,//升级
	UploadAR8020UpgradeAppOver,
	UploadAR8020AppBackupStart,//app 备份
	UploadAR8020AppBackupOver,
	Err
}
