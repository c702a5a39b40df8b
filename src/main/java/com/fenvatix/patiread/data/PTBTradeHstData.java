/*
 * Reads one trade record's name, time and amount as strings. Unlike most parsers here it has no
 * null check, so callers pass a non-null object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 交易明细模块
 */
public class PTBTradeHstData {
	public String trade_name ;  //交易名称
	public String trade_time;//交易时间
	public String trade_amount ;  //交易金额

	public static PTBTradeHstData parse(JsonObject jo){
		PTBTradeHstData da = new PTBTradeHstData();
		da.trade_name  = jo.getString("trade_name");
		da.trade_time = jo.getString("trade_time");
		da.trade_amount = jo.getString("trade_amount");
		return da;
	}
}
