/*
 * Performs one blocking SOAP 1.1 call with ksoap2: puts each map entry as a property on a request
 * named by the method, posts it to the service URL and returns the reply's property under
 * resultKey as text.
 */
package com.LORRINOR.DTracker.net;

import com.LORRINOR.DTracker.utils.Constant;
import com.orhanobut.logger.Logger;

import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceHelper {
    // The system property dtracker.url points the app at another service, e.g. the stand-in.
    private static final String SERVICE_URL = System.getProperty("dtracker.url", Constant.URL);
    private static final String NAME_SPACE = Constant.NAMESPACE;

    /**
     * @param methodName 请求方法
     * @param resultKey  返回结果对的key值
     * @param params     请求参数
     */
    public static String doPost(String methodName, String resultKey, Map<String ,String > params) throws Exception{
        // only parameter names are logged, values may contain passwords
        Logger.d("请求方法====" + methodName+ "\n请求参数====" + (params == null ? null : params.keySet()));

        // The timeout is in milliseconds, giving each call 90 seconds.
        HttpTransportSE httpTransportSE = new HttpTransportSE(SERVICE_URL,90000);
        SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);


        // Selects the parameter encoding that .NET web services expect.
        soapSerializationEnvelope.dotNet = true;
        SoapObject soapObject = new SoapObject(NAME_SPACE, methodName);

        if (null != params) {
            for (Map.Entry<String,String> entry:params.entrySet()){
                System.out.println("key= "+ entry.getKey());
                soapObject.addProperty(entry.getKey(),entry.getValue());
            }
        }
        soapSerializationEnvelope.bodyOut = soapObject;
        soapSerializationEnvelope.implicitTypes = true;

        // The SOAPAction is the namespace and method name joined with no separator, which relies
        // on NAMESPACE ending in a slash.
        httpTransportSE.call(NAME_SPACE + methodName, soapSerializationEnvelope);
        SoapObject resultObj = (SoapObject) soapSerializationEnvelope.bodyIn;
        // A reply body that is not a SoapObject, or that lacks resultKey, throws here, and the
        // exception propagates to the caller.
        String resultStr = resultObj.getProperty(resultKey).toString();
        Logger.t("返回数据").json(resultStr);
        return resultStr;
    }
}
