package com.milatec.untax.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户端界面的数据缓存
 */
public class UICache {
    /** 单位列表，键为"en_list[1|2]|用户|角色" */
    public static Map en_list = Collections.synchronizedMap(new HashMap());

    /** 清算账户匹配结果，键为bac_id */
    public static Map cacheMatchCb = Collections.synchronizedMap(new HashMap());

    /** 票据类型对应的COA，键为billtype_code */
    public static Map cacheBilltype2Coa = Collections.synchronizedMap(new HashMap());

    /** 已修改待保存的余额数据 */
    public static Map cacheSaveBal = new HashMap();
}
