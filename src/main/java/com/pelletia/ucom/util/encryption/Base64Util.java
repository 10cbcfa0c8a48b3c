package com.pelletia.ucom.util.encryption;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Base64;

/**
 * Uses java.util.Base64 (MIME). Null input gives null in both methods.
 */
public class Base64Util
{
    private static final Log logger = LogFactory.getLog(Base64Util.class);

    //禁止实例化
    protected Base64Util()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * BASE64加密
     *
     * @param str：String
     *
     * @return String
     */
    public static String encryptByBase64(String str)
    {
        String encryptedValue = null;
        if (str != null)
        {
            byte[] strByte = str.getBytes();

            Base64.Encoder encoder = Base64.getMimeEncoder(76, "\n".getBytes());
            // The MIME encoder splits long output into lines of 76 chars.
            encryptedValue = encoder.encodeToString(strByte);
        }
        return encryptedValue;
    }

    /**
     * BASE64解密
     *
     * @param str：String
     *
     * @return String
     */
    public static String decryptBase64(String str)
    {
        String decryptvalue = null;
        if (str != null)
        {
            try
            {
                Base64.Decoder decoder = Base64.getMimeDecoder();
                byte[] destr = decoder.decode(str);
                // Decodes the bytes with the default charset, matching encryptByBase64.
                decryptvalue = new String(destr);
            }
            catch (Exception e)
            {
                // A failed decode is logged and the method returns null.
                logger.error("数据加密出现异常，原因：", e);
            }
        }
        return decryptvalue;
    }
}
