package com.lorberen.client.app.bean;

public class QiniuUploadConfig {
	/**
	 * Created eagerly. uptoken and bucketDomain stay empty until assigned.
	 */
	private static QiniuUploadConfig instance = new QiniuUploadConfig();
	public static QiniuUploadConfig getInstance() { return instance; }

	public String uptoken = "";

	public String bucketDomain = "";

}
