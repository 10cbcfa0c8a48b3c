/*
 * Holds shared constants: a properties file name and a key name, named small integers, a 0x00FF
 * value, the GB2312 charset name, and a limit of 10 * 1024 * 1024 = 10485760 for attachment bytes
 * (long) and for content size (int). Every member is a static final, and the protected constructor
 * throws, so the class serves only as a namespace.
 */
package com.pelletia.ucom.util;

/**
 * 存放ucom项目的静态常量,用于标识ucom项目使用的各种数据大小.
 */
public class UComConstants
{
    /**
     * The file name and the key are plain strings; nothing in this class opens or reads the file.
     */
    public static final String DEFAULT_SERVICE_PROPERTIES =
            "service.config.properties";
    public static final String DEFAULT_WEBSERVICE_URL = "service.url";
    /**
     * 数字0
     */
    public static final int NUM_ZERO = 0;
    /**
     * 数字1
     */
    public static final int NUM_ONE = 1;
    /**
     * 数字2
     */
    public static final int NUM_TWO = 2;
    /**
     * 数字3
     */
    public static final int NUM_THREE = 3;
    /**
     * 数字4
     */
    public static final int NUM_FOUR = 4;
    /**
     * 数字5
     */
    public static final int NUM_FIVE = 5;
    /**
     * 数字6
     */
    public static final int NUM_SIX = 6;
    /**
     * 数字7
     */
    public static final int NUM_SEVEN = 7;
    /**
     * 数字8
     */
    public static final int NUM_EIGHT = 8;
    /**
     * 数字9
     */
    public static final int NUM_NINE = 9;
    /**
     * 数字10
     */
    public static final int NUM_TEN = 10;
    /**
     * 数字11
     */
    public static final int NUM_ELEVEN = 11;
    /**
     * 数字12
     */
    public static final int NUM_TWELVE = 12;
    /**
     * 数字16
     */
    public static final int NUM_SIXTEEN = 16;
    /**
     * 数字24
     */
    public static final int NUM_TWENTY_FOUR = 24;
    /**
     * 数字28
     */
    public static final int NUM_TWENTY_EIGHT = 28;
    /**
     * 数字29
     */
    public static final int NUM_TWENTY_NINE = 29;
    /**
     * 数字30
     */
    public static final int NUM_THIRTY = 30;
    /**
     * 数字31
     */
    public static final int NUM_THIRTY_ONE = 31;
    /**
     * 数字60
     */
    public static final int NUM_SIXTY = 60;
    /**
     * 数字100
     */
    public static final int NUM_ONE_HUNDRED = 100;
    /**
     * 数字400
     */
    public static final int NUM_FOUR_HUNDRED = 400;
    /**
     * 数字1000
     */
    public static final int NUM_THOUSAND = 1000;
    /**
     * 0x00FF
     */
    public static final int NUM_0XFF = 0x00ff;

    /**
     * GB2312字符编码名
     */
    public static final String ENCODING_GB2312 = "gb2312";

    /**
     * 上传附件的最大字节数(10M).
     */
    public static final long MAX_ATTACH_SIZE = 10 * 1024 * 1024;

    /**
     * 大文本内容的最大字数(10M).
     */
    public static final int MAX_CONTENT_SIZE = 10 * 1024 * 1024;

    /**
     * 禁止实例化.
     */
    protected UComConstants()
    {
        // A subclass constructor must call this one first, so subclassing cannot create instances
        // either.
        throw new UnsupportedOperationException();
    }
}
