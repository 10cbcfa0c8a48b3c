/*
 * getNextSeqId drops the four hyphens from a random 36-character UUID string, leaving 32.
 */
package com.pelletia.ucom.util;

import java.util.UUID;

/**
 * 主键生成器：32位随机十六进制串，也用作不可猜测的密钥
 */
public class PrimaryKeyGenerator {
	public String getNextSeqId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
