package com.ralsarex.wtrans.invoke;

/**
 * 接口调用Invoker接口
 * 每种接口解析实现都是实现此类
 */
public interface Invoker
{
    /**
     * 调用
     * @return 执行的结果
     * @throws Exception
     */
    public Object invoke(String send) throws Exception ;
}
