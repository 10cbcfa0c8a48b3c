/*
 * Static string helpers: trimming, fixed-width alignment and truncation, substring picks, HTML
 * escaping and its reverse, and regex checks for number and date formats. rightTrim, alignStr,
 * length and getBytes measure text in GBK bytes, so a character that GBK stores in two bytes
 * counts as two; the other methods count chars. Null handling varies by method: several return "",
 * subStringByLength, winURLToUNIX and the escaping methods return null, and the validators return
 * false.
 */
package com.pelletia.ucom.util;

import java.io.UnsupportedEncodingException;

public class StringUtil
{

    /**
     * 左对齐
     */
    public static final int LEFT_SPACE = 0;
    /**
     * 右对齐
     */
    public static final int RIGHT_SPACE = 1;
    /**
     * 超过长度时，左边截断
     */
    public static final int TRUNC_LEFT = 0;
    /**
     * 超过长度右边截断
     */
    public static final int TRUNC_RIGHT = 1;

    //禁止实例化
    protected StringUtil()
    {
        // Throwing here also blocks subclasses, since any subclass constructor must run this one
        // first.
        throw new UnsupportedOperationException();
    }

    //去掉字符串左空格
    public static String leftTrim(String str)
    {
        String rst = str;

        if (!isNullOrEmpty(rst))
        {
            // Counts leading space bytes in the default-charset encoding and then cuts that many
            // chars. Tabs are kept, and "   " gives index 3 and "".
            byte[] bytes = rst.getBytes();
            int index = 0;

            for (index = 0; index < bytes.length && bytes[index] == 32; index++)
            {
                ;
            }

            rst = rst.substring(index);

        }
        else
        {
            rst = "";
        }

        return rst;
    }

    /**
     * 自动生成主键
     *
     * @return String
     */
    public static String createPrimaryKey()
    {
        return new PrimaryKeyGenerator().getNextSeqId();
    }

    //去掉字符串右空格
    public static String rightTrim(String str)
        throws UnsupportedEncodingException
    {
        String s;

        if (str == null)
        {
            s = "";
        }
        else
        {
            // length(str) is the GBK byte count, so index starts at bytes.length and the scan runs
            // over the same GBK bytes that are decoded afterwards.
            byte[] bytes = str.getBytes("GBK");
            int index = length(str);

            if (index == 0)
            {
                s = "";
            }
            else
            {
                index--;

                // stops at the last non-space byte, or at -1 when all are spaces
                while (bytes[index] == 32 && --index >= 0)
                {
                    ;
                }

                // For "ab  " the scan stops at index 1, giving "ab"; for "  " it ends at -1,
                // giving "".
                s = new String(bytes, 0, index + 1, "GBK");
            }
        }

        return s;
    }

    /**
     * Removes every space, not only the outer ones: String.trim strips outer whitespace, then the
     * loop deletes inner spaces one at a time, so "  a b  c " gives "abc". Inner tabs remain.
     */
    public static String allTrim(String str)
    {
        String tmp = "";

        if (str == null)
        {
            tmp = "";
        }
        else
        {
            tmp = str.trim();

            if (tmp.equals(""))
            {
                tmp = "";
            }
            else
            {
                int len = tmp.length();

                // idx > 0 is enough because the trimmed string never starts with a space; a result
                // of -1 from indexOf ends the loop.
                for (int idx = tmp.indexOf(' '); idx > 0; idx =
                             tmp.indexOf(' '))
                {
                    tmp = tmp.substring(0, idx) + tmp.substring(idx + 1, len);
                    len = tmp.length();
                }
            }
        }

        return tmp;
    }

    public static void main(String[] args)
    {
        String rst = StringUtil.allTrim("    a  b  c   ");
        StringUtil.allTrim(rst);
    }

    /**
     * Trims the string; null is treated as an empty string.
     *
     * @param orin
     *
     * @return
     */
    public static String trim(String orin)
    {
        String rst = orin;

        if (rst == null)
        {
            rst = "";
        }

        rst = rst.trim();

        return rst;
    }

    public static String alignStr(String str, int len, int direct, int truncWay)
        throws UnsupportedEncodingException
    {

        return alignStr(str, len, direct, truncWay, ' ');
    }

    /*
     * 以指定长度对齐字符串
     */
    public static String alignStr(String str, int len, int direct, int truncWay,
                                  char fixStr)
        throws UnsupportedEncodingException
    {
        String s;

        if (str == null)
        {
            s = "";
        }
        else
        {
            byte[] b = getBytes(str);
            // l is the GBK byte width, so "中" counts as 2 toward len, while the padding below adds
            // one fixStr char per missing byte.
            int l = StringUtil.length(str);

            if (l < len)
            {
                // Adds len - l copies of fixStr: "ab" with len 5 gives "   ab" for LEFT_SPACE and
                // "ab   " for any other direct.
                StringBuffer sb = new StringBuffer(str);

                for (int i = l; i < len; i++)
                {
                    if (direct == LEFT_SPACE)
                    {
                        sb = sb.insert(0, fixStr);
                    }
                    else
                    {
                        sb = sb.append(fixStr);
                    }
                }

                return sb.substring(0);
            }
            else if (truncWay == TRUNC_LEFT)
            {
                // At or above len the text is cut to len bytes: TRUNC_LEFT keeps the last ones and
                // any other truncWay keeps the first, so "abcdef" with len 4 gives "cdef" or
                // "abcd". A negative len makes the slice throw.
                s = new String(b, l - len, len, "GBK");
            }
            else
            {
                s = new String(b, 0, len, "GBK");
            }
        }

        return s;
    }

    public static int length(String str)
        throws UnsupportedEncodingException
    {

        // Decoding the GBK bytes as ISO-8859-1 yields one char per byte, so the result is the GBK
        // byte count; "a中" gives 3 and null gives 0.
        return str == null ? 0 :
                (new String(str.getBytes("GBK"), "8859_1")).length();
    }

    public static byte[] getBytes(String str)
        throws UnsupportedEncodingException
    {
        return isNullOrEmpty(str) ? "".getBytes() : str.getBytes("GBK");

    }

    /**
     * Return true if the two parameters are equal after trimming
     *
     * @param src
     * @param dest
     *
     * @return
     */
    public static boolean isEqualAfterTrim(String src, String dest)
    {
        boolean bRet = true;

        //if either parameter is not valid
        if (null == src || null == dest)
        {
            // Unlike trim(), null is not read as "" here: a null on either side, or on both, gives
            // false.
            bRet = false;
        }
        else
        {
            bRet = (StringUtil.trim(src).equals(StringUtil.trim(dest)) ? true
                    : false);
        }

        return bRet;
    }

    /**
     * 取字符串左递n个字符。
     *
     * @param oldStr 源字符串
     * @param n      取几个字符
     *
     * @return String
     */
    public static String leftStr(String oldStr, int n)
    {
        String newStr = "";

        if (oldStr != null)
        {
            // When n exceeds the length the result is "" instead of the whole string, so
            // leftStr("abc", 5) gives "". A negative n makes substring throw.
            if (oldStr.length() >= n)
            {
                newStr = oldStr.substring(0, n);
            }
        }
        return newStr;
    }

    /**
     * 取字符串右递n个字符。
     *
     * @param oldStr
     * @param n
     *
     * @return
     */
    public static String rightStr(String oldStr, int n)
    {
        String newStr = "";

        if (oldStr != null)
        {
            // rightStr("abcd", 2) gives "cd"; as with leftStr, an n above the length gives "" and
            // a negative n throws.
            if (oldStr.length() >= n)
            {
                newStr = oldStr.substring(oldStr.length() - n, oldStr.length());
            }
        }
        return newStr;
    }

    /**
     * 转换为HTML格式
     *
     * @param str
     *
     * @return
     */
    public static String toHtml(String str)
    {
        String rst = str;
        if (!isNullOrEmpty(rst))
        {
            // "&" is replaced first so the entities added after it are not escaped again. Tabs
            // become four spaces before spaces become &nbsp;, so a tab ends as four &nbsp;.
            rst = rst.replaceAll("&", "&amp;").replaceAll("\t", "    ").
                  replaceAll(" ", "&nbsp;").replaceAll("'", "&#39;").replaceAll(
                    "\"", "&#34;").replace("<", "&lt;").replace(">", "&gt;");

            // Newlines become <br> only after escaping, so these tags are not escaped themselves.
            // CRLF pairs are reduced to a bare newline first so that no carriage return is left
            // beside the <br>.
            rst = rst.replaceAll("\r\n", "\n").replaceAll("\n",
                    "<br>");

        }

        return rst;

    }

    /**
     * 格式化为编辑框的字符串
     *
     * @param str
     *
     * @return
     */
    public static String contentToHtmlEdit(String str)
    {
        String rst = str;

        if (!isNullOrEmpty(rst))
        {
            // Undoes the escaping with &amp; decoded last, so "&amp;lt;" comes back as "&lt;"
            // rather than "<". Each newline, including those made from <br>, becomes CRLF.
            rst = rst.replaceAll("    ", "\t").
                  replaceAll("<br>", "\n").replaceAll("\n", "\r\n").
                  replaceAll("&nbsp;", " ").replaceAll("&#39;", "'").replaceAll(
                    "&#34;", "\"").replaceAll("&lt;", "<").replaceAll("&gt;",
                    ">").replaceAll("&amp;", "&");
        }

        return rst;
    }

    //空字符串或null
    public static boolean isNullOrEmpty(String str)
    {
        return (str == null || str.length() == 0)
               ? true : false;
    }

    /**
     * 截取固定长度的字符串
     *
     * @param s      待截取的字符串
     * @param begin  起始位置
     * @param length 截取的长度
     *
     * @return 截取的字符串
     */
    public static String subStringByLength(String s, int begin, int length)
    {
        String str = null;

        if (!isNullOrEmpty(s))
        {
            // Null, empty or a range past the end gives null, not "": ("abcdef", 2, 3) gives
            // "cde", while ("abc", 2, 3) gives null.
            if (s.length() >= begin + length)
            {
                str = s.substring(begin, begin + length);
            }
        }
        return str;
    }

    /**
     * 判断字符串是否为整数。
     *
     * @param numStr String 待判断的字符串
     *
     * @return boolean true-valid false-invalid
     */
    public static boolean isNumber(String numStr)
    {
        boolean bRet = false;

        if (null != numStr)
        {
            // The pattern also matches the empty string, so "" is accepted, while signs, spaces
            // and decimal points are not.
            bRet = numStr.matches("^\\d*$");
        }

        return bRet;
    }

    /**
     * 判断字符串是否为实型数,可为负，小数位可选。
     *
     * @param numStr String 待判断的字符串
     *
     * @return boolean true-valid false-invalid
     */
    public static boolean isDouble(String numStr)
    {
        boolean bRet = false;

        if (null != numStr)
        {
            // Needs at least one digit before an optional dot, and allows a leading minus and an
            // unsigned exponent: "-1.5", "3." and "2.0E5" match, while ".5" and "+1" do not.
            bRet = numStr.matches(
                    "^[\\-]?\\d+\\.?(\\d*|\\d*[Ee]\\d+)$");
        }

        return bRet;
    }

    /**
     * 判断字符串是否为长整型
     *
     * @param longStr
     *
     * @return
     */
    public static boolean isLong(String longStr)
    {
        // The first alternative takes an optional minus and at most 19 digits. Its lookahead rules
        // out a bare "-", and a 19-digit value must start with 0 to 8. The second alternative
        // admits 9 followed by eighteen zeros, so "9000000000000000000" matches but
        // "9000000000000000001" does not.
        return (longStr != null && longStr.length() != 0) ? longStr.matches(
                "^[-]?(?=\\d)[0-8]?\\d{0,18}$|^[-]?9[0]{18}$") : false;
    }

    /**
     * 判断字符串是否满足指定的字符串模式。
     *
     * @param dateStr 待判断的字符串
     * @param type    字符串模式：0-YYYYMMDDHHMMSS 1-YYYY-MM-DD HH:MM:SS 2-YYYY-MM-DD
     *
     * @return boolean true-valid false-invalid
     */
    public static boolean isDateModel(String dateStr, int type)
    {
        boolean matches = false;

        String yyyy = "\\d{4}";
        String mM = "(([0][0-9])|([1][0-2]))";
        String dd = "(([0-2][0-9])|([3][0-1]))";
        String hH = "(([0-1][0-9])|([2][0-3]))";
        String mm = "[0-5][0-9]";
        String ss = "[0-5][0-9]";

        String separator = "\\-";

        if (null != dateStr)
        {
            // Each field is range-checked on its own (month 00 to 12, day 00 to 31, hour 00 to
            // 23), so month 00, or day 31 in a 30-day month, still matches. Any type other than 0,
            // 1 or 2 gives false.
            switch (type)
            {
            case 0: //0-YYYYMMDDHHMMSS
                matches = dateStr.matches("^" + yyyy + mM + dd + hH + mm + ss +
                                          "$");
                break;
            case 1: //1-YYYY-MM-DD HH:MM:SS
                matches = dateStr.matches("^" + yyyy + separator + mM +
                                          separator + dd + "[ ]" + hH + ":" + mm +
                                          ":" + ss + "$");
                break;
            case 2: //2-YYYY-MM-DD
                matches = dateStr.matches("^" + yyyy + separator + mM +
                                          separator + dd + "$");
                break;
            default:
                //Don't do any thing
            }
        }

        return matches;
    }

    /**
     * 将winURL转换为UNIX的URL
     *
     * @param url
     *
     * @return
     */
    public static String winURLToUNIX(String url)
    {

        // The pattern is the regex for one literal backslash, so each backslash becomes a forward
        // slash.
        return (url == null) ? null : url.replaceAll("\\\\", "/");
    }

    //格式化查询字符
    public static String contentToHtmlquery(String s)
    {
        String rst = s;

        if (!isNullOrEmpty(rst))
        {
            // Doubles each single quote, as SQL string literals require, so it's becomes it''s.
            rst = rst.replace("\'", "\'\'");
        }

        return rst;
    }

}
