/*
 * Holds one engine's shared settings; the Web subclasses read server, charset and regxp from conf,
 * plus pageSize.
 */
package com.evvera;

import java.util.Properties;

// 不同搜索引擎的共同配置属性
public final class WebSearchConfig {
	public int weight = 1;
	public int defaultOffset = 1;
	public int defaultOffsetStep = 1;
	public int pageSize = 10;
	public Properties conf = null;
	public String[] replace = null; // 替换
}
