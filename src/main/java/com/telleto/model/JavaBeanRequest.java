package com.telleto.model;

import com.a.a.f.k;
import com.a.a.f.m;
import com.a.a.f_2;
import com.a.a.p;
import com.alibaba.fastjson.JSON;

/**
 * 利用 FastJSON 把响应解析成 JavaBean 的 Request。
 */
public class JavaBeanRequest<T> extends k<T> {

    private Class<T> beanClass;

    /**
     * 把响应数据解析成 beanClass 对应的对象
     */

    @Override
    public T a(f_2 response, byte[] cacheData) {
        // Parses the text with FastJSON into a beanClass instance and returns it with no null
        // check.
        T javaBean = null;
        // 把响应数据转成字符串
        String jsonStr = m.c(response, cacheData);
        // 负责解析 Json 的 FastJSON 框架, 通过 Class<T> 得到相应对象
        javaBean = JSON.parseObject(jsonStr, beanClass);

        return javaBean;
    }

    protected JavaBeanRequest(String url, p method, Class<T> beanClass) {
        super(url, method);
        this.beanClass = beanClass;
    };
}
