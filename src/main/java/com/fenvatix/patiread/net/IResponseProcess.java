/*
 * Contract for turning a raw server reply string into callback calls.
 */
package com.fenvatix.patiread.net;

/**
 * 服务器返回数据处理器，处理属于该项目特殊的数据处理，将数据交付给自己代码调度
 */

public interface IResponseProcess {
    void process(String result, final MyHttpUtils.OnNetCallBack callBack);
}
