package com.telleto.model;

import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.fastjson.JSON;

/**
 * 利用 FastJSON 把响应解析成 JavaBean 的 Request。
 */
public class JavaBeanRequest<T> extends RestRequest<T> {

    private Class<T> beanClass;

    /**
     * 把响应数据解析成 beanClass 对应的对象
     */

    @Override
    public T parseResponse(Headers responseHeaders, byte[] responseBody) {
        // Parses the text with FastJSON into a beanClass instance and returns it with no null
        // check.
        // 把响应数据转成字符串
        String jsonStr = StringRequest.parseResponseString(responseHeaders, responseBody);
        // 负责解析 Json 的 FastJSON 框架, 通过 Class<T> 得到相应对象
        return JSON.parseObject(jsonStr, beanClass);
    }

    protected JavaBeanRequest(String url, RequestMethod method, Class<T> beanClass) {
        super(url, method);
        this.beanClass = beanClass;
    }
}
