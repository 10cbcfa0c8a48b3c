package com.pelletia.ucom.util;

import com.pelletia.ucom.base.WMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 属性文件加载工具类，读取配置文件传到map里
 */
public class PropertyService {
	private static final Log logger = LogFactory.getLog(PropertyService.class);
	/**
	 * 读取配置文件，传到map中
	 * @param propertyFileName 属性文件名
	 * @return 属性键值对
	 */
	public static WMap loadProperties(String propertyFileName) {
		WMap propMap = new WMap();
		try {
			Properties prop = new Properties();
			// The leading slash looks the file up from the classpath root rather than from this
			// package.
			InputStream is = PropertyService.class.getResourceAsStream("/"+ propertyFileName);
			prop.load(is);
		    Set set = prop.entrySet();
		    Iterator it = set.iterator();
		    while(it.hasNext()){   //迭代每个元素
		      // Properties loaded from a stream hold only string keys and values, so these casts
		      // hold.
		      Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();// 每次迭代获得一个键值对对象
		      propMap.setString(entry.getKey(), (String)entry.getValue());
		    }
		    is.close();
		    return propMap;
		} catch (FileNotFoundException e) {
			logger.error("加载"+ propertyFileName+ "配置文件没有找到！", e);
		} catch (IOException e) {
			logger.error("读取"+ propertyFileName+"配置文件出现异常！", e);
		}
		// This is reached only after an IOException is logged, and the map is then empty.
		return propMap;
	}
}
