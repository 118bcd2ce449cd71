/*
 * Computes check digits for bill numbers and unit codes. getBillVerifyCode(source, chklen) asks a
 * background bean, through getVeliString, which rule to use, then builds chklen digits one at a
 * time, each over the source plus the digits already found. The bill rules are a mod-11 weighted
 * sum that can yield X and two alternating-doubling sums mod 10 that differ in which positions are
 * doubled. Unit codes use their own mod-11 variant, and getBillFullVerifyNo derives four digits
 * from the GBK bytes of any string.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.backgroundutil.ibs.IBS_BackgroundUtil;

import org.springframework.beans.factory.BeanFactory;

public class CollectVerify {

    /**
     * rint
     *
     * @param a0 double
     * @return int
     */
    private static int rint(double a0) {
        // floor(2a) - floor(a) rounds a non-negative value to the nearest integer, halves going
        // up, e.g. 7.9999 gives 15 - 7 = 8; this absorbs the error of computing powers of two
        // through exp and log.
        return (int) (Math.floor(a0 * 2.00000) - Math.floor(a0)); //四舍五入
    }

    /**
     * getBillVerifyCode
     *
     * @param source String
     * @param chklen int
     * @return String
     */
    public static String getBillVerifyCode(String source, int chklen) {

        String sChk = "";
        String sResult = "";
        // The rule name is fetched once per call: zhejiang and zhejiang2 pick the doubling rules,
        // and an empty or any other value falls back to the mod-11 rule.
        String verify = getVeliString();
        for (int i = 0; i < chklen; i++) {
            if (!verify.equals(""))
            {
                if (verify.equals ("zhejiang"))
                    sChk = getBillCheckDigit_Zhejian(source + sResult);
                else
                if (verify.equals ("zhejiang2"))
                    sChk =getVerifyNo_zhejiang2(source + sResult);
                else
                    sChk = getBillVerifyCode(source + sResult);
            }
            else
                sChk = getBillVerifyCode(source + sResult);
            // Each new digit is computed over source plus all earlier digits, e.g. with chklen 2
            // the second digit checks source followed by the first.
            sResult = sResult + sChk;
        }
        return sResult;
    }
    
    /**
     * Doubles the digits at odd zero-based positions, subtracting 9 from any result of 10 or more,
     * adds the rest unchanged and returns the sum mod 10, e.g. 1234 gives 1+4+3+8 = 16, so 6; only
     * digits are expected, since each char enters as its code minus '0'.
     */
    public static String getBillCheckDigit_Zhejian(String source)
    {
        int Sum = 0;
        for (int i = 0; i < source.length(); i++)
        {
            int DigitNum = source.charAt(i);
            DigitNum -= '0';
            if (i % 2 == 0)
            {
                Sum += DigitNum;
            }
            else
            {
                DigitNum *= 2;
                if (DigitNum >= 10) DigitNum -= 9;
                Sum += DigitNum;
            }
        }

        int CheckDigit = Sum % 10;
        return String.valueOf(CheckDigit);

    }
    
    /*获取发票校验码
    *  Wi=2^(n-i+1) mod 11
    *  ai为各位上的数值
    *  Y=sum(Wi*ai) mod 11, 按代码表取校验码, Y为2时取X
    * */
    /**
     * getBillVerifyCode
     *
     * @param source String
     * @return String
     */
    public static String getBillVerifyCode(String source) {

        String myx = "1";
        int m_table[] = {1, 0, 0, 9, 8, 7, 6, 5, 4, 3, 2};//代码表
        int Wi;
        int Wi_Nmod;
        int sum = 0;
        int amod, aMod;
        int len = source.length();
        int li_round;
        int li_b;
        // Empty input returns -1 instead of a digit.
        if (len == 0)
            return "-1";
        // Position i, counted from 1 on the left, is weighted by 2^(len-i+1) mod 11, e.g. for 12
        // the weights are 4 and 2, the sum is 1*4 + 2*2 = 8 and m_table[8] gives 4; the int cast
        // keeps the powers exact only while len is at most 30.
        for (int i = 1; i < len + 1; i++) {
            li_round = rint((Math.exp((len - i + 1) * (Math.log(2))))); //得到系数计算
            Wi_Nmod = 11;
            Wi = li_round % Wi_Nmod; //剩余系数
            li_b = source.charAt(i - 1);
            sum = sum + (Wi * (li_b - '0'));
        }

        amod = sum % 11;
        // A remainder of 2 yields X; every other remainder from 0 to 10 indexes the eleven-entry
        // table.
        if (amod == 2)
            myx = "X";
        else {
            aMod = m_table[amod];
            myx = String.valueOf(aMod);
        }

        return myx;
    }

    /**
     * 进行机构代码和内外编码验证码算法
     * @param data XMLData
     * @return String
     */
    public static String getUnitItemVerifyCode(XMLData data)
    {
        // Null data gives 00 without reading any codes; otherwise it_code comes before en_code in
        // the checked source, and two digits are produced.
        if (null == data) {
            return "00"; //如果数据是null,则返回00
        }
        //取开票单位编码和<内外编码>
        String en_code = data.get ("en_code").toString();
        String it_code = data.get ("it_code").toString();
        String source = it_code + en_code;
        return getUIVerifyCode(source, 2);
    }

    /**
     * 进行机构代码和内外编码验证码算法
     * @param source String
     * @param chklen int
     * @return String
     */

    private static String getUIVerifyCode(String source, int chklen) {
        String sChk = "";
        String sResult = "";
        // Same chaining as getBillVerifyCode, always with the unit-code rule.
        for (int i = 0; i < chklen; i++) {
            sChk = getUIVerifyCode(source + sResult);
            sResult = sResult + sChk;
        }
        return sResult;
    }

    private static String getUIVerifyCode(String source)
    {

        String myx = "1";
        int m_table[] = {1, 0, 0, 9, 8, 7, 6, 5, 4, 3, 2};//代码表
        int Wi, Wi_Nmod;
        int sum = 0;
        int amod, aMod;
        int len = source.length();
        int li_round, li_b;
        if (len == 0)
            return "-1";
        for (int i = 1; i < len + 1; i++)
        {
            li_round = rint((Math.exp((len - i + 1) * (Math.log(2))))); //得到系数计算
            Wi_Nmod = 11;
            Wi = li_round % Wi_Nmod; //剩余系数
            li_b = source.charAt(i - 1);
            sum = sum + (Wi * (li_b - '0'));
        }
        // Same weights as getBillVerifyCode but without the X case: a remainder of 2 is looked up
        // in the table like any other.
        amod = sum % 11;
        aMod = m_table[amod];
        myx = String.valueOf(aMod);
        return myx;
    }
    
   
/**
 * 按GBK字节的八进制和十进制串计算4位校验码
 * @param input_str String
 * @return String
 */
public static String getBillFullVerifyNo(String input_str) throws Exception
{
	// Bytes are GBK encoded, so a non-ASCII character contributes two bytes; a charset the runtime
	// does not support throws.
	byte[] input_byte=input_str.getBytes("GBK");
        String ascii_buff="";
        String str_buff_8="";
        String str_buff_10="";
        String str_return="";
        long sum8_1=0,sum8_2=0,sum10_1=0,sum10_2=0;
        int input_len=input_byte.length;
        int len_8,len_10;

        for (int i=0;i<input_len;i++)
        {
            // Negative Java bytes are shifted by 256 into the unsigned range 0 to 255, then
            // written as octal and decimal digits without padding.
            if (input_byte[i]<0)
            {
                //负数
                ascii_buff=Integer.toOctalString(input_byte[i]+256);
                str_buff_8+=ascii_buff;
                ascii_buff=Integer.toString(input_byte[i]+256);
                str_buff_10+=ascii_buff;
            }
            else
            {
                //正数
                ascii_buff=Integer.toOctalString(input_byte[i]);
                str_buff_8+=ascii_buff;
                ascii_buff=Integer.toString(input_byte[i]);
                str_buff_10+=ascii_buff;
            }

        }
        len_8=str_buff_8.length();
        len_10=str_buff_10.length();
        // Each digit string gets a sum from the front and a sum from the back, weight i for the
        // i-th digit, e.g. A is byte 65: octal 101 gives 4 and 4, decimal 65 gives 16 and 17, so
        // the result is 4467; empty input gives 0000.
        for (int i=1;i<=len_8;i++)
        {
            sum8_1+=(str_buff_8.charAt(i-1)-'0')*i;
            sum8_2+=(str_buff_8.charAt(len_8-i)-'0')*i;
        }
        for (int i=1;i<=len_10;i++)
        {
            sum10_1+=(str_buff_10.charAt(i-1)-'0')*i;
            sum10_2+=(str_buff_10.charAt(len_10-i)-'0')*i;
        }

        str_return=Long.toString(sum8_1 % 10)+Long.toString(sum8_2 % 10)+Long.toString(sum10_1 % 10)+Long.toString(sum10_2 % 10);
        return str_return.toString ();

    }


/**
 * Mirror of getBillCheckDigit_Zhejian that doubles the even zero-based positions instead, e.g.
 * 1234 gives 2+2+6+4 = 14, so 4; an empty string gives 0.
 */
public static String getVerifyNo_zhejiang2(String billno) {
    int sum=0;
    int l_i;
    for(int i=0;i<billno.length();i++){
        l_i=billno.charAt(i)-'0';
        if(i%2==0){
            l_i*=2;
            sum+=l_i>=10?l_i-9:l_i;
        }else{
            sum+=l_i;
        }
    }
    return String.valueOf(sum%10);

}

   /**
    * Takes the background bean from the Spring config at BEAN_CONF_URL when
    * SessionUtil.isServerLog is false, otherwise from SessionUtil under the same bean name, and
    * maps a null or empty setting to the empty string.
    */
   public static String getVeliString() {//得到可否验证票据号码字符串
       IBS_BackgroundUtil bean = null;
       if (!SessionUtil.isServerLog()) {
           BeanFactory factory = BeanFactoryUtil.getBeanFactory(CollectVerify.
                   BEAN_CONF_URL);
           bean = (IBS_BackgroundUtil) factory.getBean(CollectVerify.
                   BEAN_SERVER_URL);
       } else {
           bean = (IBS_BackgroundUtil) SessionUtil.getServerBean(
                   CollectVerify.BEAN_SERVER_URL);
       }
       String temp = bean.getbillverify();
       if (temp == null || temp.equals("")) {
           temp="";
       }
       return temp;
   }

   private static IBS_BackgroundUtil backGroundUtilBean; //查询接口

   /**
    * Classpath location of the bean configuration used outside server mode.
    */
   private final static String BEAN_CONF_URL =
               "com/milatec/untax/backgroundutil/conf/BackgroundUtil_Conf.xml";

   /**
    * Bean name looked up in both branches of getVeliString.
    */
   private final static String BEAN_SERVER_URL =
                   "UnTax.BackgroundUtil_Service";

   
    
}//class
